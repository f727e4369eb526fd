/*
 * Draws a frost-mist entity as a cluster of four camera-facing glow quads. The render method reads
 * the entity's progress and uses smoothstep to make the cloud swell in and fade out. It derives a
 * roll angle from the seed plus the tick count, then hands each lobe's offset, half-size and alpha
 * to quad. Quad rotates the corners, offsets them and writes full-bright vertices.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.FrostMistEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Renders the frost-mist cloud: four overlapping, camera-facing, full-bright
 * quads of the {@code glow.png} sprite that swell in and fade out over the
 * entity's lifetime, rolled by an angle derived from the entity's seed.
 */
public class FrostMistRenderer extends EntityRenderer<FrostMistEntity> {

    private static final RenderType MIST = RenderType.m_234338_(
            new ResourceLocation("jujutsu_origins", "textures/common/glow.png"));
    private static final int FULL_BRIGHT = 0xF000F0;

    public FrostMistRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0F;
    }

    @Override
    public boolean m_5523_(FrostMistEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        try {
            // Visibility comes from the frustum test on the value from m_6921_; any exception
            // falls back to the inherited check instead of propagating.
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception e) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    @Override
    public void m_7392_(FrostMistEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        final float t = entity.progress(partialTicks);
        // Nothing is drawn once progress reaches 1.
        if (t >= 1.0f) {
            return;
        }

        // Swells in over the first part of the lifetime, fades out over the last part.
        final float grow = smoothstep(0.0f, 0.60f, t);
        // Example: at t = 0.3, grow = smoothstep(0, 0.6, 0.3) = 0.5 and fade = 1. At t = 0.775,
        // fade = 1 - 0.5 = 0.5, so alpha = 0.21.
        final float fade = 1.0f - smoothstep(0.55f, 1.0f, t);
        final float alpha = 0.42f * fade;
        if (alpha <= 0.01f) {
            return;
        }
        // Size starts at a quarter of getFinalSize and reaches the full value once grow hits 1,
        // which happens for t ≥ 0.6.
        final float size = entity.getFinalSize() * (0.25f + 0.75f * grow);

        final float seed = entity.getSeed();
        // The seed modulo 360 gives a per-entity starting angle in degrees, which then drifts 0.6
        // degrees per tick before conversion to radians. Because partialTicks is not added here,
        // the roll advances in whole-tick steps.
        final float spin = (seed % 360f + entity.f_19797_ * 0.6f) * ((float) Math.PI / 180f);
        final float cosR = (float) Math.cos(spin);
        final float sinR = (float) Math.sin(spin);

        // Bluish white, shifting slightly bluer as the mist ages.
        final float r = 0.93f - 0.06f * t;
        final float g = 0.97f - 0.02f * t;
        final float b = 1.0f;

        poseStack.m_85836_();
        poseStack.m_252781_(this.f_114476_.m_253208_()); // billboard toward camera
        final Matrix4f m = poseStack.m_85850_().m_252922_();
        final VertexConsumer c = buffer.m_6299_(MIST);

        // Four offset, progressively smaller and fainter lobes form the cloud shape.
        final float[] oxes = {-0.12f, 0.10f, -0.06f, 0.14f};
        final float[] oyes = {0.06f, -0.10f, 0.14f, -0.04f};
        final float[] scales = {1.00f, 0.85f, 0.72f, 0.60f};
        for (int i = 0; i < oxes.length; i++) {
            final float h = size * 0.5f * scales[i];
            final float ox = oxes[i] * size;
            final float oy = oyes[i] * size;
            // Each later lobe is 12% fainter, so the four lobes get 1.0, 0.88, 0.76 and 0.64 of
            // alpha.
            final float la = alpha * (1.0f - i * 0.12f);
            quad(c, m, ox, oy, h, la, r, g, b, cosR, sinR);
        }

        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    private static void quad(VertexConsumer c, Matrix4f m, float ox, float oy, float h,
                             float a, float r, float g, float b, float cosR, float sinR) {
        // Square of half-size h, rotated in the billboard plane and moved to (ox, oy).
        final float[][] corners = {{-h, -h}, {-h, h}, {h, h}, {h, -h}};
        final float[][] uvs = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            final float x = corners[i][0];
            final float y = corners[i][1];
            // This is a standard 2D rotation by the spin angle, applied before the lobe offset so
            // each lobe rotates about its own centre.
            final float rx = x * cosR - y * sinR + ox;
            final float ry = x * sinR + y * cosR + oy;
            c.m_252986_(m, rx, ry, 0f)
                    .m_85950_(r, g, b, a)
                    .m_7421_(uvs[i][0], uvs[i][1])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(FULL_BRIGHT)
                    .m_5601_(0f, 1f, 0f)
                    .m_5752_();
        }
    }

    private static float smoothstep(float a, float b, float x) {
        // The clamp makes x ≤ a yield 0 and x ≥ b yield 1; callers must pass a ≠ b.
        final float t = Math.max(0f, Math.min(1f, (x - a) / (b - a)));
        return t * t * (3f - 2f * t);
    }

    @Override
    public ResourceLocation m_5478_(FrostMistEntity entity) {
        // This returns the same glow.png path that MIST is built from.
        return new ResourceLocation("jujutsu_origins", "textures/common/glow.png");
    }
}
