/*
 * Locks technique slot 7 for Sukuna behind the jujutsu_origins:dismantle_v2 advancement. isSukuna
 * reads the CharacterNumber attribute, and hasDismantleV2Slot reads Technique_Number from the
 * player-variables capability. grantDismantleV2Advancement awards the advancement only when
 * Player_Level is at least 42 and jujutsu_kaisen:character_ysukuna_1 is done; until then,
 * isUnlocked reports slot 7 as closed for a survival ServerPlayer. ensureAdvancements wraps the
 * grant and swallows any exception. Because the grant returns early once the advancement is done,
 * it can be called again and again.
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

/**
 * Dismantle V2 — Sukuna technique on slot 7 with a 60 cost, gated behind
 * the {@code jujutsu_origins:dismantle_v2} advancement (level 42+).
 */
public class SukunaDismantleV2Util {

    public static final double DISMANTLE_V2_SLOT = 7.0;
    public static final double DISMANTLE_V2_COST = 60.0;

    public static boolean isSukuna(Entity entity) {
        if (entity instanceof LivingEntity le) {
            AttributeInstance characterAttr = le.m_21051_(
                    JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            // The attribute value must equal 11.0 or 100.0 exactly, so a value such as 10.999 does
            // not count as Sukuna.
            return characterAttr != null && (characterAttr.m_22135_() == 11
                    || characterAttr.m_22135_() == 100);
        }
        return false;
    }

    public static boolean hasDismantleV2Slot(Entity entity) {
        if (!(entity instanceof LivingEntity le)) return false;
        // resolve() gives an empty Optional when the entity lacks the capability, and that case
        // yields false.
        Optional<JujutsuKaisenModVariables.PlayerVariables> opt = le
                .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .resolve();
        return opt.isPresent() && opt.get().Technique_Number == DISMANTLE_V2_SLOT;
    }

    public static boolean meetsLevelRequirement(LivingEntity le) {
        // Without the capability, this falls back to a fresh PlayerVariables, so the result then
        // rests on its default Player_Level.
        JujutsuKaisenModVariables.PlayerVariables vars = le
                .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsuKaisenModVariables.PlayerVariables());
        return vars.Player_Level >= 42.0;
    }

    public static boolean hasDismantleV2Advancement(ServerPlayer player) {
        Advancement adv = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("jujutsu_origins", "dismantle_v2"));
        return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
    }

    /**
     * The parent advancement the player must have before we will
     * award the Dismantle V2 advancement.
     */
    public static boolean hasSukunaParent(ServerPlayer player) {
        Advancement adv = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("jujutsu_kaisen", "character_ysukuna_1"));
        return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
    }

    public static void grantDismantleV2Advancement(ServerPlayer player) {
        JujutsuKaisenModVariables.PlayerVariables vars = player
                .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsuKaisenModVariables.PlayerVariables());
        // For example, level 41.9 stops here, while 42.0 goes on.
        if (vars.Player_Level < 42.0) return;
        if (!hasSukunaParent(player)) return;
        if (hasDismantleV2Advancement(player)) return;

        Advancement adv = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("jujutsu_origins", "dismantle_v2"));
        if (adv == null) return;
        AdvancementProgress progress = player.m_8960_().m_135996_(adv);
        if (progress.m_8193_()) return;
        // Awarding every criterion still remaining completes the advancement; criteria already met
        // are not in this list.
        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(adv, criterion);
        }
    }

    public static boolean isUnlocked(LivingEntity le, double tn) {
        // Only a slot exactly equal to 7.0 is gated; every other slot passes.
        if (tn != DISMANTLE_V2_SLOT) return true;
        if (le instanceof ServerPlayer sp) {
            // Players in creative mode bypass the advancement check.
            if (sp.m_7500_()) return true;
            return hasDismantleV2Advancement(sp);
        }
        // A LivingEntity that is not a ServerPlayer is never gated.
        return true;
    }

    public static void ensureAdvancements(ServerPlayer player) {
        try { grantDismantleV2Advancement(player); } catch (Exception ignored) {}
    }
}
