package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.procedures.NaobitoSpeedOutputProcedure;
import com.Lansano.jujutsu_origins.utils.NaobitoSkillsUtil;

import net.mcreator.jujutsukaisen.procedures.TechniqueNaobitoActiveProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While Naobito holds the 24FPS speed output, the active procedure releases it
 * instead of running JJK's own logic. No CE is consumed here; the charge mixin
 * pays it on activation.
 */
@Mixin(value = TechniqueNaobitoActiveProcedure.class, remap = false)
public class NaobitoActiveMixin {

    /**
     * Only the release path cancels; when not holding, JJK's active procedure runs as usual.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$naobitoActive(Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!(entity instanceof LivingEntity)) return;
        if (!NaobitoSkillsUtil.isNaobito(entity)) return;

        // Release: drop the hold flag and run the speed output.
        if (NaobitoSpeedOutputProcedure.isHolding(entity)) {
            // Cleared before the output runs. The charge mixin only starts the output again on a
            // press where this flag was false.
            entity.getPersistentData().m_128379_("naobito_pct_holding", false);
            NaobitoSpeedOutputProcedure.execute(
                    entity.m_9236_(), entity);
            // Release time, read by the HUD for the locked readout.
            entity.getPersistentData().m_128356_("naobito_pct_lock_at",
                    entity.m_9236_().m_46467_());
            // Clear the charge marker at release.
            entity.getPersistentData().m_128359_("charge_naobito_v2", "");
            // Cancels only after the flag, the lock time and the charge marker are all written.
            ci.cancel();
        }
    }
}
