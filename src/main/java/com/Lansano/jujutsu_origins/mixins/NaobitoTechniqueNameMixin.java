/*
 * Rewrites the capability's Technique_Name after the original name procedure has run, for a
 * Naobito on slot 6, 7 or 8, then syncs the capability. shiftDown chooses between two names for
 * slots 6 and 7, and lockedName swaps in a placeholder when NaobitoSkillsUtil reports the slot as
 * locked.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.NaobitoSkillsUtil;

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
 * Naobito slots 6/7/8 display the currently selected sub-category name.
 *  6 = "Speed is Power" / "Speed is Power: Pulse"
 *  7 = "24FPS Beatdown: [Juggle Combo|Overtime]"
 *  8 = "24FPS Speed Output: Speed %"
 * Sub-category of slots 6 and 7 changes by sneaking. Locked slots show "???".
 */
@Mixin(value = PlayerTecniquenameProcedure.class, remap = false)
public class NaobitoTechniqueNameMixin {

    /**
     * TAIL placement means these names overwrite the one the original just set; other slot numbers
     * keep theirs and no extra sync is sent from here.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$naobitoSkillNames(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!NaobitoSkillsUtil.isNaobito(entity)) return;

        ((LivingEntity) entity).getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve()
                .ifPresent(cap -> {
                    if (cap.Technique_Number == 6D) {
                        boolean shift = shiftDown(entity);
                        cap.Technique_Name = lockedName(entity, cap.Technique_Number,
                                shift ? "§e§lSpeed is Power: §6Pulse" : "§e§lSpeed is Power");
                        // Each branch calls sync right after its own write, so a name is never set
                        // here without a sync call.
                        cap.syncPlayerVariables(entity);
                    } else if (cap.Technique_Number == 7D) {
                        boolean shift = shiftDown(entity);
                        cap.Technique_Name = lockedName(entity, cap.Technique_Number,
                                shift ? "§c§l24FPS Beatdown: §6Overtime" : "§c§l24FPS Beatdown: §4Juggle Combo");
                        cap.syncPlayerVariables(entity);
                    } else if (cap.Technique_Number == 8D) {
                        cap.Technique_Name = lockedName(entity, cap.Technique_Number,
                                "§6§l24FPS Speed Output: §eSpeed %");
                        cap.syncPlayerVariables(entity);
                    }
                });
    }

    /**
     * Any exception reads as false, which selects the name without the sub-category.
     */
    private static boolean shiftDown(Entity entity) {
        try { return entity.m_6144_(); } catch (Exception e) { return false; }
    }

    /**
     * Returns open unless the entity is living and isUnlocked is false for the slot; an exception
     * from isUnlocked also falls through to open.
     */
    private static String lockedName(Entity entity, double slot, String open) {
        try {
            if (entity instanceof LivingEntity le && !NaobitoSkillsUtil.isUnlocked(le, slot)) {
                return "§7§l???";
            }
        } catch (Exception ignored) {}
        return open;
    }
}
