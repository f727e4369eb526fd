package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.NanamiSkillsUtil;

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
 * <p>
 * Nanami slot 6 hotbar icon: sets {@code COOLTIMETYPE} to 3 and returns icon
 * {@code "17"} while the skill is unlocked and neither cooltime nor burnout is
 * active; otherwise returns {@code "gui17_black"}.
 * </p>
 * remap=false because this targets jar classes directly.
 */
@Mixin(value = TechniqueIconProcedure.class, remap = false)
public class NanamiTechniqueIconMixin {

    /**
     * TAIL plus cancellable lets this replace the icon string JJK already chose; non-Nanami
     * entities and other slots keep JJK's icon.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false, cancellable = true)
    private static void jujutsuOrigins$nanamiSkillIcon(
            Entity entity, CallbackInfoReturnable<String> cir) {
        if (entity == null) return;
        if (!NanamiSkillsUtil.isNanami(entity)) return;
        // An absent capability returns early and leaves JJK's icon untouched.
        Optional<JujutsuKaisenModVariables.PlayerVariables> opt = ((LivingEntity) entity)
                .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;
        if (opt.get().Technique_Number != 6.0D) return;
        if (entity instanceof LivingEntity living) {
            // COOLTIMETYPE is set to 3 on every slot-6 call, whether or not the skill is locked.
            AttributeInstance attr = living.m_21051_(JujutsuKaisenModAttributes.COOLTIMETYPE.get());
            if (attr != null) attr.m_22100_(3.0D);
        }
        // Guard with try/catch so a failed unlock lookup never propagates.
        boolean locked = false;
        // If the unlock lookup throws, locked stays false, so the slot falls through to the
        // cooltime/burnout check and can show as ready.
        try {
            locked = entity instanceof LivingEntity living
                    && !NanamiSkillsUtil.isUnlocked(living, opt.get().Technique_Number);
        } catch (Exception ignored) {}
        if (locked) {
            cir.setReturnValue("gui17_black");
        } else {
            if (entity instanceof LivingEntity living
                    && (living.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get())
                        || living.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get()))) {
                cir.setReturnValue("gui17_black");   // cooltime or burnout active
            } else {
                cir.setReturnValue("17");            // ready
            }
        }
    }
}
