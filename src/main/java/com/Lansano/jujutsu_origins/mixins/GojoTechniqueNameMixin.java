/*
 * Runs after the original technique-name procedure and overwrites the stored Technique_Name for
 * Gojo, then syncs the player variables so the new name is propagated. Slot 8 is named by its lock
 * state and mode, and slot 5 gets a teleport name only while sneaking.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerTecniquenameProcedure.class, remap = false)
public class GojoTechniqueNameMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$blueV2Name(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!GojoBlueV2Util.isGojo(entity)) return;

        ((LivingEntity) entity).getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve().ifPresent(cap -> {
            // Slot 8 (Blue V2): rename based on mode
            if (cap.Technique_Number == 8) {
                String name = "Blue V2";
                // The lock is checked first, so a locked slot 8 shows the hidden name whatever the
                // mode. Teleport mode beats sneaking, and since name is only reassigned after a
                // check succeeds, any exception leaves "Blue V2".
                try {
                    if (!GojoBlueV2Util.isUnlocked((LivingEntity) entity, cap.Technique_Number)) {
                        name = "§7§l???";
                    } else if (GojoBlueV2Util.isTeleportMode(entity)) {
                        name = "§bBlue V2: Teleport";
                    } else if (entity.m_6144_()) {
                        name = "§bBlue V2: Orbit";
                    }
                } catch (Exception ignored) {}
                cap.Technique_Name = name;
                cap.syncPlayerVariables(entity);
            }
            // When sneaking and in Red slot
            else if (cap.Technique_Number == 5 && entity.m_6144_()) {
                // Slot 5 without sneaking keeps the name the original procedure wrote.
                cap.Technique_Name = "§cRed: Teleport";
                cap.syncPlayerVariables(entity);
            }
        });
    }
}
