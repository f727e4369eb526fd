/*
 * Cancels Sukuna_startProcedure.execute for any entity whose persistent data has the boolean
 * jujutsu_origins:sukuna_standalone set. For a null entity, an unflagged entity, or a failed read,
 * the procedure runs normally.
 */
package com.Lansano.jujutsu_origins.mixins;

import net.mcreator.jujutsukaisen.procedures.Sukuna_startProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Sukuna_startProcedure.class, remap = false)
public class StandaloneSukunaIdGuardMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$guardStandaloneId(Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        try {
            if (entity.getPersistentData().m_128471_("jujutsu_origins:sukuna_standalone"))
                ci.cancel();
        } catch (Exception ignored) {}
    }
}
