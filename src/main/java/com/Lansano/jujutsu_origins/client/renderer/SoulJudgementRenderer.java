/*
 * Draws a two-phase timed effect from the entity's age in ticks plus the partial tick, so the
 * motion stays smooth between ticks. Before age 41 a sphere grows, pulses and then collapses,
 * while its shade fades from near-black to white. From age 41 to 51 five thin black blades fan out
 * around the entity's roll, hold full size until age 45 and then shrink. The sphere and needle
 * helpers turn shapes into quads, and quad writes every vertex with the same fixed light and
 * normal.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.SoulJudgementEntity;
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

public class SoulJudgementRenderer extends EntityRenderer<SoulJudgementEntity> {

    /**
     * Both phases share this render type with a plain white texture, so the colour given to each
     * vertex alone decides the shade.
     */
    private static final RenderType SOLID = RenderType.m_110458_(new ResourceLocation("jujutsu_origins", "textures/common/white.png"));
    /**
     * Packed light with 0xF0 in both 16-bit halves, which is the maximum block and sky light, so
     * the effect does not darken with the world.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final float[] BLACK = {0.03F, 0.03F, 0.03F};

    public SoulJudgementRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Shadow radius is zero, so no shadow is drawn under the effect.
        this.f_114477_ = 0.0F;
    }

    @Override
    public boolean m_5523_(SoulJudgementEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Culls by the entity's box against the frustum, and falls back to the inherited check if
        // that throws.
        try {
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception ignored) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    @Override
    public void m_7392_(SoulJudgementEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float age = entity.f_19797_ + partialTicks;

        // Sphere phase radius: ease-out growth to 2.6 by age 20, so age 10 gives p 0.5, ease 0.75
        // and r 2.05. A small pulse follows until 35, then a quadratic collapse where age 38 gives
        // p 0.5 and r 1.95.
        if (age < 41.0F) {
            float r;
            if (age < 20.0F) {
                float p = Math.max(0F, age / 20F);
                float ease = 1f - (1f - p) * (1f - p);
                r = 0.4F + 2.2F * ease;
            } else if (age < 35.0F) {
                r = 2.6F + 0.08F * (float) Math.sin(age * 0.6F);
            } else {
                float p = Math.min(1F, (age - 35F) / 6F);
                r = 2.6F * (1f - p * p);
            }

            // Shade weight stays 0 until age 20, then rises linearly to 1 at age 35, so age 27.5
            // gives w 0.5 and v 0.515.
            float w;
            if (age < 20.0F) {
                w = 0.0F;
            } else if (age < 35.0F) {
                w = (age - 20F) / 15F;
            } else {
                w = 1F;
            }

            float v = 0.03F + (1f - 0.03F) * w;
            float[] col = {v, v, v};
            // Draws 20 segments around and 14 bands from top to bottom, which is 280 quads.
            sphere(buffer.m_6299_(SOLID), poseStack.m_85850_().m_252922_(), r, 20, 14, col);
        }

        // This starts where the sphere phase's age < 41 test ends, so the two phases never draw on
        // the same frame.
        if (age >= 41.0F && age <= 51.0F) {

            final float hold = 45.0F;
            float scale = 1.0F;

            // After age 45 the scale falls linearly to 0 at 51 and is then squared, so age 48
            // gives 0.5 and then 0.25.
            if (age > hold) {
                scale = Math.max(0.0F, 1.0F - (age - hold) / (51.0F - hold));
                scale = scale * scale;
            }

            if (scale > 0.01F) {
                VertexConsumer s = buffer.m_6299_(SOLID);
                Matrix4f m = poseStack.m_85850_().m_252922_();

                float base = entity.getRoll();
                // Tilt comes from the entity id, so each entity keeps its own fan angle. For
                // non-negative ids it lies in -30..30; for example id 2 gives 74 % 61 = 13, so the
                // tilt is -17.
                float tiltBase = (entity.m_19879_() * 37 % 61) - 30.0F;
                // The five blades use fixed yaw, tilt and height offsets from the same base, so
                // the fan keeps its shape while the scale shrinks every blade together.
                needle(s, m, base, tiltBase, 0.0F, 2.6F * scale, 0.12F * scale);
                needle(s, m, base + 62.0F, tiltBase + 25.0F, 0.35F, 2.2F * scale, 0.09F * scale);
                needle(s, m, base - 48.0F, tiltBase - 20.0F, -0.30F, 2.3F * scale, 0.09F * scale);
                needle(s, m, base + 125.0F, tiltBase + 10.0F, 0.15F, 2.0F * scale, 0.08F * scale);
                needle(s, m, base - 110.0F, tiltBase - 15.0F, -0.10F, 2.1F * scale, 0.08F * scale);
            }
        }

        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Walks polar angle from 0 (top, y = r) to PI (bottom), where each band's ring radius is r
     * times sin. Each band is split into uSegs quads around the vertical axis. A radius of 0.05 or
     * less draws nothing, so the last collapse frames emit no vertices.
     */
    private static void sphere(VertexConsumer c, Matrix4f m, float r, int uSegs, int vSegs, float[] col) {
        if (r <= 0.05F) return;
        for (int vi = 0; vi < vSegs; vi++) {
            double t0 = Math.PI * vi / vSegs;
            double t1 = Math.PI * (vi + 1) / vSegs;
            float y0 = (float) (r * Math.cos(t0));
            float y1 = (float) (r * Math.cos(t1));
            float r0 = (float) (r * Math.sin(t0));
            float r1 = (float) (r * Math.sin(t1));
            for (int ui = 0; ui < uSegs; ui++) {
                double a0 = 2 * Math.PI * ui / uSegs;
                double a1 = 2 * Math.PI * (ui + 1) / uSegs;
                quad(c, m,
                        (float)Math.cos(a0)*r0, y0, (float)Math.sin(a0)*r0, 1f, col,
                        (float)Math.cos(a1)*r0, y0, (float)Math.sin(a1)*r0, 1f, col,
                        (float)Math.cos(a1)*r1, y1, (float)Math.sin(a1)*r1, 1f, col,
                        (float)Math.cos(a0)*r1, y1, (float)Math.sin(a0)*r1, 1f, col);
            }
        }
    }

    /**
     * Builds a flat diamond blade whose tail and head lie halfLen either side of height y along
     * the yaw and pitch direction. Its widest points sit at height y, offset halfW along a
     * horizontal vector perpendicular to the yaw. Pitch is clamped to ±70 degrees. Each half is a
     * triangle passed to quad with its last vertex repeated.
     */
    private static void needle(VertexConsumer c, Matrix4f m, float yawDeg, float pitchDeg, float y, float halfLen, float halfW) {
        if (halfLen <= 0.05F || halfW <= 0.003F) return;
        double yr = Math.toRadians(yawDeg);
        double pr = Math.toRadians(Math.max(-70.0, Math.min(70.0, pitchDeg)));
        float dx = (float) (Math.cos(yr) * Math.cos(pr));
        float dy = (float) Math.sin(pr);
        float dz = (float) (Math.sin(yr) * Math.cos(pr));
        float wx = (float) -Math.sin(yr);
        float wz = (float) Math.cos(yr);
        float[] C = BLACK;
        float a = 1f;

        float tx = -dx * halfLen;
        float ty = y - dy * halfLen;
        float tz = -dz * halfLen;
        float hx = dx * halfLen;
        float hy = y + dy * halfLen;
        float hz = dz * halfLen;

        // half on the +width side (degenerate quad = triangle)
        quad(c, m, tx, ty, tz, a, C, wx*halfW, y, wz*halfW, a, C, hx, hy, hz, a, C, hx, hy, hz, a, C);
        // half on the -width side
        quad(c, m, tx, ty, tz, a, C, hx, hy, hz, a, C, -wx*halfW, y, -wz*halfW, a, C, -wx*halfW, y, -wz*halfW, a, C);
    }

    /**
     * Writes four vertices in the order given, with fixed corner UVs (0,1), (1,1), (1,0), (0,0),
     * no overlay, full-bright light and an upward normal. The caller's vertex order decides which
     * way the face points.
     */
    private static void quad(VertexConsumer c, Matrix4f m,
                             float x0, float y0, float z0, float a0, float[] c0,
                             float x1, float y1, float z1, float a1, float[] c1,
                             float x2, float y2, float z2, float a2, float[] c2,
                             float x3, float y3, float z3, float a3, float[] c3) {
        c.m_252986_(m, x0, y0, z0).m_85950_(c0[0], c0[1], c0[2], a0).m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_85950_(c1[0], c1[1], c1[2], a1).m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x2, y2, z2).m_85950_(c2[0], c2[1], c2[2], a2).m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x3, y3, z3).m_85950_(c3[0], c3[1], c3[2], a3).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(SoulJudgementEntity entity) {
        return new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    }
}
