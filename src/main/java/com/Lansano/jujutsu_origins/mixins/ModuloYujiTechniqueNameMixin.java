/*
 * After PlayerTecniquenameProcedure.execute, sets Technique_Name for Modulo Yuji to the slot name
 * from ModuloYujiSkillsUtil.nameForSlot, or to a ??? placeholder while the slot is not unlocked,
 * then syncs. Slots for which nameForSlot gives null keep the original procedure's name and are
 * not synced.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.ModuloYujiSkillsUtil;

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
public class ModuloYujiTechniqueNameMixin {

    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$moduloSkillNames(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!ModuloYujiSkillsUtil.isModuloYuji(entity)) return;
        ((LivingEntity) entity).getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve().ifPresent(cap -> {
            String name = ModuloYujiSkillsUtil.nameForSlot(cap.Technique_Number);
            // A null name marks a slot this character does not map, so the base mod's name is left
            // in place.
            if (name == null) return;

            /* locked slots show as ??? */
            try {
                if (!ModuloYujiSkillsUtil.isUnlocked((LivingEntity) entity, cap.Technique_Number)) {
                    name = "§7§l???";
                }
            } catch (Exception ignored) {} // a failed lock check keeps the real name
            cap.Technique_Name = name;
            // For every mapped slot, the write and the sync happen on each call, even when the
            // name has not changed.
            cap.syncPlayerVariables(entity);
        });
    }
}
