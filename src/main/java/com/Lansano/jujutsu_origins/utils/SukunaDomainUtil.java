package com.Lansano.jujutsu_origins.utils;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Grants Sukuna's Domain Expansion skill-tree node
 * ({@code jujutsu_kaisen:domainexpansionadvancement}) at level 60, together
 * with the addon's {@code jujutsu_origins:sukuna_domain} advancement.
 */
public final class SukunaDomainUtil {

    /**
     * Minimum Player_Level for the domain grants.
     */
    public static final double DOMAIN_LEVEL = 60.0;

    private SukunaDomainUtil() {}

    /** True for any Sukuna variant (11 vanilla / 100 standalone). */
    public static boolean isSukuna(LivingEntity le) {
        // Delegates so the Sukuna rule (an exact 11 or 100) lives in one place.
        return SukunaDismantleV2Util.isSukuna(le);
    }

    /** Convenience: pull the live Player_Level capability value, 0 on failure. */
    public static double playerLevel(LivingEntity le) {
        try {
            return le.getCapability(
                    JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new JujutsuKaisenModVariables.PlayerVariables())
                    .Player_Level;
        } catch (Exception ignored) {
            // Any exception reads as level 0, which is below DOMAIN_LEVEL, so granting stops.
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

    /** True iff the addon's {@code sukuna_domain} advancement is already granted. */
    public static boolean hasDomainAdvancement(ServerPlayer player) {
        try {
            Advancement adv = player.f_8924_.m_129889_().m_136041_(
                    new ResourceLocation("jujutsu_origins", "sukuna_domain"));
            return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Idempotent. Once the player is at level 60+ and has the parent quest,
     * grants the addon's own advancement first, then the JJK skill-tree node.
     */
    public static void grantDomainAdvancements(ServerPlayer player) {
        try {
            // Level is checked first, then the parent quest; if either fails, nothing is granted.
            if (playerLevel(player) < DOMAIN_LEVEL) return;
            if (!hasSukunaParent(player)) return;

            // The JJK node is only granted if the addon advancement exists.
            if (!grant(player, "jujutsu_origins", "sukuna_domain")) return;

            // The result is ignored: the JJK node may be absent without undoing the addon grant.
            grant(player, "jujutsu_kaisen", "domainexpansionadvancement");
        } catch (Exception ignored) {}
    }

    /**
     * Returns true when the advancement exists and is done, already or now; false when it is
     * missing or throws.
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

    /** Silent self-heal hook, same policy as the other grant utils. */
    public static void ensureAdvancements(ServerPlayer player) {
        // Never throws to the caller, so it can run on every hook.
        try { grantDomainAdvancements(player); } catch (Exception ignored) {}
    }
}
