/*
 * Renders a SlashArcEntity as quads on a white texture, tinted by vertex color. m_7392_ turns the
 * entity's age into a progress fraction, an eased radius and a fading alpha. It then picks a shape
 * by style: a wide annulus for style 1, a tilted needle for 2, a thin tapered cut for 4, and for
 * any other value a spawn flash plus three stacked arc bands. Every shape helper ends in quad,
 * which writes four vertices with the color, alpha and constant light it is given. Nothing is kept
 * between frames; all geometry is rebuilt from the entity on each call.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.SlashArcEntity;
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
 * Draws expanding slash arcs and cuts around the entity using full-bright
 * white quads tinted per layer, so it reads as a translucent energy blade
 * regardless of texture.
 */
public class SlashArcRenderer extends EntityRenderer<SlashArcEntity> {

    /**
     * Render type built on the plain white texture, so vertex colors alone set each layer's hue;
     * every shape drawn here goes into this one buffer.
     */
    private static final RenderType WHITE =
            RenderType.m_234338_(
                    new ResourceLocation("jujutsu_origins", "textures/common/white.png"));
    /**
     * Packed light written on every vertex in quad in place of the packedLight argument, so the
     * effect's brightness does not follow the world light where it stands.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * RGB triples passed as the col argument; alpha is supplied per vertex separately, so these
     * hold only hue.
     */
    private static final float[] EDGE = {0.15f, 0.85f, 1.0f}; // cyan rim
    private static final float[] CORE = {0.92f, 1.0f, 1.0f};  // bright white-cyan core

