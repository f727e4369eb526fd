package com.Lansano.jujutsu_origins.utils;

import com.Lansano.jujutsu_origins.entity.NaobitoAfterimageEntity;
import com.Lansano.jujutsu_origins.entity.SlashArcEntity;
import com.Lansano.jujutsu_origins.init.ModEffects;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.init.ModItems;

import java.util.Optional;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared plumbing for the Kusakabe katana kit: Simple Domain (slot 3),
 * Batto Sword Drawing (slot 4) and Evening Moon Guard (slot 5).
 */
public final class KusakabeSkillsUtil {
    // ── Ability slots (also cooldown slots) ──
    public static final double SLOT_DOMAIN = 3;
    public static final double SLOT_BATTO = 4;
    public static final double SLOT_EVENING = 5;

    // ── Energy costs ──
    public static final double BATTO_COST = 150.0;
    public static final double EVENING_COST = 180.0;

    // ── Cooldowns (ticks) ──
    public static final int BATTO_COOLDOWN_TICKS = 120;   // 6s
    public static final int EVENING_COOLDOWN_TICKS = 200; // 10s

    // ── Level / mastery requirements ──
    public static final double DOMAIN_LEVEL = 10.0;
    public static final double BATTO_LEVEL = 20.0;
    public static final double EVENING_LEVEL = 30.0;

    // ── Ability names ──
    public static final String NAME_DOMAIN = "Simple Domain";
    public static final String NAME_BATTO = "§e§lBatto Sword Drawing";
    public static final String NAME_EVENING = "§9§lEvening Moon Guard";

    // ── Bleed (applied to any enemy Kusakabe hits from level 40) ──
    public static final double BLEED_MIN_LEVEL = 40.0;
    public static final int BLEED_MAX_AMP = 7;        // levels 45..75 => amplifier 1..7
    public static final int BLEED_DURATION_TICKS = 200; // 10 s, refreshed on every hit
    // below 40 -> -1 (no bleed), 40 -> 0, 45 -> 1 ... 75 -> 7.

    // ── Naobito-style afterimages (sword strikes leave after-images) ──
    private static final int MAX_AFTERIMAGES = 40;

    // ── Temporary Miwa katana ──
    // The tag marks the temporary copy so it can be taken away again.
    public static final String TAG_TEMP_KATANA = "kusakabe_temp_katana";

    private KusakabeSkillsUtil() {
    }

    /** Bleed amplifier for an attacker level, or -1 below the min level. */
    public static int bleedAmpForLevel(double playerLevel) {
        if (playerLevel < BLEED_MIN_LEVEL) return -1;
        // Example: level 52 gives 12/5 = 2.4, truncated to 2. Level 90 gives 10, capped to 7.
        // Levels 40 to just under 45 give 0.
        int amp = (int) ((playerLevel - BLEED_MIN_LEVEL) / 5.0);
        return Math.max(0, Math.min(BLEED_MAX_AMP, amp));
    }

    /**
     * Applies bleed to a living target, with the amplifier taken from the
     * attacker's level.
     */
    public static void applyBleed(ServerLevel level, Entity source, LivingEntity target) {
        try {
            // Non-living sources, null targets and targets failing m_6084_ get nothing.
            if (!(source instanceof LivingEntity attacker) || target == null
                    || !target.m_6084_()) return;
            int amp = bleedAmpForLevel(playerLevel(attacker));
            if (amp < 0) return;
            // Keep the stronger bleed if one is already running; never stack.
            MobEffectInstance existing = target.m_21124_(ModEffects.BLEED.get());
            int cur = existing != null ? existing.m_19564_() : -1;
            // The effect is always re-added for the full 200 ticks at the higher amplifier. A
            // weaker hit therefore still refreshes the duration of a stronger bleed.
            int want = Math.max(cur, amp);
            target.m_7292_(new MobEffectInstance(ModEffects.BLEED.get(),
                    BLEED_DURATION_TICKS, want, false, true, true));
        } catch (Exception ignored) {
        }
    }

    /** A single slash arc. */
    public static void needleCut(ServerLevel level, double x, double y, double z,
                                 float yaw, float size, int life, float lead, float spread) {
        SlashArcEntity.slash(level, x, y, z, yaw, size, life, lead, 2, spread);
    }

