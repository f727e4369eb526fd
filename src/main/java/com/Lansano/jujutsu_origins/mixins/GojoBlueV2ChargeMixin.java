/*
 * Replaces the Blue charge step of TechniquegojochargeProcedure for Gojo on slot 8. In order, it
 * checks the lock, cursed energy and cooldown, then applies two long hidden effects, sets
 * charge_blue and syncs it. Last, it deducts the cost from CURSEDENERGYVALUE. The cost is read
 * from the COST attribute, which GojoBlueV2CostMixin overwrites, with BLUE_V2_COST as the
 * fallback. The activate mixin later consumes charge_blue and removes the effects.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Remplace la charge "Blue" de Gojo quand Technique_Number == 8 :
 * vérifie le verrou v2, l'énergie maudite et le cooldown, puis lance la charge.
 */
@Mixin(value = TechniquegojochargeProcedure.class, remap = false)
public class GojoBlueV2ChargeMixin {

    /**
     * Every path past the Technique_Number check cancels the original procedure. Earlier returns
     * leave it running.
     */
    @Inject(method = "execute",
            at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$blueV2Charge(
            LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {

        if (world.m_5776_()) return;
        if (entity == null) return;
        if (!GojoBlueV2Util.isGojo(entity)) return;

        Optional<JujutsuKaisenModVariables.PlayerVariables> cap =
                ((LivingEntity) entity).getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (cap.isEmpty()) return;
        if (cap.get().Technique_Number != 8.0) return;

        LivingEntity le = (LivingEntity) entity;
        if (entity instanceof Player p) {
            // The lock applies only to ServerPlayers without m_7500_. Non-player entities skip it.
            if (!p.m_7500_() && p instanceof ServerPlayer sp && !GojoBlueV2Util.canUseBlueV2Strict(sp)) {
                p.m_5661_(Component.m_237115_("msg.jujutsu_origins.blue_v2_locked"), true);
                ci.cancel();
                return;
            }
        }

        // CE check
        double ce = le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get()) != null
                ? le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get()).m_22135_() : 0;
        // A missing COST attribute, or one at 0 or below, falls back to BLUE_V2_COST. For example,
        // COST 30 with CE 100 passes, and CE becomes 70.
        double cost = le.m_21051_(JujutsuKaisenModAttributes.COST.get()) != null
                ? le.m_21051_(JujutsuKaisenModAttributes.COST.get()).m_22135_() : 0;
        if (cost <= 0) cost = GojoBlueV2Util.BLUE_V2_COST;
        // Only strictly less fails, so CE equal to the cost passes and leaves 0. Unlike the
        // cooldown check, this check has no m_7500_ bypass.
        if (ce < cost) {
            if (entity instanceof Player p1) p1.m_5661_(Component.m_237115_("announce.ce"), true);
            ci.cancel();
            return;
        }
        // The cooldown is checked after CE. A player bypasses it only when m_7500_ holds, and
        // non-player entities are always blocked by it.
        if (le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())
                && !(entity instanceof Player p1 && p1.m_7500_())) {
            if (entity instanceof Player p2) p2.m_5661_(Component.m_237115_("announce.cooltime"), true);
            ci.cancel();
            return;
        }

        // Gérer la charge Blue
        le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.ORIGINOF_CURSED_ENERGY.get(), 99999, 1, false, false));
        // Both effects last 99999 ticks with the ambient and visible flags false. They persist
        // until the activate mixin removes them.
        le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 99999, 3, false, false));
        cap.get().charge_blue = true;
        // Sync happens before the deduction. CE changes through the attribute, using the ce value
        // read earlier.
        cap.get().syncPlayerVariables(entity);

        // Update CE value
        if (le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get()) != null)
            le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get()).m_22100_(ce - cost);

        ci.cancel();
    }
}