    public SlashArcRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public boolean m_5523_(SlashArcEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // The entity is visible when the frustum accepts the box from m_6921_; if that test
        // throws, the inherited check decides instead.
        try {
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception e) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    @Override
    public void m_7392_(SlashArcEntity entity, float yaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Lifetime is floored at 1 so the division below never divides by zero or a negative
        // value; age adds the partial tick so the animation moves smoothly between ticks.
        int lifetime = Math.max(1, entity.getLifetime());
        float age = entity.f_19797_ + partialTicks;
        // Once age reaches the lifetime nothing is drawn, not even the inherited render.
        if (age >= lifetime) return;

        // Worked example: lifetime 20, f_19797_ 10 and partialTicks 0 give progress 0.5 and ease 1
        // - 0.25 = 0.75; with maxR 4 that is a radius of 3.0 and alpha 0.5. The 0.4 floor keeps a
        // just-spawned arc from collapsing to a point.
        float progress = age / (float) lifetime;
        float maxR = Math.max(1.0f, entity.getMaxRadius());
        float ease = 1.0f - (1.0f - progress) * (1.0f - progress); // ease-out
        float r = Math.max(0.4f, maxR * ease);
        float alpha = Math.max(0.0f, 1.0f - progress);
        // Below 0.02 alpha, that is progress above 0.98, nothing is drawn; each helper repeats
        // this check on its own scaled alpha.
        if (alpha <= 0.02f) return;

        float arcDeg = entity.getArc();
        float yawRad = (float) Math.toRadians(entity.m_146908_());
        // forward axis from the entity yaw, and its horizontal perpendicular
        float fx = -(float) Math.sin(yawRad), fz = (float) Math.cos(yawRad);
        // f = (-sin, cos) and p = (cos, sin) are unit vectors with dot product zero, so an angle a
        // maps to the horizontal direction f*cos(a) + p*sin(a), with a = 0 pointing straight along
        // f.
        float px = (float) Math.cos(yawRad), pz = (float)Math.sin(yawRad);
        // The arc spans -halfArc to +halfArc around the forward axis; a 90 degree arc gives a
        // halfArc of about 0.785 rad.
        float halfArc = (float) Math.toRadians(arcDeg) / 2.0f;

        VertexConsumer c = buffer.m_6299_(WHITE);
        // Matrix from the current pose; quad transforms every vertex by it, so all coordinates
        // below are offsets from the entity's render origin.
        Matrix4f m = poseStack.m_85850_().m_252922_();

        // Styles 1, 2 and 4 each draw their own shape, call the inherited render and return early;
        // any other style value falls through to the default cleave.
        if (entity.getStyle() == 1) {
            // FRACTURE BURST : a wide pale annulus with a cyan rim, using
            // many segments to stay smooth at large radius.
            drawArc(c, m, fx, fz, px, pz, halfArc, 1.0f, r, r * 0.9f, 128, alpha * 0.55f, CORE);
            // The rim band (0.94r to r) is drawn after the wider pale band (0.9r to r) and
            // overlaps its outer part with a higher alpha.
            drawArc(c, m, fx, fz, px, pz, halfArc, 1.0f, r, r * 0.94f, 128, alpha * 0.8f, EDGE);
            super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
            return;
        }

        if (entity.getStyle() == 2) {
            // TRUESHOT : a long piercing cut with a white spine over a pale
            // cyan glow.
            float bright = Math.max(0.0f, 1.0f - progress * 0.7f);
            // bright approaches 0.3 by the end of life (1 - 0.7), so it fades more slowly than
            // alpha; the tilt in degrees pitches the needle up or down from the forward axis.
            float tiltRad = (float) Math.toRadians(entity.getTilt());
            drawNeedle(c, m, fx, fz, tiltRad, r, bright);
            super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
            return;
        }

        if (entity.getStyle() == 4) {
            // BEHEAD : a thin tapered razor cut.
            float bright = Math.max(0.0f, 1.0f - progress * 0.6f);
            // Here brightness falls toward 0.4 by the end of life (1 - 0.6), and the same tilt
            // conversion as style 2 applies.
            float tiltRad = (float) Math.toRadians(entity.getTilt());
            drawThinCut(c, m, fx, fz, tiltRad, r, bright);
            super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
            return;
        }

        // Spawn flash for the first quarter of life. At progress 0.125 its alpha is alpha*0.5 and
        // its radius r*(0.4 + 0.6*0.5) = 0.7r; the call then halves that alpha again.
        if (progress < 0.25f) {
            // brief bright spawn flash disc at the cleave point
            float fa = alpha * (1.0f - progress / 0.25f);
            drawDisc(c, m, 0.55f, r * (0.4f + 0.6f * progress / 0.25f), 40, fa * 0.5f, CORE);
        }

        // wide cyan cleave field, the bright inner core, and a pale outer rim
        drawArc(c, m, fx, fz, px, pz, halfArc, 0.9f, r, r * 0.66f, 72, alpha * 0.9f, EDGE);
        // The core band sits inside the field (0.38r to 0.66r) and spans only 80 percent of the
        // arc, so the field's ends show past it.
        drawArc(c, m, fx, fz, px, pz, halfArc * 0.8f, 1.0f, r * 0.66f, r * 0.38f, 56, alpha, CORE);
        // The thin outer rim (0.93r to r) is raised to y 1.05, just above the field's 0.9, so it
        // lies over the field's outer edge.
        drawArc(c, m, fx, fz, px, pz, halfArc, 1.05f, r, r * 0.93f, 72, alpha, CORE);
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Builds a band of segs quads between rInner and rOuter across the arc. Each segment's inner
     * edge sits at height y with 60 percent alpha, and its outer edge sits 0.35 higher at full
     * alpha, so the band flares upward like a shallow cone. Segment alpha follows a sine over the
     * arc: with 72 segments the first gets about 0.27*alpha and the middle ones nearly alpha,
     * which fades the tips.
     */
    private static void drawArc(VertexConsumer c, Matrix4f m,
                                float fx, float fz, float px, float pz,
                                float halfArc, float y, float rOuter, float rInner,
                                int segs, float alpha, float[] col) {
        // Skips bands too faint or too small to matter; an rOuter at or below 0.15 draws nothing.
        if (alpha <= 0.02f || rOuter <= 0.15f) return;
        for (int i = 0; i < segs; i++) {
            // a0 and a1 are the segment's start and end angles, stepping evenly by 2*halfArc/segs,
            // so the last segment ends exactly at +halfArc.
            double a0 = -halfArc + (2.0 * halfArc) * i / segs;
            double a1 = -halfArc + (2.0 * halfArc) * (i + 1) / segs;
            float tip = (float) Math.sin(Math.PI * (i + 0.5) / segs);
            float a = alpha * (0.25f + 0.75f * tip);

            // Rotates the forward axis by each angle within the horizontal plane to get unit
            // directions for the segment's two edges.
            float ix0 = fx * (float) Math.cos(a0) + px * (float) Math.sin(a0);
            float iz0 = fz * (float) Math.cos(a0) + pz * (float) Math.sin(a0);
            float ix1 = fx * (float) Math.cos(a1) + px * (float) Math.sin(a1);
            float iz1 = fz * (float) Math.cos(a1) + pz * (float) Math.sin(a1);

            // The vertex order inner-start, inner-end, outer-end, outer-start gives every segment
            // the same winding.
            quad(c, m,
                    ix0 * rInner, y, iz0 * rInner, a * 0.6f, col,
                    ix1 * rInner, y, iz1 * rInner, a * 0.6f, col,
                    ix1 * rOuter, y + 0.35f, iz1 * rOuter, a, col,
                    ix0 * rOuter, y + 0.35f, iz0 * rOuter, a, col);
        }
    }

    /** Bright longitudinal dart with a white-hot spine - a piercing laser cut. */
    private static void drawNeedle(VertexConsumer c, Matrix4f m,
                                   float fx, float fz, float tiltRad,
                                   float length, float alpha) {
        // Needles shorter than 0.3 or fainter than 0.02 are skipped.
        if (alpha <= 0.02f || length <= 0.3f) return;
        // The needle axis d is the forward direction pitched by tiltRad: the horizontal part is
        // scaled by cos and the vertical part is sin. A 30 degree tilt gives 0.866 forward and 0.5
        // up per unit length.
        float cosT = (float) Math.cos(tiltRad), sinT = (float) Math.sin(tiltRad);
        float dx = fx * cosT, dy = sinT, dz = fz * cosT;
        float y = 0.0f;
        float w0 = 0.09f, w1 = 0.05f;
        // The needle runs 0.35*length behind the origin and 0.65*length ahead, so length 4 spans
        // -1.4 to 2.6 along d; width offsets use the horizontal normal (-fz, fx) and are not
        // tilted.
        float back = -0.35f * length, tip = 0.65f * length;
        float[] white = {1.0f, 1.0f, 1.0f};
        // Both quads repeat the tip vertex, so each renders as a triangle tapering to a point. The
        // spine is narrower (half-width 0.05 against 0.09) and is lifted 0.01 at the back and 0.02
        // at the tip, so it sits above the glow.
        float[] sheen = {0.82f, 0.95f, 1.0f};

        // wider translucent glow needle
        quad(c, m,
                dx * back - fz * w0, y + dy * back, dz * back + fx * w0, alpha * 0.3f, sheen,
                dx * back + fz * w0, y + dy * back, dz * back - fx * w0, alpha * 0.3f, sheen,
                dx * tip, y + dy * tip, dz * tip, alpha * 0.45f, sheen,
                dx * tip, y + dy * tip, dz * tip, alpha * 0.45f, sheen);
        // white-hot spine
        quad(c, m,
                dx * back - fz * w1, y + 0.01f + dy * back, dz * back + fx * w1, alpha, white,
                dx * back + fz * w1, y + 0.01f + dy * back, dz * back - fx * w1, alpha, white,
                dx * tip, y + 0.02f + dy * tip, dz * tip, alpha, white,
                dx * tip, y + 0.02f + dy * tip, dz * tip, alpha, white);
    }

    /**
     * A very thin razor incision: a faint cyan glow plus a white line, both
     * tapering from the back towards a narrow tip.
     */
    private static void drawThinCut(VertexConsumer c, Matrix4f m,
                                    float fx, float fz, float tiltRad,
                                    float length, float alpha) {
        // Same skip limits and tilted axis as drawNeedle.
        if (alpha <= 0.02f || length <= 0.3f) return;
        float cosT = (float) Math.cos(tiltRad), sinT = (float) Math.sin(tiltRad);
        float dx = fx * cosT, dy = sinT, dz = fz * cosT;
        // perpendicular to the travel direction, in the horizontal plane
        float nx = -fz, nz = fx;
        // This cut reaches farther behind the origin than the needle: from 0.5*length back to
        // 0.85*length forward, so length 4 spans -2 to 3.4.
        float back = -0.5f * length, tip = 0.85f * length;

        float[] white = {1.0f, 1.0f, 1.0f};
        float[] sheen = {0.78f, 0.92f, 1.0f};

        // faint tapered glow
        float gw = 0.075f;

        // Unlike the needle, the tip edge keeps a small width (0.02 here, 0.008 for the line), so
        // both shapes are trapezoids; the glow's alpha rises from 0.2 to 0.3 toward the tip.
        quad(c, m,
                dx * back - nx * gw, dy * back, dz * back - nz * gw, alpha * 0.2f, sheen,
                dx * back + nx * gw, dy * back, dz * back + nz * gw, alpha * 0.2f, sheen,
                dx * tip + nx * 0.020f, dy * tip, dz * tip + nz * 0.020f, alpha * 0.3f, sheen,
                dx * tip - nx * 0.020f, dy * tip, dz * tip - nz * 0.020f, alpha * 0.3f, sheen);
        // razor line : full width here, tapering to a needle nose
        float w = 0.030f;
        // The razor line is lifted 0.01 above the glow and fades from 0.85 to 0.4 alpha toward the
        // tip, the reverse of the glow.
        quad(c, m,
                dx * back - nx * w, dy * back + 0.01f, dz * back - nz * w, alpha * 0.85f, white,
                dx * back + nx * w, dy * back + 0.01f, dz * back + nz * w, alpha * 0.85f, white,
                dx * tip + nx * 0.008f, dy * tip + 0.01f, dz * tip + nz * 0.008f, alpha * 0.4f, white,
                dx * tip - nx * 0.008f, dy * tip + 0.01f, dz * tip - nz * 0.008f, alpha * 0.4f, white);
    }

    /**
     * Horizontal disc at height y, centred on the origin and built as segs wedges. Each wedge
     * repeats its rim vertex at t1, so it renders as a triangle from the centre, where alpha is
     * half the rim's.
     */
    private static void drawDisc(VertexConsumer c, Matrix4f m,
                                 float y, float r, int segs, float alpha, float[] col) {
        if (alpha <= 0.02f || r <= 0.2f) return;
        for (int i = 0; i < segs; i++) {
            // t0 and t1 step by 2*pi/segs, which is 9 degrees for 40 segments, and the last wedge
            // closes the circle.
            double t0 = Math.PI * 2.0 * i / segs;
            double t1 = Math.PI * 2.0 * (i + 1) / segs;
            quad(c, m,
                    0, y, 0, alpha * 0.5f, col,
                    (float) Math.cos(t1) * r, y, (float) Math.sin(t1) * r, alpha, col,
                    (float) Math.cos(t1) * r, y, (float) Math.sin(t1) * r, alpha, col,
                    (float) Math.cos(t0) * r, y, (float) Math.sin(t0) * r, alpha, col);
        }
    }

    /**
     * Each chain sets one vertex: its position through m, its color with the given alpha, a fixed
     * UV corner ((0,1), (1,1), (1,0), (0,0) in order), the default overlay, FULL_BRIGHT light and
     * a normal, and ends with m_5752_. The normal is always (0,1,0), whichever way the quad faces.
     */
    private static void quad(VertexConsumer c, Matrix4f m,
                             float x0, float y0, float z0, float a0, float[] c0,
                             float x1, float y1, float z1, float a1, float[] c1,
                             float x2, float y2, float z2, float a2, float[] c2,
                             float x3, float y3, float z3, float a3, float[] c3) {
        c.m_252986_(m, x0, y0, z0).m_85950_(c0[0], c0[1], c0[2], a0)
                .m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_85950_(c1[0], c1[1], c1[2], a1)
                .m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x2, y2, z2).m_85950_(c2[0], c2[1], c2[2], a2)
                .m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x3, y3, z3).m_85950_(c3[0], c3[1], c3[2], a3)
                .m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(SlashArcEntity entity) {
        // Reports the same white texture that the WHITE render type is built on.
        return new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    }
}
