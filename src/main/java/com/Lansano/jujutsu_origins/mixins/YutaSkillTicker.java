package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.YutaSkillLogic;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin injected into LivingEntity to tick the Yuta skill.
 */
@Mixin(LivingEntity.class)
public class YutaSkillTicker {

    /**
     * Runs at TAIL of m_8119_ for every LivingEntity, so the early exits below keep the cost low.
     */
    @Inject(method = "m_8119_", at = @At("TAIL"), remap = false)
    private void onLivingTick(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (self.m_9236_().m_5776_()) {
            return;
        }
        
        // Only tick if this specific entity has the skill running
        if (self.getPersistentData().m_128459_("yuta_charged_skill") != 1.0) {
            return;
        }
        
        YutaSkillLogic.tickSkill(self.m_9236_(), self);
    }
}
