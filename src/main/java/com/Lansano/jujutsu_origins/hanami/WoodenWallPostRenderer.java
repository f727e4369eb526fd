/*
 * Draws wall posts with GeckoLib through a WoodenWallPostModel, with a cutout render type and no
 * frustum culling; each frame the whole model is scaled by the entity's synced post scale before
 * GeckoLib draws it.
 */
package com.Lansano.jujutsu_origins.hanami;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class WoodenWallPostRenderer extends GeoEntityRenderer<WoodenWallPostEntity> {

    public WoodenWallPostRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new WoodenWallPostModel());
        // No shadow
        this.f_114477_ = 0.0f;
    }

    /** Cutout rendering — no blend bleeding. */
    @Override
    public RenderType getRenderType(WoodenWallPostEntity animatable, ResourceLocation texture,
                                     MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }

    /** Always render, skipping frustum culling. */
    @Override
    public boolean m_5523_(WoodenWallPostEntity entity, Frustum frustum,
                                 double camX, double camY, double camZ) {
        return true;
    }

    /**
     * Wraps the GeckoLib pass in a uniform PoseStack scale taken from the
     * entity's post scale.
     */
    @Override
    public void m_7392_(WoodenWallPostEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // POST_SCALE is synced data, so a scale set on the server reaches here; 1.0 leaves the
        // model unchanged and 0.5 halves it on all three axes.
        float s = entity.getPostScale();
        poseStack.m_85836_();
        poseStack.m_85841_(s, s, s);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // Popping the pose pushed above keeps the scale from carrying over to anything drawn
        // afterwards with the same PoseStack.
        poseStack.m_85849_();
    }
}
