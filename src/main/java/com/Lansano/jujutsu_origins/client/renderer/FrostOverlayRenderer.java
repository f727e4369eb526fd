/*
 * Draws a translucent ice coffin around a FrostOverlayEntity from hand-built vertices instead of a
 * model. The render method reads the broken flag, size and fade from the entity, scales and colors
 * the shape, then builds one of two forms. The intact form is a gradient coffin, an outer glaze
 * shell, a ground flare and a crown of spikes. The broken form is a bright coffin plus flying
 * shards and seam planes. Every shape helper ends in quad, tri or vert, which write full-bright
 * vertices with alpha clamped to at least 0.02 into the one ICE buffer. Jitter comes from hash01
 * keyed by the entity's m_19879_ value, so a given seed gives the same shape on every frame.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.FrostOverlayEntity;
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

public class FrostOverlayRenderer extends EntityRenderer<FrostOverlayEntity> {

    /**
     * One render type is shared by all the geometry, and each vertex carries its own color and
     * alpha.
     */
    private static final RenderType ICE = RenderType.m_234338_(
            new ResourceLocation("jujutsu_origins", "textures/common/white.png"));
    /**
     * Packed light written into every vertex, so the packedLight passed to the render method only
     * reaches the superclass call.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    // white-blue palette: light icy-white -> dark sky-blue (RGB 0..1)
    private static final float[] SHELL = { 0.45f, 0.75f, 0.97f };   // dark sky blue body
    private static final float[] GLAZE = { 0.72f, 0.90f, 1.00f };   // mid ice
    private static final float[] EDGE  = { 0.88f, 0.98f, 1.00f };   // light cap / highlight
    /**
     * When broken, BREAK_SHELL colors the coffin walls and odd-numbered shards, and BREAK_EDGE
     * colors the caps, the even-numbered shards and the seam planes.
     */
    private static final float[] BREAK_SHELL = { 0.95f, 0.99f, 1.0f };
    private static final float[] BREAK_EDGE  = { 1.0f, 1.0f, 1.0f };

    public FrostOverlayRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0F;
    }

    /**
     * Tests the box returned by entity.m_6921_() against the frustum, and falls back to the
     * superclass answer if that call throws.
     */
    @Override
    public boolean m_5523_(FrostOverlayEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        try {
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception e) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    @Override
    public void m_7392_(FrostOverlayEntity entity, float yaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {

        // Each wrapped getter falls back to a default if it throws: not broken, width 0.55, fade
        // 1, seed 1. getHeightBox is not wrapped, and its result is only floored at 1.0.
        boolean broken = false;
        try { broken = entity.isBroken(); } catch (Exception ignored) {}

        float h = Math.max(1.0f, entity.getHeightBox());
        float bodyW;
        // Width is clamped to 0.34..1.15, so a reported width of 2 draws as 1.15.
        try { bodyW = Math.max(0.34f, Math.min(1.15f, entity.getWidthBox())); }
        catch (Exception e) { bodyW = 0.55f; }

        float fade;
        try { fade = Math.max(0.0f, Math.min(1.0f, entity.getFade())); }
        catch (Exception e) { fade = 1.0f; }

        // An intact coffin that has almost faded draws no geometry. A broken one keeps drawing
        // even at fade 0, because its shards move as fade falls.
        if (fade <= 0.01f && !broken) {
            super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
            return;
        }

        // A broken coffin widens by 0.17 and ignores fade. An intact one shrinks with fade: at
        // fade 0.5 width is scaled by 0.94 and height by 0.97, and at fade 1 both stay unchanged.
        float w = broken ? bodyW + 0.17f : bodyW;
        w *= broken ? 1.0f : (0.88f + 0.12f * fade);
        h *= broken ? 1.0f : (0.94f + 0.06f * fade);

        // color / alpha state (vertices are full-bright, so color is the shading)
        float[] shell = SHELL, glaze = GLAZE, edge = EDGE;
        float pulse;
        // The broken pulse is 0.9 × fade with a floor of 0.05. The intact pulse swings between
        // 0.27 and 0.41 at full fade and scales down with fade.
        if (broken) {
            pulse = Math.max(0.05f, 0.90f * fade);
            shell = BREAK_SHELL; glaze = BREAK_EDGE; edge = BREAK_EDGE;
        } else {
            pulse = (0.34f + 0.07f * (float) Math.sin((entity.f_19797_ + partialTicks) * 0.15f)) * fade;
        }

        VertexConsumer c = buffer.m_6299_(ICE);
        Matrix4f m = poseStack.m_85850_().m_252922_();
        int seed;
        try { seed = entity.m_19879_(); } catch (Exception e) { seed = 1; }

        // Broken at fade 1: a = min(1, 0.90 + 0.10) = 1.0 for the walls and 0.8 for the top cap.
        // Intact at pulse 0.34: the body alpha runs from 0.48 at the ground to 0.28 at the top.
        if (broken) {
            float a = Math.min(1.0f, pulse + 0.10f);
            coffin(c, m, seed, w, h, a, a * 0.80f, shell, edge);
            debrisBurst(c, m, seed, w, h, fade, edge, shell);
        } else {
            // body: denser at the bottom (ground) -> more transparent toward the top
            coffinGradient(c, m, seed, w, h, pulse + 0.14f, pulse - 0.06f, shell, edge);
            // milky glaze layer to wash the palette toward white
            float shimmer = (0.10f + 0.035f * (float) Math.sin((entity.f_19797_ + partialTicks) * 0.23f + 1.7f)) * fade;
            // The glaze shell uses seed + 101, so its jitter differs from the body's. It is 0.09
            // wider and 0.06 taller so it encloses the body. Its alpha follows a faster,
            // phase-shifted sine and never drops below 0.02.
            coffin(c, m, seed + 101, w + 0.09f, h + 0.06f, Math.max(0.02f, shimmer), Math.max(0.02f, shimmer * 0.8f), glaze, edge);
            // translucent ground flare around the base
            flare(c, m, seed, w, Math.min(1.0f, pulse + 0.25f), glaze);
            // jagged crown incl. side spears
            crown(c, m, seed, w, h, pulse, edge);
        }

        // Reached after the geometry on both branches, the same as on the early-return path.
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Maps a seed and salt to a repeatable value from 0.000 to 0.999 in steps of 0.001. The
     * callers use disjoint salt ranges, so each feature's jitter is independent of the others.
     */
    private static float hash01(int seed, int salt) {
        long h = (seed * 2654435761L + salt * 2246822507L);
        h ^= (h >>> 13);
        h *= 1540483477L;
        h ^= (h >>> 15);
        return (float) ((h & 0xFFFFFFFFL) % 1000L) / 1000.0f;
    }

    // Octagonal coffin: jittered walls tapering toward the top, top cap and bottom cap.
    private static void coffin(VertexConsumer c, Matrix4f m, int seed, float w, float h,
                               float aWall, float aTop, float[] wall, float[] edge) {
        // Eight walls at 45° steps; the top ring has 0.70 of the base radius.
        float wB = w, wT = w * 0.70f, k0, k1;
        for (int k = 0; k < 8; k++) {
            // k0 and k1 scale each corner by a factor in [0.88, 1.12). The two corners of a wall
            // use different salts from the matching corners of the neighbouring walls, so adjacent
            // walls need not meet exactly.
            k0 = 0.88f + hash01(seed, k * 2) * 0.24f;
            k1 = 0.88f + hash01(seed, k * 2 + 1) * 0.24f;
            double a0 = Math.toRadians(k * 45.0), a1 = Math.toRadians(k * 45.0 + 45.0);
            float xb0 = (float) Math.sin(a0) * wB * k0, zb0 = (float) Math.cos(a0) * wB * k0;
            float xb1 = (float) Math.sin(a1) * wB * k1, zb1 = (float) Math.cos(a1) * wB * k1;
            float xt0 = (float) Math.sin(a0) * wT * k0, zt0 = (float) Math.cos(a0) * wT * k0;
            float xt1 = (float) Math.sin(a1) * wT * k1, zt1 = (float) Math.cos(a1) * wT * k1;
            quad(c, m, xb0, 0, zb0, xb1, 0, zb1, xt1, h, zt1, xt0, h, zt0, aWall, wall);
        }
        // The top cap is an unjittered fan at 0.95 of the top radius. The bottom cap sits at y
        // 0.03 with 1.02 of the base radius, and is drawn with the opposite corner order.
        float lr = wT * 0.95f;
        for (int k = 0; k < 8; k++) {
            double a0 = Math.toRadians(k * 45.0), a1 = Math.toRadians(k * 45.0 + 45.0);
            tri(c, m, 0, h, 0, (float) Math.sin(a1) * lr, h, (float) Math.cos(a1) * lr,
                    (float) Math.sin(a0) * lr, h, (float) Math.cos(a0) * lr, Math.min(1.0f, aTop + 0.08f), edge);
            tri(c, m, 0, 0.03f, 0, (float) Math.sin(a0) * wB * 1.02f, 0.03f, (float) Math.cos(a0) * wB * 1.02f,
                    (float) Math.sin(a1) * wB * 1.02f, 0.03f, (float) Math.cos(a1) * wB * 1.02f, Math.min(1.0f, aWall + 0.14f), edge);
        }
    }

    // Coffin walls with vertical alpha gradient from aBottom at the ground to aTop at the top.
    // Top cap follows aTop, bottom cap follows aBottom.
    private static void coffinGradient(VertexConsumer c, Matrix4f m, int seed, float w, float h,
                                       float aBottom, float aTop, float[] wall, float[] edge) {
        // Both alphas are clamped to [0.02, 1] before they are used, so the bottom cap's +0.12
        // builds on the clamped value.
        aBottom = Math.max(0.02f, Math.min(1f, aBottom));
        aTop    = Math.max(0.02f, Math.min(1f, aTop));
        float wB = w, wT = w * 0.70f, k0, k1;
        for (int k = 0; k < 8; k++) {
            k0 = 0.88f + hash01(seed, k * 2) * 0.24f;
            k1 = 0.88f + hash01(seed, k * 2 + 1) * 0.24f;
            double a0 = Math.toRadians(k * 45.0), a1 = Math.toRadians(k * 45.0 + 45.0);
            // Bottom corners are passed first, so wallGrad puts aBottom on them and aTop on the
            // top ring.
            wallGrad(c, m,
                (float) Math.sin(a0) * wB * k0, 0,            (float) Math.cos(a0) * wB * k0,
                (float) Math.sin(a1) * wB * k1, 0,            (float) Math.cos(a1) * wB * k1,
                (float) Math.sin(a1) * wT * k1, h,            (float) Math.cos(a1) * wT * k1,
                (float) Math.sin(a0) * wT * k0, h,            (float) Math.cos(a0) * wT * k0,
                aBottom, aTop, wall);
        }
        float lr = wT * 0.95f;
        for (int k = 0; k < 8; k++) {
            double a0 = Math.toRadians(k * 45.0), a1 = Math.toRadians(k * 45.0 + 45.0);
            tri(c, m, 0, h, 0, (float) Math.sin(a1) * lr, h, (float) Math.cos(a1) * lr,
                    (float) Math.sin(a0) * lr, h, (float) Math.cos(a0) * lr, Math.min(1.0f, aTop + 0.08f), edge);
            tri(c, m, 0, 0.03f, 0, (float) Math.sin(a0) * wB * 1.02f, 0.03f, (float) Math.cos(a0) * wB * 1.02f,
                    (float) Math.sin(a1) * wB * 1.02f, 0.03f, (float) Math.cos(a1) * wB * 1.02f, Math.min(1.0f, aBottom + 0.12f), edge);
        }
    }

    // Ground flare: a translucent jagged disc spreading out from the center.
    private static void flare(VertexConsumer c, Matrix4f m, int seed, float w, float a, float[] col) {
        // The flare radius is 1.55 to 1.85 times the width. The caller's alpha is scaled by 0.8
        // and capped at 0.6, so even full pulse stays translucent.
        float r = w * (1.55f + hash01(seed, 77) * 0.30f);
        a = Math.max(0.02f, Math.min(0.60f, a * 0.80f));
        for (int k = 0; k < 8; k++) {
            // The fan is rotated by 22.5° against the coffin corners. It sits at y 0.02, just
            // under the bottom cap. Each triangle's own factor j in [0.85, 1.15) leaves steps
            // along the rim.
            double a0 = Math.toRadians(k * 45.0 + 22.5), a1 = Math.toRadians(k * 45.0 + 67.5);
            float j = 0.85f + hash01(seed, 200 + k) * 0.30f;
            tri(c, m, 0, 0.02f, 0,
                    (float) Math.sin(a0) * r * j, 0.02f, (float) Math.cos(a0) * r * j,
                    (float) Math.sin(a1) * r * j, 0.02f, (float) Math.cos(a1) * r * j, a, col);
        }
    }

    // Jagged crown: spikes rising around the base, and 3 outward side spears
    // near mid-height. Per-spike jitter in length + angle for irregularity.
    private static void crown(VertexConsumer c, Matrix4f m, int seed, float w, float h,
                              float pulse, float[] col) {
        // Spikes are drawn 0.10 more opaque than the pulse, with alpha kept in [0.03, 1].
        float a = Math.max(0.03f, Math.min(1.0f, pulse + 0.10f));

        // base spikes (count + jitter)
        int topN = 7;
        for (int i = 0; i < topN; i++) {
            // Seven base spikes spaced 360/7 ≈ 51.4° apart, each turned by up to 40° more, with
            // bases at 0.95 to 1.2 times the width.
            float ang = (float) Math.toRadians(i * (360f / topN) + hash01(seed, 300 + i) * 40f);
            float rr = w * (0.95f + hash01(seed, 310 + i) * 0.25f);
            float bx = (float) Math.sin(ang) * rr, bz = (float) Math.cos(ang) * rr;
            // len is the absolute apex height (0.30 to 0.75), not an offset from the base at 0.04.
            // The apex also leans 0.22 outward.
            float len = 0.30f + hash01(seed, 320 + i) * 0.45f;
            float ox = (float) Math.sin(ang) * 0.22f, oz = (float) Math.cos(ang) * 0.22f;
            spike(c, m, bx, 0.04f, bz, bx + ox, len, bz + oz, 0.085f, a, col);
        }
        // side spears near mid-height, jutting outward and slightly upward
        for (int i = 0; i < 3; i++) {
            // Three spears at 120° steps starting at 30°, plus up to 50°. Each starts at 0.78 of
            // the width and 55 to 80% of the height, and its tip goes 0.30 outward and 0.28 up.
            float ang = (float) Math.toRadians(i * 120f + 30f + hash01(seed, 340 + i) * 50f);
            float rr = w * 0.78f;
            float by = h * (0.55f + hash01(seed, 350 + i) * 0.25f);
            float bx = (float) Math.sin(ang) * rr, bz = (float) Math.cos(ang) * rr;
            float ox = (float) Math.sin(ang) * 0.30f, oz = (float) Math.cos(ang) * 0.30f;
            spike(c, m, bx, by, bz, bx + ox, by + 0.28f, bz + oz, 0.070f, a, col);
        }
    }

    // Release debris: shattered shards rising + drifting outward from the coffin.
    private static void debrisBurst(VertexConsumer c, Matrix4f m, int seed, float w, float h,
                                    float fade, float[] bright, float[] mid) {
        // t grows from 0 to 1 as fade drops, so shards travel further, rise and spin more while
        // they shrink.
        float t = 1.0f - fade;
        int count = 10;
        for (int i = 0; i < count; i++) {
            float ang = (float) Math.toRadians(i * (360f / count) + hash01(seed, 400 + i) * 50f);
            float speed = 0.55f + hash01(seed, 410 + i) * 0.85f;
            // For example, at fade 0.5 a shard with speed 1.0 sits at radius w × 0.8 + 0.75.
            float dist = t * speed * 1.5f;
            float px = (float) Math.sin(ang) * (w * 0.80f + dist);
            float pz = (float) Math.cos(ang) * (w * 0.80f + dist);
            float py = h * (0.25f + hash01(seed, 420 + i) * 0.60f) + t * (0.9f + hash01(seed, 430 + i) * 0.7f);
            // Base size is 0.13 to 0.28, scaled from 0.35 at fade 0 up to 1.0 at fade 1.
            float size = (0.13f + hash01(seed, 440 + i) * 0.15f) * (0.35f + 0.65f * fade);
            if (size < 0.02f) continue;
            float spin = (t * (2.0f + hash01(seed, 450 + i) * 3.0f)) + hash01(seed, 460 + i) * 6.28f;
            // The shard heading is its angle plus 0.3 of the spin. The spin includes a random
            // phase of up to about one full turn.
            float dx = (float) Math.sin(ang + spin * 0.3f), dz = (float) Math.cos(ang + spin * 0.3f);
            float a = Math.max(0.05f, Math.min(1.0f, fade + 0.15f));
            float[] col = (i % 2 == 0) ? bright : mid;
            // 2-triangle shard pointing along spin
            float s = size;
            // The tip reaches 1.6 × size forward and rises; the tail falls back 1 × size and drops
            // 0.7 × size. Two side points at ±0.7 × size, perpendicular to the heading, form the
            // edge shared by the two triangles.
            float tipX = px + dx * s * 1.6f, tipY = py + s * (0.8f + hash01(seed, 470 + i)), tipZ = pz + dz * s * 1.6f;
            float tailX = px - dx * s,      tailY = py - s * 0.7f,                          tailZ = pz - dz * s;
            float px2 = px - dz * s * 0.7f, pz2 = pz + dx * s * 0.7f;
            float px3 = px + dz * s * 0.7f, pz3 = pz - dx * s * 0.7f;
            tri(c, m, tipX, tipY, tipZ,  px2, py, pz2,  px3, py, pz3, a, col);
            tri(c, m, tailX, tailY, tailZ,  px3, py, pz3,  px2, py, pz2, a * 0.85f, col);
        }
        // Above fade 0.4, two slanted planes cross the coffin diagonally at full-fade alpha, as
        // seams in the breaking ice.
        if (fade > 0.4f) {
            float seamA = Math.min(1.0f, fade);
            quad(c, m, -w, 0.30f, -w,  w, 0.30f, -w,  w, h * 0.80f, w,  -w, h * 0.80f, w, seamA, bright);
            quad(c, m,  w, 0.25f,  w, -w, 0.25f,  w, -w, h * 0.75f, -w,  w, h * 0.75f, -w, seamA, bright);
        }
    }

    // Pyramid spike: four-corner base -> apex.
    private static void spike(VertexConsumer c, Matrix4f m, float bx, float by, float bz,
                              float tx, float ty, float tz, float r, float a, float[] col) {
        // Diamond base with corners at ±r on x and z. The four side triangles go -x, -z, +x, +z
        // around the apex, and no base face is drawn.
        float[][] corners = {
            { bx - r, by, bz }, { bx + r, by, bz }, { bx, by, bz - r }, { bx, by, bz + r }
        };
        tri(c, m, tx, ty, tz, corners[0][0], corners[0][1], corners[0][2],
                              corners[2][0], corners[2][1], corners[2][2], a, col);
        tri(c, m, tx, ty, tz, corners[2][0], corners[2][1], corners[2][2],
                              corners[1][0], corners[1][1], corners[1][2], a, col);
        tri(c, m, tx, ty, tz, corners[1][0], corners[1][1], corners[1][2],
                              corners[3][0], corners[3][1], corners[3][2], a, col);
        tri(c, m, tx, ty, tz, corners[3][0], corners[3][1], corners[3][2],
                              corners[0][0], corners[0][1], corners[0][2], a, col);
    }

    // square prism with brighter top and bottom caps
    private static void box(VertexConsumer c, Matrix4f m, float w, float h, float a,
                            float[] wall, float[] edge) {
        // Four walls of half-width w, a top cap at h and a bottom cap at y 0.02. The caps are 0.08
        // and 0.12 more opaque than the walls.
        quad(c, m, -w, 0, -w,  w, 0, -w,  w, h, -w, -w, h, -w, a, wall);
        quad(c, m,  w, 0,  w, -w, 0,  w, -w, h,  w,  w, h,  w, a, wall);
        quad(c, m, -w, 0,  w, -w, 0, -w, -w, h, -w, -w, h,  w, a, wall);
        quad(c, m,  w, 0, -w,  w, 0,  w,  w, h,  w,  w, h, -w, a, wall);
        quad(c, m, -w, h, -w,  w, h, -w,  w, h,  w, -w, h,  w, Math.min(1.0f, a + 0.08f), edge);
        quad(c, m, -w, 0.02f, -w, -w, 0.02f, w,  w, 0.02f, w,  w, 0.02f, -w, Math.min(1.0f, a + 0.12f), edge);
    }

    // quad with per-corner alpha (gradient); UV (0,1)(1,1)(1,0)(0,0).
    private static void wallGrad(VertexConsumer c, Matrix4f m,
                                 float x0, float y0, float z0, float x1, float y1, float z1,
                                 float x2, float y2, float z2, float x3, float y3, float z3,
                                 float aB, float aT, float[] col) {
        // The first two vertices get aB and the last two aT, so the alpha blends from bottom to
        // top across the quad.
        vert(c, m, x0, y0, z0, 0, 1, aB, col);
        vert(c, m, x1, y1, z1, 1, 1, aB, col);
        vert(c, m, x2, y2, z2, 1, 0, aT, col);
        vert(c, m, x3, y3, z3, 0, 0, aT, col);
    }

    private static void vert(VertexConsumer c, Matrix4f m, float x, float y, float z,
                             float u, float v, float a, float[] col) {
        // Same vertex layout as quad and tri: alpha clamped to [0.02, 1], full-bright light and an
        // upward normal.
        c.m_252986_(m, x, y, z)
         .m_85950_(col[0], col[1], col[2], Math.max(0.02f, Math.min(1f, a)))
         .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
         .m_5601_(0, 1, 0).m_5752_();
    }

    private static void quad(VertexConsumer c, Matrix4f m,
                             float x0, float y0, float z0,
                             float x1, float y1, float z1,
                             float x2, float y2, float z2,
                             float x3, float y3, float z3,
                             float a, float[] col) {
        // Alpha is clamped to [0.02, 1], so no face ever goes fully transparent through its color.
        float aa = Math.max(0.02f, Math.min(1.0f, a));
        c.m_252986_(m, x0, y0, z0).m_85950_(col[0], col[1], col[2], aa).m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0, 1, 0).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_85950_(col[0], col[1], col[2], aa).m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0, 1, 0).m_5752_();
        c.m_252986_(m, x2, y2, z2).m_85950_(col[0], col[1], col[2], aa).m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0, 1, 0).m_5752_();
        c.m_252986_(m, x3, y3, z3).m_85950_(col[0], col[1], col[2], aa).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0, 1, 0).m_5752_();
    }

    private static void tri(VertexConsumer c, Matrix4f m,
                            float x0, float y0, float z0,
                            float x1, float y1, float z1,
                            float x2, float y2, float z2,
                            float a, float[] col) {
        float aa = Math.max(0.02f, Math.min(1.0f, a));
        // Three vertices with UVs (0.5, 0), (0, 1) and (1, 1), using the same clamp and the same
        // light as quad.
        c.m_252986_(m, x0, y0, z0).m_85950_(col[0], col[1], col[2], aa).m_7421_(0.5f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0, 1, 0).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_85950_(col[0], col[1], col[2], aa).m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0, 1, 0).m_5752_();
        c.m_252986_(m, x2, y2, z2).m_85950_(col[0], col[1], col[2], aa).m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0, 1, 0).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(FrostOverlayEntity e) {
        // The same texture path as ICE, built as a new ResourceLocation on each call.
        return new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    }
}
