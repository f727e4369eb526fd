package com.Lansano.jujutsu_origins.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;

/**
 * Geometry + maths primitives shared by the soul effects.
 *
 * <p>Conventions:<ul>
 *   <li>Flat primitives live in the XZ plane (Y up).</li>
 *   <li>Quads only: every primitive emits vertices in groups of four.</li>
 * </ul>
 */
final class SoulFxDraw {

    private SoulFxDraw() {}

    static final int FULL_BRIGHT = 0x00F000F0;
    static final float TAU = (float) (Math.PI * 2.0);

    // ---- shared palettes, one per selectable colour; each holds three RGB
    //      entries used as pal[0], pal[1] and pal[2] by the effects
    private static final float[][][] PAL = {
            { { 0.50f, 0.20f, 1.00f }, { 0.88f, 0.80f, 1.00f }, { 0.68f, 0.42f, 1.00f } },
            { { 0.95f, 0.12f, 0.55f }, { 1.00f, 0.84f, 0.93f }, { 1.00f, 0.36f, 0.72f } },
            { { 0.60f, 0.32f, 1.00f }, { 1.00f, 1.00f, 1.00f }, { 0.82f, 0.72f, 1.00f } },
    };
    /**
     * The index is clamped, so -1 gives palette 0 and anything past the end gives the last one. It
     * returns the shared array itself, so callers must not write into it.
     */
    static float[][] pal(int c) { return PAL[Math.max(0, Math.min(PAL.length - 1, c))]; }
    /** Pure white (RGB). */
    static final float[] WHITE = { 1.0f, 1.0f, 1.0f };
    /** Very dark violet used for the void parts of the lens and crescent. */
    static final float[] VOID = { 0.02f, 0f, 0.06f };
    static float clamp01(float v) { return v < 0f ? 0f : (v > 1f ? 1f : v); }
    /** Cubic ease-out for fast rise, soft land; input clamped to [0,1]. */
    static float easeOut(float t) { t = clamp01(t); float o = 1f - t; return 1f - (o * o * o); }

    static float hash(float n) {
        // Sin-fract hash: subtracting the floor keeps the result in [0,1). It is deterministic for
        // the same n, and hash(0) is 0 because sin(0) is 0.
        float x = (float) Math.sin(n * 127.1f) * 43758.5453f;
        return x - (float) Math.floor(x);
    }

    // ---- geometry primitives --------------------------------------------

