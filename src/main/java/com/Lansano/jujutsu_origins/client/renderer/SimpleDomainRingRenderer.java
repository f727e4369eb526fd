/*
 * Draws a fully lit ring effect for SimpleDomainRingEntity from flat quads written straight to
 * vertex consumers rather than from a model. The main draw computes a fade from the entity's age
 * and lifetime, then layers two fixed rings, three expanding waves timed by worldT, a central glow
 * square and ten rising sparks. The static helpers turn a radius, segment count, alpha and colour
 * triple into quads, all of which pass through the single quad writer.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.SimpleDomainRingEntity;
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

public class SimpleDomainRingRenderer extends EntityRenderer<SimpleDomainRingEntity> {

    /**
     * Both render types use the same factory: WHITE carries all ring geometry and GLOW carries the
     * squares drawn by billboardAt.
     */
    private static final RenderType WHITE = RenderType.m_234338_(
            new ResourceLocation("jujutsu_origins", "textures/common/white.png"));
    private static final RenderType GLOW = RenderType.m_234338_(
            new ResourceLocation("jujutsu_origins", "textures/common/glow.png"));

    /**
     * Written into every vertex by quad, so every quad gets this same constant instead of the
     * packedLight argument.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    private static final int WAVES = 3;

    /**
     * Colour triples hold red, green and blue in 0..1; HOT is nearest white and marks the
     * brightest edges and sparks.
     */
    private static final float[] DEEP = { 0.05f, 0.45f, 0.85f };
    private static final float[] MID  = { 0.15f, 0.85f, 1.00f };
    private static final float[] HOT  = { 0.85f, 1.00f, 1.00f };

    public SimpleDomainRingRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    /**
     * The frustum test uses the value from m_6921_; if that throws, the superclass check decides
     * instead.
     */
    @Override public boolean m_5523_(SimpleDomainRingEntity e, Frustum f,
                                   double x, double y, double z) {
        try { return f.m_113029_(e.m_6921_()); } catch (Exception ignored) {}
        return super.m_5523_(e, f, x, y, z);
    }

    @Override
    public void m_7392_(SimpleDomainRingEntity entity, float yaw, float partialTicks,
                      PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Clamping lifetime to at least 1 keeps the end test and the fade maths valid for a zero
        // or negative lifetime; age adds partialTicks so motion is smooth between ticks.
        final int lifetime = Math.max(1, entity.getLifetime());
        final float age = entity.f_19797_ + partialTicks;
        if (age >= lifetime) return;

        // Radius is clamped to at least 1 so the rings and the spark circle never collapse to
        // nothing.
        final float R = Math.max(1f, entity.getRadius());
        final float remaining = lifetime - age;
        float fade;
        // Fade ramps in over the first 6 ticks and, once 20 or fewer remain, out over the last 12:
        // age 3 gives 0.5; age 94 of 100 gives min(15.7, 0.5) = 0.5. At 20 remaining, 20/12 clamps
        // to 1, so there is no jump.
        if (remaining > 20f) fade = Math.max(0f, Math.min(1f, age / 6f));
        else fade = Math.max(0f, Math.min(1f, Math.min(age / 6f, remaining / 12f)));
        if (fade <= 0.01f) return;

        // One WHITE consumer and one matrix serve the fixed rings and all waves.
        VertexConsumer c = buffer.m_6299_(WHITE);
        Matrix4f m = poseStack.m_85850_().m_252922_();

        // breathe swings the outer ring radius by 3 percent; pulse runs 0.5..1.0, so its alpha
        // factor runs 0.825..1.0.
        float breathe = 1f + 0.03f * (float) Math.sin(age * 0.25f);
        float pulse = 0.75f + 0.25f * (float) Math.sin(age * 0.40f);
        drawThinRing(c, m, 0.30f, R * breathe, 96, fade * (0.65f + 0.35f * pulse), HOT);
        drawThinRing(c, m, 0.22f, R * 0.985f, 96, fade * 0.45f, MID);
        // worldT comes from the entity's level plus partialTicks, not from the entity's age.
        double worldT = entity.m_9236_().m_46467_() + partialTicks;
        // period is R*8 clamped to 30..70 ticks: R 2 gives 30, R 5 gives 40, R 10 gives 70;
        // stagger splits it into thirds so the three waves are evenly spaced.
        float period = Math.max(30f, Math.min(70f, R * 8f));
        float stagger = period / 3f;

        for (int w = 0; w < WAVES; w++) {
            // phase runs 0..1 per cycle, and the ease-out makes radius grow fast then slow: phase
            // 0.5 gives ease 0.75, r = 0.75R and alpha 0.75 times the fade.
            float phase = (float)(((worldT + w * stagger) % period) / period);
            float ease = 1f - (1f - phase) * (1f - phase);
            float r = Math.max(0.6f, R * ease);
            float waveA = fade * (1f - phase * phase);
            // Waves that are nearly invisible or still at the 0.6 minimum radius are skipped.
            if (waveA <= 0.02f || r <= 0.6f) continue;
            // Segments track radius, clamped to 40..128: r 10 gives 40, r 50 gives 100, r 80 gives
            // 128.
            int segs = (int) Math.min(128, Math.max(40, r * 2f));
            drawBand(c, m, 0.16f, r, r * 0.55f, segs, waveA * 0.80f, DEEP);
            drawBand(c, m, 0.22f, r * 0.55f, r * 0.30f, segs, waveA * 0.90f, MID);
            // The rim switches to HOT only in the last 14 percent of each cycle.
            boolean rim = phase > 0.86f;
            drawThinRing(c, m, 0.30f, r, segs, waveA, rim ? HOT : MID);
        }
        billboardAt(poseStack, buffer, 0, 1f, 0, R * 1.2f, fade * 0.55f, MID);
        float t = age;
        for (int i = 0; i < 10; i++) {
            // Each spark has its own phase offset by i/10 and repeats about every 14 ticks, rising
            // from 0.3 to 3.5, fading out and shrinking from 0.9 to 0.5.
            float fq = ((t * 0.07f + i / 10f) % 1f);
            // Ten sparks sit 36 degrees apart on a circle of 0.8R, and the whole set turns 0.06
            // radians per tick.
            double ang = i * (Math.PI * 2 / 10.0) + t * 0.06;
            float ex = (float) Math.cos(ang) * R * 0.80f;
            float ez = (float) Math.sin(ang) * R * 0.80f;
            float ey = 0.30f + fq * 3.2f;
            float ea = fade * (1f - fq) * 0.80f;
            if (ea > 0.03f) billboardAt(poseStack, buffer, ex, ey, ez, 0.9f - fq * 0.4f, ea, HOT);
        }

        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }
    private static void drawBand(VertexConsumer c, Matrix4f m, float y, float rOuter, float rInner,
                                 int segs, float alpha, float[] col) {
        // Each segment is one quad from the inner to the outer radius; the inner edge has 60
        // percent alpha, v is 1 inside and 0 outside, and u wraps three times around the circle.
        if (alpha <= 0.02f || rOuter <= 0.15f) return;
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs;
            double a1 = Math.PI * 2 * (i + 1) / segs;
            float u0 = (float) i / segs * 3f;
            float u1 = (float) (i + 1) / segs * 3f;
            quad(c, m,
                    (float) Math.cos(a0) * rInner, y, (float) Math.sin(a0) * rInner, alpha * 0.6f, col, u0, 1f,
                    (float) Math.cos(a1) * rInner, y, (float) Math.sin(a1) * rInner, alpha * 0.6f, col, u1, 1f,
                    (float) Math.cos(a1) * rOuter, y, (float) Math.sin(a1) * rOuter, alpha, col, u1, 0f,
                    (float) Math.cos(a0) * rOuter, y, (float) Math.sin(a0) * rOuter, alpha, col, u0, 0f);
        }
    }
    private static void drawThinRing(VertexConsumer c, Matrix4f m, float y, float r, int segs,
                                     float alpha, float[] col) {
        // The inner radius is 88 percent of r, so r 10 gives a band from 8.8 to 10.
        drawBand(c, m, y, r, r * 0.88f, segs, alpha, col);
    }
    private static void drawDisc(VertexConsumer c, Matrix4f m, float y, float r, int segs,
                                 float alpha, float[] col) {
        if (alpha <= 0.02f || r <= 0.2f) return;
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs;
            double a1 = Math.PI * 2 * (i + 1) / segs;
            float u0 = (float) i / segs * 3f;
            float u1 = (float) (i + 1) / segs * 3f;
            // The second and third vertices are identical, so each quad is really a triangle from
            // the centre, at half alpha, out to the rim.
            quad(c, m,
                    0f, y, 0f, alpha * 0.5f, col, 0f, 0f,
                    (float) Math.cos(a1) * r, y, (float) Math.sin(a1) * r, alpha, col, u1, 0f,
                    (float) Math.cos(a1) * r, y, (float) Math.sin(a1) * r, alpha, col, u1, 0f,
                    (float) Math.cos(a0) * r, y, (float) Math.sin(a0) * r, alpha, col, u0, 0f);
        }
    }
    private static void drawWall(VertexConsumer c, Matrix4f m, float y0, float h, float r, int segs,
                                 float alpha, float[] col) {
        if (alpha <= 0.02f || r <= 0.2f) return;
        for (int k = 0; k < segs; k++) {
            double a0 = Math.PI * 2 * k / segs;
            double a1 = Math.PI * 2 * (k + 1) / segs;
            float x00 = (float) Math.cos(a0) * r, z00 = (float) Math.sin(a0) * r;
            float x10 = (float) Math.cos(a1) * r, z10 = (float) Math.sin(a1) * r;
            // Each segment is a vertical strip from y0 up to y0+h whose alpha drops from half at
            // the bottom to 0.02 at the top.
            quad(c, m,
                    x00, y0,     z00, alpha * 0.5f, col, 0f, 0f,
                    x10, y0,     z10, alpha * 0.5f, col, 1f, 0f,
                    x10, y0 + h, z10, 0.02f,        col, 1f, 1f,
                    x00, y0 + h, z00, 0.02f,        col, 0f, 1f);
        }
    }
    private void billboardAt(PoseStack poseStack, MultiBufferSource buffer,
                             float x, float y, float z, float size, float alpha, float[] col) {
        // Draws a square of side size centred on the given local point, using its own GLOW
        // consumer; tiny or near-transparent squares are skipped.
        if (alpha <= 0.01f || size <= 0.1f) return;
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        // The square's facing follows the rotation taken from f_114476_; the paired pose-stack
        // calls at the start and end keep the translation and rotation local to this square.
        poseStack.m_252781_(f_114476_.m_253208_());

        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer c = buffer.m_6299_(GLOW);
        float h = size * 0.5f;
        quad(c, m, -h, -h, 0, alpha, col, 0, 0,
                h, -h, 0, alpha, col, 1, 0,
                h,  h, 0, alpha, col, 1, 1,
                -h,  h, 0, alpha, col, 0, 1);
        poseStack.m_85849_();
    }
    private static void quad(VertexConsumer c, Matrix4f m,
                             float x0, float y0, float z0, float a0, float[] c0, float u0, float v0,
                             float x1, float y1, float z1, float a1, float[] c1, float u1, float v1,
                             float x2, float y2, float z2, float a2, float[] c2, float u2, float v2,
                             float x3, float y3, float z3, float a3, float[] c3, float u3, float v3) {
        // Every vertex gets the same chain: position through m, the colour triple with its own
        // alpha, its u and v, OverlayTexture's constant, FULL_BRIGHT and the vector 0,1,0.
        // Vertices are written in the order they are passed.
        c.m_252986_(m, x0, y0, z0).m_85950_(c0[0], c0[1], c0[2], a0)
                .m_7421_(u0, v0).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
                .m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_85950_(c1[0], c1[1], c1[2], a1)
                .m_7421_(u1, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
                .m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x2, y2, z2).m_85950_(c2[0], c2[1], c2[2], a2)
                .m_7421_(u2, v2).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
                .m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x3, y3, z3).m_85950_(c3[0], c3[1], c3[2], a3)
                .m_7421_(u3, v3).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
                .m_5601_(0f, 1f, 0f).m_5752_();
    }


    @Override
    public ResourceLocation m_5478_(SimpleDomainRingEntity entity) {
        // Points at the same texture path as WHITE.
        return new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    }
}
