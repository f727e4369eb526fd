/*
 * Registers the mod's items on a Forge deferred item register under the "jujutsu_origins"
 * namespace and drives twenty finger-numbered Sukuna eggs. registerEgg builds each egg from its
 * finger count, indexing the two colour arrays and a per-count entity type. An egg spawns its mob
 * named "SUKF_<n>". The join handler parses that name, renames the mob, stores n in its persistent
 * data and scales its attributes, and the tick handler rereads n every tick to keep mod attributes
 * and Strength/Resistance effects in line. registerEggMap and registerColors call get() on the egg
 * entries, so they belong after registration.
 */
package com.Lansano.jujutsu_origins.init;

import com.Lansano.jujutsu_origins.item.CursedCompassItem;
import com.Lansano.jujutsu_origins.item.CursedWombDeathPaintingItem;
import com.Lansano.jujutsu_origins.item.MiwaKatanaItem;
import com.Lansano.jujutsu_origins.item.OriginsQuestBookItem;
import com.Lansano.jujutsu_origins.item.PistolItem;
import com.Lansano.jujutsu_origins.item.RifleItem;
import com.Lansano.jujutsu_origins.item.SixEyesSunglassesItem;
import com.Lansano.jujutsu_origins.item.SniperItem;
import com.Lansano.jujutsu_origins.item.ZeninBowItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Each item entry is a static field, so loading this class queues all of them on ITEMS in
 * declaration order.
 */
public class ModItems {

    /**
     * Every RegistryObject below is queued on this register, and its get() only works once the
     * register has been attached to the mod event bus and item registration has run.
     */
    public static final DeferredRegister<Item> ITEMS =
    DeferredRegister.create(ForgeRegistries.ITEMS, "jujutsu_origins");

    /**
     * The register calls these suppliers during registration, so the item constructors run then
     * and not when this class loads.
     */
    public static final RegistryObject<Item> PISTOL =
        ITEMS.register("pistol", () -> new PistolItem());

    public static final RegistryObject<Item> SNIPER =
        ITEMS.register("sniper", () -> new SniperItem());

    public static final RegistryObject<Item> ZENIN_RIFLE =
        ITEMS.register("zenin_rifle", () -> new RifleItem());

    public static final RegistryObject<Item> ZENIN_BOW =
        ITEMS.register("zenin_bow", () -> new ZeninBowItem());

    public static final RegistryObject<Item> MIWA_KATANA =
        ITEMS.register("miwa_katana", () -> new MiwaKatanaItem());

    // Bullet Items
    public static final RegistryObject<Item> BULLET_ITEM =
        ITEMS.register("bullet_item", () -> new Item(new Item.Properties()));

    // Cursed Womb : Death Painting
    public static final RegistryObject<Item> CURSED_WOMB_DEATH_PAINTING =
    ITEMS.register("cursed_womb_death_painting", CursedWombDeathPaintingItem::new);

    // Cursed Compass
    public static final RegistryObject<Item> CURSED_COMPASS = ITEMS.register("cursed_compass", CursedCompassItem::new);

    // Six Eyes Sunglasses
    public static final RegistryObject<Item> SIX_EYES_SUNGLASSES =
            ITEMS.register("six_eyes_sunglasses", SixEyesSunglassesItem::new);

    // Quest Book
    public static final RegistryObject<Item> ORIGINS_QUEST_BOOK =
            ITEMS.register("origins_quest_book", OriginsQuestBookItem::new);

