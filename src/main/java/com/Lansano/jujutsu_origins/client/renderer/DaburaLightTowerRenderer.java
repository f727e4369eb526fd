package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.DaburaLightTowerEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Dabura's light tower: a tapering spire of light rods rising over a ground
 * sigil, topped by a deck at the current height.
 *
 *   - the spire is drawn up to {@code entity.renderHeight()}; while retracting
 *     that height is scaled by {@code fade()}.
 *   - full-bright throughout.
 */
public class DaburaLightTowerRenderer extends EntityRenderer<DaburaLightTowerEntity> {

    private static final ResourceLocation WHITE =
            new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    private static final RenderType LIGHT = RenderType.m_234338_(WHITE);
    private static final int FULL_BRIGHT = 0x00F000F0;
    private static final float TAU = (float) (Math.PI * 2);

    // ---- shared colour palettes ----
    private static final float[] BODY  = {1.00f, 0.95f, 0.80f};
    private static final float[] GOLD  = {1.00f, 0.78f, 0.24f};
    private static final float[] EDGE  = {1.00f, 0.70f, 0.20f};
    private static final float[] HOT   = {1.00f, 1.00f, 1.00f};
    private static final float[] SHELL = {1.00f, 0.90f, 0.55f};

    /** vertical spacing between rod layers */
    private static final float LAYER_DY = 0.45f;
    /** a set of cross braces is added every this many layers */
    private static final int BRACE_EVERY = 8;

    /** one light rod of the spire */
    private static final class Rod {
        float cx, cy, cz;     // centre
        float yawDeg, pitchDeg; // orientation (yaw about Y, then pitch out of the horizon)
        float halfLen, halfW; // long axis half-length, across-axis half-width
        boolean gold;
        // cached unit axis (direction d) for flare placement
        float dx, dy, dz;
    }

