package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.procedures.NaobitoCrushComboProcedure;
import com.Lansano.jujutsu_origins.procedures.NaobitoCrushWithSpeedProcedure;
import com.Lansano.jujutsu_origins.procedures.NaobitoSpeedOutputProcedure;
import com.Lansano.jujutsu_origins.utils.NaobitoSkillsUtil;

import net.mcreator.jujutsukaisen.procedures.NaobitoTechniqueProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Naobito per-tick routing:
 *  - Crush with Speed active -> runs its execute, cancels the original while it stays active.
 *  - Crush Combo active -> runs its execute, cancels the original while it stays active.
 *  - Speed Output active -> runs its execute, cancels the original while it stays active.
 */
@Mixin(value = NaobitoTechniqueProcedure.class, remap = false)
public class NaobitoPerTickMixin {

    /**
     * Runs before the original tick. At most one of the three skills is handled per call, checked
     * in this fixed priority order.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$naobitoPerTick(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!NaobitoSkillsUtil.isNaobito(entity)) return;

        if (NaobitoCrushWithSpeedProcedure.isActive(entity)) {
            NaobitoCrushWithSpeedProcedure.execute(world, x, y, z, entity);
            // isActive is checked again because execute may end the skill. In that case the
            // original still runs on this same tick instead of being cancelled.
            if (NaobitoCrushWithSpeedProcedure.isActive(entity)) ci.cancel();
            // Returning even without a cancel stops lower-priority skills from also running on
            // this tick.
            return;
        }
        if (NaobitoCrushComboProcedure.isActive(entity)) {
            NaobitoCrushComboProcedure.execute(world, x, y, z, entity);
            if (NaobitoCrushComboProcedure.isActive(entity)) ci.cancel();
            return;
        }
        if (NaobitoSpeedOutputProcedure.isActive(entity)) {
            NaobitoSpeedOutputProcedure.execute(world, entity);
            if (NaobitoSpeedOutputProcedure.isActive(entity)) ci.cancel();
        }
    }
}
