// Stand-in for the host mod's JujutsuKaisenModItems: the items the code names.
package net.mcreator.jujutsukaisen.init;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.item.SukunafingerItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsuKaisenModItems {
    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, JujutsuKaisenMod.MODID);

    // Named by id where Yuta's charged sword checks the held item.
    public static final RegistryObject<Item> BLACKSWORD = REGISTRY.register("blacksword",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> CHARACTERSELECTDICTIONARY = REGISTRY.register("characterselectdictionary",
            () -> new Item(new Item.Properties().m_41487_(1)));
    // Named by id where the Six Eyes outline checks Gojo's headwear.
    public static final RegistryObject<Item> GOJOARMOR_2_HELMET = REGISTRY.register("gojoarmor_2_helmet",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> GOJOARMOR_3_HELMET = REGISTRY.register("gojoarmor_3_helmet",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> KUSAKABECOAT_CHESTPLATE = REGISTRY.register("kusakabecoat_chestplate",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> KUSAKABECOAT_LEGGINGS = REGISTRY.register("kusakabecoat_leggings",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> QUESTBOOK = REGISTRY.register("questbook",
            () -> new Item(new Item.Properties().m_41487_(1)));
    // Named by id where Yuta's charged sword checks the held item.
    public static final RegistryObject<Item> OKKOTSUSWORD = REGISTRY.register("okkotsusword",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SUNGLASSGOJO_HELMET = REGISTRY.register("sunglassgojo_helmet",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SUKUNAFINGER = REGISTRY.register("sukunafinger", SukunafingerItem::new);
}
