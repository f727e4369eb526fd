package com.Lansano.jujutsu_origins.utils;

import java.util.Optional;

import net.mcreator.jujutsukaisen.entity.Sukuna1Entity;
import net.mcreator.jujutsukaisen.entity.Sukuna2Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/**
 * Gate for the Sukuna combo on technique slot 8. Level 45 plus the parent quest advancement earn
 * jujutsu_origins:sukuna_combo. Until it is earned, isUnlocked keeps slot 8 closed to survival
 * players.
 */
public class SukunaComboUtil {

    /**
     * Technique_Number value of the combo slot. It is compared exactly against the capability
     * value.
     */
    public static final double COMBO_SLOT = 8.0;
    public static final double COMBO_COST = 700.0;
    public static final int COMBO_COOLDOWN_TICKS = 600;  // 30 seconds
    public static final double REQUIRED_LEVEL = 45.0;
    public static final double COMBO_ACTIVE_TN = 67.0;

    /**
     * Returns true if the entity is a Sukuna — checks CharacterNumber attribute.
     * Matches both regular Sukuna (11) and Standalone Sukuna (100).
     */
    public static boolean isSukuna(Entity entity) {
        if (entity instanceof LivingEntity le) {
            AttributeInstance characterAttr = le.m_21051_(
                    JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            // Exact double match. Both 11 and 100 count, and 11 needs no persistent flag here,
            // unlike StandaloneSukunaUtil.isStandalone.
            return characterAttr != null && (characterAttr.m_22135_() == 11
                    || characterAttr.m_22135_() == 100);
        }
        return false;
    }

    /**
     * Returns true if the entity is a Sukuna entity (Sukuna1Entity, Sukuna2Entity,
     * or an entity with a Sukuna CharacterNumber).
     */
    public static boolean isSukunaEntity(Entity entity) {
        // These entity classes count as Sukuna whatever their attribute holds.
        if (entity instanceof Sukuna1Entity) return true;
        if (entity instanceof Sukuna2Entity) return true;
        // CharacterNumber 11 or 100
        return isSukuna(entity);
    }

    /**
     * Returns true if this Sukuna has navigated to the combo slot.
     */
    public static boolean isOnCustomSlot(Entity entity) {
        // A non-Sukuna entity is never on the combo slot, even with Technique_Number 8.
        if (!isSukuna(entity)) return false;
        if (entity instanceof LivingEntity le) {
            Optional<JujutsuKaisenModVariables.PlayerVariables> opt = le
                    .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .resolve();
            // An entity without the capability is treated as not on the slot.
            if (opt.isEmpty()) return false;
            return opt.get().Technique_Number == COMBO_SLOT;
        }
        return false;
    }

    /**
     * Returns true if this entity meets the combo level requirement (level 45).
     */
    public static boolean meetsLevelRequirement(LivingEntity le) {
        // A missing capability falls back to fresh default variables, so the check reads defaults
        // instead of failing.
        JujutsuKaisenModVariables.PlayerVariables vars = le
                .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsuKaisenModVariables.PlayerVariables());
        return vars.Player_Level >= REQUIRED_LEVEL;
    }

    /**
     * Returns true if the player has the parent JJK sukuna quest advancement,
     * which is required before the combo advancement is granted.
     */
    public static boolean hasSukunaParent(ServerPlayer player) {
        Advancement adv = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("jujutsu_kaisen", "character_ysukuna_1"));
        return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
    }

    /**
     * Returns true if the player has earned the jujutsu_origins:sukuna_combo advancement.
     */
    public static boolean hasComboAdvancement(ServerPlayer player) {
        Advancement adv = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("jujutsu_origins", "sukuna_combo"));
        return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
    }

    /**
     * Grants the combo advancement directly, bypassing TN checks.
     * Requires level >= 45 AND the parent JJK sukuna quest advancement to be earned.
     */
    public static void grantComboAdvancement(ServerPlayer player) {
        JujutsuKaisenModVariables.PlayerVariables vars = player
                .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsuKaisenModVariables.PlayerVariables());

        // Level and parent are both checked before the lookup. Nothing is granted below level 45
        // or without character_ysukuna_1.
        if (vars.Player_Level < REQUIRED_LEVEL) return;
        if (!hasSukunaParent(player)) return;  // parent not earned yet — do not grant

        Advancement adv = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("jujutsu_origins", "sukuna_combo"));
        // If the advancement is not loaded, nothing happens.
        if (adv == null) return;

        AdvancementProgress progress = player.m_8960_().m_135996_(adv);
        // Already earned: returning here keeps repeated calls idempotent.
        if (progress.m_8193_()) return;
        // Awards every remaining criterion, which completes the advancement regardless of its own
        // triggers.
        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(adv, criterion);
        }
    }

    /**
     * Returns true if this TN slot should be accessible for the given entity.
     * The combo slot (8) requires the advancement to be earned.
     * Any other slot returns true (unaffected).
     */
    public static boolean isUnlocked(LivingEntity le, double tn) {
        // Only slot 8 is gated; every other slot passes.
        if (tn != COMBO_SLOT) return true;
        if (le instanceof ServerPlayer sp) {
            // Creative players get slot 8 without the advancement.
            if (sp.m_7500_()) return true;  // creative bypass
            return hasComboAdvancement(sp);
        }
        // Non-player living entities are never locked out of the slot.
        return true;
    }

    /**
     * Silently ensures the combo advancement is unlocked.
     */
    public static void ensureAdvancements(ServerPlayer player) {
        // Exceptions are swallowed so this can run from any hook without disturbing the caller.
        try {
            grantComboAdvancement(player);
        } catch (Exception ignored) {}
    }
}
