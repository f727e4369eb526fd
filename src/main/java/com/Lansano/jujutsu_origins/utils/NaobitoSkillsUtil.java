/*
 * Holds Naobito's three custom skill slots (6, 7 and 8) with their CE costs, cooldowns and
 * advancement gates. An entity counts as Naobito when its CHARACTERNUMBER attribute equals 15, and
 * its current slot is read from Technique_Number in the player-variables capability.
 * ensureAdvancements grants the three jujutsu_origins advancements once the player reaches level
 * 35 and already holds jujutsu_kaisen:characternaobito_1. isUnlocked then checks those
 * advancements before a custom slot may be cast.
 */
package com.Lansano.jujutsu_origins.utils;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Helpers for Naobito's 3 custom skills — Combat Crush, Afterimage Charge,
 * Afterimage Barrage. This util is the slot-detection + CE/cooldown
 * lookup and advancement handling.
 *
 * Custom skill slots (Technique_Number):
 *   6 = Custom Skill 1 — Combat Crush
 *   7 = Custom Skill 2 — Afterimage Charge
 *   8 = Custom Skill 3 — Afterimage Barrage
 */
public class NaobitoSkillsUtil {

    // ===================================================================
    // Custom-slot Technique_Numbers
    // ===================================================================
    public static final double SKILL_CRUSH_SLOT      = 6.0;
    /**
     * Slots are matched by exact double equality, so a stored 7.0 selects Afterimage Charge and
     * any other value falls through to the 0, -1 or null defaults below.
     */
    public static final double SKILL_AFTERIMAGE_SLOT = 7.0;
    public static final double SKILL_BARRAGE_SLOT    = 8.0;

    // ===================================================================
    // CE costs
    // ===================================================================
    public static final double CRUSH_COST      = 120.0;
    public static final double AFTERIMAGE_COST = 150.0;
    /**
     * With a cost of zero, costForCurrentSlot gives Barrage the same 0.0 it gives a slot that is
     * not custom, so the cost alone cannot tell the two apart.
     */
    public static final double BARRAGE_COST    = 0.0;

    // ===================================================================
    // Cooldowns — ticks
    // ===================================================================
    public static final int CRUSH_COOLDOWN_TICKS      = 400;
    public static final int AFTERIMAGE_COOLDOWN_TICKS = 600;
    /**
     * At 20 ticks per second these come to 20, 30 and 40 seconds.
     */
    public static final int BARRAGE_COOLDOWN_TICKS    = 800;

    /** Player level required for any of Naobito's advancements to auto-grant. */
    public static final double REQUIRED_LEVEL = 35.0;

    // ===================================================================
    // Detection
    // ===================================================================

