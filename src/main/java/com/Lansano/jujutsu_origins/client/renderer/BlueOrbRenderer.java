/*
 * Draws the blue orb entity as one textured square that faces the camera and pulses in size. Each
 * frame pushes the pose, scales it by a sine of the entity's age, turns it to the camera, flips it
 * 180 degrees around X, writes four vertices and pops the pose before the base renderer runs.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.BlueOrbEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class BlueOrbRenderer extends EntityRenderer<BlueOrbEntity> {
    /**
     * Used both for the quad and as the texture this renderer reports.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("jujutsu_kaisen", "textures/particle/lapse_blue_particle.png");

    public BlueOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(BlueOrbEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(BlueOrbEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // The scale swings between 0.88 and 1.12 and repeats about every 18 ticks (2π / 0.35). At
        // age 0 with no partial tick it is 1.0.
        float scale = 1.0F + Mth.m_14031_((entity.f_19797_ + partialTicks) * 0.35F) * 0.12F;
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        float size = 0.56F;
        // Each corner sits 0.56 from the centre and carries a blue tint. Light is fixed at 240
        // instead of packedLight, so the orb's brightness does not depend on its surroundings.
        consumer.m_252986_(pose.m_252922_(), -size, -size, 0.0F).m_6122_(180, 220, 255, 255).m_7421_(0.0F, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        consumer.m_252986_(pose.m_252922_(), -size, size, 0.0F).m_6122_(180, 220, 255, 255).m_7421_(0.0F, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        consumer.m_252986_(pose.m_252922_(), size, size, 0.0F).m_6122_(180, 220, 255, 255).m_7421_(1.0F, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        consumer.m_252986_(pose.m_252922_(), size, -size, 0.0F).m_6122_(180, 220, 255, 255).m_7421_(1.0F, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        // Popping first gives the base renderer the pose without the scale and turns.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }
}
