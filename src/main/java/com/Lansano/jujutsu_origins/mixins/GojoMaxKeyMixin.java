/*
 * For Gojo, this short-circuits MaxkeyProcedure.execute to return 8. It also wraps
 * Technique_Number back into 1..8, syncing only when the value changes. Other entities, or those
 * without the capability, get the original result.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;

import java.util.Optional;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.MaxkeyProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For Gojo, the technique slot maximum is 8. Technique_Number above 8 wraps to 1,
 * below 1 wraps to 8, and the procedure returns 8.
 */
@Mixin(value = MaxkeyProcedure.class, remap = false)
public class GojoMaxKeyMixin {

    @Inject(method = "execute",
            at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$gojoMax8(Entity entity, CallbackInfoReturnable<Double> cir) {
        if (!GojoBlueV2Util.isGojo(entity)) return;

        Optional<JujutsuKaisenModVariables.PlayerVariables> opt =
                ((LivingEntity) entity).getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;
        double max = 8.0;
        double tn = opt.get().Technique_Number;
        // Wrap examples: 9 or 8.5 becomes 1, and 0 or 0.5 becomes 8. A value already in 1..8, even
        // a fractional one such as 3.5, is left unchanged and not synced.
        if (tn > max) {
            opt.get().Technique_Number = 1; // above max → wrap to 1
            opt.get().syncPlayerVariables(entity);
        } else if (tn < 1) {
            opt.get().Technique_Number = max; // below 1 → wrap to max
            opt.get().syncPlayerVariables(entity);
        }
        // Any Gojo entity with the capability gets 8, and the original body never runs.
        cir.setReturnValue(max);
    }
}
