/*
 * Looks up the mod's two creative tabs in the registry by id and checks each tab's title, icon
 * item and listed items, in order. The expected Sukuna list is the Kuchisake-onna spawn egg
 * followed by twenty finger spawn eggs found by name, from sukuna_1_finger_spawn_egg to
 * sukuna_20_finger_spawn_egg; the Arsenal list is written out in full.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.Lansano.jujutsu_origins.init.ModItems;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

class CreativeTabsTest {

    /** The two registered tabs show their title and icon and list their items in order. */
    @Test
    void theTwoTabsListTheirItems() {
        // TestGame is brought up before any registry lookup below.
        TestGame.game();
        List<Item> sukuna = new ArrayList<>(List.of(ModItems.JUREI_KUCHISAKE_ONNA_SPAWN_EGG.get()));
        // Fingers 1 to 20 inclusive add twenty eggs, so the Sukuna tab must list twenty-one items.
        for (int fingers = 1; fingers <= 20; fingers++) {
            sukuna.add(ForgeRegistries.ITEMS.getValue(
                    new ResourceLocation(JujutsuOrigins.MODID, "sukuna_" + fingers + "_finger_spawn_egg")));
        }
        assertTab("sukuna_tab", "Sukuna", ModItems.SUKUNA_1_FINGER, sukuna);

        assertTab("arsenal_tab", "Arsenal", ModItems.MIWA_KATANA, Stream.of(ModItems.MAI_ZENIN_SPAWN_EGG, ModItems.MIWA_SPAWN_EGG,
                ModItems.SHOKO_SPAWN_EGG, ModItems.URAUME_SPAWN_EGG, ModItems.JUREI_KUCHISAKE_ONNA_SPAWN_EGG,
                ModItems.MIWA_KATANA, ModItems.PISTOL, ModItems.SNIPER, ModItems.ZENIN_RIFLE,
                ModItems.CURSED_WOMB_DEATH_PAINTING, ModItems.CURSED_COMPASS, ModItems.SIX_EYES_SUNGLASSES,
                ModItems.ORIGINS_QUEST_BOOK).map(RegistryObject::get).toList());
    }

    private static void assertTab(String name, String title, RegistryObject<Item> icon, List<Item> items) {
        // The creative tab registry is reached through its key minecraft:creative_mode_tab, and
        // the tab is then looked up under the jujutsu_origins namespace.
        CreativeModeTab tab = ForgeRegistries.forKey(ResourceKey.<CreativeModeTab>m_135788_(
                new ResourceLocation("minecraft", "creative_mode_tab"))).getValue(new ResourceLocation("jujutsu_origins", name));
        assertEquals(title, tab.title().getString());
        assertSame(icon.get(), tab.icon().m_41720_());
        // The listed stacks are reduced to their items so that identity and order can be compared
        // with the expected list.
        List<Item> listed = tab.listItems(new CreativeModeTab.ItemDisplayParameters(true)).stream()
                .map(ItemStack::m_41720_).toList();
        // Order counts: the same items in a different order fail, and the tab name labels the
        // failure.
        assertEquals(items, listed, name);
    }
}
