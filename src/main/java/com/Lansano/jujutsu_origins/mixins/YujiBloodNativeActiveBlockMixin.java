/*
 * One injector serves four native attack activation procedures because they share an execute
 * signature of world, coordinates and entity. When CursedWombUtil.isBloodSlotArmed reports a blood
 * slot armed, the whole procedure is skipped; otherwise it runs unchanged.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CursedWombUtil;

import net.mcreator.jujutsukaisen.procedures.DivergentFistactivationProcedure;
import net.mcreator.jujutsukaisen.procedures.ExtremeFocusactivationProcedure;
import net.mcreator.jujutsukaisen.procedures.NormalattackactiveProcedure;
import net.mcreator.jujutsukaisen.procedures.ThirdattackactivationProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels the native attack activation procedures entirely while a blood
 * slot is armed.
 */
@Mixin(value = {NormalattackactiveProcedure.class, ThirdattackactivationProcedure.class,
                DivergentFistactivationProcedure.class, ExtremeFocusactivationProcedure.class}, remap = false)
public class YujiBloodNativeActiveBlockMixin {
    // Injected at HEAD with cancellable set, so ci.cancel() returns from execute before its first
    // statement. The world and coordinates are taken only to match the signature and are never
    // read.
    @Inject(method = "execute",
            at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$blockArmed(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (CursedWombUtil.isBloodSlotArmed(entity)) {
            ci.cancel();
        }
    }
}
