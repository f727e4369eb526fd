/*
 * After the base cost procedure has set the COST attribute, this hook overrides it for Kusakabe by
 * the slot number in the player-variables capability: 100 for slot 3, 150 for slot 4 and 180 for
 * slot 5. Any other slot, and any entity without the capability, keeps the base value.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.CursedenergycostProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CursedenergycostProcedure.class, remap = false)
public class KusakabeCostMixin {
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$kusakabeCost(Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!CustomCharacterUtil.isKusakabe(entity)) return;
        if (!(entity instanceof LivingEntity le)) return;
        Optional<JujutsuKaisenModVariables.PlayerVariables> cap = le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (cap.isEmpty()) return;

        // The comparisons are exact on the double, so only the whole numbers 3, 4 and 5 are
        // overridden.
        if (cap.get().Technique_Number == 3) {
            setCost(le, 100);
        } else if (cap.get().Technique_Number == 4) {
            setCost(le, 150);
        } else if (cap.get().Technique_Number == 5) {
            setCost(le, 180);
        }
    }

    private static void setCost(LivingEntity le, double value) {
        // An entity without the COST attribute is left unchanged instead of failing.
        if (le.m_21051_(JujutsuKaisenModAttributes.COST.get()) != null) {
            le.m_21051_(JujutsuKaisenModAttributes.COST.get()).m_22100_(value);
        }
    }
}
