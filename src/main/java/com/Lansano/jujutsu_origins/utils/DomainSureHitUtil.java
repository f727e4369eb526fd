package com.Lansano.jujutsu_origins.utils;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Rules for whether a domain's sure-hit lands, kept in persistent-data flags, player level and
 * advancements.
 */
public final class DomainSureHitUtil {

    public static final String TAG_DISABLED = "SureHitDisabled";
    public static final String TAG_BATTLE_LOSE = "Domain_battle_lose";
    public static final String TAG_SIMPLE_DOMAIN = "use_simple_domain";

    private DomainSureHitUtil() {}

    /** True when the player may manage (toggle) domain sure-hit at all: level >= 70
     *  and has the barriertechnique_3 advancement. Non-players always may. */
    public static boolean canControlSureHit(LivingEntity caster) {
        if (caster instanceof ServerPlayer sp) {
            try {
                double level = sp.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                                 .map(v -> v.Player_Level).orElse(1.0);
                if (level < 70) return false;
                MinecraftServer server = sp.m_20194_();
                if (server == null) return false;
                var adv = server.m_129889_().m_136041_(new ResourceLocation("jujutsu_kaisen", "barriertechnique_3"));
                return adv != null && sp.m_8960_().m_135996_(adv).m_8193_();
            } catch (Exception e) {
                return false;
            }
        }
        // Anything that is not a server player, NPCs included, can always control sure-hit.
        return true;
    }

    /** True when automatic sure-hit is currently switched off. Gated on control: a
     *  flag set while the caster can no longer control sure-hit is ignored and
     *  cleared so automatic sure-hit re-arms on its own. */
    public static boolean isSwitchedOff(LivingEntity caster) {
        if (caster == null) return false;
        try {
            if (!caster.getPersistentData().m_128471_(TAG_DISABLED)) return false;
            if (canControlSureHit(caster)) return true;
            // Clearing the flag is a side effect of the check, so a caster who loses control finds
            // sure-hit on again even after regaining control.
            caster.getPersistentData().m_128379_(TAG_DISABLED, false);
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the caster's next domain may land automatically. */
    public static boolean casterSureHitEnabled(LivingEntity caster) {
        return !isSwitchedOff(caster);
    }

    /** Single safety gate deciding if a domain can land on a target. */
    public static boolean canLandOn(LivingEntity caster, LivingEntity victim) {
        if (!DaburaLightUtil.isValidVictim(caster, victim)) return false;
        try {
            if (victim.m_21023_(JujutsuKaisenModMobEffects.SIMPLEDOMAINEFFECT.get())) return false;
            if (victim.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get())) return false; // no clashes
        } catch (Exception ignored) {}
        try { if (victim.getPersistentData().m_128471_(TAG_SIMPLE_DOMAIN)) return false; } catch (Exception ignored) {}
        try {
            // A victim flagged as having lost a domain battle is spared unless the caster's battle
            // amount is at least 1; a caster without that attribute reads 0 and is blocked.
            if (victim.getPersistentData().m_128471_(TAG_BATTLE_LOSE)
                    && battleAmount(caster) < 1.0) return false;
        } catch (Exception ignored) {}
        return true;
    }

    private static double battleAmount(LivingEntity caster) {
        try {
            var attr = caster.m_21051_(JujutsuKaisenModAttributes.DOMAINBATTLEAMOUNT.get());
            return attr == null ? 0.0 : attr.m_22135_();
        } catch (Exception e) {
            return 0.0;
        }
    }
}
