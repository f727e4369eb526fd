/*
 * Runs before JJK's max-key computation for Naobito and answers it with a fixed maximum, so
 * technique cycling sees an eight-slot range. On the way, it puts an out-of-range Technique_Number
 * back into range and syncs only when it changes the value.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.NaobitoSkillsUtil;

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
 * Naobito's technique slots run from 1 to 8: values above the max wrap to 1, values
 * below 1 wrap to the max, and the max is returned in place of JJK's.
 */
@Mixin(value = MaxkeyProcedure.class, remap = false)
public class NaobitoMaxKeyMixin {

    private static final double NAOBITO_MAX = 8.0D;

    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$naobitoMax7(Entity entity, CallbackInfoReturnable<Double> cir) {
        // For other entities no value is set, so JJK computes its own maximum.
        if (!NaobitoSkillsUtil.isNaobito(entity)) return;

        Optional<JujutsuKaisenModVariables.PlayerVariables> opt = ((LivingEntity) entity)
                .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .resolve();
        // Without the capability no value is set, and JJK's maximum applies.
        if (opt.isEmpty()) return;

        double tn = opt.get().Technique_Number;
        double max = NAOBITO_MAX;
        // For example, 9 becomes 1 and 0 becomes 8. A fraction such as 8.5 also counts as above
        // the maximum.
        if (tn > max) {
            opt.get().Technique_Number = 1.0D;
            opt.get().syncPlayerVariables(entity);
        } else if (tn < 1.0D) {
            opt.get().Technique_Number = max;
            opt.get().syncPlayerVariables(entity);
        }
        // Setting a return value on this cancellable callback skips JJK's own body.
        cir.setReturnValue(max);
    }
}