    // ── Memento Items ───────────────────────────────────────────────────────
    public static final RegistryObject<Item> MEMENTO_DOMAIN   = ITEMS.register("memento_domain",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MEMENTO_BATTO    = ITEMS.register("memento_batto",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MEMENTO_EVENING  = ITEMS.register("memento_evening",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MEMENTO_BARRIER  = ITEMS.register("memento_barrier",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MEMENTO_SPEAR    = ITEMS.register("memento_spear",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MEMENTO_CALM     = ITEMS.register("memento_calm",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MEMENTO_FALL     = ITEMS.register("memento_fall",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MEMENTO_METEOR   = ITEMS.register("memento_meteor",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MEMENTO_FROST    = ITEMS.register("memento_frost",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MEMENTO_KUSAKABE = ITEMS.register("memento_kusakabe",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MEMENTO_URAUME   = ITEMS.register("memento_uraume",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MEMENTO_DABURA   = ITEMS.register("memento_dabura",
            () -> new Item(new Item.Properties()));
    // ────────────────────────────────────────────────────────────────────────

    public static final RegistryObject<Item> MAI_ZENIN_SPAWN_EGG =
            ITEMS.register("mai_zenin_spawn_egg",
                    () -> new net.minecraftforge.common.ForgeSpawnEggItem(
                            com.Lansano.jujutsu_origins.init.ModEntities.MAI_ZENIN,
                            0x55ff55, 0x008800, new Item.Properties().m_41487_(64)));

    public static final RegistryObject<Item> MIWA_SPAWN_EGG =
            ITEMS.register("miwa_spawn_egg",
                    () -> new net.minecraftforge.common.ForgeSpawnEggItem(
                            com.Lansano.jujutsu_origins.init.ModEntities.MIWA,
                            0x5555ff, 0x000088, new Item.Properties().m_41487_(64)));

    // ── Uraume ───────────────────────────────────────────────────────
    public static final RegistryObject<Item> URAUME_SPAWN_EGG =
            ITEMS.register("uraume_spawn_egg",
                    () -> new net.minecraftforge.common.ForgeSpawnEggItem(
                            com.Lansano.jujutsu_origins.init.ModEntities.URAUME,
                            0xe0e0e4, 0x5c3860, new Item.Properties().m_41487_(64)));

    // ── Shoko ────────────────────────────────────────────────────────
    public static final RegistryObject<Item> SHOKO_SPAWN_EGG =
            ITEMS.register("shoko_spawn_egg",
                    () -> new net.minecraftforge.common.ForgeSpawnEggItem(
                            com.Lansano.jujutsu_origins.init.ModEntities.SHOKO,
                            0x3B2A20, 0x232336, new Item.Properties().m_41487_(64)));

    // ── Jurei — Kuchisake-Onna cursed spirit ─────────────────────────
    public static final RegistryObject<Item> JUREI_KUCHISAKE_ONNA_SPAWN_EGG =
            ITEMS.register("jurei_kuchisake_onna_spawn_egg",
                    () -> new net.minecraftforge.common.ForgeSpawnEggItem(
                            com.Lansano.jujutsu_origins.init.ModEntities.JUREI_KUCHISAKE_ONNA,
                            0x4A0E4E, 0xE8B88A, new Item.Properties().m_41487_(64)));

    // ── Eye Curse ────────────────────────────────────────────────────
    public static final RegistryObject<Item> EYE_CURSE_SPAWN_EGG =
            ITEMS.register("eye_curse_spawn_egg",
                    () -> new net.minecraftforge.common.ForgeSpawnEggItem(
                            com.Lansano.jujutsu_origins.init.ModEntities.EYE_CURSE,
                            0x2A0A3A, 0xE8E0F0, new Item.Properties().m_41487_(64)));

    // 20 eggs
    public static RegistryObject<Item> SUKUNA_1_FINGER  = registerEgg("sukuna_1_finger_spawn_egg", 1);
    public static RegistryObject<Item> SUKUNA_2_FINGER  = registerEgg("sukuna_2_finger_spawn_egg", 2);
    public static RegistryObject<Item> SUKUNA_3_FINGER  = registerEgg("sukuna_3_finger_spawn_egg", 3);
    public static RegistryObject<Item> SUKUNA_4_FINGER  = registerEgg("sukuna_4_finger_spawn_egg", 4);
    public static RegistryObject<Item> SUKUNA_5_FINGER  = registerEgg("sukuna_5_finger_spawn_egg", 5);
    public static RegistryObject<Item> SUKUNA_6_FINGER  = registerEgg("sukuna_6_finger_spawn_egg", 6);
    public static RegistryObject<Item> SUKUNA_7_FINGER  = registerEgg("sukuna_7_finger_spawn_egg", 7);
    public static RegistryObject<Item> SUKUNA_8_FINGER  = registerEgg("sukuna_8_finger_spawn_egg", 8);
    public static RegistryObject<Item> SUKUNA_9_FINGER  = registerEgg("sukuna_9_finger_spawn_egg", 9);
    public static RegistryObject<Item> SUKUNA_10_FINGER = registerEgg("sukuna_10_finger_spawn_egg",10);
    public static RegistryObject<Item> SUKUNA_11_FINGER = registerEgg("sukuna_11_finger_spawn_egg",11);
    public static RegistryObject<Item> SUKUNA_12_FINGER = registerEgg("sukuna_12_finger_spawn_egg",12);
    public static RegistryObject<Item> SUKUNA_13_FINGER = registerEgg("sukuna_13_finger_spawn_egg",13);
    public static RegistryObject<Item> SUKUNA_14_FINGER = registerEgg("sukuna_14_finger_spawn_egg",14);
    public static RegistryObject<Item> SUKUNA_15_FINGER = registerEgg("sukuna_15_finger_spawn_egg",15);
    public static RegistryObject<Item> SUKUNA_16_FINGER = registerEgg("sukuna_16_finger_spawn_egg",16);
    public static RegistryObject<Item> SUKUNA_17_FINGER = registerEgg("sukuna_17_finger_spawn_egg",17);
    public static RegistryObject<Item> SUKUNA_18_FINGER = registerEgg("sukuna_18_finger_spawn_egg",18);
    public static RegistryObject<Item> SUKUNA_19_FINGER = registerEgg("sukuna_19_finger_spawn_egg",19);
    public static RegistryObject<Item> SUKUNA_20_FINGER = registerEgg("sukuna_20_finger_spawn_egg",20);

    // Egg item -> finger count; filled by registerEggMap().
    public static final Map<net.minecraft.world.item.Item, Integer> EGG_FINGER_MAP =
            new HashMap<>();

    /**
     * Registers one Sukuna egg for a finger count meant to lie in 1..20. The count picks the
     * entity type from SukunaEntityTypes, both tint colours, and the count shown in the tooltip
     * and name tag. Registry names must be unique, so each count is registered once above.
     */
    public static RegistryObject<Item> registerEgg(String name, int fingers) {
        // idx maps counts 1..20 to array slots 0..19, so fingers 7 reads PRIMARY_COLORS[6]. The
        // arrays are read inside the supplier, which runs at registration after class
        // initialisation has assigned them, even though they are declared further down. A count
        // outside 1..20 would throw there.
        int idx = fingers - 1;
        return ITEMS.register(name,
                () -> new SukunaSpawnEggItem(
                        SukunaEntityTypes.get(fingers),
                        PRIMARY_COLORS[idx],
                        SECONDARY_COLORS[idx],
                        fingers,
                        new Item.Properties().m_41487_(64)));
    }

    // Must be called after the items have been registered.
    public static void registerEggMap() {
        // Keys are the registered Item instances, so lookups go by item identity. Calling this
        // again only rewrites the same twenty pairs.
        EGG_FINGER_MAP.put(SUKUNA_1_FINGER.get(),  1);
        EGG_FINGER_MAP.put(SUKUNA_2_FINGER.get(),  2);
        EGG_FINGER_MAP.put(SUKUNA_3_FINGER.get(),  3);
        EGG_FINGER_MAP.put(SUKUNA_4_FINGER.get(),  4);
        EGG_FINGER_MAP.put(SUKUNA_5_FINGER.get(),  5);
        EGG_FINGER_MAP.put(SUKUNA_6_FINGER.get(),  6);
        EGG_FINGER_MAP.put(SUKUNA_7_FINGER.get(),  7);
        EGG_FINGER_MAP.put(SUKUNA_8_FINGER.get(),  8);
        EGG_FINGER_MAP.put(SUKUNA_9_FINGER.get(),  9);
        EGG_FINGER_MAP.put(SUKUNA_10_FINGER.get(), 10);
        EGG_FINGER_MAP.put(SUKUNA_11_FINGER.get(), 11);
        EGG_FINGER_MAP.put(SUKUNA_12_FINGER.get(), 12);
        EGG_FINGER_MAP.put(SUKUNA_13_FINGER.get(), 13);
        EGG_FINGER_MAP.put(SUKUNA_14_FINGER.get(), 14);
        EGG_FINGER_MAP.put(SUKUNA_15_FINGER.get(), 15);
        EGG_FINGER_MAP.put(SUKUNA_16_FINGER.get(), 16);
        EGG_FINGER_MAP.put(SUKUNA_17_FINGER.get(), 17);
        EGG_FINGER_MAP.put(SUKUNA_18_FINGER.get(), 18);
        EGG_FINGER_MAP.put(SUKUNA_19_FINGER.get(), 19);
        EGG_FINGER_MAP.put(SUKUNA_20_FINGER.get(), 20);
    }

    // Tint each egg with its spawn egg colours. Client side only.
    public static void registerColors() {
        // Takes the item colour registry from the client game instance.
        net.minecraft.client.color.item.ItemColors colors =
                net.minecraft.client.Minecraft.m_91087_().getItemColors();
        // The handler below is registered for exactly these twenty items, so every stack it
        // receives holds a spawn egg item and the cast inside it holds.
        net.minecraft.world.item.Item[] eggs = {
            SUKUNA_1_FINGER.get(),  SUKUNA_2_FINGER.get(),  SUKUNA_3_FINGER.get(),
            SUKUNA_4_FINGER.get(),  SUKUNA_5_FINGER.get(),  SUKUNA_6_FINGER.get(),
            SUKUNA_7_FINGER.get(),  SUKUNA_8_FINGER.get(),  SUKUNA_9_FINGER.get(),
            SUKUNA_10_FINGER.get(), SUKUNA_11_FINGER.get(), SUKUNA_12_FINGER.get(),
            SUKUNA_13_FINGER.get(), SUKUNA_14_FINGER.get(), SUKUNA_15_FINGER.get(),
            SUKUNA_16_FINGER.get(), SUKUNA_17_FINGER.get(), SUKUNA_18_FINGER.get(),
            SUKUNA_19_FINGER.get(), SUKUNA_20_FINGER.get(),
        };
        // For each tint layer the handler asks the egg item for that layer's colour, which comes
        // from the primary and secondary values that registerEgg passed to its constructor.
        colors.m_92689_(
                (stack, tintIndex) -> ((net.minecraft.world.item.SpawnEggItem) stack.m_41720_()).m_43211_(tintIndex),
                eggs);
    }

    /**
     * Slot i holds the primary egg colour for finger count i+1. The array must keep 20 entries to
     * match registerEgg's indexing.
     */
    public static final int[] PRIMARY_COLORS = {
        0xFF69B4, // 1  #ff69b4
        0xFF69B4, // 2
        0xFF69B4, // 3
        0xFF69B4, // 4
        0xFF69B4, // 5
        0xFF69B4, // 6
        0xFF69B4, // 7
        0xFF69B4, // 8
        0xFF69B4, // 9
        0xFF69B4, // 10
        0xFF69B4, // 11
        0xFF69B4, // 12
        0xFF69B4, // 13
        0xFF69B4, // 14
        0xFF69B4, // 15
        0xFF69B4, // 16
        0xFF69B4, // 17
        0xFF69B4, // 18
        0xFF69B4, // 19
        0xFF69B4, // 20
    };

    /**
     * Same layout as PRIMARY_COLORS but for the secondary colour, and it also needs 20 entries.
     */
    public static final int[] SECONDARY_COLORS = {
        0xFF85C8, // 1  #ff85c8
        0xFF85C8, // 2
        0xFF85C8, // 3
        0xFF85C8, // 4
        0xFF85C8, // 5
        0xFF85C8, // 6
        0xFF85C8, // 7
        0xFF85C8, // 8
        0xFF85C8, // 9
        0xFF85C8, // 10
        0xFF85C8, // 11
        0xFF85C8, // 12
        0xFF85C8, // 13
        0xFF85C8, // 14
        0xFF85C8, // 15
        0xFF85C8, // 16
        0xFF85C8, // 17
        0xFF85C8, // 18
        0xFF85C8, // 19
        0xFF85C8, // 20
    };

    // ================================================================
    // SUKUNA FINGER SPAWN HANDLER
    // ================================================================

    @Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class SukunaSpawnHandler {

        /**
         * Runs for each entity joining a level on the Forge bus. Only mobs whose custom name
         * carries the SUKF_ tag are changed, and everything else leaves after a few cheap checks.
         */
        @SubscribeEvent
        public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
            // Returns at once when the level reports the side tested here, so renaming and scaling
            // run only on the other side.
            if (event.getLevel().m_5776_()) return;
            Entity entity = event.getEntity();
            if (!(entity instanceof Mob)) return;
            Mob mob = (Mob) entity;

            // Eggs mark their mob with the custom name "SUKF_<fingers>"
            String name = (mob.m_7770_() != null) ? mob.m_7770_().getString() : "";
            // An unnamed mob gives "", and any name without the prefix returns here. Because step
            // 1 replaces the tag with a name like "Sukuna (3 Fingers)", a mob that joins a level
            // again later is not scaled a second time.
            if (!name.startsWith("SUKF_")) return;

            int fingers;
            // The prefix is five characters long, so "SUKF_12" parses to 12. "SUKF_" or "SUKF_x"
            // throws, and the mob is left untouched.
            try { fingers = Integer.parseInt(name.substring(5)); }
            catch (NumberFormatException e) { return; }
            // Keeps the count within the range the arrays and formulas are written for, so
            // "SUKF_0" and "SUKF_21" are ignored.
            if (fingers < 1 || fingers > 20) return;

            // 1. Rename and force-render name
            mob.m_6593_(Component.m_237113_("Sukuna (" + fingers + " Finger" + (fingers == 1 ? "" : "s") + ")"));
            // Turns on the name display that the egg turned off while the mob carried its tag
            // name. The name uses the singular only for 1, as in "Sukuna (1 Finger)" against
            // "Sukuna (5 Fingers)".
            mob.m_20340_(true);

            // 2. Store finger count in persistent data — survives chunk unload/reload
            mob.getPersistentData().m_128405_("jujutsu_origins:fingers", fingers);

            // 3. Scale HP (290 -> 1110 over 20 fingers, 43.16/finger)
            double targetHp   = 290.0 + (fingers - 1) * 43.1579;
            // Read before any modifier is added here, as the mob's current max health.
            double baseHp     = mob.m_21233_();
            // The ratio makes the final max equal targetHp. With a max of 290 and 20 fingers,
            // targetHp is 290 + 19 × 43.1579 ≈ 1110 and hpMult ≈ 3.83, so applyModifier adds +2.83
            // as a total multiplier, giving ≈ 1110.
            double hpMult     = targetHp / baseHp;
            // 4. Scale speed (0.7 -> ~1.9, linear 0.0632/finger)
            double speedMult  = 0.7 + (fingers - 1) * 0.0632;
            // 5. Scale damage (0.25 -> ~1.9 multiplier over 20 fingers, 0.0868/finger)
            double dmgMult    = 0.25 + (fingers - 1) * 0.0868;

            // Each attribute gets its own fixed UUID, so applying again replaces that one modifier
            // instead of stacking. For speed, 1 finger gives 0.7, which is a −0.3 modifier, while
            // 20 fingers give 0.7 + 19 × 0.0632 ≈ 1.90.
            applyModifier(mob, Attributes.f_22276_,   UUID_HP,      hpMult);
            // Must come after the HP modifier, because the max read here already includes it, so
            // the mob is filled to the scaled value, about 1110 for 20 fingers.
            mob.m_21153_(mob.m_21233_()); // force-set HP to new max
            applyModifier(mob, Attributes.f_22279_, UUID_SPEED,   speedMult);
            // For damage, 1 finger gives 0.25, a −0.75 modifier, and 20 fingers give 0.25 + 19 ×
            // 0.0868 ≈ 1.90.
            applyModifier(mob, Attributes.f_22281_, UUID_DAMAGE,  dmgMult);
            // The same dmgMult also drives this attribute and the next one, each under its own
            // UUID.
            applyModifier(mob, Attributes.f_22277_, UUID_FOLLOW,  dmgMult);
            applyModifier(mob, Attributes.f_22278_, UUID_KB,      dmgMult);

            // 6. Set the JJK finger amount attribute, if that mod provides it
            try {
                // The attribute is looked up by name, so this code has no compile-time link to the
                // jujutsu_kaisen mod. A null lookup, or a mob without the attribute, just skips
                // the step, and any exception is swallowed, leaving the earlier scaling in place.
                net.minecraft.world.entity.ai.attributes.Attribute fingerAttr =
                    net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES.getValue(
                        new net.minecraft.resources.ResourceLocation("jujutsu_kaisen", "sukuna_finger_amount"));
                if (fingerAttr != null) {
                    AttributeInstance fingerInst = mob.m_21051_(fingerAttr);
                    if (fingerInst != null) fingerInst.m_22100_(fingers);
                }
            } catch (Exception ignored) {}
        }

        // Runs at highest priority, ahead of other LivingTickEvent handlers.
        @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGHEST)
        public static void onLivingTick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event) {
            // Same side check as the join handler.
            if (event.getEntity().m_9236_().m_5776_()) return;
            if (!(event.getEntity() instanceof Mob)) return;
            Mob mob = (Mob) event.getEntity();

            // Read stored finger count — persists across chunk reloads unlike HashMap
            int fingers = mob.getPersistentData().m_128451_("jujutsu_origins:fingers");
            // A mob never spawned from an egg has no "jujutsu_origins:fingers" key, so it reads 0
            // and returns here. Ordinary mobs therefore cost only this lookup each tick.
            if (fingers < 1 || fingers > 20) return;

            // Everything below shares one try block. An exception at any step silently skips the
            // rest for this tick, and the next tick tries again.
            try {
                // The finger attribute is written again every tick from the stored count, not only
                // when the mob joins the level.
                net.minecraft.world.entity.ai.attributes.Attribute fingerAttr =
                    net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES.getValue(
                        new net.minecraft.resources.ResourceLocation("jujutsu_kaisen", "sukuna_finger_amount"));
                if (fingerAttr != null) {
                    AttributeInstance fingerInst = mob.m_21051_(fingerAttr);
                    if (fingerInst != null) fingerInst.m_22100_(fingers);
                }

                // Set JJK's "attack" attribute by finger count, from 0.25 (finger 1)
                // to ~1.9 (finger 20), never below 0.1.
                double attackMult = 0.25 + (fingers - 1) * 0.0868;
                // The attack attribute follows the same formula as dmgMult, so 10 fingers give
                // 0.25 + 9 × 0.0868 ≈ 1.03. With counts held to 1..20 the value stays between 0.25
                // and ≈1.90, so the 0.1 floor is never reached.
                net.minecraft.world.entity.ai.attributes.Attribute customAtk =
                    net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES.getValue(
                        new net.minecraft.resources.ResourceLocation("jujutsu_kaisen", "attack"));
                if (customAtk != null) {
                    AttributeInstance atkInst = mob.m_21051_(customAtk);
                    if (atkInst != null) atkInst.m_22100_(Math.max(0.1, attackMult));
                }

                // ── Strength & Resistance potion effects ──────────────────────
                // Amplifiers are 0-indexed: 0 = I, 1 = II, 2 = III, 3 = IV, 4 = V.
                // Strength: I at fingers 1-2, III up to finger 8, then rising to V.
                int strAmp = fingers <= 2 ? 0 : fingers <= 8 ? 2 : Math.min(4, 2 + (fingers - 8) / 3);

                // Resistance: I at fingers 1-2, III up to finger 10, then rising to IV.
                int resAmp = fingers <= 2 ? 0 : fingers <= 10 ? 2 : Math.min(3, 2 + (fingers - 10) / 4);

                // Clear and re-apply so we don't accumulate multiple durations
                mob.m_21195_(net.minecraft.world.effect.MobEffects.f_19600_); // Strength
                // Worked amplifiers: Strength at 11 fingers is 2 + 3/3 = 3 (IV), at 14 it is 4
                // (V), and at 20 it is min(4, 6) = 4. Resistance at 13 is 2 + 3/4 = 2 (III) and at
                // 14 it is 2 + 4/4 = 3 (IV), capped at 3.
                mob.m_21195_(net.minecraft.world.effect.MobEffects.f_19606_); // Resistance
                // The effects last 100 ticks and are reapplied every tick, so they never run out
                // while the mob is loaded. The two false flags turn off the ambient and
                // particle-visibility options.
                mob.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19600_, 100, strAmp, false, false));
                mob.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19606_, 100, resAmp, false, false));
            } catch (Exception ignored) {}
        }

        /**
         * Scales one attribute of the mob by a factor, skipping mobs that lack that attribute.
         */
        private static void applyModifier(Mob mob, net.minecraft.world.entity.ai.attributes.Attribute attribute, UUID uuid, double multiplier) {
            AttributeInstance inst = mob.m_21051_(attribute);
            if (inst == null) return;
            // Removing by UUID first makes a repeated call replace the earlier modifier rather
            // than add a second one.
            inst.m_22120_(uuid);
            // MULTIPLY_TOTAL with multiplier − 1 scales the final value by the multiplier. For
            // example, 0.25 becomes −0.75, leaving a quarter of the value, and 1.9 becomes +0.9.
            inst.m_22125_(new AttributeModifier(uuid, "sukuna_finger_scaling", multiplier - 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }

        /**
         * Constant UUIDs, one per scaled attribute, are what let applyModifier find and replace
         * its own earlier modifier.
         */
        private static final UUID UUID_HP        = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567801");
        private static final UUID UUID_SPEED     = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567802");
        private static final UUID UUID_DAMAGE    = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567803");
        private static final UUID UUID_FOLLOW    = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567804");
        private static final UUID UUID_KB        = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567805");

    }

    // ================================================================
    // SUKUNA SPAWN EGG ITEM
    // ================================================================

    public static class SukunaSpawnEggItem extends net.minecraftforge.common.ForgeSpawnEggItem {

        /**
         * Set once at construction and used for the tooltip and the SUKF_ name tag. registerEgg
         * passes the same count that chose the entity type and colours.
         */
        private final int fingerCount;

        /**
         * Takes a supplier of any entity type plus the two tint colours, the finger count and the
         * item properties.
         */
        public SukunaSpawnEggItem(
                java.util.function.Supplier<? extends net.minecraft.world.entity.EntityType<?>> type,
                int primaryColor,
                int secondaryColor,
                int fingerCount,
                net.minecraft.world.item.Item.Properties props) {
            // The double cast passes the wildcard supplier where the parent wants one typed to
            // Mob. Nothing is checked at runtime, and spawnSukuna itself only needs an Entity.
            super((java.util.function.Supplier<? extends net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.Mob>>) (java.util.function.Supplier<?>) type, primaryColor, secondaryColor, props);
            this.fingerCount = fingerCount;
        }

        /**
         * Exposes the count given at construction.
         */
        public int getFingerCount() { return fingerCount; }

        /**
         * Adds a single line such as "Sukuna (4 Fingers)" after a section-sign formatting code.
         * The parent's tooltip lines are not added because super is not called.
         */
        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237113_("§7Sukuna (" + fingerCount + " Finger"
                    + (fingerCount == 1 ? "" : "s") + ")"));
        }

        /**
         * Using the egg in the air spawns the mob in front of the player instead of running the
         * parent's handling.
         */
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            // The stack is taken from the hand used, so shrinking it below changes the held egg.
            ItemStack stack = player.m_21120_(hand);
            // Same side check as in the handlers, and on that side the stack is returned
            // unchanged.
            if (level.m_5776_()) return InteractionResultHolder.m_19090_(stack);

            Vec3 look = player.m_20154_();
            // The spawn point is 3 blocks along the look vector and 1 block higher. Standing at
            // (10, 64, 10) and looking level toward −Z (look 0, 0, −1) gives (10, 65, 7).
            double spawnX = player.m_20185_() + look.f_82479_ * 3.0;
            double spawnY = player.m_20186_() + 1.0   + look.f_82480_ * 3.0;
            double spawnZ = player.m_20189_() + look.f_82481_ * 3.0;

            spawnSukuna(level, player, spawnX, spawnY, spawnZ);

            // One egg is used up unless the flag read from the player's abilities is set. The
            // stack is shrunk in place and returned.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            return InteractionResultHolder.m_19092_(stack, false);
        }

        /**
         * Using the egg on a block spawns the mob just outside the clicked face.
         */
        @Override
        public net.minecraft.world.InteractionResult m_6225_(UseOnContext context) {
            Level level = context.m_43725_();
            // Returns FAIL on the side excluded by the level check, before any spawning.
            if (level.m_5776_()) return net.minecraft.world.InteractionResult.FAIL;

            BlockPos pos = context.m_8083_();
            Direction face = context.m_43719_();
            // The position is the block centre in X and Z, with Y on the block's base, plus one
            // step out of the clicked face. Clicking the top of (4, 63, −2) gives (4.5, 64, −1.5),
            // and clicking its east face gives (5.5, 63, −1.5).
            double x = pos.m_123341_() + 0.5 + face.m_122429_();
            double y = pos.m_123342_()  + face.m_122430_();
            double z = pos.m_123343_() + 0.5 + face.m_122431_();

            // The context's player may be null. spawnSukuna then uses zero rotation and plays no
            // sound.
            spawnSukuna(level, context.m_43723_(), x, y, z);

            ItemStack stack = context.m_43722_();
            // With no player, the stack is not shrunk.
            if (context.m_43723_() != null && !context.m_43723_().m_150110_().f_35937_)
                stack.m_41774_(1);

            return net.minecraft.world.InteractionResult.CONSUME;
        }

        /**
         * Shared by both use paths: builds an entity from this egg's own type, places it, tags it
         * and adds it to the level.
         */
        private void spawnSukuna(Level level, Player player, double x, double y, double z) {
            net.minecraft.world.entity.EntityType<?> type = this.m_43228_(null);
            // If creation returns null, the method returns, so nothing is added and no sound
            // plays.
            net.minecraft.world.entity.Entity entity = type.m_20615_(level);
            if (entity == null) return;

            // The mob takes the player's yaw and pitch, or 0 and 0 when there is no player.
            entity.m_7678_(x, y, z,
                    player != null ? player.m_146908_() : 0.0f,
                    player != null ? player.m_146909_() : 0.0f);

            // The tag must be set before the entity is added, because the join handler parses it
            // when the entity enters the level. For example, "SUKF_" + 7 gives "SUKF_7".
            entity.m_6593_(Component.m_237113_("SUKF_" + fingerCount));
            // Keeps the temporary tag name hidden until the join handler writes the real name and
            // turns the display on.
            entity.m_20340_(false);
            // Adding the entity to the level is what lets the join handler see the SUKF_ tag and
            // scale the new mob.
            level.m_7967_(entity);
            // The sound plays at the spawn point only when a player triggered the spawn.
            if (player != null)
                level.m_6263_(null, x, y, z,
                        SoundEvents.f_11862_, SoundSource.HOSTILE, 1f, 1f);
        }
    }

}
