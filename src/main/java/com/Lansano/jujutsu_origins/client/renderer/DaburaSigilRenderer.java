package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.DaburaSigilEntity;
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
 * Renders the {@link DaburaSigilEntity} as a camera-facing, full-bright sigil:
 * a ring that sweeps open with the entity's progress, shards off its rim,
 * four spikes, a layered centre orb and a light cross.
 *
 * <p>All geometry is drawn as quads on the plain {@code white.png} texture.
 * Colours follow {@link DaburaSigilEntity#style()}: gold (default), ice,
 * malice and dark. Past progress 1.0 the sigil breathes slightly and fades out.
 */
public class DaburaSigilRenderer extends EntityRenderer<DaburaSigilEntity> {

    /**
     * Same texture as the render type below, so the plain vertex colour alone sets each quad's
     * colour.
     */
    private static final ResourceLocation WHITE =
            new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    private static final RenderType LIGHT = RenderType.m_234338_(WHITE);
    private static final int FULL_BRIGHT = 0xF000F0;

    // Ring and core colours per style.
    private static final float[] PURE      = {1.00f, 1.00f, 1.00f};
    private static final float[] WARM      = {1.00f, 1.00f, 0.96f};
    private static final float[] GOLD_RING = {1.00f, 0.90f, 0.58f}; // gold ring
    private static final float[] ICE_RING  = {0.88f, 0.97f, 1.00f}; // near-white ice ring
    private static final float[] MALICE_RING = {1.00f, 0.30f, 0.22f}; // crimson ring
    private static final float[] MALICE_CORE = {1.00f, 0.92f, 0.88f}; // whitish core with a crimson tint
    private static final float[] DARK_RING = {0.72f, 0.34f, 1.00f};   // violet ring
    private static final float[] DARK_CORE = {0.92f, 0.78f, 1.00f};   // pale lavender core
    private static final float[] VOID      = {0.00f, 0.00f, 0.00f};

    private static final float SIZE = 0.60f;

    public DaburaSigilRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0F;
    }

    /**
     * If the frustum test throws, fall back to the superclass check instead of failing the frame.
     */
    @Override
    public boolean m_5523_(DaburaSigilEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        try {
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception e) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    @Override
    public void m_7392_(DaburaSigilEntity entity, float yaw, float partialTicks, PoseStack ps,
                        MultiBufferSource buffer, int packedLight) {
        // Progress is clamped to 0..1.15: 0..1 builds the sigil, 1..1.15 fades it. At 0.01 or
        // below nothing is drawn.
        final float progress = Math.max(0.0f, Math.min(1.15f, entity.progress()));
        if (progress <= 0.01f) {
            return;
        }

        // The entity radius is floored at 0.25, so base is never below 0.15. Radius 2 gives base
        // 1.2.
        final float base = Math.max(0.25f, entity.radius()) * SIZE;

        // Style 1 = ice, 2 = malice, 3 = dark; anything else keeps gold.
        final int style = entity.style();
        float[] ringCol = GOLD_RING;
        float[] coreCol = WARM;
        if (style == 1) {
            ringCol = ICE_RING; coreCol = PURE;
        } else if (style == 2) {
            ringCol = MALICE_RING; coreCol = MALICE_CORE;
        } else if (style == 3) {
            ringCol = DARK_RING; coreCol = DARK_CORE;
        }

        // Cubic ease-out growth up to progress 1.0.
        final float grow = progress < 1f ? 1f - (1f - progress) * (1f - progress) * (1f - progress) : 1f;
        // Fully visible up to 1.0, then fades out linearly until 1.15.
        final float fade = progress <= 1f ? 1f : Math.max(0f, (1.15f - progress) / 0.15f);
        // A subtle size pulse once the sigil is complete.
        final float age = entity.f_19797_ + partialTicks;
        // Only after progress 1.0, a ±3.5% size wobble driven by the interpolated age.
        final float pulse = progress >= 1f
                ? 1f + 0.035f * (float) Math.sin(age * 5.2f)
                : 1f;
        // The sigil starts at 24% of base and reaches full size at grow 1. Example: base 1.2 and
        // progress 0.5 (grow 0.875) give 1.2 * 0.905 ≈ 1.09.
        final float radius = base * (0.24f + 0.76f * grow) * pulse;
        if (radius <= 0.02f) {
            return;
        }

        final float spin = age * 0.12f;  // slow rotation drift

        // Must stay paired with the pop at the end, or the billboard rotation leaks into later
        // renderers.
        ps.m_85836_();
        ps.m_252781_(this.f_114476_.m_253208_()); // billboard toward camera
        final Matrix4f m = ps.m_85850_().m_252922_();
        final VertexConsumer c = buffer.m_6299_(LIGHT);

        // The arc opens in step with progress: 0.25 gives a quarter circle (π/2), and 1.0 or more
        // gives the full circle.
        final float sweep = progress >= 1f ? (float) (Math.PI * 2.0) : progress * (float) (Math.PI * 2.0);
        // Base ring thickness; the other layers scale from it.
        final float thick = Math.max(0.03f, radius * 0.075f);

        // Soft background glow, then layered ring bands from wide and faint to thin and bright.
        disc(c, m, radius * 1.7f, coreCol, 0.055f * fade, 26);
        // Every band shares the same start angle and sweep, so the layers stay aligned as the arc
        // opens. Later bands land over earlier ones, hence wide and faint first.
        ringArc(c, m, radius, thick * 3.6f, sweep, ringStart0(spin), coreCol, 0.13f * fade, 48);
        ringArc(c, m, radius, thick * 2.6f, sweep, ringStart0(spin), coreCol, 0.22f * fade, 56);
        ringArc(c, m, radius, thick, sweep, ringStart0(spin), PURE, 0.95f * fade, 64);
        ringArc(c, m, radius, thick * 0.42f, sweep, ringStart0(spin), ringCol, 0.90f * fade, 64);

        // Shards and chips off the outer edge of the swept arc.
        rimSplatter(c, m, radius, thick, sweep, ringStart0(spin), spin, PURE, 0.55f * fade, grow);

        // Four spikes that grow out one after another; the vertical ones are longer.
        final float spikeProg = Math.max(0f, Math.min(1f, (progress - 0.12f) / 0.78f));
        // spikeProg is 0 until progress 0.12 and reaches 1 at 0.90. Spike k starts at spikeProg
        // 0.1375·k and reaches full length at (1 + 0.55·k) / 4. Spike 0 is full at 0.25, spike 3
        // at about 0.66.
        for (int k = 0; k < 4; k++) {
            final float ang = (float) (Math.PI * 0.5 * k) + spin * 0.10f;
            // k = 1 and 3 point at π/2 and 3π/2, up and down in the billboard plane.
            final boolean vertical = (k % 2) == 1;
            final float full = radius * (vertical ? 2.55f : 2.20f);
            final float local = Math.max(0f, Math.min(1f, spikeProg * 4.0f - k * 0.55f));
            if (local <= 0.01f) continue;
            final float eased = 1f - (1f - local) * (1f - local);
            final float len = full * eased;
            final float w = thick * (vertical ? 1.05f : 0.95f);
            // Three stacked needles: a wide faint halo, a white body and a thin coloured core.
            needle(c, m, ang, len, w * 2.4f, coreCol, 0.28f * fade);
            needle(c, m, ang, len, w, PURE, 0.96f * fade);
            needle(c, m, ang, len, w * 0.42f, coreCol, 1.0f * fade);
        }

        // Centre orb: concentric discs, with a small dark pupil after progress 0.35.
        final float orb = radius * (0.30f + 0.16f * grow);
        // The orb grows from 0.30 to 0.46 of the radius as grow goes 0→1. These discs are drawn
        // largest first, so the smaller, brighter ones sit on top.
        disc(c, m, orb * 1.9f, ringCol, 0.22f * fade, 20);
        disc(c, m, orb, PURE, 0.85f * fade, 20);
        disc(c, m, orb * 0.58f, coreCol, 1.0f * fade, 16);
        disc(c, m, orb * 0.30f, PURE, 1.0f * fade, 12);
        if (progress > 0.35f) {
            // The pupil is emitted last so it lands on top of the orb.
            disc(c, m, orb * 0.10f, VOID, 0.85f * fade, 8);
        }

        // Light cross through the centre.
        final float flareLen = radius * 1.55f * grow;
        final float flareW = thick * 0.30f;
        // The cross is skipped while too short or almost fully faded. The second arm is 12% longer
        // than the first.
        if (flareLen > 0.05f && fade > 0.02f) {
            streak(c, m, spin * 0.10f, flareLen, flareW, PURE, 0.55f * fade);
            streak(c, m, spin * 0.10f + (float) (Math.PI * 0.5), flareLen * 1.12f, flareW, PURE, 0.55f * fade);
        }

        ps.m_85849_();
        // Called after the pop, so the superclass draws without the billboard rotation.
        super.m_7392_(entity, yaw, partialTicks, ps, buffer, packedLight);
    }

    /** Start angle of the ring arcs: the top of the circle, drifting with {@code spin}. */
    private static float ringStart0(float spin) {
        // -π/2 is the top of the circle. spin adds 0.25 rad of drift per unit.
        return -(float) Math.PI / 2f + spin * 0.25f;
    }

    /** Filled disc out to {@code radius}, built from degenerate quads around the centre. */
    private static void disc(VertexConsumer c, Matrix4f m, float radius, float[] col, float alpha, int seg) {
        // Each segment repeats p1 as its fourth vertex, so the quad collapses into the triangle
        // centre–p0–p1.
        if (radius <= 0.008f || alpha <= 0.008f) return;
        final float[] centre = {0f, 0f, 0f};
        for (int i = 0; i < seg; i++) {
            final float a0 = (float) (Math.PI * 2.0 * i / seg);
            final float a1 = (float) (Math.PI * 2.0 * (i + 1) / seg);
            final float[] p0 = {(float) Math.cos(a0) * radius, (float) Math.sin(a0) * radius, 0f};
            final float[] p1 = {(float) Math.cos(a1) * radius, (float) Math.sin(a1) * radius, 0f};
            quad(c, m, centre, p0, p1, p1, col, alpha);
        }
    }

    /**
     * Band of constant {@code thickness} along an arc of {@code sweep} radians
     * starting at {@code start}, drawn as quads.
     */
    private static void ringArc(VertexConsumer c, Matrix4f m, float radius, float thickness,
                                float sweep, float start, float[] col, float alpha, int maxSeg) {
        if (radius <= 0.01f || sweep <= 0.01f || alpha <= 0.008f) return;
        // The segment count scales with the swept fraction, with at least 4. Example: sweep π with
        // maxSeg 64 gives 32.
        final int segments = Math.max(4, (int) Math.ceil(maxSeg * sweep / (Math.PI * 2.0)));
        // The inner edge is floored at 0.005, so a band thicker than twice the radius stops just
        // short of the centre instead of crossing it.
        final float inner = Math.max(0.005f, radius - thickness / 2f);
        final float outer = radius + thickness / 2f;
        for (int i = 0; i < segments; i++) {
            final float a0 = start + sweep * i / segments;
            final float a1 = start + sweep * (i + 1) / segments;
            final float[] i0 = {(float) Math.cos(a0) * inner, (float) Math.sin(a0) * inner, 0f};
            final float[] o0 = {(float) Math.cos(a0) * outer, (float) Math.sin(a0) * outer, 0f};
            final float[] o1 = {(float) Math.cos(a1) * outer, (float) Math.sin(a1) * outer, 0f};
            final float[] i1 = {(float) Math.cos(a1) * inner, (float) Math.sin(a1) * inner, 0f};
            quad(c, m, i0, o0, o1, i1, col, alpha);
        }
    }

    /**
     * Thirty pseudo-random tapered shards outside the ring's outer edge, only
     * within the swept part of the arc; every other shard gets a small diamond
     * chip beyond its tip.
     */
    private static void rimSplatter(VertexConsumer c, Matrix4f m, float radius, float thick,
                                    float sweep, float start, float spin, float[] col, float alpha,
                                    float grow) {
        if (radius <= 0.05f || sweep <= 0.05f || alpha <= 0.01f) return;
        final float twoPi = (float) (Math.PI * 2.0);
        // The hash of the index makes each shard's angle, size and brightness the same every
        // frame. A shard is skipped until the opening arc reaches its angle rel.
        for (int i = 0; i < 30; i++) {
            final float h = hash(i * 1.37f + 0.5f);
            final float h2 = hash(i * 3.11f + 7.7f);
            final float rel = h * twoPi;
            if (rel > sweep) continue;
            final float a = start + rel;
            final float dx = (float) Math.cos(a), dy = (float) Math.sin(a);
            // Shards start 0.7 to 1.5 ring thicknesses beyond the radius. That is past the base
            // band's outer edge at 0.5 thickness.
            final float r0 = radius + thick * (0.70f + h2 * 0.80f);
            // Length grows from half to full with grow. The tip is narrowed to 30% of the base
            // width below.
            final float len = thick * (1.10f + h * 2.60f) * (0.5f + 0.5f * grow);
            final float r1 = r0 + len;
            final float w = thick * (0.10f + h2 * 0.16f);
            final float px = -dy, py = dx;
            quad(c, m,
                    new float[]{dx * r0 - px * w, dy * r0 - py * w, 0f},
                    new float[]{dx * r0 + px * w, dy * r0 + py * w, 0f},
                    new float[]{dx * r1 + px * w * 0.30f, dy * r1 + py * w * 0.30f, 0f},
                    new float[]{dx * r1 - px * w * 0.30f, dy * r1 - py * w * 0.30f, 0f}, col,
                    alpha * (0.45f + 0.55f * h2));
            // Small diamond chip beyond the shard tip on every other shard.
            if ((i & 1) == 0) {
                // The chip is placed 0.6 to 2.0 thicknesses beyond the shard tip, as a diamond of
                // half-size s.
                final float sr = r1 + thick * (0.60f + h * 1.40f);
                final float s = thick * (0.16f + h2 * 0.22f);
                final float sx = dx * sr, sy = dy * sr;
                quad(c, m,
                        new float[]{sx - s, sy, 0f}, new float[]{sx, sy + s, 0f},
                        new float[]{sx + s, sy, 0f}, new float[]{sx, sy - s, 0f}, col, alpha * 0.70f);
            }
        }
    }

    /** Tapered spike along {@code angle}, narrowing in three steps to a point at {@code length}. */
    private static void needle(VertexConsumer c, Matrix4f m, float angle, float length,
                               float baseWidth, float[] col, float alpha) {
        // The spike begins at 6% of its length, leaving the centre to the orb. The width steps
        // 100% → 52% → 24%, then the last quad repeats the tip to form a triangle.
        if (length <= 0.03f || alpha <= 0.008f) return;
        final float dx = (float) Math.cos(angle), dy = (float) Math.sin(angle);
        final float px = -dy, py = dx; // perpendicular
        final float d0 = length * 0.06f, d1 = length * 0.30f, d2 = length * 0.74f, d3 = length;
        final float w0 = baseWidth, w1 = baseWidth * 0.52f, w2 = baseWidth * 0.24f;
        quad(c, m,
                new float[]{dx * d0 - px * w0, dy * d0 - py * w0, 0f},
                new float[]{dx * d0 + px * w0, dy * d0 + py * w0, 0f},
                new float[]{dx * d1 + px * w1, dy * d1 + py * w1, 0f},
                new float[]{dx * d1 - px * w1, dy * d1 - py * w1, 0f}, col, alpha);
        quad(c, m,
                new float[]{dx * d1 - px * w1, dy * d1 - py * w1, 0f},
                new float[]{dx * d1 + px * w1, dy * d1 + py * w1, 0f},
                new float[]{dx * d2 + px * w2, dy * d2 + py * w2, 0f},
                new float[]{dx * d2 - px * w2, dy * d2 - py * w2, 0f}, col, alpha);
        final float[] tip = {dx * d3, dy * d3, 0f};
        quad(c, m,
                new float[]{dx * d2 - px * w2, dy * d2 - py * w2, 0f},
                new float[]{dx * d2 + px * w2, dy * d2 + py * w2, 0f},
                tip, tip, col, alpha);
    }

    /** Thin streak through the centre along {@code angle}, narrowing toward the positive end. */
    private static void streak(VertexConsumer c, Matrix4f m, float angle, float length, float width,
                               float[] col, float alpha) {
        if (length <= 0.03f || alpha <= 0.008f) return;
        final float dx = (float) Math.cos(angle), dy = (float) Math.sin(angle);
        final float px = -dy, py = dx;
        // The streak runs from -length to +length through the centre. Only the positive end
        // narrows, to 25% of the width.
        quad(c, m,
                new float[]{-dx * length - px * width, -dy * length - py * width, 0f},
                new float[]{-dx * length + px * width, -dy * length + py * width, 0f},
                new float[]{dx * length + px * width * 0.25f, dy * length + py * width * 0.25f, 0f},
                new float[]{dx * length - px * width * 0.25f, dy * length - py * width * 0.25f, 0f}, col, alpha);
    }

    /**
     * Returns the fractional part of a scaled sine, always in [0, 1). The same input always gives
     * the same output.
     */
    private static float hash(float n) {
        final float s = (float) Math.sin(n * 127.1f) * 43758.5453f;
        return s - (float) Math.floor(s);
    }

    /**
     * The four corners must be given in order around the quad's edge, or the quad renders twisted.
     */
    private static void quad(VertexConsumer c, Matrix4f m, float[] a, float[] b,
                             float[] cc, float[] d, float[] col, float alpha) {
        vtx(c, m, a, col, alpha);
        vtx(c, m, b, col, alpha);
        vtx(c, m, cc, col, alpha);
        vtx(c, m, d, col, alpha);
    }

    /**
     * Fixed full-bright light and zero UV, so only col and alpha affect the result. packedLight is
     * not used.
     */
    private static void vtx(VertexConsumer c, Matrix4f m, float[] p, float[] col, float alpha) {
        c.m_252986_(m, p[0], p[1], p[2])
                .m_85950_(col[0], col[1], col[2], alpha)
                .m_7421_(0f, 0f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_5601_(0f, 0f, 1f)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(DaburaSigilEntity entity) {
        return WHITE;
    }
}
