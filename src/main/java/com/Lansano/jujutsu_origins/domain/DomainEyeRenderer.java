/*
 * Client renderer that draws DomainEyeEntity through DomainEyeModel with a fixed packed light
 * value and never culls it by the camera frustum.
 */
package com.Lansano.jujutsu_origins.domain;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DomainEyeRenderer extends GeoEntityRenderer<DomainEyeEntity> {

	public DomainEyeRenderer(EntityRendererProvider.Context context) {
		super(context, new DomainEyeModel());
		this.f_114477_ = 0f;
	}

	@Override
	public RenderType getRenderType(DomainEyeEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
		// Every texture gets the render type from RenderType.m_110458_. The buffer source and
		// partial tick play no part in the choice.
		return RenderType.m_110458_(texture);
	}

	// Always rendered at full brightness.
	@Override
	public void m_7392_(DomainEyeEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		// 0xF000F0 packs block light 15 and sky light 15, each shifted left by 4, and replaces the
		// world light passed in.
		super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, 0xF000F0);
	}

	@Override
	public boolean m_5523_(DomainEyeEntity animatable, Frustum camera, double x, double y, double z) {
		// Returning true keeps the eye drawn even when its box lies outside the camera view.
		return true;
	}
}