    /**
     * A cross-cutting pair of arcs (one branch at +spread, one slightly smaller
     * at -spread).
     */
    public static void crossCut(ServerLevel level, double x, double y, double z,
                                float yaw, float size, int life, float lead, float spread) {
        needleCut(level, x, y, z, yaw, size, life, lead, spread);
        // The second arc is 90% of the size with the spread mirrored, so the two branches cross
        // instead of overlapping.
        needleCut(level, x, y, z, yaw, size * 0.90f, life, lead, -spread);
    }

    /**
     * Spawns a single afterimage at {@code pos} that copies {@code owner}'s
     * pose and rotation.
     */
    public static void spawnAfterimage(ServerLevel level, Entity owner, Vec3 pos) {
        try {
            if (!(owner instanceof LivingEntity living)) return;
            // Cap the number of live afterimages in the area.
            AABB neighbourhood = new AABB(pos, pos).m_82400_(80);
            if (level.m_45976_(NaobitoAfterimageEntity.class, neighbourhood).size() >= MAX_AFTERIMAGES) return;

            NaobitoAfterimageEntity ghost = new NaobitoAfterimageEntity(
                    ModEntities.NAOBITO_AFTERIMAGE.get(), level);
            // The pose is copied before the ghost is added to the level, so it appears already
            // posed.
            ghost.capturePose(living);
            ghost.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    owner.m_146908_(), owner.m_146909_());
            // The owner's id is kept under "OWNER_UUID" so the afterimage can be tied back to
            // whoever spawned it.
            ghost.getPersistentData().m_128359_("OWNER_UUID", owner.m_20149_());
            level.m_7967_(ghost);
        } catch (Exception ignored) {
        }
    }

    /**
     * True for null, for afterimage entities and for any entity type whose
     * name contains "afterimage".
     */
    public static boolean isAfterimage(Entity e) {
        // Null counts as an afterimage, so callers that filter out afterimages also drop null
        // entities.
        if (e == null) return true;
        if (e instanceof NaobitoAfterimageEntity) return true;
        try {
            // This is a case-insensitive substring match on the type's toString. It also catches
            // any other type whose name contains "afterimage".
            String type = e.m_6095_().toString().toLowerCase();
            return type.contains("afterimage");
        } catch (Exception ignored) {
        }
        return false;
    }

    // ── Temporary Miwa katana ──

    /**
     * Puts a temporary, tagged Miwa's Katana in a free main hand.
     */
    public static void giveTempKatana(LivingEntity living) {
        try {
            if (living == null || !living.m_6084_()) return;
            ItemStack hand = living.m_21205_();
            // The katana only goes into an empty main hand, so nothing is ever replaced.
            if (hand != null && !hand.m_41619_()) return; // never evict a real item
            Item katana = ModItems.MIWA_KATANA.get();
            if (katana == null) return;
            ItemStack temp = new ItemStack(katana);
            // The tag is set before equipping. takeTempKatana relies on it to tell this copy from
            // a real katana.
            temp.m_41784_().m_128379_(TAG_TEMP_KATANA, true);
            living.m_8061_(EquipmentSlot.MAINHAND, temp);
        } catch (Exception ignored) {
        }
    }

    /** Clears the main hand if it holds the tagged temporary katana. */
    public static void takeTempKatana(LivingEntity living) {
        try {
            if (living == null) return;
            ItemStack hand = living.m_21205_();
            if (hand == null || hand.m_41619_()) return;
            // An untagged katana in hand is left alone, and only the tagged copy is cleared.
            if (hand.m_41782_() && hand.m_41783_().m_128471_(TAG_TEMP_KATANA)) {
                living.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            }
        } catch (Exception ignored) {
        }
    }

    /** Whether the entity is the Kusakabe character. */
    public static boolean isKusakabe(Entity entity) {
        return CustomCharacterUtil.isKusakabe(entity);
    }

    /** True when a Kusakabe has one of the sword slots (4/5) selected. */
    public static boolean isSwordSlot(Entity entity) {
        if (!isKusakabe(entity)) return false;
        if (entity instanceof LivingEntity living) {
            Optional<JujutsuKaisenModVariables.PlayerVariables> vars = living
                    .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
            if (vars.isEmpty()) return false;
            double t = vars.get().Technique_Number;
            // These are exact comparisons with 4 and 5, so slot 3 (domain) is not a sword slot.
            return t == SLOT_BATTO || t == SLOT_EVENING;
        }
        return false;
    }

    public static double costForSlot(double technique) {
        if (technique == SLOT_BATTO) return BATTO_COST;
        if (technique == SLOT_EVENING) return EVENING_COST;
        // Unknown slots cost 0. cooldownForSlot and requiredLevel also give 0, and nameForSlot
        // gives null, which callers must handle.
        return 0;
    }

    public static int cooldownForSlot(double technique) {
        if (technique == SLOT_BATTO) return BATTO_COOLDOWN_TICKS;
        if (technique == SLOT_EVENING) return EVENING_COOLDOWN_TICKS;
        return 0;
    }

    public static String nameForSlot(double technique) {
        if (technique == SLOT_DOMAIN) return NAME_DOMAIN;
        if (technique == SLOT_BATTO) return NAME_BATTO;
        if (technique == SLOT_EVENING) return NAME_EVENING;
        return null;
    }

    public static double requiredLevel(double technique) {
        if (technique == SLOT_DOMAIN) return DOMAIN_LEVEL;
        if (technique == SLOT_BATTO) return BATTO_LEVEL;
        if (technique == SLOT_EVENING) return EVENING_LEVEL;
        return 0;
    }

    public static double playerLevel(LivingEntity living) {
        try {
            return living.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new JujutsuKaisenModVariables.PlayerVariables()).Player_Level;
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static boolean meetsLevel(LivingEntity living, double technique) {
        // With requiredLevel at 0 for unknown slots, this is always true for them, given a
        // non-negative level.
        return playerLevel(living) >= requiredLevel(technique);
    }

    // ── Advancement gating ──
    // Each slot requires its Kusakabe advancement.

    public static String advancementForSlot(double technique) {
        if (technique == SLOT_DOMAIN) return "kusakabe_domain";
        if (technique == SLOT_BATTO) return "kusakabe_batto";
        if (technique == SLOT_EVENING) return "kusakabe_evening";
        return null;
    }

    public static boolean isUnlocked(LivingEntity player, double technique) {
        // Only slots 3, 4 and 5 are gated. Every other slot, and any entity that is not a
        // ServerPlayer, is unlocked.
        if (technique != SLOT_DOMAIN && technique != SLOT_BATTO && technique != SLOT_EVENING) return true;
        if (player instanceof ServerPlayer sp) {
            if (sp.m_7500_()) return true; // creative bypass
            return hasAdvancement(sp, "jujutsu_origins", advancementForSlot(technique));
        }
        return true;
    }

    public static boolean hasAdvancement(ServerPlayer sp, String namespace, String path) {
        try {
            // advancementForSlot returns null for unknown slots, and this guard turns that into
            // false.
            if (path == null) return false;
            Advancement adv = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation(namespace, path));
            return adv != null && sp.m_8960_().m_135996_(adv).m_8193_();
        } catch (Exception ignored) {
            return false;
        }
    }

    /** Grants every advancement the player has earned by level. */
    public static void ensureAdvancements(ServerPlayer player) {
        try {
            // grant catches its own exceptions, so a failure in one grant does not stop the later
            // ones.
            grantDomainAdvancements(player);
            grantBattoAdvancement(player);
            grantEveningAdvancement(player);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true if the advancement is already done or was just completed. Returns false if the
     * level is too low, the id is not loaded, or an exception occurred. The callers shown ignore
     * the result.
     */
    private static boolean grant(ServerPlayer player, String namespace, String path, double level) {
        try {
            if (playerLevel(player) < level) return false;
            Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(namespace, path));
            if (adv == null) return false;
            AdvancementProgress prog = player.m_8960_().m_135996_(adv);
            if (prog.m_8193_()) return true;
            for (String crit : prog.m_8219_()) {
                player.m_8960_().m_135988_(adv, crit);
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Grants both the Kusakabe domain advancement and the base
     * "simpledomainad" advancement from the domain level.
     */
    public static void grantDomainAdvancements(ServerPlayer player) {
        grant(player, "jujutsu_origins", "kusakabe_domain", DOMAIN_LEVEL);
        // The base simple domain advancement is granted at the same level 10 as the Kusakabe one.
        grant(player, "jujutsu_kaisen", "simpledomainad", DOMAIN_LEVEL);
    }

    /** Grants the Batto advancement from the Batto level. */
    public static void grantBattoAdvancement(ServerPlayer player) {
        grant(player, "jujutsu_origins", "kusakabe_batto", BATTO_LEVEL);
    }

    /** Grants the Evening Moon Guard advancement from the Evening level. */
    public static void grantEveningAdvancement(ServerPlayer player) {
        grant(player, "jujutsu_origins", "kusakabe_evening", EVENING_LEVEL);
    }

}
