/*
 * Holds the per-slot tables for Uraume's five custom techniques and the checks built on them. Each
 * lookup (cost, cooldown, name, required level, advancement path) compares a Technique_Number
 * against the five SLOT constants by exact double equality. Any other value falls back to 0, 0.0
 * or null. Gating is split in two: meetsLevel compares the capability's Player_Level with
 * requiredLevel, while isUnlocked only reads advancements, which ensureAdvancements grants once a
 * level is reached. The domain slot also needs the base mod's domain advancement, which
 * hasBaseDomainTraining checks.
 */
package com.Lansano.jujutsu_origins.utils;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class UraumeSkillsUtil {
    // Custom Technique_Number slot ids.
    public static final double SLOT_SPEAR = 3.0;
    /**
     * Slots 3 to 7 are contiguous, but isOnCustomSlot and isUnlocked name each constant
     * explicitly, so a new slot must be added there as well as to every per-slot lookup below.
     */
    public static final double SLOT_CALM = 4.0;
    public static final double SLOT_FALL = 5.0;
    public static final double SLOT_METEOR = 6.0;
    public static final double SLOT_DOMAIN = 7.0;
    // Cursed-energy cost per activation.
    public static final double SPEAR_COST = 120.0;
    public static final double CALM_COST = 180.0;
    public static final double FALL_COST = 220.0;
    public static final double METEOR_COST = 900.0;
    public static final double DOMAIN_COST = 800.0;
    // Cooldown per activation, in ticks.
    public static final int SPEAR_COOLDOWN_TICKS = 100;
    /**
     * At Minecraft's 20 ticks per second, 100 ticks is 5 seconds and the domain's 1200 ticks is
     * one minute.
     */
    public static final int CALM_COOLDOWN_TICKS = 160;
    public static final int FALL_COOLDOWN_TICKS = 240;
    public static final int METEOR_COOLDOWN_TICKS = 300;
    public static final int DOMAIN_COOLDOWN_TICKS = 1200;
    // Practitioner levels gating each skill.
    public static final double SPEAR_LEVEL = 15.0;
    /**
     * Levels are compared with >= in meetsLevel and grant, so a Player_Level of exactly 15.0
     * already qualifies for the spear.
     */
    public static final double CALM_LEVEL = 25.0;
    public static final double FALL_LEVEL = 35.0;
    public static final double METEOR_LEVEL = 45.0;
    public static final double DOMAIN_LEVEL = 50.0;
    // Display names per slot.
    public static final String NAME_SPEAR = "\u00a7b\u00a7lIce Spear Volley";
    public static final String NAME_CALM = "\u00a7f\u00a7lFrost Calm";
    public static final String NAME_FALL = "\u00a73\u00a7lIcefall Crash";
    public static final String NAME_METEOR = "\u00a7b\u00a7lGlacial Meteor";
    public static final String NAME_DOMAIN = "\u00a7b\u00a7lDomain Expansion";

    private UraumeSkillsUtil() {
    }

    public static boolean isUraume(Entity entity) {
        return CustomCharacterUtil.isUraume(entity);
    }

    /**
     * True when an Uraume currently has one of the custom skill-tree slots
     * (3-7) selected.
     */
    public static boolean isOnCustomSlot(Entity entity) {
        // Checked first so slots 3 to 7 only count for Uraume; any other entity returns false
        // whatever its Technique_Number.
        if (!isUraume(entity))
            return false;
        if (entity instanceof LivingEntity le) {
            Optional<JujutsuKaisenModVariables.PlayerVariables> opt = le
                    .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
            // An entity without the player-variables capability is treated as not being on a
            // custom slot.
            if (opt.isEmpty())
                return false;
            // Technique_Number is a double, so the match is exact: 4.0 matches SLOT_CALM, while
            // 4.5 matches nothing.
            double tn = opt.get().Technique_Number;
            return tn == SLOT_SPEAR || tn == SLOT_CALM || tn == SLOT_FALL || tn == SLOT_METEOR
                    || tn == SLOT_DOMAIN;
        }
        return false;
    }

    /**
     * Returns the cursed-energy cost for a slot; for example, 6.0 gives 900.0. Every non-custom
     * slot gives 0.0, so a 0.0 result also means the slot is not one of these five.
     */
    public static double costForSlot(double techniqueNumber) {
        if (techniqueNumber == SLOT_SPEAR)
            return SPEAR_COST;
        if (techniqueNumber == SLOT_CALM)
            return CALM_COST;
        if (techniqueNumber == SLOT_FALL)
            return FALL_COST;
        if (techniqueNumber == SLOT_METEOR)
            return METEOR_COST;
        if (techniqueNumber == SLOT_DOMAIN)
            return DOMAIN_COST;
        return 0.0;
    }

    /** Cooldown in ticks per slot. */
    public static int cooldownForSlot(double techniqueNumber) {
        if (techniqueNumber == SLOT_SPEAR)
            return SPEAR_COOLDOWN_TICKS;
        if (techniqueNumber == SLOT_CALM)
            return CALM_COOLDOWN_TICKS;
        if (techniqueNumber == SLOT_FALL)
            return FALL_COOLDOWN_TICKS;
        if (techniqueNumber == SLOT_METEOR)
            return METEOR_COOLDOWN_TICKS;
        if (techniqueNumber == SLOT_DOMAIN)
            return DOMAIN_COOLDOWN_TICKS;
        // Non-custom slots get 0 ticks, meaning no cooldown from this table.
        return 0;
    }

    /**
     * Returns the display name for a custom slot and null for any other, so callers must check for
     * null before showing it.
     */
    public static String nameForSlot(double techniqueNumber) {
        if (techniqueNumber == SLOT_SPEAR)
            return NAME_SPEAR;
        if (techniqueNumber == SLOT_CALM)
            return NAME_CALM;
        if (techniqueNumber == SLOT_FALL)
            return NAME_FALL;
        if (techniqueNumber == SLOT_METEOR)
            return NAME_METEOR;
        if (techniqueNumber == SLOT_DOMAIN)
            return NAME_DOMAIN;
        return null;
    }

    /**
     * Reads the base mod's TECHINQUECHARGE attribute; a missing attribute instance or any
     * exception during the lookup yields 0.0.
     */
    public static double techniqueCharge(LivingEntity le) {
        try {
            AttributeInstance instance = le.m_21051_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get());
            return instance != null ? instance.m_22135_() : 0.0;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Non-custom slots require 0.0, so meetsLevel passes for them at any non-negative player
     * level.
     */
    public static double requiredLevel(double techniqueNumber) {
        if (techniqueNumber == SLOT_SPEAR)
            return SPEAR_LEVEL;
        if (techniqueNumber == SLOT_CALM)
            return CALM_LEVEL;
        if (techniqueNumber == SLOT_FALL)
            return FALL_LEVEL;
        if (techniqueNumber == SLOT_METEOR)
            return METEOR_LEVEL;
        if (techniqueNumber == SLOT_DOMAIN)
            return DOMAIN_LEVEL;
        return 0.0;
    }

    public static double playerLevel(LivingEntity le) {
        try {
            // Without the capability, orElse supplies a fresh PlayerVariables, so the result is
            // whatever Player_Level that object starts with; any exception yields 0.0.
            return le
                    .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new JujutsuKaisenModVariables.PlayerVariables()).Player_Level;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * For example, Player_Level 40 on slot 6.0 compares 40 >= 45 and fails, while on slot 5.0 it
     * compares 40 >= 35 and passes.
     */
    public static boolean meetsLevel(LivingEntity le, double techniqueNumber) {
        return playerLevel(le) >= requiredLevel(techniqueNumber);
    }

    /** Advancement path in the jujutsu_origins namespace for a slot. */
    public static String advancementForSlot(double techniqueNumber) {
        if (techniqueNumber == SLOT_SPEAR)
            return "uraume_spear";
        if (techniqueNumber == SLOT_CALM)
            return "uraume_calm";
        if (techniqueNumber == SLOT_FALL)
            return "uraume_fall";
        if (techniqueNumber == SLOT_METEOR)
            return "uraume_meteor";
        if (techniqueNumber == SLOT_DOMAIN)
            return "uraume_domain";
        // Other slots get null, and hasAdvancement returns false for a null path.
        return null;
    }

    /**
     * True if the player has the advancement unlocking this slot. Domain also
     * requires the base domain-expansion training. Only checks, never grants.
     * Non-custom slots, creative players and non-players are exempt.
     */
    public static boolean isUnlocked(LivingEntity le, double techniqueNumber) {
        // Any slot outside 3 to 7 returns true before the entity is examined.
        if (techniqueNumber != SLOT_SPEAR && techniqueNumber != SLOT_CALM && techniqueNumber != SLOT_FALL
                && techniqueNumber != SLOT_METEOR && techniqueNumber != SLOT_DOMAIN)
            return true;
        if (le instanceof ServerPlayer sp) {
            if (sp.m_7500_())
                return true;
            // The base training is checked first, so a player who holds uraume_domain without the
            // base advancement is still locked.
            if (techniqueNumber == SLOT_DOMAIN && !hasBaseDomainTraining(le))
                return false;
            return hasAdvancement(sp, "jujutsu_origins", advancementForSlot(techniqueNumber));
        }
        // Entities that are not a ServerPlayer, including players on the client side, always pass.
        return true;
    }

    /**
     * Builds the namespace:path id, looks it up through the player's server and reports whether
     * this player holds it. A null path, an unknown id (null lookup) or any exception gives false.
     */
    public static boolean hasAdvancement(ServerPlayer sp, String namespace, String path) {
        try {
            if (path == null)
                return false;
            net.minecraft.advancements.Advancement adv = sp.f_8924_.m_129889_()
                    .m_136041_(new ResourceLocation(namespace, path));
            return adv != null && sp.m_8960_().m_135996_(adv).m_8193_();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The base mod's domain unlock (jujutsu_kaisen:domainexpansionadvancement).
     * Creative players and non-players pass.
     */
    public static boolean hasBaseDomainTraining(LivingEntity le) {
        if (le instanceof ServerPlayer sp) {
            if (sp.m_7500_())
                return true;
            return hasAdvancement(sp, "jujutsu_kaisen", "domainexpansionadvancement");
        }
        return true;
    }

    /**
     * Grants each of the five Uraume advancements whose required level the
     * player's practitioner level meets.
     */
    public static void ensureAdvancements(ServerPlayer player) {
        // Each grant call catches its own exceptions, so one failing advancement does not stop the
        // later ones. The calls do not depend on each other, since each checks its own level
        // constant.
        try {
            grantSpearAdvancement(player);
            grantCalmAdvancement(player);
            grantFallAdvancement(player);
            grantMeteorAdvancement(player);
            grantDomainAdvancement(player);
        } catch (Exception exception) {
        }
    }

    /**
     * Returns false when the level is too low, the id is unknown or an exception occurs, and true
     * when the advancement is already held or its criteria were just passed on. The level check
     * comes first, so a player at 44 never reaches the lookup for the meteor's 45.
     */
    private static boolean grant(ServerPlayer player, String namespace, String path, double needLevel) {
        try {
            if (playerLevel(player) < needLevel)
                return false;
            net.minecraft.advancements.Advancement advancement = player.f_8924_.m_129889_()
                    .m_136041_(new ResourceLocation(namespace, path));
            if (advancement == null)
                return false;
            AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
            // Returns early when the progress already reports the advancement as held, so its
            // criteria are not passed again.
            if (progress.m_8193_())
                return true;
            // Hands each criterion name listed by the progress object to the player's advancement
            // record for this advancement.
            for (String criterion : progress.m_8219_())
                player.m_8960_().m_135988_(advancement, criterion);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Each public wrapper pairs one jujutsu_origins path with its level constant and discards
     * grant's boolean result.
     */
    public static void grantSpearAdvancement(ServerPlayer player) {
        grant(player, "jujutsu_origins", "uraume_spear", SPEAR_LEVEL);
    }

    public static void grantCalmAdvancement(ServerPlayer player) {
        grant(player, "jujutsu_origins", "uraume_calm", CALM_LEVEL);
    }

    public static void grantFallAdvancement(ServerPlayer player) {
        grant(player, "jujutsu_origins", "uraume_fall", FALL_LEVEL);
    }

    public static void grantMeteorAdvancement(ServerPlayer player) {
        grant(player, "jujutsu_origins", "uraume_meteor", METEOR_LEVEL);
    }

    public static void grantDomainAdvancement(ServerPlayer player) {
        grant(player, "jujutsu_origins", "uraume_domain", DOMAIN_LEVEL);
    }
}
