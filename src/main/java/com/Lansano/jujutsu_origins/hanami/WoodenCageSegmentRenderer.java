/*
 * Draws each segment through GeoEntityRenderer with WoodenCageSegmentModel, scaling the pose by
 * the entity's synced segment scale before the base draw.
 */
package com.Lansano.jujutsu_origins.hanami;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders a single spear segment.
 * <p>
 * The segment's render scale comes from {@link WoodenCageSegmentEntity#getSegScale()}.
 */
public class WoodenCageSegmentRenderer extends GeoEntityRenderer<WoodenCageSegmentEntity> {

	public WoodenCageSegmentRenderer(EntityRendererProvider.Context renderManager) {
		super(renderManager, new WoodenCageSegmentModel());
		this.f_114477_ = 0f;
	}

	@Override
	public RenderType getRenderType(WoodenCageSegmentEntity animatable, ResourceLocation texture,
	                                MultiBufferSource bufferSource, float partialTick) {
		// Every segment uses the RenderType that RenderType.m_110458_ builds from its texture. The
		// buffer source and partial tick are ignored.
		return RenderType.m_110458_(texture);
	}

	@Override
	public boolean m_5523_(WoodenCageSegmentEntity entity, Frustum frustum,
	                       double cx, double cy, double cz) {
		// Returns true for every frustum and camera position.
		return true;
	}

	@Override
	public void m_7392_(WoodenCageSegmentEntity entity, float entityYaw, float partialTick,
	                    PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		// The scale is applied only between m_85836_ and m_85849_, so it affects just this super
		// call. A scale of 2 doubles the model on all three axes.
		float scale = entity.getSegScale();
		poseStack.m_85836_();
		poseStack.m_85841_(scale, scale, scale);
		super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
		poseStack.m_85849_();
	}
}
