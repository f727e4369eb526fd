/*
 * Draws each wooden wall through GeckoLib with WoodenBranchWallModel and scales the whole model by
 * that wall's synced scale. It also turns off frustum culling and zeroes one inherited renderer
 * field in the constructor.
 */
package com.Lansano.jujutsu_origins.hanami;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class WoodenBranchWallRenderer extends GeoEntityRenderer<WoodenBranchWallEntity> {

    public WoodenBranchWallRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new WoodenBranchWallModel());
        this.f_114477_ = 0.0f;
    }

    @Override
    public RenderType getRenderType(WoodenBranchWallEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // Only the texture decides the render type, and the other arguments are ignored.
        return RenderType.m_110458_(texture);
    }

    // Always render, regardless of frustum.
    @Override
    public boolean m_5523_(WoodenBranchWallEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Returning true means a wall scaled beyond its entity box still draws when that box is
        // off screen.
        return true;
    }

    // Scale the model by each wall's own scale.
    @Override
    public void m_7392_(WoodenBranchWallEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        float s = entity.getWallScale();
        // Pushing and popping around the scale keeps it from leaking into whatever is drawn next
        // with the same stack. Scale 2 doubles every dimension of the model.
        poseStack.m_85836_();
        poseStack.m_85841_(s, s, s);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
}
