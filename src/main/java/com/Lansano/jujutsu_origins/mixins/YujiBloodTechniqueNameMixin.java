/*
 * Overwrites the name that PlayerTecniquenameProcedure chose with the name from
 * CursedWombUtil.bloodNameForSlot. It uses the same gating as the icon override: a Yuji player, an
 * armed slot of 1 to 5, a stage above 0, an unlocked slot, and a Technique_Number equal to the
 * slot.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CursedWombUtil;

import java.util.Optional;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While Yuji (stage 1+) has an unlocked blood slot armed that matches
 * Technique_Number, sets Technique_Name to that slot's blood technique name
 * and syncs it.
 */
@Mixin(value = PlayerTecniquenameProcedure.class, remap = false)
public class YujiBloodTechniqueNameMixin {
    /**
     * Runs at TAIL without cancelling, so the procedure sets its own name first and this one
     * replaces it. Each early return leaves the name as the procedure wrote it.
     */
    @Inject(method = "execute",
            at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$yujiBloodName(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!(entity instanceof LivingEntity living)) return;
        if (!CursedWombUtil.isYuji(living)) return;
        if (!(living instanceof Player bp)) return;
        int armed = CursedWombUtil.getYujiBloodSlot(bp);
        if (armed < 1 || armed > 5) return;
        if (CursedWombUtil.getYujiStage(bp) <= 0) return;
        if (!CursedWombUtil.isBloodSlotUnlocked(armed, CursedWombUtil.getYujiStage(bp))) return;
        // Only override while Technique_Number matches the armed slot.
        Optional<JujutsuKaisenModVariables.PlayerVariables> freshCap =
            living.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (freshCap.isEmpty()) return;
        // The (int) cast means a stored 4.0 matches armed slot 4.
        if ((int) freshCap.get().Technique_Number != armed) return;
        String name = CursedWombUtil.bloodNameForSlot(armed);
        // When the slot has no blood name, Technique_Name keeps the procedure's value.
        if (name == null) return;
        final String finalName = name;
        // The capability is fetched again for the write. If it is absent, ifPresent does nothing
        // and no sync is sent.
        living.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
            .ifPresent(capability -> {
                JujutsuKaisenModVariables.PlayerVariables cap = capability;
                cap.Technique_Name = finalName;
                cap.syncPlayerVariables(entity);
            });
    }
}
