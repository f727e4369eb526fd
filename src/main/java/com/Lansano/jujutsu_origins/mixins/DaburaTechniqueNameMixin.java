/*
 * Rewrites the technique name for Dabura entities after the original name procedure has run, by
 * assigning Technique_Name in the entity's player variables capability. Only slots accepted by
 * DaburaSkillsUtil.isCustomSlot are touched. The name comes from the lock state, the reversed
 * state for slot 4, sneaking for slot 5, and otherwise nameForSlot.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.procedures.DaburaMaliciousLightProcedure;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;

import java.util.Optional;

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
public class DaburaTechniqueNameMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$daburaSkillNames(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) {
            return;
        }

        if (!DaburaSkillsUtil.isDabura(entity)) {
            return;
        }

        if (!(entity instanceof LivingEntity living)) {
            return;
        }

        Optional<JujutsuKaisenModVariables.PlayerVariables> cap =
                living.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (cap.isEmpty()) {
            return;
        }

        double tn = cap.get().Technique_Number;
        if (!DaburaSkillsUtil.isCustomSlot(tn)) {
            return;
        }

        String name;
        // The lock is tested first, so a locked slot 4 or 5 shows the placeholder whatever its
        // other state; any exception leaves the name the original procedure set.
        try {
            if (!DaburaSkillsUtil.isUnlocked(living, tn)) {
                name = "\u00a77\u00a7l???";
            } else if (tn == 4.0 && DaburaMaliciousLightProcedure.isReversed(living)) {
                name = "\u00a75\u00a7lCursed Technique Reversal (Darkness)";
            } else if (tn == 5.0 && living.m_6144_()) {
                name = "\u00a76\u00a7lPrism Spire";
            } else {
                name = DaburaSkillsUtil.nameForSlot(tn);
            }
        } catch (Exception e) {
            return;
        }

        // A null from nameForSlot keeps the original name rather than writing null into the
        // capability.
        if (name == null) {
            return;
        }

        cap.get().Technique_Name = name;
    }
}
