package com.Lansano.jujutsu_origins.mixins;

import net.mcreator.jujutsukaisen.entity.PoisonflyentityEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-side tick guard for poison fly entities: when any non-living entity is within
 * the fly's slightly inflated bounding box, the fly is removed and its tick is skipped.
 */
@Mixin(value = PoisonflyentityEntity.class, remap = false)
public class PoisonFlyGuardMixin {

    @Inject(method = "m_8119_", at = @At("HEAD"), cancellable = true, remap = false)
    private void origins$guardPoisonTick(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (self.m_9236_().m_5776_()) return;
        // Any exception leaves the fly in place and lets the tick run normally.
        try {
            for (Entity near : self.m_9236_().m_45933_(self, self.m_20191_().m_82400_(1.6))) {
                // Living entities never trigger removal. The first non-living one found ends the
                // scan.
                if (near instanceof LivingEntity) continue;
                // Non-living entity in range -> delete the fly and skip this tick.
                self.m_146870_();
                // Cancelling at HEAD skips the rest of this tick's body.
                ci.cancel();
                return;
            }
        } catch (Exception ignored) {
        }
    }
}
