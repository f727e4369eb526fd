package com.Lansano.jujutsu_origins.utils;

import java.util.Optional;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Modulo Yuji — shared constants and helpers for the four custom skill slots.
 *
 * Custom slots (Technique_Number):
 *   3  = Soul Dismantle
 *   4  = Soul Cleave
 *   5  = Soul Shatter: Cube Severance
 *   6  = Domain Expansion
 */
public final class ModuloYujiSkillsUtil {

    /**
     * No instances; every member is static.
     */
    private ModuloYujiSkillsUtil() {}

    // ── Slot IDs ─────────────────────────────────────────────────────────────
    public static final double SLOT_DISMANTLE = 3.0;
    public static final double SLOT_CLEAVE    = 4.0;
    public static final double SLOT_WORLD     = 5.0;
    public static final double SLOT_DOMAIN    = 6.0;

    // ── CE costs per slot ────────────────────────────────────────────────────
    public static final double DISMANTLE_COST = 150.0;
    public static final double CLEAVE_COST    = 220.0;
    public static final double WORLD_COST     = 550.0;
    public static final double DOMAIN_COST    = 800.0;

    // ── Cooldowns per slot (ticks) ───────────────────────────────────────────
    public static final int DISMANTLE_COOLDOWN_TICKS = 120;   // 6s
    public static final int CLEAVE_COOLDOWN_TICKS    = 200;   // 10s
    public static final int WORLD_COOLDOWN_TICKS     = 400;   // 20s
    public static final int DOMAIN_COOLDOWN_TICKS    = 1200;  // 60s

    // ── Required levels per slot ─────────────────────────────────────────────
    public static final double DISMANTLE_LEVEL = 15.0;
    public static final double CLEAVE_LEVEL    = 30.0;
    public static final double WORLD_LEVEL     = 45.0;
    public static final double DOMAIN_LEVEL    = 50.0;

    // ── Display names per slot ───────────────────────────────────────────────
    public static final String NAME_DISMANTLE = "§d§lSoul Dismantle";
    public static final String NAME_CLEAVE    = "§5§lSoul Cleave";
    public static final String NAME_WORLD     = "§d§lSoul Shatter: §fCube Severance";
    public static final String NAME_DOMAIN    = "§d§lDomain Expansion";

    // ── Icon ids for each custom slot ────────────────────────────────────────
    public static String iconForSlot(double slot) {
        // Slot ids compare with == exactly, which holds because they are whole numbers a double
        // stores exactly. Any other value, e.g. 3.5, falls through to null.
        if (slot == SLOT_DISMANTLE) return "46";
        if (slot == SLOT_CLEAVE)    return "47";
        if (slot == SLOT_WORLD)     return "48";
        if (slot == SLOT_DOMAIN)    return "52";
        return null;
    }

    /**
     * Character detection is delegated; this class holds no check of its own.
     */
    public static boolean isModuloYuji(Entity entity) {
        return CustomCharacterUtil.isModuloYuji(entity);
    }

    /** True if slot belongs to Modulo Yuji's custom range. */
    public static boolean isCustomSlot(double techniqueNumber) {
        return techniqueNumber == SLOT_DISMANTLE
                || techniqueNumber == SLOT_CLEAVE
                || techniqueNumber == SLOT_WORLD
                || techniqueNumber == SLOT_DOMAIN;
    }

    /** True if the entity is a Modulo Yuji currently on any of his custom slots. */
    public static boolean isOnCustomSlot(Entity entity) {
        if (!isModuloYuji(entity)) return false;
        if (entity instanceof LivingEntity living) {
            // An entity with no player-variables capability is treated as not on a custom slot.
            Optional<JujutsuKaisenModVariables.PlayerVariables> opt = living
                    .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
            if (opt.isEmpty()) return false;
            return isCustomSlot(opt.get().Technique_Number);
        }
        return false;
    }