    public DaburaLightTowerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    @Override
    public boolean m_5523_(DaburaLightTowerEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        // Cull against the entity's render bounding box; fall back to the
        // default check if that fails.
        try {
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception e) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    // ------------------------------------------------------------------
    // Geometry / layout math
    // ------------------------------------------------------------------

    /** the spire's horizontal radius at fraction {@code topFrac} of its height:
     *  broad at the base, tapering toward the top. */
    private static float radiusAt(float topFrac) {
        float top = Math.max(0f, Math.min(1f, topFrac));
        // Exponent 0.85 makes the taper start fast near the base. At half height, 0.5^0.85 ≈
        // 0.555, giving a radius of 2.6 − 1.7 × 0.555 ≈ 1.66.
        float t = (float) Math.pow(top, 0.85); // 0 at base -> 1 at tip
        return 2.6f + (0.9f - 2.6f) * t;        // 2.6 -> 0.9
    }

    /** lazily build (and cache) the deterministic rod set for this instance. */
    @SuppressWarnings("unchecked")
    private static List<Rod> rods(DaburaLightTowerEntity e) {
        float max = e.maxHeight();
        // The rod set depends only on seed and maxHeight. It is rebuilt when maxHeight changes and
        // reused every frame otherwise.
        if (e.rodCache == null || e.rodCacheMax != max) {
            e.rodCache = generate(e.seed(), max);
            e.rodCacheMax = max;
        }
        // The unchecked cast holds only while rodCache is filled from generate and nothing else.
        return (List) e.rodCache;
    }

    private static List<Rod> generate(int seed, float max) {
        // Same seed, same rods. Every rnd call below is part of the layout, so adding, removing or
        // reordering a call reshuffles every tower.
        Random rnd = new Random(seed * 341873128712L + 132897987541L);
        List<Rod> out = new ArrayList<>();
        // One extra layer so the top layer reaches maxHeight. For example, max 10 gives 23 layers
        // with the last at y = 0.1 + 22 × 0.45 = 10.
        int layers = (int) Math.ceil(max / LAYER_DY) + 1;
        for (int L = 0; L < layers; L++) {
            float y = 0.1f + L * LAYER_DY;
            // y/max can exceed 1 on the last layer. radiusAt clamps it, so the tip radius is used
            // there.
            float R = radiusAt(y / max);
            // alternate the rod direction by 90 degrees each layer, with a
            // slow twist up the spire and some random jitter
            float base = (L % 2 == 0 ? 0f : 90f) + L * 7f + (rnd.nextFloat() - 0.5f) * 20f;
            for (int s = -1; s <= 1; s += 2) {
                Rod r = new Rod();
                double a = Math.toRadians(base);
                // one rod on each side of the axis
                float off = s * R * 0.72f * (0.9f + rnd.nextFloat() * 0.2f);
                r.cx = (float) (-Math.sin(a) * off);
                r.cz = (float)  (Math.cos(a) * off);
                r.cy = y;
                r.yawDeg = -base;
                r.pitchDeg = (rnd.nextFloat() - 0.5f) * 6f;
                // long enough to span the spire's width
                r.halfLen = R * 1.15f * (0.85f + rnd.nextFloat() * 0.4f);
                r.halfW = 0.085f;
                r.gold = rnd.nextInt(5) == 0;
                out.add(finish(r));
            }
            // diagonal fill on some layers for structure
            if (rnd.nextFloat() < 0.35f) {
                Rod r = new Rod();
                double a = rnd.nextDouble() * Math.PI * 2;
                float off = R * 0.45f * rnd.nextFloat();
                r.cx = (float) (Math.cos(a) * off);
                r.cz = (float) (Math.sin(a) * off);
                r.cy = y + 0.12f;
                r.yawDeg = rnd.nextFloat() * 360f;
                r.pitchDeg = (rnd.nextFloat() - 0.5f) * 40f;
                r.halfLen = R * (0.9f + rnd.nextFloat() * 0.5f);
                r.halfW = 0.065f;
                r.gold = rnd.nextBoolean();
                out.add(finish(r));
            }
            // crossed BRACES on four faces — links the rings into a framework
            if (L % BRACE_EVERY == 0 && L + BRACE_EVERY < layers) {
                float rise = LAYER_DY * BRACE_EVERY;   // spans the full 8-layer period
                float yMid = y + rise * 0.5f;
                // Radius is taken at the brace's vertical middle, so the brace sits on the same
                // 0.72 ring as the rods at that height.
                float Rb = radiusAt(yMid / max);
                float face0 = rnd.nextFloat() * 90f;
                for (int face = 0; face < 4; face++) {
                    double a = Math.toRadians(face0 + face * 90f);
                    double fx = Math.cos(a), fz = Math.sin(a);
                    for (int k = -1; k <= 1; k += 2) {
                        Rod r = new Rod();
                        r.cx = (float) (fx * Rb * 0.72f);
                        r.cz = (float) (fz * Rb * 0.72f);
                        r.cy = yMid;
                        // long axis goes along the face tangent
                        r.yawDeg = (float) -Math.toDegrees(a + Math.PI / 2);
                        // pitch the long axis out of horizontal: rise `rise`
                        // vertical over `span` horizontal, up or down by k
                        float span = Rb * 1.4f;
                        r.pitchDeg = (float) Math.toDegrees(Math.atan2(rise, span)) * k;
                        // Half the face diagonal. With Rb = 2, the span is 2.8, so halfLen =
                        // √(2.8² + 3.6²)/2 ≈ 2.28 and the pitch is about 52°. k = ±1 mirrors the
                        // pitch, crossing the pair into an X.
                        r.halfLen = (float) Math.sqrt(span * span + rise * rise) * 0.5f;
                        r.halfW = 0.060f;
                        r.gold = false;
                        out.add(finish(r));
                    }
                }
            }
        }
        return out;
    }

    /** precompute the unit axis for flare placement */
    private static Rod finish(Rod r) {
        // axis d from yaw/pitch: long axis lies along yaw, tipped by pitch
        double p = Math.toRadians(r.pitchDeg), t = Math.toRadians(r.yawDeg);
        // This axis must follow the same yaw-then-pitch order that drawRod applies. Otherwise
        // flares drift off the rod ends.
        r.dx = (float) (Math.cos(p) * Math.cos(t));
        r.dy = (float) Math.sin(p);
        r.dz = (float) (-Math.cos(p) * Math.sin(t));
        return r;
    }

    // ------------------------------------------------------------------
    // Render
    // ------------------------------------------------------------------

    @Override
    public void m_7392_(DaburaLightTowerEntity entity, float yaw, float partialTicks,
                        PoseStack ps, MultiBufferSource buffer, int packedLight) {
        float fade = entity.fade();
        float h = entity.renderHeight(partialTicks);
        if (h <= 0.02f || fade <= 0.01f) return;

        boolean fading = entity.phase() == 2;
        float cutoff = fading ? h * fade : h;
        float age = entity.f_19797_ + partialTicks;
        float max = entity.maxHeight();

        VertexConsumer c = buffer.m_6299_(LIGHT);
        float baseR = 2.6f;
        // Fraction of full height already built, clamped to 0..1. The 0.01 floor keeps a zero
        // maxHeight from dividing by zero.
        float topF = Math.max(0f, Math.min(1f, cutoff / Math.max(0.01f, max)));

        // ---- BATCH 1: luminous ground sigil (relative to the tower) ----
        ps.m_85836_();
        var m0 = ps.m_85850_().m_252922_();
        groundSigil(c, m0, baseR, age, fade);
        ps.m_85849_();

        // soft light column running up the spire body
        columnGlow(c, ps, cutoff, baseR, age, fade);

        // ---- BATCH 2: the rods, sorted by camera distance, + tip flares ----
        List<Rod> rods = rods(entity);
        // Camera offset is taken relative to the entity because rod centres are in tower-local
        // space. If the lookup throws, the offsets stay 0 and rods sort by distance from the tower
        // base.
        float camX = 0, camY = 0, camZ = 0;
        try {
            Vec3 camPos = this.f_114476_.f_114358_.m_90583_();
            camX = (float) (camPos.f_82479_ - entity.m_20185_());
            camY = (float) (camPos.f_82480_ - entity.m_20186_());
            camZ = (float) (camPos.f_82481_ - entity.m_20189_());
        } catch (Exception ignored) {}

        // sort once by distance to the camera so the rods draw back to front
        int n = rods.size();
        long[] keys = new long[n];
        for (int i = 0; i < n; i++) {
            Rod r = rods.get(i);
            float dx = r.cx - camX, dy = r.cy - camY, dz = r.cz - camZ;
            // squared distance (scaled by 8) in the high bits, index in the low 16
            int dq = (int) Math.min(2_000_000_000L,
                    (long) ((dx * dx + dy * dy + dz * dz) * 8f));
            // The low 16 bits carry the list index, so the rod list must stay under 65536 entries
            // or indices collide. Equal distances fall back to index order.
            keys[i] = (((long) dq) << 16) | i;
        }
        Arrays.sort(keys); // ascending = nearest first
        // a bright band climbs the built spire — the rods flare at a travelling
        // level, then settle to their core
        float pulseY = (age * 0.6f) % (cutoff + 4f);
        // Walked from the largest key down, so the farthest rods are emitted first and nearer
        // translucent rods blend over them.
        for (int k = n - 1; k >= 0; k--) {          // far -> near
            Rod r = rods.get((int) (keys[k] & 0xFFFF));
            // Growth reaches 0 when the top is 0.165 below the rod and 1 when the top is 0.935
            // above it. The rod starts appearing just before the top reaches its height.
            float g = (cutoff - r.cy) / 1.1f + 0.15f;   // lay down as the part lands
            g = Math.max(0f, Math.min(1f, g));
            if (g <= 0.02f) continue;
            // Ease-out: a raw 0.5 becomes 0.75.
            g = 1f - (1f - g) * (1f - g);               // ease-out: snap in
            float dp = (r.cy - pulseY) / 1.6f;
            float pulse = (float) Math.exp(-dp * dp);   // Gaussian charge band
            drawRod(c, ps, r, g, fade, pulse);
        }

        // star flare at each tip as it completes
        for (Rod r : rods) {
            float g = (cutoff - r.cy) / 1.1f + 0.15f;
            // Flares show only while a rod is still growing. Fully grown rods (raw g of 0.95 or
            // more) get none.
            if (g <= 0.02f || g >= 0.95f) continue;
            g = 1f - (1f - g) * (1f - g);
            // Same far-end position as x1 in drawRod, so the flare rides the growing tip.
            float reach = (-r.halfLen) + (2f * r.halfLen) * g;
            float tx = r.cx + r.dx * reach, ty = r.cy + r.dy * reach, tz = r.cz + r.dz * reach;
            flare(c, ps, tx, ty, tz, 0.25f + 0.55f * (1f - g), fade);
        }

        // ---- BATCH 3: the deck at the current top ----
        float rt = Math.max(0.9f, radiusAt(topF) * 0.62f);
        deck(c, ps, cutoff, rt, age, fade);

        super.m_7392_(entity, yaw, partialTicks, ps, buffer, packedLight);
    }

    // ------------------------------------------------------------------
    // Structure
    // ------------------------------------------------------------------

    /** one rod grown to fraction {@code g} of its length:
     *   - a soft translucent HALO shell one size larger
     *   - the body box with pyramid TIPS so each rod is a lozenge
     *   - bright edge ribs along the four long edges
     *   - a bright central CORE
     *  {@code pulse} brightens the body toward white. */
    private static void drawRod(VertexConsumer c, PoseStack ps, Rod r, float g,
                                float fade, float pulse) {
        ps.m_85836_();
        // Rotations are applied yaw first, then pitch. Swapping them changes every rod's direction
        // and breaks the axis cached by finish.
        ps.m_252880_(r.cx, r.cy, r.cz);
        ps.m_252781_(Axis.f_252436_.m_252977_(r.yawDeg));
        ps.m_252781_(Axis.f_252403_.m_252977_(r.pitchDeg));
        var m = ps.m_85850_().m_252922_();

        float w = r.halfW;
        float x0 = -r.halfLen;
        // The near end stays fixed at -halfLen and only the far end advances. At g = 0 the rod has
        // zero length.
        float x1 = x0 + (2f * r.halfLen) * g;     // far end grows with g
        float len = x1 - x0;
        // tip taper length, capped so it never becomes a needle
        float tip = Math.min(w * 5.5f, len * 0.34f);

        // At full pulse the colour moves 75% of the way to white.
        float[] col = mix(r.gold ? GOLD : BODY, HOT, pulse * 0.75f);

        // soft translucent HALO shell one size larger — the rod sits inside it
        box(c, m, x0 + tip * 0.4f, x1 - tip * 0.4f, -w * 2.3f, w * 2.3f,
                -w * 2.3f, w * 2.3f, SHELL, (0.10f + 0.22f * pulse) * fade);
        // rod BODY
        box(c, m, x0 + tip, x1 - tip, -w, w, -w, w, col, fade);
        // TIPS so it is a lozenge, not a rectangle
        pyramid(c, m, x0 + tip, x0, w, col, fade);
        pyramid(c, m, x1 - tip, x1, w, col, fade);

        // bright edge RIBS along the four long edges
        float e = w * 0.17f;
        box(c, m, x0 + tip, x1 - tip,  w - e,  w + e * 0.6f, w - e, w + e * 0.6f, EDGE, 0.95f * fade);
        box(c, m, x0 + tip, x1 - tip,  w - e,  w + e * 0.6f, -w - e * 0.6f, -w + e, EDGE, 0.95f * fade);
        box(c, m, x0 + tip, x1 - tip, -w - e * 0.6f, -w + e, w - e, w + e * 0.6f, EDGE, 0.85f * fade);
        box(c, m, x0 + tip, x1 - tip, -w - e * 0.6f, -w + e, -w - e * 0.6f, -w + e, EDGE, 0.85f * fade);

        // bright central CORE
        float cw = w * (0.34f + 0.18f * pulse);
        box(c, m, x0 + tip * 0.35f, x1 - tip * 0.35f, -cw, cw, -cw, cw,
                HOT, (0.85f + 0.15f * pulse) * fade);
        ps.m_85849_();
    }

    /** a pyramid joining the square cross-section at {@code xBase} to a point
     *  at {@code xTip}, shaded per face. */
    private static void pyramid(VertexConsumer c, Matrix4f m, float xBase, float xTip,
                                float w, float[] col, float a) {
        float[] tip = {xTip, 0, 0};
        // perimeter at the base ring x=xBase
        float[] [] ring = { {xBase, w, w}, {xBase, w, -w}, {xBase, -w, -w}, {xBase, -w, w} };
        float[] top = shade(col, 1.0f), side = shade(col, 0.88f), bot = shade(col, 0.74f);
        // The tip vertex is repeated to make a triangle from a four-vertex quad.
        quad(c, m, ring[0], ring[1], tip, tip, top, a);
        quad(c, m, ring[1], ring[2], tip, tip, side, a);
        quad(c, m, ring[2], ring[3], tip, tip, bot, a);
        quad(c, m, ring[3], ring[0], tip, tip, side, a);
    }

    /** the luminous sigil on the ground: a wide soft light pool, energy rings,
     *  a spinning ring of radiating spokes, four rotating arms, and a one-shot
     *  shockwave ring over the first ticks. */
    private static void groundSigil(VertexConsumer c, Matrix4f m, float R,
                                    float age, float fade) {
        float y = 0.03f;
        // wide soft LIGHT POOL that the sigil stands in
        glowDisc(c, m, y, R * 1.7f, SHELL, 0.30f * fade, 0f, 28);
        // outer energy ring
        flatRing(c, m, 0.05f, R * 1.28f, 0.035f, HOT, 0.95f * fade, 64);
        flatRing(c, m, 0.05f, R * 1.16f, 0.020f, GOLD, 0.80f * fade, 64);
        // faint wider band over the outer ring
        flatRing(c, m, 0.05f, R * 1.28f, 0.16f, SHELL, 0.10f * fade, 48);
        // spinning radiating spokes (the light-sigil)
        float spin = age * 0.03f;
        int spokes = 48;
        for (int i = 0; i < spokes; i++) {
            float a = spin + i * TAU / spokes;
            // Every fourth of the 48 spokes is major, so 12 are long and bright.
            boolean major = (i % 4 == 0);
            float r0 = R * 1.31f, r1 = R * (major ? 1.46f : 1.38f);
            float sw = major ? 0.035f : 0.020f;
            flatLine(c, m, 0.05f, a, r0, r1, sw, HOT, (major ? 0.90f : 0.55f) * fade);
        }
        // four arms rotating slowly across the ground, fading toward their ends
        for (int k = 0; k < 4; k++) {
            float a = spin * 0.5f + k * TAU / 4f;
            flatArm(c, m, 0.05f, a, R * 0.30f, R * 2.20f, 0.05f, HOT, 0.9f * fade, 0f);
        }
        // shockwave ring on awakening (expands and fades over 12 ticks)
        float wt = Math.max(0f, Math.min(1f, age / 12f));
        if (wt < 1f) {
            float e = 1f - (1f - wt) * (1f - wt);
            flatRing(c, m, 0.06f, R * (0.6f + 2.4f * e), 0.28f * (1f - wt),
                    HOT, 0.8f * (1f - wt) * fade, 64);
        }
    }

    /** soft column of light rising up the spire body: slowly rotating vertical
     *  ribbons that widen to mid height and taper to the top. */
    private static void columnGlow(VertexConsumer c, PoseStack ps, float top,
                                   float baseR, float age, float fade) {
        ps.m_85836_();
        var m = ps.m_85850_().m_252922_();
        // two perpendicular ribbons, each a wide and a narrow translucent band
        int ribbons = 2;
        for (int k = 0; k < ribbons; k++) {
            // TAU/4 between ribbons makes the two perpendicular. Both turn 0.02 radians per tick.
            float a = k * (TAU / 4f) + age * 0.02f;
            float dx = (float) Math.cos(a), dz = (float) Math.sin(a);
            for (int layer = 0; layer < 2; layer++) {
                float half = (layer == 0 ? baseR * 0.55f : baseR * 0.28f);
                float topHalf = half * 0.35f;
                float aMid = (layer == 0 ? 0.10f : 0.16f) * fade;
                float yMid = top * 0.45f;
                // base -> [yMid], fading in from the ground
                float mh = half * 0.80f;
                // Alpha 0 at ground level and aMid at yMid, so the ribbon fades in from the
                // ground. The upper quad reverses this to fade out at the top.
                quadV(c, m, -dx*half,0,-dz*half, dx*half,0,dz*half,
                        dx*mh, yMid, dz*mh, -dx*mh, yMid, -dz*mh, SHELL, 0,0, aMid, aMid);
                // [yMid] -> [top] narrow, fading out
                quadV(c, m, -dx*mh, yMid, -dz*mh, dx*mh, yMid, dz*mh,
                        dx*topHalf, top, dz*topHalf, -dx*topHalf, top, -dz*topHalf,
                        SHELL, aMid, aMid, 0,0);
            }
        }
        ps.m_85849_();
    }

    /** the deck at height {@code top}: a soft glow pool, striped beams with
     *  bright strips, cross beams underneath, edge rings and radiating needles. */
    private static void deck(VertexConsumer c, PoseStack ps, float top, float rt,
                             float age, float fade) {
        ps.m_85836_();
        ps.m_85837_(0, top, 0);
        var m = ps.m_85850_().m_252922_();

        // AURA — a soft pool of light under the deck
        glowDisc(c, m, -0.36f, rt * 2.0f, SHELL, 0.30f * fade, 0f, 24);

        // beams along X, alternating body/gold, each with a bright strip
        for (int i = -2; i <= 2; i++) {
            float z = i * 0.3f;
            // Java gives -1 % 2 == -1, still non-zero, so beams at -1 and 1 are gold and those at
            // -2, 0 and 2 are body-coloured.
            float[] col = i % 2 == 0 ? BODY : GOLD;
            box(c, m, -rt, rt, -0.20f, -0.06f, z - 0.11f, z + 0.11f, col, fade);
            box(c, m, -rt, rt, -0.13f, -0.10f, z - 0.03f, z + 0.03f, HOT, 0.9f * fade);
        }
        // cross beams along Z underneath
        for (int i = -1; i <= 1; i++) {
            float x = i * 0.42f;
            box(c, m, x - 0.11f, x + 0.11f, -0.34f, -0.20f, -rt, rt, BODY, fade);
        }
        flatRing(c, m, -0.045f, rt * 1.18f, 0.04f, HOT, 0.95f * fade, 32);
        flatRing(c, m, -0.045f, rt * 1.05f, 0.02f, GOLD, 0.85f * fade, 32);

        // slowly spinning needles, alternating long and short
        float spin = age * 0.02f;
        for (int i = 0; i < 12; i++) {
            float a = spin + i * TAU / 12f;
            boolean longOne = i % 2 == 0;
            // Length breathes ±0.2 around its base value. The i offset keeps neighbouring needles
            // out of phase.
            float len = (longOne ? 2.6f : 1.5f) + 0.2f * (float) Math.sin(age * 0.2f + i);
            float lift = longOne ? 1.5f : 0.7f;
            needle(c, m, a, rt * 1.05f, len, lift, longOne ? 0.07f : 0.05f, fade);
        }

        ps.m_85849_();
    }

    /** a tapered light needle from radius {@code r0} outward along {@code a},
     *  rising by {@code lift} at its tip and fading out toward it. */
    private static void needle(VertexConsumer c, Matrix4f m, float a, float r0, float len,
                               float lift, float width, float fade) {
        float dx = (float) Math.cos(a), dz = (float) Math.sin(a);
        float px = -dz, pz = dx;
        float x0 = dx * r0, z0 = dz * r0;
        float x1 = dx * (r0 + len), z1 = dz * (r0 + len);
        // flat blade
        quadV(c, m,
                x0 - px * width, 0, z0 - pz * width, x0 + px * width, 0, z0 + pz * width,
                x1, lift, z1, x1, lift, z1,
                HOT, 0.9f * fade, 0.9f * fade, 0f, 0f);
        // upright blade
        quadV(c, m,
                x0, -width, z0, x0, width, z0,
                x1, lift, z1, x1, lift, z1,
                HOT, 0.7f * fade, 0.7f * fade, 0f, 0f);
    }

    // ------------------------------------------------------------------
    // Shared camera-facing primitives
    // ------------------------------------------------------------------

    /** camera-facing star flare at (x,y,z): a radial fan plus two crossing streaks. */
    private void flare(VertexConsumer c, PoseStack ps, float x, float y, float z,
                       float size, float fade) {
        ps.m_85836_();
        ps.m_252880_(x, y, z);
        // Rotated to face the camera, so the billboard quads lie in the view plane.
        ps.m_252781_(this.f_114476_.m_253208_());
        var m = ps.m_85850_().m_252922_();
        float s = size;
        float wd = s * 0.05f;
        // soft blooming halo: a small radial fan
        int seg = 12;
        for (int i = 0; i < seg; i++) {
            float a0 = TAU * i / seg, a1 = TAU * (i + 1) / seg;
            // The centre vertex is repeated with the two rim points, so each quad is one pie
            // slice. Alpha is full at the centre and 0 at the rim.
            quadBB(c, m, 0, 0, (float) Math.cos(a0) * s * 0.55f, (float) Math.sin(a0) * s * 0.55f,
                    (float) Math.cos(a1) * s * 0.55f, (float) Math.sin(a1) * s * 0.55f,
                    0, 0, HOT, 0.75f * fade, 0f, 0f, 0.75f * fade);
        }
        // Streak ends have alpha 0 and the mid-width points are bright, so each streak tapers in
        // brightness toward its ends.
        quadBB(c, m, -s, 0, 0, -wd, s, 0, 0, wd, HOT, 0f, 0.9f * fade, 0f, 0.9f * fade);
        quadBB(c, m, 0, -s, wd, 0, 0, s, -wd, 0, HOT, 0f, 0.9f * fade, 0f, 0.9f * fade);
        ps.m_85849_();
    }

    // ------------------------------------------------------------------
    // Colour / quad helpers
    // ------------------------------------------------------------------

    private static float[] mix(float[] a, float[] b, float t) {
        return new float[] {
                a[0] + (b[0] - a[0]) * t,
                a[1] + (b[1] - a[1]) * t,
                a[2] + (b[2] - a[2]) * t };
    }

    private static float[] shade(float[] col, float k) {
        return new float[] { col[0] * k, col[1] * k, col[2] * k };
    }

    /** a closed box from min..max corners, six faces with fixed directional
     *  brightness (top brightest, bottom darkest). one alpha for the whole
     *  solid so it fades together. */
    private static void box(VertexConsumer c, Matrix4f m,
                            float x0, float x1, float y0, float y1, float z0, float z1,
                            float[] col, float a) {
        // Skipped when nearly invisible or when the length is zero or inverted, as with a rod that
        // has not started growing.
        if (a <= 0.01f || x1 <= x0) return;
        float[] top = shade(col, 1.00f);
        float[] side = shade(col, 0.88f);
        float[] ez = shade(col, 0.94f);
        float[] bot = shade(col, 0.74f);
        // top +y
        quad(c, m, new float[]{x0,y1,z0}, new float[]{x0,y1,z1},
                new float[]{x1,y1,z1}, new float[]{x1,y1,z0}, top, a);
        // bottom -y
        quad(c, m, new float[]{x0,y0,z0}, new float[]{x1,y0,z0},
                new float[]{x1,y0,z1}, new float[]{x0,y0,z1}, bot, a);
        // +z face (viewed from +z)
        quad(c, m, new float[]{x0,y0,z1}, new float[]{x1,y0,z1},
                new float[]{x1,y1,z1}, new float[]{x0,y1,z1}, side, a);
        // -z face
        quad(c, m, new float[]{x0,y0,z0}, new float[]{x0,y1,z0},
                new float[]{x1,y1,z0}, new float[]{x1,y0,z0}, side, a);
        // +x face
        quad(c, m, new float[]{x1,y0,z0}, new float[]{x1,y1,z0},
                new float[]{x1,y1,z1}, new float[]{x1,y0,z1}, ez, a);
        // -x face
        quad(c, m, new float[]{x0,y0,z0}, new float[]{x0,y0,z1},
                new float[]{x0,y1,z1}, new float[]{x0,y1,z0}, ez, a);
    }

    /** flat soft disc at height {@code y}: a filled fan with alpha
     *  {@code aCenter} at the centre and {@code aEdge} at the rim. */
    private static void glowDisc(VertexConsumer c, Matrix4f m, float y, float radius,
                                 float[] col, float aCenter, float aEdge, int seg) {
        // Nothing is drawn when both alphas would be too faint to see or the disc is too small.
        if (radius <= 0.01f || (aCenter <= 0.008f && aEdge <= 0.008f)) return;
        for (int i = 0; i < seg; i++) {
            float a0 = TAU * i / seg;
            float a1 = TAU * (i + 1) / seg;
            quadV(c, m,
                    0, y, 0, (float) Math.cos(a0) * radius, y, (float) Math.sin(a0) * radius,
                    (float) Math.cos(a1) * radius, y, (float) Math.sin(a1) * radius,
                    0, y, 0,
                    col, aCenter, aEdge, aEdge, aCenter);
        }
    }

    /** flat ring (annulus) at height {@code y}: a strip of quads from
     *  inner..outer radius, all with alpha {@code a}. */
    private static void flatRing(VertexConsumer c, Matrix4f m, float y, float radius,
                                 float thick, float[] col, float a, int seg) {
        if (a <= 0.008f || radius <= 0.01f) return;
        // Inner radius is floored at 0.005 so a band thicker than twice its radius does not flip
        // inside out.
        float in = Math.max(0.005f, radius - thick * 0.5f);
        float out = radius + thick * 0.5f;
        for (int i = 0; i < seg; i++) {
            float a0 = TAU * i / seg;
            float a1 = TAU * (i + 1) / seg;
            // quad: in(a0) -> out(a0) -> out(a1) -> in(a1), all alpha a
            quadV(c, m,
                    (float) Math.cos(a0) * in, y, (float) Math.sin(a0) * in,
                    (float) Math.cos(a0) * out, y, (float) Math.sin(a0) * out,
                    (float) Math.cos(a1) * out, y, (float) Math.sin(a1) * out,
                    (float) Math.cos(a1) * in, y, (float) Math.sin(a1) * in,
                    col, a, a, a, a);
        }
    }

    /** flat RECT along angle {@code ang} at height {@code y}, from
     *  radius r0..r1 with width {@code w}, alpha {@code a}. */
    private static void flatLine(VertexConsumer c, Matrix4f m, float y, float ang,
                                 float r0, float r1, float w, float[] col, float a) {
        float dx = (float) Math.cos(ang), dz = (float) Math.sin(ang);
        float px = -dz * w * 0.5f, pz = dx * w * 0.5f;
        quadV(c, m,
                dx * r0 - px, y, dz * r0 - pz, dx * r0 + px, y, dz * r0 + pz,
                dx * r1 + px, y, dz * r1 + pz, dx * r1 - px, y, dz * r1 - pz,
                col, a, a, a, a);
    }

    /** like {@link #flatLine} but narrowing toward r1, with the alpha ramping
     *  from aStart to aEnd along its length. */
    private static void flatArm(VertexConsumer c, Matrix4f m, float y, float ang,
                                float r0, float r1, float w, float[] col,
                                float aStart, float aEnd) {
        float dx = (float) Math.cos(ang), dz = (float) Math.sin(ang);
        float px = -dz * w * 0.5f, pz = dx * w * 0.5f;
        quadV(c, m,
                dx * r0 - px, y, dz * r0 - pz, dx * r0 + px, y, dz * r0 + pz,
                dx * r1 + px * 0.1f, y, dz * r1 + pz * 0.1f,
                dx * r1 - px * 0.1f, y, dz * r1 - pz * 0.1f,
                col, aStart, aStart, aEnd, aEnd);
    }

    /** quad with one alpha per vertex. */
    private static void quadV(VertexConsumer c, Matrix4f m,
                              float x0, float y0, float z0, float x1, float y1, float z1,
                              float x2, float y2, float z2, float x3, float y3, float z3,
                              float[] col, float a0, float a1, float a2, float a3) {
        vtx(c, m, x0, y0, z0, col, a0);
        vtx(c, m, x1, y1, z1, col, a1);
        vtx(c, m, x2, y2, z2, col, a2);
        vtx(c, m, x3, y3, z3, col, a3);
    }

    /** quad in the camera's billboard plane (local +X right, +Y up at matrix time). */
    private static void quadBB(VertexConsumer c, Matrix4f m,
                               float x0, float y0, float x1, float y1, float x2, float y2,
                               float x3, float y3, float[] col,
                               float a0, float a1, float a2, float a3) {
        vtx(c, m, x0, y0, 0, col, a0);
        vtx(c, m, x1, y1, 0, col, a1);
        vtx(c, m, x2, y2, 0, col, a2);
        vtx(c, m, x3, y3, 0, col, a3);
    }

    /** 4-corner quad with a single colour and alpha. */
    private static void quad(VertexConsumer c, Matrix4f m,
                             float[] p0, float[] p1, float[] p2, float[] p3,
                             float[] col, float a) {
        vtx(c, m, p0[0], p0[1], p0[2], col, a);
        vtx(c, m, p1[0], p1[1], p1[2], col, a);
        vtx(c, m, p2[0], p2[1], p2[2], col, a);
        vtx(c, m, p3[0], p3[1], p3[2], col, a);
    }

    private static void vtx(VertexConsumer c, Matrix4f m, float x, float y, float z,
                            float[] col, float alpha) {
        // Alpha is clamped here so callers can pass scaled sums without range checks. Every vertex
        // is lit at full brightness, so the fixed up-normal does not affect shading.
        c.m_252986_(m, x, y, z)
                .m_85950_(col[0], col[1], col[2], Math.max(0f, Math.min(1f, alpha)))
                .m_7421_(0f, 0f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(DaburaLightTowerEntity entity) {
        return WHITE;
    }
}
