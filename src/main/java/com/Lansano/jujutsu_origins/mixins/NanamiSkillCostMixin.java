/*
 * Runs at the tail of the cursed-energy cost procedure and, for an entity on a Nanami custom slot,
 * overwrites the COST attribute with NanamiSkillsUtil.COMBO_COST, so whatever cost the procedure
 * just computed is replaced rather than adjusted.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.NanamiSkillsUtil;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.CursedenergycostProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While Nanami is on a custom skill slot, overrides the CE cost attribute with 150
 * after CursedenergycostProcedure.execute has run.
 * remap=false because this targets jar classes directly.
 */
@Mixin(value = CursedenergycostProcedure.class, remap = false)
public class NanamiSkillCostMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$nanamiSkillCost(
            Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        // On any other slot, the procedure's own cost stays as it was.
        if (!NanamiSkillsUtil.isOnCustomSlot(entity)) return;

        if (entity instanceof LivingEntity living) {
            AttributeInstance attr = living.m_21051_(JujutsuKaisenModAttributes.COST.get());
            // An entity without the COST attribute is skipped, and no cost is written.
            if (attr != null) attr.m_22100_(NanamiSkillsUtil.COMBO_COST);
        }
    }
}
