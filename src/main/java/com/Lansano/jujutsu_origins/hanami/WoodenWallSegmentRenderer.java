/*
 * Draws wooden wall segment entities through GeckoLib, using WoodenWallSegmentModel for geometry,
 * animation and texture. The render type is chosen from the texture location alone via
 * RenderType.m_110458_.
 */
package com.Lansano.jujutsu_origins.hanami;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class WoodenWallSegmentRenderer extends GeoEntityRenderer<WoodenWallSegmentEntity> {

    public WoodenWallSegmentRenderer(net.minecraft.client.renderer.entity.EntityRendererProvider.Context renderManager){
        super(renderManager, new WoodenWallSegmentModel());
        // Sets the inherited f_114477_ field to 0.0 once per renderer, so every segment drawn by
        // it uses that value.
        this.f_114477_ = 0.0F;
    }

    @Override
    public RenderType getRenderType(WoodenWallSegmentEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick){
        return RenderType.m_110458_(texture);
    }

    /**
     * Returns true whatever frustum and camera coordinates are passed, so the culling check never
     * rejects a segment.
     */
    @Override
    public boolean m_5523_(WoodenWallSegmentEntity entity, net.minecraft.client.renderer.culling.Frustum frustum, double camX, double camY, double camZ){
        return true;
    }

    /**
     * Delegates to GeoEntityRenderer unchanged and adds nothing to the pose stack.
     */
    @Override
    public void m_7392_(WoodenWallSegmentEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
