/*
 * Runs after CursedenergycostProcedure.execute and, for Modulo Yuji, writes the cost from
 * ModuloYujiSkillsUtil.costForSlot for the current Technique_Number into the COST attribute.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.ModuloYujiSkillsUtil;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.CursedenergycostProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CursedenergycostProcedure.class, remap = false)
public class ModuloYujiCostMixin {

    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$moduloCost(Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!CustomCharacterUtil.isModuloYuji(entity)) return;

        if (entity instanceof LivingEntity le) {
            Optional<JujutsuKaisenModVariables.PlayerVariables> cap =
                    le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
            // Without the capability there is no slot to price, so the original procedure's cost
            // stays.
            if (cap.isEmpty()) return;

            // Injecting at TAIL means this value is written after the original procedure's, so it
            // takes effect in its place.
            double cost = ModuloYujiSkillsUtil.costForSlot(cap.get().Technique_Number);
            // Slots priced at zero or below are left alone, so non-custom slots keep the base
            // mod's cost.
            if (cost <= 0) return;
            AttributeInstance attr = le.m_21051_(JujutsuKaisenModAttributes.COST.get());
            // An entity lacking the COST attribute gets nothing written.
            if (attr != null) attr.m_22100_(cost);
        }
    }
}