    public static boolean isNaobito(Entity entity) {
        if (entity instanceof LivingEntity living) {
            // A null attribute instance makes the method return false instead of throwing.
            var characterNumber = living.m_21051_(
                    JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            if (characterNumber != null) {
                // Only the exact value 15.0 identifies Naobito.
                return characterNumber.m_22135_() == 15.0;
            }
        }
        return false;
    }

    /** True if the entity is Naobito AND currently on any of the 3 custom slots. */
    public static boolean isOnCustomSlot(Entity entity) {
        if (!isNaobito(entity)) return false;
        // This cast cannot fail, because isNaobito returns true only for a LivingEntity.
        var opt = ((LivingEntity) entity).getCapability(
                JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        // An entity without the player-variables capability is never on a custom slot.
        if (opt.isEmpty()) return false;
        double slot = opt.get().Technique_Number;
        return slot == SKILL_CRUSH_SLOT
                || slot == SKILL_AFTERIMAGE_SLOT
                || slot == SKILL_BARRAGE_SLOT;
    }

    // ===================================================================
    // Slot → CE cost / cooldown
    // ===================================================================

    public static double costForCurrentSlot(LivingEntity living) {
        // The slot comes from the entity's currently selected Technique_Number rather than a
        // parameter, so Technique_Number 7 gives 150 and a missing capability gives 0.
        var opt = living.getCapability(
                JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return 0.0;
        double slot = opt.get().Technique_Number;
        if (slot == SKILL_CRUSH_SLOT)      return CRUSH_COST;
        if (slot == SKILL_AFTERIMAGE_SLOT) return AFTERIMAGE_COST;
        if (slot == SKILL_BARRAGE_SLOT)    return BARRAGE_COST;
        return 0.0;
    }

    /**
     * Follows the same lookup as the cost method: Technique_Number 8 gives 800 ticks, and a
     * missing capability or a non-custom slot gives 0.
     */
    public static int cooldownForCurrentSlot(LivingEntity living) {
        var opt = living.getCapability(
                JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return 0;
        double slot = opt.get().Technique_Number;
        if (slot == SKILL_CRUSH_SLOT)      return CRUSH_COOLDOWN_TICKS;
        if (slot == SKILL_AFTERIMAGE_SLOT) return AFTERIMAGE_COOLDOWN_TICKS;
        if (slot == SKILL_BARRAGE_SLOT)    return BARRAGE_COOLDOWN_TICKS;
        return 0;
    }

    /** Map one of our custom slot IDs to the technique number it uses (-1 if not a custom slot). */
    public static double techniqueNumberForSlot(double slot) {
        // All three custom slots share technique number 67, and -1 marks any other slot.
        if (slot == SKILL_CRUSH_SLOT)      return 67.0;
        if (slot == SKILL_AFTERIMAGE_SLOT) return 67.0;
        if (slot == SKILL_BARRAGE_SLOT)    return 67.0;
        return -1.0;
    }

    // ===================================================================
    // Advancement query helpers
    // ===================================================================

    public static boolean meetsLevelRequirement(LivingEntity living) {
        // When the capability is absent, a new PlayerVariables is used so that a level can still
        // be read instead of throwing.
        double level = living.getCapability(
                JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsuKaisenModVariables.PlayerVariables()).Player_Level;
        return level >= REQUIRED_LEVEL;
    }

    public static boolean hasNaobitoParent(ServerPlayer player) {
        // This parent advancement is required before any grant, and the method returns false if it
        // is not loaded on the server.
        var adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsu_kaisen", "characternaobito_1"));
        return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
    }

    public static boolean hasCrushAdvancement(ServerPlayer player) {
        return hasAdvancement(player, "jujutsu_origins", "naobito_crush");
    }

    public static boolean hasAfterimageAdvancement(ServerPlayer player) {
        return hasAdvancement(player, "jujutsu_origins", "naobito_afterimage");
    }

    public static boolean hasBarrageAdvancement(ServerPlayer player) {
        return hasAdvancement(player, "jujutsu_origins", "naobito_barrage");
    }

    /**
     * Shared by the query helpers and isUnlocked, this returns false when the advancement id is
     * not loaded as well as when it is incomplete.
     */
    private static boolean hasAdvancement(ServerPlayer player, String namespace, String path) {
        var adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(namespace, path));
        return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
    }

    // ===================================================================
    // Advancement grant — each slot requires the character advancement
    // (jujutsu_kaisen:characternaobito_1) plus the level requirement.
    // ===================================================================

    public static void grantCrushAdvancement(ServerPlayer player) {
        // Each grant does nothing unless grantIfEligible finds the level and the parent
        // advancement in place, so calling it early is harmless.
        grantIfEligible(player, "jujutsu_origins", "naobito_crush");
    }

    public static void grantAfterimageAdvancement(ServerPlayer player) {
        grantIfEligible(player, "jujutsu_origins", "naobito_afterimage");
    }

    public static void grantBarrageAdvancement(ServerPlayer player) {
        grantIfEligible(player, "jujutsu_origins", "naobito_barrage");
    }

    // ===================================================================
    // Active-slot unlock check
    // ===================================================================

    /** Maps slot → advancement path (jujutsu_origins). */
    public static String advancementForSlot(double slot) {
        if (slot == SKILL_CRUSH_SLOT)      return "naobito_crush";
        if (slot == SKILL_AFTERIMAGE_SLOT) return "naobito_afterimage";
        if (slot == SKILL_BARRAGE_SLOT)    return "naobito_barrage";
        return null;
    }

    /** True if this living player may cast the given slot. */
    public static boolean isUnlocked(LivingEntity living, double slot) {
        // Slots outside 6–8 are never gated here.
        if (slot != SKILL_CRUSH_SLOT && slot != SKILL_AFTERIMAGE_SLOT && slot != SKILL_BARRAGE_SLOT) return true;
        if (living instanceof ServerPlayer player) {
            // When player.m_7500_() is true, the player may cast without holding the advancement.
            if (player.m_7500_()) return true;
            // advancementForSlot cannot return null at this point, because the slot was already
            // confirmed to be 6, 7 or 8.
            return hasAdvancement(player, "jujutsu_origins", advancementForSlot(slot));
        }
        // Entities that are not a ServerPlayer are always allowed.
        return true;
    }

    /** Run all advancement-grant checks for this player. Safe to call repeatedly. */
    public static void ensureAdvancements(ServerPlayer player) {
        // The grants run in order, and an exception in one skips the ones after it for this call
        // only, since a later call tries all three again.
        try {
            grantCrushAdvancement(player);
            grantAfterimageAdvancement(player);
            grantBarrageAdvancement(player);
        } catch (Exception ignored) {}
    }

    /** Internal: grant advancement if the level threshold is met and the player has the parent advancement. */
    private static void grantIfEligible(ServerPlayer player, String namespace, String path) {
        double level = player.getCapability(
                JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsuKaisenModVariables.PlayerVariables()).Player_Level;
        // The level check runs first, so players below 35 never reach the advancement lookups.
        if (level < REQUIRED_LEVEL) return;
        if (!hasNaobitoParent(player)) return;
        var adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(namespace, path));
        if (adv == null) return;
        var p = player.m_8960_().m_135996_(adv);
        // An advancement that is already complete is left untouched.
        if (p.m_8193_()) return;
        // Every criterion name that m_8219_ yields is awarded through m_135988_, so the
        // advancement is granted without its normal triggers.
        for (String crit : p.m_8219_()) {
            player.m_8960_().m_135988_(adv, crit);
        }
    }
}
