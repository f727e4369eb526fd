/*
 * Draws the red orb as one camera-facing square quad. The quad uses a particle texture tinted red
 * and pulses slightly in size. The size change and the camera-facing rotation are pushed onto the
 * pose stack and popped again before the base renderer runs.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.RedOrbEntity;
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

public class RedOrbRenderer extends EntityRenderer<RedOrbEntity> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("jujutsu_kaisen", "textures/particle/red_particle_1.png");

    public RedOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(RedOrbEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(RedOrbEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();

        // Gentle pulsing scale
        float time = entity.f_19797_ + partialTicks;
        // The scale swings between 0.92 and 1.08. Since 0.2 radians pass per tick, one full pulse
        // lasts about 31 ticks (2π / 0.2 ≈ 31.4).
        float pulse = 1.0F + Mth.m_14031_(time * 0.2F) * 0.08F;
        poseStack.m_85841_(pulse, pulse, pulse);

        // The camera rotation keeps the quad facing the viewer. It is applied after the uniform
        // scale, which is unaffected by rotation order. The fixed 180-degree turn comes after the
        // camera rotation.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();

        // Half-width of the quad, so the quad is one block across before the pulse, or 0.92 to
        // 1.08 blocks with it. Each vertex uses the constant light value 0xF0 rather than the
        // packedLight argument.
        float size = 0.5F;

        // Red tinted quad
        consumer.m_252986_(pose.m_252922_(), -size, -size, 0.0F)
                .m_6122_(255, 80, 80, 255).m_7421_(0, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF0)
                .m_5601_(0, 1, 0).m_5752_();
        // Corners run (-,-), (-,+), (+,+), (+,-) in a single winding. Each corner's UV matches its
        // position, so the texture maps once onto the whole quad.
        consumer.m_252986_(pose.m_252922_(), -size,  size, 0.0F)
                .m_6122_(255, 80, 80, 255).m_7421_(0, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF0)
                .m_5601_(0, 1, 0).m_5752_();
        consumer.m_252986_(pose.m_252922_(),  size,  size, 0.0F)
                .m_6122_(255, 80, 80, 255).m_7421_(1, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF0)
                .m_5601_(0, 1, 0).m_5752_();
        consumer.m_252986_(pose.m_252922_(),  size, -size, 0.0F)
                .m_6122_(255, 80, 80, 255).m_7421_(1, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF0)
                .m_5601_(0, 1, 0).m_5752_();

        // The pop happens before the base call, so the base renderer sees the caller's pose
        // without the pulse scale or the camera rotation.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }
}
