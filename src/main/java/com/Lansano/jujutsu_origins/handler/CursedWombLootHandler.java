/*
 * Adds the cursed womb death painting item as a chance-based reward in two places: the drops of
 * the entity registered as jujutsu_kaisen:choso_entity, and chest loot tables picked by namespace
 * and path. Each chance is read from a ServerConfig value through a helper that falls back to a
 * fixed default. Both handlers clamp the chance to 0..1 and stop at zero. Both catch every
 * exception and ignore it, so a failure leaves the drops or the table as they were.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.config.ServerConfig;
import com.Lansano.jujutsu_origins.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CursedWombLootHandler {

    private static final ResourceLocation CHOSO_ID = new ResourceLocation("jujutsu_kaisen", "choso_entity");

    /**
     * Falls back to 0.25 both when the config entry is null and when get throws; the other two
     * helpers follow the same pattern with 0.08 and 0.15.
     */
    private static double chosoChance() {
        try {
            return ServerConfig.CURSED_WOMB_CHOSO_DROP_CHANCE == null
                    ? 0.25
                    : ServerConfig.CURSED_WOMB_CHOSO_DROP_CHANCE.get();
        } catch (Exception ignored) {
            return 0.25;
        }
    }

    private static double overworldChance() {
        try {
            return ServerConfig.CURSED_WOMB_OVERWORLD_CHEST_CHANCE == null
                    ? 0.08
                    : ServerConfig.CURSED_WOMB_OVERWORLD_CHEST_CHANCE.get();
        } catch (Exception ignored) {
            return 0.08;
        }
    }

    private static double jjkChance() {
        try {
            return ServerConfig.CURSED_WOMB_JJK_CHEST_CHANCE == null
                    ? 0.15
                    : ServerConfig.CURSED_WOMB_JJK_CHEST_CHANCE.get();
        } catch (Exception ignored) {
            return 0.15;
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        try {
            if (event.getEntity().m_9236_().m_5776_()) return;

            var type = event.getEntity().m_6095_();
            // containsKey is checked first so that an unregistered id yields null instead of
            // whatever getValue returns for an unknown key.
            EntityType<?> expected = ForgeRegistries.ENTITY_TYPES.containsKey(CHOSO_ID) ? ForgeRegistries.ENTITY_TYPES.getValue(CHOSO_ID) : null;

            // The identity comparison is tried first; when it fails, the type's registry key is
            // compared with CHOSO_ID, and a match on either path lets the drop proceed.
            if (!(expected != null && type == expected)) {
                ResourceLocation actual = ForgeRegistries.ENTITY_TYPES.getKey(type);
                if (!CHOSO_ID.equals(actual)) return;
            }

            // Clamps the configured value: 1.5 becomes 1.0, and -0.2 becomes 0.0, which returns on
            // the next line without rolling.
            double chance = Math.max(0.0, Math.min(1.0, chosoChance()));
            if (chance <= 0.0) return;

            // The drop happens only when the roll is strictly below chance; with 0.25, a roll of
            // 0.3 gives nothing.
            if (!(event.getEntity().m_217043_().m_188500_() < chance)) return;

            ItemStack stack = new ItemStack(ModItems.CURSED_WOMB_DEATH_PAINTING.get(), 1);
            ItemEntity drop = new ItemEntity(
                    event.getEntity().m_9236_(),
                    event.getEntity().m_20185_(),
                    event.getEntity().m_20186_() + 0.5,
                    event.getEntity().m_20189_(),
                    stack
            );
            drop.m_32060_();
            // The item is added to the event's drop list rather than spawned on its own, so it
            // joins the entity's other drops.
            event.getDrops().add(drop);

        } catch (Exception ignored) {
        }
    }

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        try {
            ResourceLocation name = event.getName();
            if (name == null) return;

            float chance;
            if (isJjkChest(name)) {
                chance = (float) Math.max(0.0, Math.min(1.0, jjkChance()));
            } else if (isOverworldChest(name)) {
                chance = (float) Math.max(0.0, Math.min(1.0, overworldChance()));
            } else {
                return;
            }

            if (chance <= 0.0f) return;

            // Builds a separate pool with one constant roll and a single entry of count 1, gated
            // by a random-chance condition. Each generation of a matching table therefore yields
            // the painting with probability chance, e.g. 0.08 for a vanilla chest at default
            // settings.
            LootPool pool = LootPool.m_79043_()
                    .m_165133_(ConstantValue.m_165692_(1.0f))
                    .m_79076_(
                            LootItem.m_79579_(ModItems.CURSED_WOMB_DEATH_PAINTING.get())
                                    .m_79707_(1)
                                    .m_79078_(SetItemCountFunction.m_165412_(ConstantValue.m_165692_(1.0f)))
                                    .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                    )
                    .name("jujutsu_origins:cursed_womb_death_painting")
                    .m_79082_();

            event.getTable().addPool(pool);

        } catch (Exception ignored) {
        }
    }

    /**
     * Matches only the jujutsu_kaisen namespace and the exact listed paths, including a bare
     * chest_normal_2 without the chests/ prefix.
     */
    private static boolean isJjkChest(ResourceLocation id) {
        if (!"jujutsu_kaisen".equals(id.m_135827_())) return false;
        String p = id.m_135815_();
        return p.equals("chests/chest_normal_1")
                || p.equals("chests/chest_normal_2")
                || p.equals("chests/chest_normal_3")
                || p.equals("chests/chest_normal_4")
                || p.equals("chest_normal_2");
    }

    /**
     * Accepts any minecraft chests/ table except paths containing one of the four excluded
     * substrings: chests/simple_dungeon passes, while chests/bastion_treasure and
     * chests/end_city_treasure do not.
     */
    private static boolean isOverworldChest(ResourceLocation id) {
        if (!"minecraft".equals(id.m_135827_())) return false;
        String p = id.m_135815_();
        if (!p.startsWith("chests/")) return false;
        if (p.contains("bastion") || p.contains("nether_bridge") || p.contains("end_city") || p.contains("endcity"))
            return false;
        return true;
    }
}
