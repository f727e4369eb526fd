/*
 * Builds two creative-inventory tabs as static constants and registers them under the
 * jujutsu_origins namespace when the mod bus posts RegisterEvent. Each tab lists its items inside
 * a lambda, so the ModItems entries it reads are looked up only when that lambda runs, not when
 * this class initializes. Each tab is created once, and those same instances are handed to the
 * registry.
 */
package com.Lansano.jujutsu_origins.init;

import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Subscribing on the MOD bus is what lets registerCreativeTab receive RegisterEvent, which is
 * posted on that bus during startup.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModCreativeTabs {

    /**
     * Names the vanilla creative_mode_tab registry. registerCreativeTab compares each incoming
     * RegisterEvent against this key, so the namespace and path must match that registry exactly.
     */
    private static final ResourceKey<Registry<CreativeModeTab>> CREATIVE_TAB_KEY =
            ResourceKey.m_135788_(new ResourceLocation("minecraft", "creative_mode_tab"));

    /**
     * The stack supplier and the contents lambda both call get() on RegistryObjects, which works
     * only once items are registered. Keeping those calls inside lambdas means nothing in ModItems
     * is read while this static field is being built.
     */
    public static final CreativeModeTab SUKUNA_TAB = CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("item_group.jujutsu_origins.sukuna_tab"))
            .m_257737_(() -> new ItemStack(ModItems.SUKUNA_1_FINGER.get()))
            .m_257501_((params, output) -> {
                // Entries reach output in the order written: the spawn egg first, then fingers 1
                // through 20. The same spawn egg is also listed in ARSENAL_TAB, so it appears in
                // both tabs.
                output.m_246326_(ModItems.JUREI_KUCHISAKE_ONNA_SPAWN_EGG.get());
                output.m_246326_(ModItems.SUKUNA_1_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_2_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_3_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_4_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_5_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_6_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_7_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_8_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_9_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_10_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_11_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_12_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_13_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_14_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_15_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_16_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_17_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_18_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_19_FINGER.get());
                output.m_246326_(ModItems.SUKUNA_20_FINGER.get());
            })
            .m_257652_();

    /** Spawn eggs, weapons, and other non-finger items */
    public static final CreativeModeTab ARSENAL_TAB = CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("item_group.jujutsu_origins.arsenal_tab"))
            .m_257737_(() -> new ItemStack(ModItems.MIWA_KATANA.get()))
            .m_257501_((params, output) -> {
                // Custom mob spawn eggs
                output.m_246326_(ModItems.MAI_ZENIN_SPAWN_EGG.get());
                output.m_246326_(ModItems.MIWA_SPAWN_EGG.get());
                output.m_246326_(ModItems.SHOKO_SPAWN_EGG.get());
                output.m_246326_(ModItems.URAUME_SPAWN_EGG.get());
                output.m_246326_(ModItems.JUREI_KUCHISAKE_ONNA_SPAWN_EGG.get());
                // Weapons
                output.m_246326_(ModItems.MIWA_KATANA.get());
                output.m_246326_(ModItems.PISTOL.get());
                output.m_246326_(ModItems.SNIPER.get());
                output.m_246326_(ModItems.ZENIN_RIFLE.get());
                // Item paintings
                output.m_246326_(ModItems.CURSED_WOMB_DEATH_PAINTING.get());
                // Other items
                output.m_246326_(ModItems.CURSED_COMPASS.get());
                output.m_246326_(ModItems.SIX_EYES_SUNGLASSES.get());
                // Origins Quest Book
                output.m_246326_(ModItems.ORIGINS_QUEST_BOOK.get());
            })
            .m_257652_();


    /**
     * RegisterEvent is posted once per registry, so this method runs many times during startup.
     */
    @SubscribeEvent
    public static void registerCreativeTab(RegisterEvent event) {
        // The consumer runs only for the event whose registry matches CREATIVE_TAB_KEY. For items,
        // blocks and every other registry this call does nothing.
        event.register(CREATIVE_TAB_KEY, registry -> {
            // The registry names become jujutsu_origins:sukuna_tab and
            // jujutsu_origins:arsenal_tab, pairing each with the static instance built above.
            registry.register(new ResourceLocation("jujutsu_origins", "sukuna_tab"), SUKUNA_TAB);
            registry.register(new ResourceLocation("jujutsu_origins", "arsenal_tab"), ARSENAL_TAB);
        });
    }
}
