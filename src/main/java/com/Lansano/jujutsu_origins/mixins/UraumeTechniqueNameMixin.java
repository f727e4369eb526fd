package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.UraumeSkillsUtil;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Custom character: Uraume.
 *
 * Lets the mod's PlayerTecniquenameProcedure run first, then overrides
 * Technique_Name with the slot name from
 * {@link UraumeSkillsUtil#nameForSlot}, or a placeholder while the slot is locked.
 *
 * Gated on {@link UraumeSkillsUtil#isUraume}, so standard techniques keep
 * their vanilla behaviour.
 */
@Mixin(value = PlayerTecniquenameProcedure.class, remap = false)
public class UraumeTechniqueNameMixin {

    /**
     * Runs after the original procedure. Only slots for which nameForSlot returns a name are
     * overwritten; other slots keep the original name.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$uraumeSkillNames(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!UraumeSkillsUtil.isUraume(entity)) return;
        ((LivingEntity) entity).getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve().ifPresent(cap -> {
            String name = UraumeSkillsUtil.nameForSlot(cap.Technique_Number);
            if (name != null) {
                boolean locked = false;
                // If isUnlocked throws, the real name is shown instead of the placeholder.
                try { locked = !UraumeSkillsUtil.isUnlocked((LivingEntity) entity, cap.Technique_Number); } catch (Exception ignored) {}
                if (locked) name = "\u00A77\u00A7l???"; // Gray bold placeholder
                cap.Technique_Name = name;
                // A sync happens only when the name was overwritten, including when the
                // placeholder is used.
                cap.syncPlayerVariables(entity);
            }
        });
    }
}
