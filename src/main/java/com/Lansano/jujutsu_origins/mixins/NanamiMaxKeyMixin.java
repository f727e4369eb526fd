/*
 * Replaces MaxkeyProcedure.execute for Nanami: it returns 6 as the slot count and wraps
 * Technique_Number into 1 to 6, syncing only when the number changes. Other entities, and Nanami
 * without a capability, get the original procedure.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.NanamiSkillsUtil;

import java.util.Optional;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.MaxkeyProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MaxkeyProcedure.class, remap = false)
public class NanamiMaxKeyMixin {

    private static final double NANAMI_MAX = 6;

    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$nanamiMax6(Entity entity, CallbackInfoReturnable<Double> cir) {
        if (!NanamiSkillsUtil.isNanami(entity)) return;

        Optional<JujutsuKaisenModVariables.PlayerVariables> opt =
                ((LivingEntity) entity).getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;

        /* wrap slot into 1..max and return max as the slot count */
        double max = NANAMI_MAX;
        double tn = opt.get().Technique_Number;
        // For example, 7 (or 6.5) wraps to 1 and 0 wraps to 6, so stepping past either end lands
        // on the other; values from 1 to 6 are left as they are.
        if (tn > max) {
            opt.get().Technique_Number = 1;
            opt.get().syncPlayerVariables(entity);
        } else if (tn < 1) {
            opt.get().Technique_Number = max;
            opt.get().syncPlayerVariables(entity);
        }
        // Setting the return value at HEAD cancels the original, so it never runs for Nanami when
        // the capability is present.
        cir.setReturnValue(max);
    }
}
