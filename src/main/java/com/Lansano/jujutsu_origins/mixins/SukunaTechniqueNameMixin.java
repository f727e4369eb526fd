/*
 * Replaces the technique name that PlayerTecniquenameProcedure has just written for a Sukuna in
 * slot 7 or 8, then syncs the player variables. Two helpers pick the text. The slot 7 helper
 * checks the unlock first and the sneak state second. The slot 8 helper checks only the unlock.
 * Both return the open name if anything throws.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.SukunaComboUtil;
import com.Lansano.jujutsu_origins.utils.SukunaDismantleV2Util;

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
 * At TAIL of PlayerTecniquenameProcedure, overwrite Sukuna's Technique_Name
 * for slot 7 ("Dismantle V2", or the Rush variant while sneaking) and slot 8
 * (Shrine Beatdown); a locked slot shows "???".
 */
@Mixin(value = PlayerTecniquenameProcedure.class, remap = false)
public class SukunaTechniqueNameMixin {

    /**
     * Runs at TAIL, so this name wins over whatever the stock code set; other slots keep the stock
     * name and trigger no extra sync.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$dismantleV2Name(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) {
            return;
        }
        if (!SukunaDismantleV2Util.isSukuna(entity)) {
            return;
        }
        ((LivingEntity) entity).getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve()
                .ifPresent(cap -> {
                    if (cap.Technique_Number == 7) {
                        cap.Technique_Name = lockedDismantle(entity, "Dismantle V2");
                        cap.syncPlayerVariables(entity);
                    } else if (cap.Technique_Number == 8) {
						cap.Technique_Name = lockedCombo(entity, "\u00a74\u00a7lShrine Beatdown");
						cap.syncPlayerVariables(entity);
					}
                });
    }

    private static String lockedDismantle(Entity entity, String open) {
        try {
            // The unlock check comes before the sneak check, so a locked slot shows the grey bold
            // "???" even while sneaking.
            if (entity instanceof LivingEntity le && !SukunaDismantleV2Util.isUnlocked(le, 7)) {
                return "\u00A77\u00A7l???";
            }
            if (!entity.m_6144_()) {
                return open;
            }
            return "\u00A74Dismantle V2: Rush";
        } catch (Exception ignored) {
        }
        return open;
    }

    private static String lockedCombo(Entity entity, String open) {
        try {
            // A non-living entity or an unlocked slot 8 gets the open name; only a living entity
            // that fails the unlock check gets "???".
            if (!(entity instanceof LivingEntity le) || SukunaComboUtil.isUnlocked(le, 8.0)) {
                return open;
            }
            return "\u00A77\u00A7l???";
        } catch (Exception ignored) {
        }
        return open;
    }
}
