package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.client.ClientPoseState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rotates the pose 180deg around Z so the entity appears upside-down,
 * only when the entity is in ClientPoseState's upside-down set.
 */
@Mixin(LivingEntityRenderer.class)
public class TeleportRedPoseMixin {

    /**
     * TAIL applies the flip after the renderer's own setup rotations. With require = 0, a
     * mismatched descriptor leaves rendering untouched instead of failing to load.
     */
    @Inject(method = "m_7523_(Lnet/minecraft/world/entity/LivingEntity;Lcom/mojang/blaze3d/vertex/PoseStack;FFF)V",
            at = @At("TAIL"), remap = false, require = 0)
    private void jujutsuOrigins$upsideDown(LivingEntity entity, PoseStack poseStack,
                                            float ageInTicks, float rotationYaw,
                                            float partialTicks, CallbackInfo ci) {
        // The upside-down set is keyed by the value of m_19879_(), not by the entity object.
        if (!ClientPoseState.isUpsideDown(entity.m_19879_())) return;
        // Pivot around the entity's vertical midpoint by translating up by half
        // its height, rotating 180deg, then translating back down, so the
        // flipped model stays in the same space.
        float half = entity.m_20206_() / 2.0F;
        // For an entity 1.8 tall, half is 0.9. The pose moves up 0.9, turns 180deg, then moves
        // down 0.9, so the feet and head swap around the 0.9 mark.
        poseStack.m_252880_(0.0F, half, 0.0F);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
        poseStack.m_252880_(0.0F, -half, 0.0F);
    }
}
