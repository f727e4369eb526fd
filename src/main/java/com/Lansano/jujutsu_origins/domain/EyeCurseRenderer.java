package com.Lansano.jujutsu_origins.domain;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer for the eye curse. Always fullbright and scaled up three times;
 * the iris bone follows the look yaw and pitch so the eye looks at what
 * it's targeting.
 */
public class EyeCurseRenderer extends GeoEntityRenderer<EyeCurseEntity> {
	/**
	 * Scales the model in both width and height. Culling below widens the box to make up for it.
	 */
	private static final float SCALE = 3.0F;

	public EyeCurseRenderer(EntityRendererProvider.Context ctx) {
		super(ctx, new EyeCurseModel());
		this.f_114477_ = 1.5F;
	}

	@Override
	public RenderType getRenderType(EyeCurseEntity animatable, ResourceLocation texture,
			MultiBufferSource bufferSource, float partialTick) {
		return RenderType.m_110458_(texture);
	}

	@Override
	public void preRender(PoseStack poseStack, EyeCurseEntity animatable, BakedGeoModel model,
			MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
			int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		this.scaleHeight = SCALE;
		this.scaleWidth = SCALE;
		// Passes 0xF000F0, the maximum packed block and sky light, in place of packedLight;
		// renderRecursively does the same for every bone, so lighting never darkens the eye.
		super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, 0xF000F0,
				packedOverlay, red, green, blue, alpha);
	}

	@Override
	public boolean m_5523_(EyeCurseEntity eye, Frustum frustum, double camX, double camY, double camZ) {
		try {
			// Widens the box by 4 on every side, so the 3x model is not culled while it still
			// shows at a screen edge. If this test throws, the default test is used.
			return frustum.m_113029_(eye.m_20191_().m_82400_(4.0));
		} catch (Exception e) {
			return super.m_5523_(eye, frustum, camX, camY, camZ);
		}
	}

	@Override
	public void renderRecursively(PoseStack poseStack, EyeCurseEntity animatable, GeoBone bone, RenderType renderType,
			MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
			int packedOverlay, float red, float green, float blue, float alpha) {
		if (bone.getName().equals("iris")) {
			try {
				float pitch = animatable.m_146909_() * 0.017453292F;
				// Yaw is taken relative to the body, wrapped into −180..180 degrees, then
				// converted to radians using π/180.
				float yaw = Mth.m_14177_(animatable.m_6080_() - animatable.f_20883_) * 0.017453292F;
				// clamp: never let the pupil roll around the socket
				yaw = Mth.m_14036_(yaw, -1.2F, 1.2F);
				// Only 60% of the pitch is applied to the iris.
				bone.setRotX(pitch * 0.6F);
				bone.setRotY(yaw);
			} catch (Exception ignored) {
			}
		}
		super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
				0xF000F0, packedOverlay, red, green, blue, alpha);
	}
}
