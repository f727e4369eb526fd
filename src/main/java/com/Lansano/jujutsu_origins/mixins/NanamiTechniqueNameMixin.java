package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.NanamiSkillsUtil;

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
 * <p>
 * Nanami slot 6: after PlayerTecniquenameProcedure has run, sets the technique name
 * to "7:3 Ratio Beatdown: Combo", or "???" while the slot is locked, and syncs it.
 * </p>
 * remap=false because this targets jar classes directly.
 */
@Mixin(value = PlayerTecniquenameProcedure.class, remap = false)
public class NanamiTechniqueNameMixin {

    /**
     * TAIL so the name written here wins over the one PlayerTecniquenameProcedure just set; other
     * slots keep JJK's name.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$nanamiSkillNames(
            LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!NanamiSkillsUtil.isNanami(entity)) return;
        ((LivingEntity) entity).getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .resolve().ifPresent(cap -> {
                    if (cap.Technique_Number == 6.0D) {
                        // Locked slots show "???".
                        String name = "§e§l7:3 Ratio Beatdown: §6Combo";
                        // If the unlock check throws, the full name is kept, so a failed lookup
                        // shows the slot as unlocked.
                        try { if (!NanamiSkillsUtil.isUnlocked((LivingEntity) entity, cap.Technique_Number)) name = "§7§l???"; } catch (Exception ignored) {}
                        cap.Technique_Name = name;
                        // Syncs on every slot-6 call, even when the name has not changed.
                        cap.syncPlayerVariables(entity);
                    }
                });
    }
}
