/*
 * Replaces the result of MaxkeyProcedure.execute for Kusakabe, Uraume, Dabura and Modulo Yuji with
 * their own top technique slot. Before returning, it also pulls an out-of-range Technique_Number
 * back into 1..max. The injection runs at the head of execute, and setting the return value on the
 * callback skips the original body. Any early return lets the original procedure compute the
 * result as usual.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;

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
 * Per-character max Technique_Number for the custom kits. Returns:
 *   Kusakabe = 5, Uraume = 7, Dabura = 9, Modulo Yuji = 6; other characters keep the original result.
 */
@Mixin(value = MaxkeyProcedure.class, remap = false)
public class CustomCharMaxKeyMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$customMax(Entity entity, CallbackInfoReturnable<Double> cir) {
        // Non-living entities and characters other than the four fall through to the original
        // procedure.
        if (!(entity instanceof LivingEntity)) return;
        boolean kusakabe = CustomCharacterUtil.isKusakabe(entity);
        boolean uraume = CustomCharacterUtil.isUraume(entity);
        boolean dabura = CustomCharacterUtil.isDabura(entity);        boolean modulo = CustomCharacterUtil.isModuloYuji(entity);        if (!kusakabe && !uraume && !dabura && !modulo) return;
        Optional<JujutsuKaisenModVariables.PlayerVariables> opt = ((LivingEntity)entity)
            .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;
        // The order of the ternary decides priority if several flags were true: Kusakabe's 5 comes
        // before Dabura's 9, then Uraume's 7, then Modulo Yuji's 6.
        double max = kusakabe ? 5.0 : dabura ? 9.0 : uraume ? 7.0 : modulo ? 6.0 : 5.0;
double tn = opt.get().Technique_Number;
        // Wrap-around: if out of bounds, clamp into the custom range.
        if (tn > max) {
            // Example for Uraume (max 7): a stored 8 becomes 1, while 0 or a negative value
            // becomes 7. Only a changed value is synced.
            opt.get().Technique_Number = 1.0;
            opt.get().syncPlayerVariables(entity);
        } else if (tn < 1.0) {
            opt.get().Technique_Number = max;
            opt.get().syncPlayerVariables(entity);
        }
        // Reached for every matched character that has the capability, whether or not tn was
        // changed.
        cir.setReturnValue(max);
    }
}
