/*
 * Runs at the end of CursedenergycostProcedure.execute without cancelling, so the original cost is
 * computed first. For Gojo on slot 8 it is then overwritten with BLUE_V2_COST, which
 * GojoBlueV2ChargeMixin reads back from the COST attribute.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;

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

/**
 * Après le calcul du coût d'origine, fixe le coût à 50 pour Gojo
 * quand Technique_Number == 8.
 */
@Mixin(value = CursedenergycostProcedure.class, remap = false)
public class GojoBlueV2CostMixin {

    @Inject(method = "execute",
            at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$blueV2Cost(Entity entity, CallbackInfo ci) {
        // In every early return, the COST value computed by the original procedure stays in place.
        if (entity == null) return;
        if (!GojoBlueV2Util.isGojo(entity)) return;

        if (entity instanceof LivingEntity le) {
            Optional<JujutsuKaisenModVariables.PlayerVariables> cap =
                    le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
            if (cap.isEmpty()) return;
            if (cap.get().Technique_Number != 8.0) return;

            // Coût fixe de 50
            if (le.m_21051_(JujutsuKaisenModAttributes.COST.get()) != null) {
                // If the entity has no COST attribute, nothing is written and the charge mixin
                // falls back to BLUE_V2_COST itself.
                le.m_21051_(JujutsuKaisenModAttributes.COST.get()).m_22100_(GojoBlueV2Util.BLUE_V2_COST);
            }
        }
    }
}
