/*
 * Runs after CursedenergycostProcedure and, for Sukuna only, overwrites the COST attribute for the
 * two added slots. Every other slot keeps the value the original procedure set.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.SukunaDismantleV2Util;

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
 * Sukuna-only: slot 7 costs 60 CE, slot 8 costs 700.
 */
@Mixin(value = CursedenergycostProcedure.class, remap = false)
public class SukunaV2CostMixin {

    /**
     * A TAIL injection is needed here: the value written below must replace the one the original
     * just computed, and at HEAD it would be overwritten.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$dismantleV2Cost(Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!SukunaDismantleV2Util.isSukuna(entity)) return;
        if (!(entity instanceof LivingEntity le)) return;
        Optional<JujutsuKaisenModVariables.PlayerVariables> cap = le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (cap.isEmpty()) return;
        if (cap.get().Technique_Number != 7.0 && cap.get().Technique_Number != 8.0) return;
        // Technique_Number 8.0 yields 700.0. Because the line above already filtered to 7 or 8,
        // every other case is 7.0 and yields 60.0.
        double cost = cap.get().Technique_Number == 8.0 ? 700.0 : 60.0;
        if (le.m_21051_(JujutsuKaisenModAttributes.COST.get()) != null)
            le.m_21051_(JujutsuKaisenModAttributes.COST.get()).m_22100_(cost);
    }
}