    /** CE cost for a given slot number. Returns 0 if not a custom slot. */
    public static double costForSlot(double slot) {
        // Returns 0 for any other slot, so a caller charging this cost charges no CE off the
        // custom range.
        if (slot == SLOT_DISMANTLE) return DISMANTLE_COST;
        if (slot == SLOT_CLEAVE)    return CLEAVE_COST;
        if (slot == SLOT_WORLD)     return WORLD_COST;
        if (slot == SLOT_DOMAIN)    return DOMAIN_COST;
        return 0.0;
    }

    /** Cooldown ticks for a given slot number. */
    public static int cooldownForSlot(double slot) {
        // Ticks at 20 per second, e.g. 1200 ticks is 60 s. Non-custom slots get 0, meaning no
        // cooldown.
        if (slot == SLOT_DISMANTLE) return DISMANTLE_COOLDOWN_TICKS;
        if (slot == SLOT_CLEAVE)    return CLEAVE_COOLDOWN_TICKS;
        if (slot == SLOT_WORLD)     return WORLD_COOLDOWN_TICKS;
        if (slot == SLOT_DOMAIN)    return DOMAIN_COOLDOWN_TICKS;
        return 0;
    }

    /** Display name for a given slot number. */
    public static String nameForSlot(double slot) {
        if (slot == SLOT_DISMANTLE) return NAME_DISMANTLE;
        if (slot == SLOT_CLEAVE)    return NAME_CLEAVE;
        if (slot == SLOT_WORLD)     return NAME_WORLD;
        if (slot == SLOT_DOMAIN)    return NAME_DOMAIN;
        return null;
    }

    /** Required player level to use the specified slot. */
    public static double requiredLevel(double slot) {
        // Non-custom slots need level 0, so meetsLevel passes for them whenever the player's level
        // is not negative.
        if (slot == SLOT_DISMANTLE) return DISMANTLE_LEVEL;
        if (slot == SLOT_CLEAVE)    return CLEAVE_LEVEL;
        if (slot == SLOT_WORLD)     return WORLD_LEVEL;
        if (slot == SLOT_DOMAIN)    return DOMAIN_LEVEL;
        return 0.0;
    }

