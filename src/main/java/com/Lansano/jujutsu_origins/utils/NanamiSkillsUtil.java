package com.Lansano.jujutsu_origins.utils;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Helpers for Nanami Kento's custom skill — Custom Skill 1 (Combo + Black Flash Proc).
 *
 * Advancement (under jujutsu_origins:):
 *   nanami_combo           (Combo) — requires jujutsu_kaisen:characternanami_1
 *
 * The grant requires player level 35 and the jujutsu_kaisen:characternanami_1 advancement.
 *
 * Custom skill slot (Technique_Number == 6):
 *   Combo + BF Proc
 *
 * This util is the slot-detection + advancement grant.
 */
public class NanamiSkillsUtil {

    /** Slot 6 = Custom Skill 1 — Combo + BF Proc. */
    public static final double SKILL_COMBO_SLOT = 6.0;

    /** CE cost of the Combo + BF Proc skill. */
    public static final double COMBO_COST = 150.0;

    /** Combo cooldown in ticks. */
    public static final int COMBO_COOLDOWN_TICKS = 600;

    /** Player level required for the combo advancement to auto-grant. */
    public static final double REQUIRED_LEVEL = 35.0;

    /** Technique number used while the combo is active. */
    public static final double COMBO_ACTIVE_TN = 67.0;

    /**
     * Character number 10 marks Nanami. An entity without this attribute is never Nanami.
     */
    public static boolean isNanami(Entity entity) {
        if (entity instanceof LivingEntity living) {
            var characterNumber = living.m_21051_(
                    JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            if (characterNumber != null) {
                return characterNumber.m_22135_() == 10.0;
            }
        }
        return false;
    }

    /** True if the entity is Nanami AND currently on slot 6. */
    public static boolean isOnCustomSlot(Entity entity) {
        if (!isNanami(entity)) return false;
        // The cast cannot fail because isNanami is true only for a LivingEntity.
        var opt = ((LivingEntity) entity).getCapability(
                JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return false;
        return opt.get().Technique_Number == SKILL_COMBO_SLOT;
    }

    // ===================================================================
    // Advancement query helpers
    // ===================================================================

    /** Player level ≥ {@link #REQUIRED_LEVEL}. */
    public static boolean meetsLevelRequirement(LivingEntity living) {
        // A missing capability reads the level of a new PlayerVariables.
        double level = living.getCapability(
                JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsuKaisenModVariables.PlayerVariables()).Player_Level;
        return level >= REQUIRED_LEVEL;
    }

    /** Player has the parent advancement (jujutsu_kaisen:characternanami_1). */
    public static boolean hasNanamiParent(ServerPlayer player) {
        var adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsu_kaisen", "characternanami_1"));
        return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
    }

    public static boolean hasComboAdvancement(ServerPlayer player) {
        return hasAdvancement(player, "jujutsu_origins", "nanami_combo");
    }

    private static boolean hasAdvancement(ServerPlayer player, String namespace, String path) {
        var adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(namespace, path));
        return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
    }

    // ===================================================================
    // Advancement grant — locked: REQUIRES parent (original Nanami)
    // ===================================================================

    public static void grantComboAdvancement(ServerPlayer player) {
        grantIfEligible(player, "jujutsu_origins", "nanami_combo");
    }

    // ===================================================================
    // Active-slot unlock check
    // ===================================================================

    /** True if this living player may cast the given slot. */
    public static boolean isUnlocked(LivingEntity living, double slot) {
        // Only slot 6 is gated; every other slot passes.
        if (slot != SKILL_COMBO_SLOT) return true;
        if (living instanceof ServerPlayer player) {
            if (player.m_7500_()) return true;
            // There is no level fallback here. Without jujutsu_origins:nanami_combo the slot stays
            // locked, even when that advancement is not loaded.
            return hasComboAdvancement(player);
        }
        return true;
    }

    /** Run all advancement-grant checks for this player. Safe to call repeatedly. */
    public static void ensureAdvancements(ServerPlayer player) {
        // Exceptions are swallowed here, because grantIfEligible and the parent lookup have no
        // catch of their own.
        try { grantComboAdvancement(player); } catch (Exception ignored) {}
    }

    /** Internal: grant advancement if the level threshold is met and the player has the parent advancement. */
    private static void grantIfEligible(ServerPlayer player, String namespace, String path) {
        double level = player.getCapability(
                JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsuKaisenModVariables.PlayerVariables()).Player_Level;
        // Both the level and the parent advancement are required; if either is missing, nothing is
        // granted.
        if (level < REQUIRED_LEVEL) return;
        if (!hasNanamiParent(player)) return;
        var adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(namespace, path));
        if (adv == null) return;
        var p = player.m_8960_().m_135996_(adv);
        // Already complete: returning here makes repeated calls award nothing.
        if (p.m_8193_()) return;
        // Every remaining criterion is awarded, so the advancement completes in one call.
        for (String crit : p.m_8219_()) {
            player.m_8960_().m_135988_(adv, crit);
        }
    }
}
