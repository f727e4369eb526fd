/*
 * Replaces the icon chosen by the technique icon procedure for entities that DaburaSkillsUtil
 * reports as Dabura, after the original body has run. It reads Technique_Number from the player
 * variables capability and maps it to an icon id. It then sets the cooldown-type attribute base to
 * 3.0. It returns that id, or "gui<id>_black" when the slot is locked or a burnout or cooldown
 * effect is active. Each early return leaves the original icon in place.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.procedures.DaburaMaliciousLightProcedure;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;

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

@Mixin(value = TechniqueIconProcedure.class, remap = false)
public class DaburaTechniqueIconMixin {

    /**
     * Runs at TAIL, so cir.setReturnValue overrides what the original computed; setReturnValue is
     * only permitted because the injection is marked cancellable.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false, cancellable = true)
    private static void jujutsuOrigins$daburaSkillIcon(Entity entity, CallbackInfoReturnable<String> cir) {
        if (entity == null) {
            return;
        }

        if (!DaburaSkillsUtil.isDabura(entity)) {
            return;
        }

        if (!(entity instanceof LivingEntity living)) {
            return;
        }

        Optional<JujutsuKaisenModVariables.PlayerVariables> opt =
        		 living.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) {
            return;
        }

        double tn = opt.get().Technique_Number;
        String icon;
        // Slot 4 swaps to icon "43" while DaburaMaliciousLightProcedure reports the reversed
        // state; the slot test comes first, so isReversed is only consulted for slot 4.
        if (tn == 4.0 && DaburaMaliciousLightProcedure.isReversed(living)) {
            icon = "43";
        } else {
            icon = DaburaSkillsUtil.iconForSlot(tn);
        }
        if (icon == null) {
            return;
        }

        // The attribute base is set before the return value is chosen, so it changes even when the
        // icon ends up greyed out.
        AttributeInstance cool = living.m_21051_(JujutsuKaisenModAttributes.COOLTIMETYPE.get());
        if (cool != null) {
            cool.m_22100_(3.0);
        }

        boolean locked = false;
        // If isUnlocked throws, locked stays false and the icon is shown as usable unless an
        // effect greys it.
        try {
            locked = !DaburaSkillsUtil.isUnlocked(living, tn);
        } catch (Exception ignored) {
        }

        if (locked
                || living.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get())
                || living.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())) {
            // For example, icon "43" while cooling down becomes "gui43_black".
            cir.setReturnValue("gui" + icon + "_black");
        } else {
            cir.setReturnValue(icon);
        }
    }
}
