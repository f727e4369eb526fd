/*
 * For Modulo Yuji, replaces the icon id returned by TechniqueIconProcedure.execute whenever
 * ModuloYujiSkillsUtil.iconForSlot has an icon for the current slot. Such slots also get
 * COOLTIMETYPE set to 3, and they get a dimmed id while locked or under cooltime or burnout. Slots
 * without an icon return the original result untouched.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.ModuloYujiSkillsUtil;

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
public class ModuloYujiTechniqueIconMixin {
    /**
     * cancellable = true is what allows setReturnValue at TAIL to replace the procedure's result.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false, cancellable = true)
    private static void jujutsuOrigins$moduloSkillIcon(Entity entity, CallbackInfoReturnable<String> cir) {
        if (entity == null) return;
        if (!ModuloYujiSkillsUtil.isModuloYuji(entity)) return;
        if (entity instanceof LivingEntity le) {
            Optional<JujutsuKaisenModVariables.PlayerVariables> opt =
                    le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
            if (opt.isEmpty()) return;

            double tn = opt.get().Technique_Number;
            String icon = ModuloYujiSkillsUtil.iconForSlot(tn);

            /* custom slots use cooldown display type 3 */
            if (icon != null) {
                AttributeInstance cool = le.m_21051_(JujutsuKaisenModAttributes.COOLTIMETYPE.get());
                if (cool != null) cool.m_22100_(3.0);

                /* dim icon when the slot isn't unlocked yet OR when on cooldown */
                boolean locked = false;
                // If the unlock check throws, locked stays false and the icon is shown as usable.
                try { locked = !ModuloYujiSkillsUtil.isUnlocked(le, tn); } catch (Exception ignored) {}
                if (locked
                        || le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get())
                        || le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())) {
                    // The dimmed id is built as "gui" + icon + "_black". For example, icon "x"
                    // becomes "guix_black", while the other branch returns "x" as is.
                    cir.setReturnValue("gui" + icon + "_black");
                } else {
                    cir.setReturnValue(icon);
                }
            }
        }
    }
}
