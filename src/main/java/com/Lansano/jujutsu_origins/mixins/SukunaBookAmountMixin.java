/*
 * Cancels SlotAmountProcedure.execute at its head and returns 22 for every entity, so the original
 * count is never computed. The first override also prints one console line.
 */
package com.Lansano.jujutsu_origins.mixins;

import net.mcreator.jujutsukaisen.procedures.SlotAmountProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SlotAmountProcedure.class, remap = false)
public class SukunaBookAmountMixin {

    /**
     * Static and shared by all calls, so the message prints only once per run.
     */
    private static boolean logged = false;

    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$sukunaBookSlot(Entity entity, CallbackInfoReturnable<Double> cir) {
        try {
            cir.setReturnValue(22.0);
            if (!logged) {
                logged = true;
                System.out.println("[Origins] Character list forced to 22 slots");
            }
        } catch (Exception ignored) {}
    }
}