    static void v(VertexConsumer vc, Matrix4f mat, float x, float y, float z, float[] c, float a) {
        // Only alpha is clamped; colour components go through as given.
        vc.m_252986_(mat, x, y, z)
                .m_85950_(c[0], c[1], c[2], clamp01(a))
                .m_7421_(0f, 0f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();
    }

    /** A quad with up to four vertex alphas (pass equal for a solid band). */
    static void q(VertexConsumer vc, Matrix4f mat, float[] c,
                  float x0, float y0, float z0, float a0,
                  float x1, float y1, float z1, float a1,
                  float x2, float y2, float z2, float a2,
                  float x3, float y3, float z3, float a3) {
        // Vertices go out in argument order, so callers set the quad's winding by the order they
        // pass corners.
        v(vc, mat, x0, y0, z0, c, a0);
        v(vc, mat, x1, y1, z1, c, a1);
        v(vc, mat, x2, y2, z2, c, a2);
        v(vc, mat, x3, y3, z3, c, a3);
    }

    /**
     * Flat ring (annulus wedge) in the XZ plane at height {@code y}, from
     * {@code rIn} to {@code rOut}, over angular range {@code [start, start+sweep]}.
     * {@code aOut/aIn} set the alpha at outer/inner edge so rings can fade.
     */
    static void ringFlat(VertexConsumer vc, Matrix4f mat, float y, float rIn, float rOut,
                         float start, float sweep, int segs, float[] c, float aIn, float aOut) {
        // Skips rings too small or too faint to see. segs <= 0 draws nothing.
        if (rOut <= 0.02f || (aIn <= 0.005f && aOut <= 0.005f)) return;
        for (int i = 0; i < segs; i++) {
            float t0 = start + sweep * i / segs;
            float t1 = start + sweep * (i + 1) / segs;
            float co0 = (float) Math.cos(t0), so0 = (float) Math.sin(t0);
            float co1 = (float) Math.cos(t1), so1 = (float) Math.sin(t1);
            q(vc, mat, c,
                    co0 * rIn, y, so0 * rIn, aIn,
                    co0 * rOut, y, so0 * rOut, aOut,
                    co1 * rOut, y, so1 * rOut, aOut,
                    co1 * rIn, y, so1 * rIn, aIn);
        }
    }

    /** Solid faded disc centred at the origin in the XZ plane. */
    static void discFlat(VertexConsumer vc, Matrix4f mat, float y, float r, int segs,
                         float[] c, float aCenter, float aEdge) {
        if (r <= 0.02f || (aCenter <= 0.005f && aEdge <= 0.005f)) return;
        for (int i = 0; i < segs; i++) {
            float t0 = TAU * i / segs, t1 = TAU * (i + 1) / segs;
            float x0 = (float) Math.cos(t0) * r, z0 = (float) Math.sin(t0) * r;
            float x1 = (float) Math.cos(t1) * r, z1 = (float) Math.sin(t1) * r;
            // The fourth vertex repeats the third, collapsing each quad into a pie-slice triangle
            // so the disc still fits the four-vertex rule. For example, segs 4 gives 4 quads and
            // 16 vertices.
            q(vc, mat, c, 0f, y, 0f, aCenter, x0, y, z0, aEdge, x1, y, z1, aEdge, x1, y, z1, aEdge);
        }
    }

    /** Flat quad in the XZ plane from (x0,z0)->(x1,z1) with half-width
     *  {@code halfW} and per-end alpha {@code a0/a1}. */
    static void lineFlat(VertexConsumer vc, Matrix4f mat, float y,
                         float x0, float z0, float x1, float z1, float halfW,
                         float[] c, float a0, float a1) {
        float dx = x1 - x0, dz = z1 - z0;
        float len = (float) Math.sqrt(dx * dx + dz * dz);
        // Zero-length segments return before the division by len below. Strips faint at both ends
        // are skipped too.
        if (len < 1.0e-4f || (a0 <= 0.005f && a1 <= 0.005f)) return;
        // Unit perpendicular (-dz, dx) scaled by halfW. For example, (0,0)->(2,0) with halfW 0.5
        // gives px 0 and pz 0.5, a strip 2 long and 1 wide.
        float px = -dz / len * halfW, pz = dx / len * halfW;
        q(vc, mat, c,
                x0 - px, y, z0 - pz, a0,
                x0 + px, y, z0 + pz, a0,
                x1 + px, y, z1 + pz, a1,
                x1 - px, y, z1 - pz, a1);
    }

    /** Flat diamond (a single quad) in the XZ plane centred at (cx,cz).
     *  {@code s} is the half-diagonal. */
    static void diamondFlat(VertexConsumer vc, Matrix4f mat, float y, float cx, float cz,
                            float s, float[] c, float a) {
        // Corners go round the centre in order, giving a square turned 45 degrees. There is no
        // size or alpha guard here.
        q(vc, mat, c, cx - s, y, cz, a, cx, y, cz + s, a, cx + s, y, cz, a, cx, y, cz - s, a);
    }

    // ---- vertical primitives ---------------------------------------------

    /** Vertical quad between (x0,z0) and (x1,z1), spanning {@code yBot->yTop},
     *  with alpha {@code aBot} at the bottom and {@code aTop} at the top. */
    static void curtain(VertexConsumer vc, Matrix4f mat, float[] c,
                        float x0, float z0, float x1, float z1, float yBot, float yTop,
                        float aBot, float aTop) {
        // There is no early-out, so faint or zero-height curtains still emit four vertices.
        q(vc, mat, c, x0, yBot, z0, aBot, x1, yBot, z1, aBot, x1, yTop, z1, aTop, x0, yTop, z0, aTop);
    }

    /** Two crossed vertical diamonds of half-width {@code w} and height
     *  {@code h}, starting at {@code (x, y, z)}. Alpha {@code a} at the
     *  widest point, fading to 0 at the bottom and top tips. */
    static void wisp(VertexConsumer vc, Matrix4f mat, float[] c, float x, float y, float z,
                     float w, float h, float a) {
        // Both diamonds are widest at half height, and their tips carry alpha 0.
        float mid = y + h * 0.5f;
        // Each quad collapses to a triangle; the tips fade to 0.
        // X-Y planes
        q(vc, mat, c, x, y,       z, 0f, x, y, z, 0f, x + w, mid, z, a, x - w, mid, z, a);
        q(vc, mat, c, x - w, mid, z, a, x + w, mid, z, a, x, y + h, z, 0f, x, y + h, z, 0f);
        // Z-Y planes
        q(vc, mat, c, x, y,       z, 0f, x, y, z, 0f, x, mid, z + w, a, x, mid, z - w, a);
        q(vc, mat, c, x, mid, z - w, a, x, mid, z + w, a, x, y + h, z, 0f, x, y + h, z, 0f);
    }

    /** Vertically elongated diamond shard of size {@code s}. */
    static void shard(VertexConsumer vc, Matrix4f mat, float[] c, float x, float y, float z,
                      float s, float a) {
        // Two perpendicular planes.
        q(vc, mat, c, x - s * 0.5f, y, z, a, x, y + s * 1.6f, z, a, x + s * 0.5f, y, z, a, x, y - s * 1.6f, z, a);
        // The second plane is the first turned 90 degrees about Y. Each is s wide and 3.2 * s
        // tall, centred on y so it extends below y.
        q(vc, mat, c, x, y, z - s * 0.5f, a, x, y + s * 1.6f, z, a, x, y, z + s * 0.5f, a, x, y - s * 1.6f, z, a);
    }

    // ---- XY-plane variants at depth z ----------------------------------------

    /** Solid faded disc in the local XY plane at depth {@code z}. */
    static void discVert(VertexConsumer vc, Matrix4f mat, float z, float r, int segs,
                         float[] c, float aCenter, float aEdge) {
        if (r <= 0.02f || (aCenter <= 0.005f && aEdge <= 0.005f)) return;
        for (int i = 0; i < segs; i++) {
            float t0 = TAU * i / segs, t1 = TAU * (i + 1) / segs;
            float x0 = (float) Math.cos(t0) * r, y0 = (float) Math.sin(t0) * r;
            float x1 = (float) Math.cos(t1) * r, y1 = (float) Math.sin(t1) * r;
            // Same collapsed-quad wedge as discFlat, here in XY at fixed depth z.
            q(vc, mat, c, 0f, 0f, z, aCenter, x0, y0, z, aEdge, x1, y1, z, aEdge, x1, y1, z, aEdge);
        }
    }

    /** Flat ring in the local XY plane at depth {@code z}. */
    static void ringVert(VertexConsumer vc, Matrix4f mat, float z, float rIn, float rOut,
                         int segs, float[] c, float aIn, float aOut) {
        if (rOut <= 0.02f || (aIn <= 0.005f && aOut <= 0.005f)) return;
        for (int i = 0; i < segs; i++) {
            // Always a full circle; unlike ringFlat there is no start or sweep.
            float t0 = TAU * i / segs, t1 = TAU * (i + 1) / segs;
            float co0 = (float) Math.cos(t0), so0 = (float) Math.sin(t0);
            float co1 = (float) Math.cos(t1), so1 = (float) Math.sin(t1);
            q(vc, mat, c,
                    co0 * rIn, so0 * rIn, z, aIn,
                    co0 * rOut, so0 * rOut, z, aOut,
                    co1 * rOut, so1 * rOut, z, aOut,
                    co1 * rIn, so1 * rIn, z, aIn);
        }
    }

    // ---- lens primitive --------------------------------------------------

    /** Half-width profile of the lens at normalised position p in [-1,1]:
     *  widest at 0, zero at the tips. */
    private static float prof(float p) {
        // p = 0 gives 1, p = ±1 gives 0, and p = 0.5 gives 0.75^0.8, about 0.79. The max keeps |p|
        // > 1 at 0 instead of a NaN from pow.
        return (float) Math.pow(Math.max(0f, 1f - p * p), 0.80);
    }

    /**
     * One layer of an almond-shaped lens, drawn in the local XY plane at depth
     * {@code z}, rotated by {@code tilt} and raised by {@code oy}.
     *
     * layer: 0 = outer halo, 1 = dark void fill, 2 = centre glow, anything
     * else = white rim with a fading fringe. Layers must share the
     * (h, w, tilt, oy, edgeW) params so they overlap exactly.
     */
    static void lens(VertexConsumer vc, Matrix4f mat, int layer,
                     float h, float w, float tilt, float oy, float z, float alpha,
                     float[][] pal, float edgeW) {
        // Tiny or faint lenses return before any trig or vertex output.
        if (h <= 0.05f || alpha <= 0.01f) return;
        final int n = 22;
        float ct = (float) Math.cos(tilt), st = (float) Math.sin(tilt);
        for (int i = 0; i < n; i++) {
            // 22 slices over [-1,1]; y runs from -h to h, so the lens is 2h tall before the oy
            // lift.
            float t0 = -1f + 2f * i / n, t1 = -1f + 2f * (i + 1) / n;
            float p0 = prof(t0), p1 = prof(t1);
            float y0 = t0 * h, y1 = t1 * h;
            float w0 = w * p0, w1 = w * p1;

            if (layer == 0) {
                // Outer halo on both sides, fading to 0 away from the lens edge.
                float ho0 = w0 + edgeW * (2f + 6f * p0), ho1 = w1 + edgeW * (2f + 6f * p1);
                // Halo alpha at the lens edge falls from 0.30 * alpha at the middle to 0.075 *
                // alpha at the tips. It is 0 on its outer edge.
                float ha0 = 0.30f * alpha * (0.25f + 0.75f * p0), ha1 = 0.30f * alpha * (0.25f + 0.75f * p1);
                quadRot(vc, mat, pal[2], ct, st, oy, z, w0, y0, ha0, ho0, y0, 0f, ho1, y1, 0f, w1, y1, ha1);
                quadRot(vc, mat, pal[2], ct, st, oy, z, -w0, y0, ha0, -ho0, y0, 0f, -ho1, y1, 0f, -w1, y1, ha1);
            } else if (layer == 1) {
                // Dark fill over the whole lens.
                float fade = 0.96f * alpha;
                // The void fill is a near-opaque 0.96 * alpha across the full width.
                quadRot(vc, mat, VOID, ct, st, oy, z, -w0, y0, fade, w0, y0, fade, w1, y1, fade, -w1, y1, fade);
            } else if (layer == 2) {
                // Centre glow: brightest on the axis, fading out sideways.
                float l0 = 0.55f * alpha * p0, l1 = 0.55f * alpha * p1;
                // The glow covers only 75% of the half-width, peaking on the axis and reaching 0
                // at its sides.
                float q0 = w0 * 0.75f, q1 = w1 * 0.75f;
                quadRot(vc, mat, pal[0], ct, st, oy, z, -q0, y0, 0f, 0f, y0, l0, 0f, y1, l1, -q1, y1, 0f);
                quadRot(vc, mat, pal[0], ct, st, oy, z, 0f, y0, l0, q0, y0, 0f, q1, y1, 0f, 0f, y1, l1);
            } else {
                // White rim on both edges plus a fading fringe outside it.
                float e0 = edgeW * (0.35f + 0.65f * p0), e1 = edgeW * (0.35f + 0.65f * p1);
                // The fringe is 3.2 times the rim width, starting at 0.6 of the rim alpha and
                // fading to 0.
                float g0 = e0 * 3.2f, g1 = e1 * 3.2f; // fringe width
                float ea = alpha;
                quadRot(vc, mat, WHITE, ct, st, oy, z, w0, y0, ea, w0 + e0, y0, ea, w1 + e1, y1, ea, w1, y1, ea);
                quadRot(vc, mat, WHITE, ct, st, oy, z, -w0, y0, ea, -w0 - e0, y0, ea, -w1 - e1, y1, ea, -w1, y1, ea);
                quadRot(vc, mat, pal[1], ct, st, oy, z, w0 + e0, y0, 0.6f * ea, w0 + e0 + g0, y0, 0f, w1 + e1 + g1, y1, 0f, w1 + e1, y1, 0.6f * ea);
                quadRot(vc, mat, pal[1], ct, st, oy, z, -w0 - e0, y0, 0.6f * ea, -w0 - e0 - g0, y0, 0f, -w1 - e1 - g1, y1, 0f, -w1 - e1, y1, 0.6f * ea);
            }
        }
    }

    /**
     * One layer of a crescent arc of {@code radius}, spanning the angles
     * {@code [-half, half]} measured from +Y, in the local XY plane at depth
     * {@code z}. The band is thickest at the middle ({@code tipWidth}) and
     * tapers to the tips; each point is pushed back in z by {@code bow * f^2}.
     * The arc is shifted down so its chord midpoint sits at the origin, then
     * rotated by {@code tilt}.
     *
     * <p>Layers: 0 = halo around the outer and inner edges, 1 = dark inner
     * band plus a {@code pal[0]} outer band, anything else = white rim line.
     * Layers must share their params so they overlap exactly.
     */
    static void crescent(VertexConsumer vc, Matrix4f mat, int layer,
                         float radius, float half, float tipWidth, float tilt, float z, float bow,
                         float alpha, float[][] pal) {
        if (radius <= 0.1f || alpha <= 0.01f) return;
        final int n = 26;
        float ct = (float) Math.cos(tilt), st = (float) Math.sin(tilt);
        // yc is the midpoint between the arc apex (y = radius) and the tips' chord (y = radius *
        // cos(half)). For example, radius 2 and half π/2 give yc 1, so the apex lands at y 1 and
        // the tips at y -1.
        float yc = radius * (1f + (float) Math.cos(half)) * 0.5f;
        for (int i = 0; i < n; i++) {
            float f0 = -1f + 2f * i / n, f1 = -1f + 2f * (i + 1) / n;
            float ph0 = f0 * half, ph1 = f1 * half;

            // Band width follows cos(f·π/2)^0.9, which is full tipWidth at f = 0 and zero at f =
            // ±1. The max stops a tiny negative cosine at the tips from rounding, which pow would
            // turn into NaN.
            float tw0 = tipWidth * (float) Math.pow(Math.max(0.0, Math.cos(f0 * Math.PI * 0.5)), 0.9);
            float tw1 = tipWidth * (float) Math.pow(Math.max(0.0, Math.cos(f1 * Math.PI * 0.5)), 0.9);
            float ro0 = radius, ro1 = radius;           // outer edge
            // Inner edge is the outer radius minus the band width, so both edges meet at the tips.
            float ri0 = radius - tw0, ri1 = radius - tw1; // inner edge

            // Bow the arc back in z towards the tips.
            float z0 = z - bow * f0 * f0, z1 = z - bow * f1 * f1;

            float s0 = (float) Math.sin(ph0), k0 = (float) Math.cos(ph0);
            float s1 = (float) Math.sin(ph1), k1 = (float) Math.cos(ph1);
            // Alpha multiplier is 1 at the middle and 0.25 at the tips, so the tips dim without
            // vanishing.
            float tip0 = 0.25f + 0.75f * (float) Math.cos(f0 * Math.PI * 0.5);
            float tip1 = 0.25f + 0.75f * (float) Math.cos(f1 * Math.PI * 0.5);

            if (layer == 0) {
                // Halo bands fading outward from the outer edge and inward from the inner edge.
                float hw0 = tw0 * 0.90f + 0.05f, hw1 = tw1 * 0.90f + 0.05f;
                float ha0 = 0.32f * alpha * tip0, ha1 = 0.32f * alpha * tip1;
                // Outer halo.
                crescentQuad(vc, mat, pal[2], ct, st, yc, z0, z1,
                        s0 * (ro0 + hw0), k0 * (ro0 + hw0), 0f,   s0 * ro0, k0 * ro0, ha0,
                        s1 * ro1, k1 * ro1, ha1,                   s1 * (ro1 + hw1), k1 * (ro1 + hw1), 0f);
                // Dimmer inner halo.
                crescentQuad(vc, mat, pal[2], ct, st, yc, z0, z1,
                        s0 * ri0, k0 * ri0, ha0 * 0.70f,        s0 * (ri0 - hw0), k0 * (ri0 - hw0), 0f,
                        s1 * (ri1 - hw1), k1 * (ri1 - hw1), 0f, s1 * ri1, k1 * ri1, ha1 * 0.70f);
            } else if (layer == 1) {
                // Dark band on the inner part, coloured band on the outer part.
                float rm0 = ri0 + tw0 * 0.45f, rm1 = ri1 + tw1 * 0.45f;
                // The dark band is transparent at the inner edge and reaches 0.92 * alpha 45% of
                // the way across the band, where the coloured band takes over at 0.10.
                crescentQuad(vc, mat, VOID, ct, st, yc, z0, z1,
                        s0 * ri0, k0 * ri0, 0f,               s0 * rm0, k0 * rm0, 0.92f * alpha * tip0,
                        s1 * rm1, k1 * rm1, 0.92f * alpha * tip1, s1 * ri1, k1 * ri1, 0f);
                crescentQuad(vc, mat, pal[0], ct, st, yc, z0, z1,
                        s0 * rm0, k0 * rm0, 0.10f * alpha * tip0, s0 * ro0, k0 * ro0, 0.95f * alpha * tip0,
                        s1 * ro1, k1 * ro1, 0.95f * alpha * tip1, s1 * rm1, k1 * rm1, 0.10f * alpha * tip1);
            } else {
                // Thin white line along the outer edge, never narrower than 0.03.
                float hw0 = Math.max(0.03f, tw0 * 0.10f), hw1 = Math.max(0.03f, tw1 * 0.10f);
                // The line reaches hw inward from the outer edge but only 0.4 * hw outward.
                crescentQuad(vc, mat, WHITE, ct, st, yc, z0, z1,
                        s0 * (ro0 - hw0), k0 * (ro0 - hw0), alpha * tip0,
                        s0 * (ro0 + hw0 * 0.4f), k0 * (ro0 + hw0 * 0.4f), alpha * tip0,
                        s1 * (ro1 + hw1 * 0.4f), k1 * (ro1 + hw1 * 0.4f), alpha * tip1,
                        s1 * (ro1 - hw1), k1 * (ro1 - hw1), alpha * tip1);
            }
        }
    }

    /** One quad of the crescent: every point is lowered by {@code yc}, then
     *  rotated by (ct, st). The first two vertices sit at depth {@code za},
     *  the last two at {@code zb}. */
    private static void crescentQuad(VertexConsumer vc, Matrix4f mat, float[] c,
                                     float ct, float st, float yc, float za, float zb,
                                     float x0, float y0, float a0, float x1, float y1, float a1,
                                     float x2, float y2, float a2, float x3, float y3, float a3) {
        // The shift is applied before rotating, so tilt pivots about the shifted origin rather
        // than the arc's centre.
        y0 -= yc; y1 -= yc; y2 -= yc; y3 -= yc;
        v(vc, mat, x0 * ct - y0 * st, x0 * st + y0 * ct, za, c, a0);
        v(vc, mat, x1 * ct - y1 * st, x1 * st + y1 * ct, za, c, a1);
        v(vc, mat, x2 * ct - y2 * st, x2 * st + y2 * ct, zb, c, a2);
        v(vc, mat, x3 * ct - y3 * st, x3 * st + y3 * ct, zb, c, a3);
    }

    /** Rotate a local-space quad by (ct, st), raise it by {@code oy} and place it at depth {@code z}. */
    private static void quadRot(VertexConsumer vc, Matrix4f mat, float[] c,
                                float ct, float st, float oy, float z,
                                float x0, float y0, float a0, float x1, float y1, float a1,
                                float x2, float y2, float a2, float x3, float y3, float a3) {
        // Rotation comes before the oy offset, so tilt turns the lens about its own centre and oy
        // then moves it straight up.
        v(vc, mat, x0 * ct - y0 * st, x0 * st + y0 * ct + oy, z, c, a0);
        v(vc, mat, x1 * ct - y1 * st, x1 * st + y1 * ct + oy, z, c, a1);
        v(vc, mat, x2 * ct - y2 * st, x2 * st + y2 * ct + oy, z, c, a2);
        v(vc, mat, x3 * ct - y3 * st, x3 * st + y3 * ct + oy, z, c, a3);
    }
}