    /** Get the player's current level from capabilities. */
    public static double playerLevel(LivingEntity living) {
        try {
            // A missing capability reads the level of a new PlayerVariables. Any exception reads
            // as level 0.
            return living.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new JujutsuKaisenModVariables.PlayerVariables()).Player_Level;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /** True if the player meets the level requirement for the slot. */
    public static boolean meetsLevel(LivingEntity living, double slot) {
        return playerLevel(living) >= requiredLevel(slot);
    }

    // ── Advancements ────────────────────────────────────────────────────────
    // Each custom slot is locked until that slot's advancement is granted to the player.
    // Grants depend only on the slot's level requirement.

    /** Advancement path (under jujutsu_origins:) for a custom skill slot. */
    public static String advancementForSlot(double slot) {
        // These paths must match the literal paths in ensureAdvancements. If only one side is
        // renamed, the grant and the unlock check look up different advancements.
        if (slot == SLOT_DISMANTLE) return "modulo_soul_dismantle";
        if (slot == SLOT_CLEAVE)    return "modulo_soul_cleave";
        if (slot == SLOT_WORLD)     return "modulo_soul_sever";
        if (slot == SLOT_DOMAIN)    return "modulo_domain";
        return null;
    }

    /** True if the player has completed the given advancement. */
    public static boolean hasAdvancement(ServerPlayer player, String namespace, String path) {
        try {
            // A null path, from a non-custom slot, reports not done instead of building a
            // ResourceLocation from null.
            if (path == null) return false;
            net.minecraft.advancements.Advancement adv = player.f_8924_.m_129889_()
                    .m_136041_(new ResourceLocation(namespace, path));
            // An advancement that is not loaded counts as not done. Any failure during lookup also
            // returns false.
            return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True if this living player may cast the given slot.
     * Custom slots are unlocked by that slot's own advancement.
     */
    public static boolean isUnlocked(LivingEntity living, double slot) {
        // Order matters: non-custom slots pass first, then creative players, then the advancement
        // gate.
        if (!isCustomSlot(slot)) return true;
        if (living instanceof ServerPlayer player) {
            if (player.m_7500_()) return true;          // creative override
            String path = advancementForSlot(slot);
            if (path == null) return true;
            // Soft-lock: if the advancement resource isn't deployed, allow via level instead of hard-locking.
            boolean exists;
            try {
                // A lookup failure is treated the same as an advancement that is not loaded.
                exists = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsu_origins", path)) != null;
            } catch (Exception ignored) { exists = false; }
            // When the advancement is not loaded, the level rule stands in, so missing data never
            // locks a slot permanently.
            if (!exists) return meetsLevel(living, slot);
            return hasAdvancement(player, "jujutsu_origins", path);
        }
        // Anything that is not a ServerPlayer passes, including a client-side player.
        return true;                                    // non-players never gated
    }

    /** Ensure all four Modulo Yuji advancements are granted if the player meets their level requirements. */
    public static void ensureAdvancements(ServerPlayer player) {
        try {
            grant(player, "modulo_soul_dismantle", ModuloYujiSkillsUtil.DISMANTLE_LEVEL);
            grant(player, "modulo_soul_cleave", ModuloYujiSkillsUtil.CLEAVE_LEVEL);
            grant(player, "modulo_soul_sever", ModuloYujiSkillsUtil.WORLD_LEVEL);
            grant(player, "modulo_domain", ModuloYujiSkillsUtil.DOMAIN_LEVEL);
        } catch (Exception ignored) {}
    }

    /**
     * Returns true when the advancement is already done or has just been completed. Returns false
     * when the level is short, the advancement is not loaded, or an exception occurs.
     */
    private static boolean grant(ServerPlayer player, String path, double needLevel) {
        try {
            if (playerLevel(player) < needLevel) return false;
            net.minecraft.advancements.Advancement adv = player.f_8924_.m_129889_()
                    .m_136041_(new ResourceLocation("jujutsu_origins", path));
            if (adv == null) return false;
            net.minecraft.advancements.AdvancementProgress progress = player.m_8960_().m_135996_(adv);
            // Already done: returning here makes repeated calls award nothing.
            if (progress.m_8193_()) return true;
            // Every remaining criterion is awarded, so an advancement with several criteria still
            // completes in one call.
            for (String criterion : progress.m_8219_()) {
                player.m_8960_().m_135988_(adv, criterion);
            }
            return true;
        } catch (Exception e) { return false; }
    }

    /** Grant the per-slot advancement once its level is reached. */
    public static void grantSlotAdvancement(ServerPlayer player, double slot) {
        // A non-custom slot gives a null path with required level 0; any failure that causes is
        // caught inside grant.
        try { grant(player, advancementForSlot(slot), requiredLevel(slot)); } catch (Exception ignored) {}
    }

    // ── Soul damage helper ──────────────────────────────────────────────────
    // Split every Modulo Yuji skill hit 50% physical / 50% soul.
    // Physical uses the jujutsu_kaisen:slash_1 damage type when it is registered,
    // otherwise a mob attack from the caster; the soul portion uses a separate source.
    public static void soulStrike(ServerLevel level, net.minecraft.world.entity.Entity caster, LivingEntity target, float total) {
        // Example: total 10 deals 5 physical damage, then 5 soul damage.
        soulStrikeInner(level, caster, target, total, true);
    }

    /** Same 50/50 split but WITHOUT the extra particles. */
    public static void soulStrikeClean(ServerLevel level, net.minecraft.world.entity.Entity caster, LivingEntity target, float total) {
        soulStrikeInner(level, caster, target, total, false);
    }

    private static void soulStrikeInner(ServerLevel level, net.minecraft.world.entity.Entity caster, LivingEntity target, float total, boolean vfx) {
        try {
            target.f_19802_ = 0; // let physical + soul both apply this tick
            float physical = total * 0.5f;
            float soul = total * 0.5f;
            // Looked up from the level's damage-type registry on every call; the result is null
            // when jujutsu_kaisen:slash_1 is not registered.
            Holder<net.minecraft.world.damagesource.DamageType> dt = level.m_9598_()
                    .m_6632_(Registries.f_268580_)
                    .flatMap(r -> r.m_203636_(ResourceKey.m_135785_(Registries.f_268580_,
                            new ResourceLocation("jujutsu_kaisen:slash_1"))))
                    .orElse(null);
            // The fallback casts the caster to LivingEntity. Any other caster makes the cast
            // throw, and the catch ends the strike with no damage dealt.
            DamageSource src = dt != null
                    ? new DamageSource(dt, caster)
                    : level.m_269111_().m_269333_((LivingEntity) caster);
            // The physical hit lands first. The soul hit can only follow because the counter is
            // reset to 0 again below.
            target.m_6469_(src, physical);
            target.f_19802_ = 0; // reset again so the soul hit is not blocked
            target.m_6469_(level.m_269111_().m_269425_(), soul);
            // The particle-free variant stops here, after both hits have landed.
            if (!vfx) return;
            // Particles are centred 1 block above the target's position: 8 of the first type and 4
            // of the second.
            level.m_8767_(ParticleTypes.f_123746_, target.m_20185_(), target.m_20186_() + 1.0,
                    target.m_20189_(), 8, 0.4, 0.8, 0.4, 0.05);
            level.m_8767_(ParticleTypes.f_123745_, target.m_20185_(), target.m_20186_() + 1.0,
                    target.m_20189_(), 4, 0.3, 0.6, 0.3, 0.02);
        } catch (Exception ignored) {}
    }

    // ── Active-skill state ──────────────────────────────────────────────────
    // Every timed Modulo Yuji skill keeps an "<skill>_active" flag (non-zero) in
    // persistent data while it runs. This lets other code ask
    // "is ANY of his skills running right now?"
    private static final String[] ACTIVE_TAGS = {
            "modulo_dismantle_active", "modulo_cleave_active",
            "modulo_world_active",     "modulo_domain_active"
    };

    /** True if any Modulo Yuji active skill is currently in progress on this entity. */
    public static boolean hasActiveSkill(net.minecraft.world.entity.Entity entity) {
        // A null entity or any exception reads as no active skill.
        if (entity == null) return false;
        try {
            net.minecraft.nbt.CompoundTag d = entity.getPersistentData();
            for (String tag : ACTIVE_TAGS) {
                // A flag counts as active at any non-zero value, so an unset or zeroed key means
                // inactive.
                if (d.m_128459_(tag) != 0.0) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** Clear every Modulo Yuji active-skill flag + per-skill state, then reset the skill animation state. */
    public static void clearAllState(net.minecraft.world.entity.Entity entity) {
        if (entity == null) return;
        try {
            net.minecraft.nbt.CompoundTag d = entity.getPersistentData();
            // Flags are zeroed rather than removed; hasActiveSkill reads either state as inactive.
            for (String tag : ACTIVE_TAGS) d.m_128347_(tag, 0.0);
            d.m_128347_("modulo_dismantle_tick", 0.0);
            d.m_128347_("modulo_dismantle_waves", 0.0);
            d.m_128347_("modulo_cleave_tick", 0.0);
            d.m_128347_("modulo_world_tick", 0.0);
            d.m_128347_("modulo_world_fired", 0.0);
            d.m_128347_("modulo_domain_tick", 0.0);
            d.m_128379_("modulo_domain_open", false);
            // The domain sphere entry is removed outright, unlike the numeric keys above, which
            // are zeroed.
            d.m_128473_("yuji_domain_sphere");
            // Runs last, so an exception in any earlier write skips the animation reset as well.
            com.Lansano.jujutsu_origins.utils.SkillAnim.resetSkillState(entity);
        } catch (Exception ignored) {}
    }
}
