/*
 * Runs after CursedenergycostProcedure and, for Uraume, replaces the COST attribute with
 * UraumeSkillsUtil.costForSlot for the current Technique_Number. Because it runs at the tail, its
 * value wins over the original's.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.UraumeSkillsUtil;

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
 * Custom character: Uraume.
 *
 * Overrides the COST attribute for Uraume with the per-slot cost from
 * {@link UraumeSkillsUtil#costForSlot}.
 */
@Mixin(value = CursedenergycostProcedure.class, remap = false)
public class UraumeCostMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$uraumeCost(Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!CustomCharacterUtil.isUraume(entity)) return;
        if (!(entity instanceof LivingEntity le)) return;

        // Without the player-variables capability there is no slot to price, so the original cost
        // stands.
        Optional<JujutsuKaisenModVariables.PlayerVariables> cap = le.getCapability(
                JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (cap.isEmpty()) return;

        // The slot comes straight from the capability, so the cost follows whatever slot the
        // technique-change handler last stored.
        double cost = UraumeSkillsUtil.costForSlot(cap.get().Technique_Number);
        // A non-positive cost leaves the value set by the original procedure.
        if (cost <= 0) return;

        // A missing COST attribute is skipped rather than failing, which again leaves the original
        // value.
        AttributeInstance attr = le.m_21051_(
                        JujutsuKaisenModAttributes.COST.get());
        if (attr != null) attr.m_22100_(cost);
    }
}
