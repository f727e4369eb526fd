// Stand-in for Minecraft's Items: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

// Registered under minecraft ids so stacks of them save and load, and lookups by id find them.
// Ids come from what the code shows (f_42680_ is a head carrying "SkullOwner"); the rest get neutral ids.
public class Items {
    static {
        register("air", ItemStack.AIR);
        register("bone_meal", new Item(new Item.Properties()));
    }

    public static final Item f_42027_ = register("item_42027", new Item(new Item.Properties()));
    public static final Item f_42406_ = register("item_42406", new Item(new Item.Properties()));
    public static final Item f_42436_ = register("item_42436", new Item(new Item.Properties()));
    public static final Item f_42452_ = register("item_42452", new Item(new Item.Properties()));
    public static final Item f_42580_ = register("item_42580", new Item(new Item.Properties()));
    public static final Item f_42680_ = register("player_head", new Item(new Item.Properties()));

    private static Item register(String path, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
