/*
 * Runs after PlayerTecniquenameProcedure.execute finishes. For entities that
 * KusakabeSkillsUtil.isKusakabe accepts, it overwrites the capability's Technique_Name with a name
 * chosen from the current Technique_Number and syncs the capability.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.KusakabeSkillsUtil;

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
public class KusakabeTechniqueNameMixin {
    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$kusakabeSkillNames(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!KusakabeSkillsUtil.isKusakabe(entity)) return;
        ((LivingEntity) entity).getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve().ifPresent(cap -> {
            String name = KusakabeSkillsUtil.nameForSlot(cap.Technique_Number);
            // nameForSlot returns null for slots it does not map; returning here leaves the name
            // set by the original procedure and skips the sync.
            if (name == null) return;

            try {
                // A locked slot shows a placeholder instead of its real name. If the unlock check
                // throws, the exception is swallowed and name keeps the value from nameForSlot.
                if (!KusakabeSkillsUtil.isUnlocked((LivingEntity) entity, cap.Technique_Number)) {
                    name = "§7§l???";
                } else if (cap.Technique_Number == 5.0) {
                    // For an unlocked slot 5, the label depends on entity.m_6144_(): true gives
                    // the Guard text and false gives the Assault text.
                    name = entity.m_6144_() ? "§9§lEvening Moon: §bGuard" : "§9§lEvening Moon: §eAssault";
                }
            } catch (Exception ignored) {}
            cap.Technique_Name = name;
            cap.syncPlayerVariables(entity);
        });
    }
}
