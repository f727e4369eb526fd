/*
 * Overrides the icon string returned by the technique-icon procedure for a Naobito whose
 * capability Technique_Number is 6, 7 or 8; other slots and entities keep the original result. It
 * picks a base icon, sets COOLTIMETYPE to 3, then returns either the base id or a gui…_black
 * variant.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.NaobitoSkillsUtil;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.TechniqueIconProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For Naobito the slot 6/7/8 icon depends on the slot and the sneak state (30/41/42).
 * Locked or cooling-down skills get the black variant.
 */
@Mixin(value = TechniqueIconProcedure.class, remap = false)
public class NaobitoTechniqueIconMixin {

    /**
     * TAIL placement together with cancellable lets setReturnValue replace the value the original
     * already computed.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false, cancellable = true)
    private static void jujutsuOrigins$naobitoSkillIcons(Entity entity, CallbackInfoReturnable<String> cir) {
        if (entity == null) return;
        if (!NaobitoSkillsUtil.isNaobito(entity)) return;

        Optional<JujutsuKaisenModVariables.PlayerVariables> opt =
                ((LivingEntity) entity).getCapability(
                        JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY,
                        null).resolve();
        if (opt.isEmpty()) return;
        double tn = opt.get().Technique_Number;
        if (tn != 6D && tn != 7D && tn != 8D) return;

        // pick icon by slot and sneak state
        String icon = "30";
        // Slot 8 keeps "30" in both states, and an exception from m_6144_() also leaves "30".
        try {
            if (entity.m_6144_()) {
                if (tn == 6D) icon = "41";
                else if (tn == 7D) icon = "42";
            }
        } catch (Exception ignored) {}

        // cooldown type 3 for these slots
        if (entity instanceof LivingEntity le) {
            AttributeInstance attr = le.m_21051_(JujutsuKaisenModAttributes.COOLTIMETYPE.get());
            // Written on every call for slots 6 to 8, before the lock check and regardless of its
            // outcome.
            if (attr != null) attr.m_22100_(3D);
        }

        boolean locked = false;
        try {
            // An exception from isUnlocked leaves locked false, so the skill is treated as open.
            locked = entity instanceof LivingEntity le2 && !NaobitoSkillsUtil.isUnlocked(le2, tn);
        } catch (Exception ignored) {}

        // Example: slot 6 with m_6144_() true and the burnout effect returns "gui41_black", while
        // the same slot unlocked with neither effect returns "41".
        if (locked
                || (entity instanceof LivingEntity le1 && (le1.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get())
                || le1.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())))) {
            cir.setReturnValue("gui" + icon + "_black");
            return;
        }
        cir.setReturnValue(icon);
    }
}
