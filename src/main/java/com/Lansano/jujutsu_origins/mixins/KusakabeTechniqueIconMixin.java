/*
 * Runs after the base icon procedure has picked its result and replaces that result for Kusakabe
 * in slots 3, 4 and 5. The slot picks an id, which slot 5 swaps for an alternate while m_6144_()
 * holds. The id is returned as gui<id>_black when the slot is locked or a burnout or
 * technique-cooldown effect is present. COOLTIMETYPE is also set to 3 for these slots.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.KusakabeSkillsUtil;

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
 * Intercepts JJK's {@code TechniqueIconProcedure#execute} TAIL and overrides the
 * return value with Kusakabe-specific icon numbers for slots 3 / 4 / 5.
 */
@Mixin(value = TechniqueIconProcedure.class, remap = false)
public class KusakabeTechniqueIconMixin {
    @Inject(method = "execute", at = @At("TAIL"), remap = false, cancellable = true)
    private static void jujutsuOrigins$kusakabeSkillIcon(Entity entity, CallbackInfoReturnable<String> cir) {
        if (entity == null) return;
        if (!KusakabeSkillsUtil.isKusakabe(entity)) return;
        if (!(entity instanceof LivingEntity le)) return;

        Optional<JujutsuKaisenModVariables.PlayerVariables> opt = le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;

        // The int cast truncates, so for example 4.0 gives 37; other slots give null and keep the
        // base result.
        String icon = switch ((int) opt.get().Technique_Number) {
            case 3 -> "44";  // Simple Domain
            case 4 -> "37";  // Batto
            case 5 -> "38";  // Evening Moon
            default -> null;
        };
        if (icon == null) return;

        // Slot 5 uses a different icon while sneaking.
        try {
            if (opt.get().Technique_Number == 5 && entity.m_6144_()) icon = "40";
        } catch (Exception ignored) {}

        // Set the cooldown type attribute; greyed variant when locked or on cooldown
        AttributeInstance cool = le.m_21051_(JujutsuKaisenModAttributes.COOLTIMETYPE.get());
        // Written for every handled slot, whether or not the icon ends up greyed.
        if (cool != null) cool.m_22100_(3);

        boolean locked = false;
        // If isUnlocked throws, locked stays false, and only the two effects can grey the icon.
        try { locked = !KusakabeSkillsUtil.isUnlocked(le, opt.get().Technique_Number); } catch (Exception ignored) {}

        if (locked || le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get())
                || le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())) {
            // For example, slot 4 during a technique cooldown returns gui37_black, and slot 5 on
            // its alternate id while locked returns gui40_black.
            cir.setReturnValue("gui" + icon + "_black");
        } else {
            cir.setReturnValue(icon);
        }
    }
}
