/*
 * After the original icon procedure has produced its string, rewrites it for a Gojo entity whose
 * player variables are present. Slot 8 gets an icon chosen by mode, possibly in a locked variant,
 * and slot 5 while sneaking gets its own icon. In every other case the original return value
 * stands.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.TechniqueIconProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TechniqueIconProcedure.class, remap = false)
public class GojoTechniqueIconMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false, cancellable = true)
    private static void jujutsuOrigins$blueV2Icon(Entity entity, CallbackInfoReturnable<String> cir) {
        if (entity == null) return;
        if (!GojoBlueV2Util.isGojo(entity)) return;

        Optional<JujutsuKaisenModVariables.PlayerVariables> opt =
                ((LivingEntity) entity).getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;

        // Slot 8 (Blue V2): return 10, 13, or 39 depending on mode
        if (opt.get().Technique_Number == 8) {
            // Force COOLTIMETYPE to 3
            if (entity instanceof LivingEntity living) {
                // Each time the icon is computed for slot 8, COOLTIMETYPE is set to 3, so the
                // attribute keeps that value while this slot is selected.
                var ct = living.m_21051_(JujutsuKaisenModAttributes.COOLTIMETYPE.get());
                if (ct != null) ct.m_22100_(3.0);
            }

            // The default is "10". Teleport mode takes precedence over sneaking, and if the mode
            // check throws, the default is kept.
            String icon = "10";
            try {
                if (GojoBlueV2Util.isTeleportMode(entity)) {
                    icon = "13";
                } else if (entity.m_6144_()) {
                    icon = "39";
                }
            } catch (Exception ignored) {}

            // Locked elements render as "gui<icon>_black".
            boolean locked = false;
            try {
                // A failed unlock check leaves locked false, so the plain icon is shown. For
                // example, icon "13" while locked becomes "gui13_black".
                locked = entity instanceof LivingEntity le && !GojoBlueV2Util.isUnlocked(le, opt.get().Technique_Number);
            } catch (Exception ignored) {}

            cir.setReturnValue(locked ? "gui" + icon + "_black" : icon);
            return;
        }

        // When sneaking in the Red slot, return 51
        if (opt.get().Technique_Number == 5 && entity.m_6144_()) {
            cir.setReturnValue("51");
        }
    }
}
