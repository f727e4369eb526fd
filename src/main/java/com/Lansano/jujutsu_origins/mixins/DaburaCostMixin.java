/*
 * Runs after CursedenergycostProcedure.execute and, for Dabura, overwrites the COST attribute with
 * DaburaSkillsUtil.costForSlot for the current Technique_Number. A cost of zero or less keeps
 * whatever the original procedure set. Entities without the player-variables capability or the
 * COST attribute are left untouched.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;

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

/**
 * Sets per-slot cost for Dabura's custom skills, overriding the COST attribute with the
 * value from DaburaSkillsUtil when it is positive.
 * Usage: Server-side TAIL injection on CursedenergycostProcedure.
 */
@Mixin(value = CursedenergycostProcedure.class, remap = false)
public class DaburaCostMixin {

    /**
     * No world-side check is made, so this applies wherever the original procedure is called.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$daburaCost(Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!CustomCharacterUtil.isDabura(entity)) return;
        if (!(entity instanceof LivingEntity le)) return;
        Optional<JujutsuKaisenModVariables.PlayerVariables> cap = le
            .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (cap.isEmpty()) return;
        double tn = cap.get().Technique_Number;
        double cost = DaburaSkillsUtil.costForSlot(tn);
        // Example: a slot for which costForSlot returns 0 keeps the original procedure's COST
        // value.
        if (cost <= 0) return;
        AttributeInstance attr = le.m_21051_(JujutsuKaisenModAttributes.COST.get());
        // The value is written with m_22100_, the same call DaburaChargeMixin uses when deducting
        // cursed energy.
        if (attr != null) attr.m_22100_(cost);
    }
}
