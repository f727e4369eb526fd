/*
 * For entities that SukunaDismantleV2Util.isSukuna accepts and that carry player variables,
 * replaces MaxkeyProcedure's result with 8 and skips the stock body. Before returning, it wraps a
 * saved Technique_Number outside 1..8 and syncs the change.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.SukunaDismantleV2Util;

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
 * Makes MaxkeyProcedure report an 8-slot range for Sukuna. Also clamps any
 * stale persisted Technique_Number back into [1,8].
 */
@Mixin(value = MaxkeyProcedure.class, remap = false)
public class SukunaMaxKeyMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$sukunaMax7(Entity entity, CallbackInfoReturnable<Double> cir) {
        if (!SukunaDismantleV2Util.isSukuna(entity)) return;
        Optional<JujutsuKaisenModVariables.PlayerVariables> opt = ((LivingEntity) entity)
                .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;

        final double max = 8;

        // Clamp an out-of-range saved slot back into range.
        double tn = opt.get().Technique_Number;
        // Wraps rather than clamps: a slot of 9 becomes 1 and a slot of 0 becomes 8. Values
        // already within 1..8, including fractions such as 7.5, are left untouched.
        if (tn > max) {
            opt.get().Technique_Number = 1;
            opt.get().syncPlayerVariables(entity);
        } else if (tn < 1) {
            opt.get().Technique_Number = max;
            opt.get().syncPlayerVariables(entity);
        }

        // Setting the return value on a cancellable callback ends execute here; entities that fail
        // the checks above fall through to the stock result.
        cir.setReturnValue(max);
    }
}
