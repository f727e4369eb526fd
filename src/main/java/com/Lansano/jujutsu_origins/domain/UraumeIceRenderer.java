/*
 * Draws the ice shell through GeckoLib with the render type from RenderType.m_110458_, sets
 * f_114477_ to 0 in the constructor, and replaces whatever light value the world passes.
 */
package com.Lansano.jujutsu_origins.domain;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Fullbright renderer for the ice shell; no shadow and never culled. */
public class UraumeIceRenderer extends GeoEntityRenderer<UraumeIceEntity> {
	public UraumeIceRenderer(EntityRendererProvider.Context ctx) {
		super(ctx, new UraumeIceModel());
		this.f_114477_ = 0.0F;
	}

	@Override
	public RenderType getRenderType(UraumeIceEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource,
			float partialTick) {
		return RenderType.m_110458_(texture);
	}

	@Override
	public void m_7392_(UraumeIceEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight) {
		// 0xF000F0 packs the maximum block and sky light, so the shell keeps full brightness in
		// shade or at night.
		super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, 0xF000F0);
	}

	@Override
	public boolean m_5523_(UraumeIceEntity livingEntity, Frustum camera, double camX, double camY, double camZ) {
		// Returning true skips the frustum test entirely, so the shell is submitted for drawing
		// even when its box lies off screen.
		return true;
	}
}
