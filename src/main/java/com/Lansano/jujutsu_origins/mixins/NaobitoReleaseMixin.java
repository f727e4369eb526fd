/*
 * Runs before the tech-key release procedure and never cancels it. It acts only when
 * world.m_5776_() is false and the entity is a living Naobito that NaobitoSpeedOutputProcedure
 * reports as holding. In that case it clears the holding flag, calls Speed Output's execute a
 * final time, stamps naobito_pct_lock_at, and zeroes the technique-number attribute if it still
 * reads 67.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.procedures.NaobitoSpeedOutputProcedure;
import com.Lansano.jujutsu_origins.utils.NaobitoSkillsUtil;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Start_key_ReleaseProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Releasing the tech key while Naobito holds Speed Output: stops holding, runs
 * Speed Output once more, records the lock time and resets technique number 67 to 0.
 */
@Mixin(value = Tecnique_Start_key_ReleaseProcedure.class, remap = false)
public class NaobitoReleaseMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void jujutsuOrigins$naobitoReleaseLock(
            LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (world.m_5776_()) return;
        if (!(entity instanceof LivingEntity le)) return;
        if (!NaobitoSkillsUtil.isNaobito(entity)) return;
        // If any earlier guard fails, persistent data and attributes are left untouched.
        if (!NaobitoSpeedOutputProcedure.isHolding(entity)) return;

        // The flag is cleared before the final execute call, so that call sees naobito_pct_holding
        // as false.
        entity.getPersistentData().m_128379_("naobito_pct_holding", false);
        NaobitoSpeedOutputProcedure.execute(world, entity);

        entity.getPersistentData().m_128356_("naobito_pct_lock_at",
                entity.m_9236_().m_46467_());

        AttributeInstance tnAttr = le.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
        // Only the exact value 67 is reset; if the write throws, the exception is swallowed and 67
        // stays in place.
        if (tnAttr != null && tnAttr.m_22135_() == 67D) {
            try { tnAttr.m_22100_(0); } catch (Exception ignored) {}
        }
    }
}
