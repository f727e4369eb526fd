/*
 * Draws ShokoEntity through GeckoLib's dynamic geo renderer with ShokoModel, adds an item layer
 * and an armor layer, and shrinks the model slightly before handing off to the superclass draw.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.ShokoEntity;
import com.Lansano.jujutsu_origins.entity.ShokoModel;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.ItemArmorGeoLayer;

public class ShokoRenderer extends DynamicGeoEntityRenderer<ShokoEntity> {
    public ShokoRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new ShokoModel());
        this.f_114477_ = 0.5f; // Smaller shadow for smaller mob
        // NewItemLayer and the armor layer are both registered here, once per renderer instance.
        addRenderLayer(new NewItemLayer<>(this));

        addRenderLayer(new ItemArmorGeoLayer(this));
    }

    @Override
    public RenderType getRenderType(ShokoEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(texture);
    }

    @Override
	protected float getDeathMaxRotation(ShokoEntity entity) {
		// Returning 0 keeps the body from being turned during the death animation.
		return 0;
	}

    @Override
    public void m_7392_(ShokoEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // Scaling all three axes by 0.9 draws the model at 90 percent; the pose-stack calls on
        // either side keep the scale to this one draw.
        poseStack.m_85841_(0.9f, 0.9f, 0.9f);
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }
}
