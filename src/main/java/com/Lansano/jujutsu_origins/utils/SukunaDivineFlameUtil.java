package com.Lansano.jujutsu_origins.utils;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Grants the two final Sukuna advancements ({@code character_ysukuna_2} /
 * {@code _3}) at level 50, together with the addon's
 * {@code jujutsu_origins:sukuna_divine_flame} advancement.
 */
public final class SukunaDivineFlameUtil {

    /**
     * Minimum Player_Level for the divine-flame grants.
     */
    public static final double FLAME_LEVEL = 50.0;

    private SukunaDivineFlameUtil() {}

    /** Convenience: pull the live Player_Level capability value, 0 on failure. */
    public static double playerLevel(LivingEntity le) {
        try {
            return le.getCapability(
                    JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new JujutsuKaisenModVariables.PlayerVariables())
                    .Player_Level;
        } catch (Exception ignored) {
            // Any exception reads as level 0, which is below FLAME_LEVEL, so granting stops.
            return 0.0;
        }
    }

    /** True iff the player already has the parent Sukuna quest line. */
    public static boolean hasSukunaParent(ServerPlayer player) {
        try {
            Advancement adv = player.f_8924_.m_129889_().m_136041_(
                    new ResourceLocation("jujutsu_kaisen", "character_ysukuna_1"));
            return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
        } catch (Exception ignored) {
            // A failed lookup counts as the parent not earned.
            return false;
        }
    }

    /** True iff the addon's divine-flame advancement is already granted. */
    public static boolean hasFlameAdvancement(ServerPlayer player) {
        try {
            Advancement adv = player.f_8924_.m_129889_().m_136041_(
                    new ResourceLocation("jujutsu_origins", "sukuna_divine_flame"));
            return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns true when the advancement exists and is done, either already or by awarding every
     * criterion now. Returns false only when it is missing or something throws. Callers read true
     * as "advancement exists".
     */
    private static boolean grant(ServerPlayer player, String namespace, String path) {
        try {
            Advancement adv = player.f_8924_.m_129889_().m_136041_(
                    new ResourceLocation(namespace, path));
            if (adv == null) return false;
            AdvancementProgress progress = player.m_8960_().m_135996_(adv);
            if (progress.m_8193_()) return true;
            for (String criterion : progress.m_8219_()) {
                player.m_8960_().m_135988_(adv, criterion);
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Idempotent. At level 50+ with the parent quest earned, grants the addon's
     * {@code sukuna_divine_flame} advancement and then the two final Sukuna
     * advancements (JJK namespace).
     */
    public static void grantFlameAdvancements(ServerPlayer player) {
        try {
            // Level is checked first, then the parent quest; if either fails, nothing is granted.
            if (playerLevel(player) < FLAME_LEVEL) return;
            if (!hasSukunaParent(player)) return;

            // The JJK advancements are only granted if the addon advancement exists.
            if (!grant(player, "jujutsu_origins", "sukuna_divine_flame")) return;

            // The two JJK final advancements; if either is already earned
            // grant() returns true but does nothing.
            grant(player, "jujutsu_kaisen", "character_ysukuna_2");
            // Both return values are ignored, so a missing character_ysukuna_2 does not stop _3
            // from being granted.
            grant(player, "jujutsu_kaisen", "character_ysukuna_3");
        } catch (Exception ignored) {}
    }

    /** Silent self-heal hook, same policy as the other grant utils. */
    public static void ensureAdvancements(ServerPlayer player) {
        // Never throws to the caller, so it can run on every hook.
        try { grantFlameAdvancements(player); } catch (Exception ignored) {}
    }
}
