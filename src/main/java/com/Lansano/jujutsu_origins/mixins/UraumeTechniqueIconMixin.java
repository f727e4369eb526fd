package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.UraumeSkillsUtil;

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
 * Custom character: Uraume.
 *
 * Same pattern as UraumeTechniqueNameMixin — overrides the icon returned by
 * TechniqueIconProcedure for Uraume's slots 3-7, using {@code gui<N>_black}
 * when the slot is locked or cooltime/burnout is active.
 */
@Mixin(value = TechniqueIconProcedure.class, remap = false)
public class UraumeTechniqueIconMixin {

    /**
     * Runs at TAIL, so setReturnValue replaces the original icon. Non-Uraume entities and slots
     * outside 3-7 keep the original result.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false, cancellable = true)
    private static void jujutsuOrigins$uraumeSkillIcon(Entity entity, CallbackInfoReturnable<String> cir) {
        if (entity == null) return;
        if (!UraumeSkillsUtil.isUraume(entity)) return;
        if (!(entity instanceof LivingEntity le)) return;
        Optional<JujutsuKaisenModVariables.PlayerVariables> opt = le.getCapability(
                JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;

        // The cast truncates, so 3.5 selects slot 3 here even though isUnlocked below receives
        // 3.5.
        String icon = switch ((int) opt.get().Technique_Number) {
            case 3 -> "33";
            case 4 -> "34";
            case 5 -> "35";
            case 6 -> "36";
            case 7 -> "37";
            default -> null;
        };
        if (icon == null) return;

        // Set the cooltime type used for these slots.
        AttributeInstance cool = le.m_21051_(
                        JujutsuKaisenModAttributes.COOLTIMETYPE.get());
        // COOLTIMETYPE is set to 3 on every icon query for slots 3-7, whether the slot is locked
        // or not.
        if (cool != null) cool.m_22100_(3.0);

        // Per-slot locks. Display the darkened (_black) icon when the level
        // gate isn't met OR the cooltime/burnout is still active.
        boolean locked = false;
        // If isUnlocked throws, the slot is treated as unlocked.
        try { locked = !UraumeSkillsUtil.isUnlocked(le, opt.get().Technique_Number); } catch (Exception ignored) {}
        if (locked
                || le.m_21023_(
                        JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get())
                || le.m_21023_(
                        JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())) {
            // Slot 5 gives "gui35_black" when darkened and "35" otherwise. Only the darkened form
            // carries the gui prefix.
            cir.setReturnValue("gui" + icon + "_black");
        } else {
            cir.setReturnValue(icon);
        }
    }
}
