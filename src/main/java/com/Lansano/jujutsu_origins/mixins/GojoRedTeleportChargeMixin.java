package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;
import com.Lansano.jujutsu_origins.utils.TeleportRedLogic;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.TechniquegojochargeProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Works only for a sneaking Gojo player in slot 5. Every other case returns without cancelling, so
 * the original charge procedure runs as usual.
 */
@Mixin(value = TechniquegojochargeProcedure.class, remap = false)
public class GojoRedTeleportChargeMixin {

    /**
     * Injected at the very HEAD of TechniquegojochargeProcedure.execute().
     *
     * We intercept when the player is Gojo, Technique_Number == 5 (Red slot),
     * and the player is sneaking — casting Red Teleport instead.
     *
     * If we cast, or the cast is blocked by cooldown, missing CE or a failed
     * teleport, we cancel the original method.
     *
     * If the player is not sneaking or lacks the unlock, we let the original
     * method run normally.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$redTeleport(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (world.m_5776_()) return;
        if (!(entity instanceof ServerPlayer sp)) return;
        if (!GojoBlueV2Util.isGojo(sp)) return;

        // Only intercept when sneaking
        if (!sp.m_6047_()) return;

        Optional<JujutsuKaisenModVariables.PlayerVariables> optVars =
                sp.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (optVars.isEmpty()) return;

        JujutsuKaisenModVariables.PlayerVariables vars = optVars.get();

        // Not in Red slot
        if (vars.Technique_Number != 5) return;

        LivingEntity le = sp;

        // Cooldown check: burnout, cooltime effect or our own cooldown
        if (le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get())
                || le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())
                || TeleportRedLogic.isOnCooldown(sp)) {
            // Cooldown is checked before the unlock gate. A sneaking player in slot 5 without the
            // unlock is still stopped with the cooltime message while cooling down.
            sp.m_5661_(Component.m_237115_("announce.cooltime"), true);
            ci.cancel();
            return;
        }

        // Mastery gate
        if (!TeleportRedLogic.hasRedUnlock(sp)) return;

        // CE check
        double ce = value(le, JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
        double cost = value(le, JujutsuKaisenModAttributes.COST.get());
        // A non-positive COST falls back to 50. Example: COST 0 gives 50 * 1.5 = 75 CE, and COST
        // 40 gives 60 CE.
        if (cost <= 0.0) cost = 50.0;
        cost *= 1.5; // 50% more CE than the base cost

        // Not enough CE cancels the original with a message and spends nothing.
        if (ce < cost) {
            sp.m_5661_(Component.m_237115_("announce.ce"), true);
            ci.cancel();
            return;
        }

        // All good — cast the teleport
        boolean cast = TeleportRedLogic.tryCast(sp.m_284548_(), sp);
        // A failed cast cancels the original and spends no CE. CE is only deducted after tryCast
        // returns true.
        if (!cast) {
            sp.m_5661_(Component.m_237115_("msg.jujutsu_origins.red_teleport_fail"), true);
            ci.cancel();
            return;
        }

        // Deduct CE
        set(le, JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get(), ce - cost);

        // Cast effects
        le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.SCREENSHAKEEFFECT.get(), 15, 15, false, false));
        // The cooltime effect applied here is one of the conditions the cooldown check above tests
        // on the next cast.
        if (!sp.m_7500_()) {
            le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 60, 0));
        }
        le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 4, false, false));

        // Set DONE = 2 if level >= 70, else 0
        double level = vars.Player_Level;
        set(le, JujutsuKaisenModAttributes.TECHNIQUEDONE.get(), level >= 70.0 ? 2.0 : 0.0);
        set(le, JujutsuKaisenModAttributes.TECHNIQUENUMBER.get(), 1.0);
        set(le, JujutsuKaisenModAttributes.TECHNIQUETICK.get(), 0.0);

        sp.m_5661_(Component.m_237115_("msg.jujutsu_origins.red_teleport_cast"), true);

        // Cancel the original method
        ci.cancel();
    }

    // ----------------------------
    // Attribute helpers
    // ----------------------------

    private static double value(LivingEntity le, Attribute attribute) {
        // A missing attribute reads as 0. Missing CE therefore always fails the CE check, and a
        // missing COST falls back to 50.
        AttributeInstance inst = le.m_21051_(attribute);
        return inst == null ? 0.0 : inst.m_22135_();
    }

    /**
     * Writing to a missing attribute does nothing.
     */
    private static void set(LivingEntity le, Attribute attribute, double v) {
        AttributeInstance inst = le.m_21051_(attribute);
        if (inst != null) inst.m_22100_(v);
    }
}
