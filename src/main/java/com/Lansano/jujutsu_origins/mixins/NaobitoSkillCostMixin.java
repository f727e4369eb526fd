/*
 * Runs after the cursed-energy cost procedure for a Naobito. Once the original has written the
 * COST attribute, the value from NaobitoSkillsUtil.costForCurrentSlot replaces it.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.NaobitoSkillsUtil;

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
 * For Naobito, after the original cost formula runs, the cost attribute is
 * overwritten with the current slot's cost when that cost is positive.
 */
@Mixin(value = CursedenergycostProcedure.class, remap = false)
public class NaobitoSkillCostMixin {

    /**
     * TAIL placement means this write comes after, and overrides, whatever the original set.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$naobitoSkillCost(Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!NaobitoSkillsUtil.isNaobito(entity)) return;
        if (entity instanceof LivingEntity le) {
            double cost = NaobitoSkillsUtil.costForCurrentSlot(le);
            // A zero or negative result keeps the original cost; for example, a slot cost of 25
            // sets COST to 25, while 0 leaves it as computed.
            if (cost <= 0) return;
            AttributeInstance attr = le.m_21051_(JujutsuKaisenModAttributes.COST.get());
            if (attr != null) attr.m_22100_(cost);
        }
    }
}
