/*
 * Overrides the Maximum-technique procedure for Yuji characters. At the procedure's start it
 * decides whether to return 36 without running the procedure body; in every other case the
 * procedure runs normally.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CursedWombUtil;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.MaxkeyProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cursed Womb: for Yuji (players only with a stage above 0), the Maximum technique number
 * remaps 31–36 → 36.
 */
@Mixin(value = MaxkeyProcedure.class, remap = false)
public class CursedWombMaxMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$cursedWombMax(Entity entity, CallbackInfoReturnable<Double> cir) {
        if (entity == null) return;
        if (!(entity instanceof LivingEntity living)) return;

        if (!CursedWombUtil.isYuji(living)) return;
        // Non-player Yuji entities skip the stage check and always qualify; players need a stage
        // above zero.
        if (entity instanceof Player p && CursedWombUtil.getYujiStage(p) <= 0) return;

        AttributeInstance attr = living.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
        double cur = attr != null ? attr.m_22135_() : 0.0;
        // The range is inclusive, so 31 and 36 both return 36. Values of 30 or 37, or a missing
        // attribute read as 0.0, fall through to the normal procedure.
        if (cur >= 31.0 && cur <= 36.0) {
            cir.setReturnValue(36.0);
            cir.cancel();
        }
    }
}
