package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.UraumeGroundSpikeEntity;
import com.Lansano.jujutsu_origins.entity.UraumeIceShardEntity;
import com.Lansano.jujutsu_origins.entity.UraumeIceSpikeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Renders every UraumeIceShardEntity; the subtype checks in the render method choose between the
 * ground cluster, the falling spike and the plain shard.
 */
public class UraumeIceShardRenderer extends EntityRenderer<UraumeIceShardEntity> {

    /* ================================================================
     *  Pipeline
     * ================================================================
     *
     * Everything here builds faceted crystal geometry out of immediate
     * {@code vertex} calls on a plain white texture, full-bright.
     *
     * Anatomy of a spear (see {@link #crystalSpear}):
     *   - the axis starts at y = base and may lean toward the tip;
     *   - the cross-section rotates along the axis with a slight twist;
     *   - per-vertex radial jitter keeps the facets irregular;
     *   - every facet gets its own tint from a fixed light direction;
     *   - an optional thin CORE prism runs up the middle.
     *
     * Ground spikes render as a cluster that grows with an overshoot ease
     * and fades late. Falling spikes form, fly point-first with a trail,
     * and turn into a cluster once stuck. Plain shards are a spinning
     * spear with two small side blades.
     */

    private static final ResourceLocation WHITE =
            new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    /**
     * One render type and one white texture serve every piece, so all colour comes from vertex
     * colours.
     */
    private static final RenderType ICE = RenderType.m_234338_(WHITE);
    private static final int FULL_BRIGHT = 0xF000F0;

    // ---- palette: facet base colours (bright upper planes, darker keel) ----
    private static final float[] TOP   = {0.80f, 0.94f, 1.00f};   // sky-lit planes
    private static final float[] SIDE  = {0.44f, 0.68f, 0.90f};   // walls
    private static final float[] SIDE2 = {0.55f, 0.76f, 0.94f};   // alt wall
    private static final float[] KEEL  = {0.22f, 0.40f, 0.62f};   // shadowed planes
    private static final float[][] FACET = {SIDE, SIDE2, TOP, KEEL};
    private static final float[] CORE  = {0.92f, 0.99f, 1.00f};   // luminous center
    private static final float[] FROST = {0.78f, 0.92f, 1.00f};   // ground dusting

    // ---- ring table for the spear: t = height fraction, r = radius mult.
    // Broadest near the base, tapering toward the point.
    private static final float[][] RINGS = {
            { 0.00f, 1.00f },   // planted face
            { 0.16f,  1.06f },  // shoulders (broadest part)
            { 0.60f,  0.52f },  // taper
            { 0.86f,  0.18f },  // near point
    };

    // ---- fixed light direction in entity local space (unit length) ----
    private static final float LX = 0.3899f, LY = 0.8286f, LZ = 0.3412f;

    public UraumeIceShardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // A zero shadow radius leaves no shadow under the ice.
        this.f_114477_ = 0f;
    }

    /**
     * Culls against the entity's render bounding box; falls back to the
     * default check if that throws.
     */
    @Override
    public boolean m_5523_(UraumeIceShardEntity entity, net.minecraft.client.renderer.culling.Frustum frustum,
                            double camX, double camY, double camZ) {
        // If reading the render bounding box throws, the default frustum test decides instead, so
        // the entity is not dropped for that frame.
        try {
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception ignored) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    /** Deterministic 0..1 from seed+salt (per-vertex wobble, scatter, colour). */
    private static float hash01(long seed, int salt) {
        // The same seed and salt always give the same value, so a shape stays fixed from frame to
        // frame. The long constant widens salt before the multiply, so it cannot overflow as an
        // int.
        long h = seed * 2654435761L + salt * 2246822507L;
        h ^= h >>> 13; h *= 0x5bd1e995L; h ^= h >>> 15;
        // The result lies in 0.000..0.999 in steps of 0.001 and never reaches 1, so (int)(hash01 *
        // 3) is at most 2.
        return (float) ((h & 0xFFFFFFFFL) % 1000L) / 1000.0f;
    }

    /** Overshoot ease: rises past 1 then settles. */
    private static float easeOutBack(float t) {
        t = Math.max(0f, Math.min(1f, t));
        float c1 = 1.2f;
        float c3 = c1 + 1f;
        float u = t - 1f;
        // With c1 = 1.2, t = 0 gives 0 and t = 1 gives 1. The peak is about 1.053 near t = 0.64,
        // which is the visible overshoot.
        return 1f + c3 * u * u * u + c1 * u * u;
    }

    /** Smoothstep clamp. */
    private static float smooth(float t) {
        t = Math.max(0f, Math.min(1f, t));
        // 0 maps to 0, 0.5 to 0.5 and 1 to 1, with flat ends; inputs outside 0..1 are clamped
        // first.
        return t * t * (3f - 2f * t);
    }

    @Override
    public void m_7392_(UraumeIceShardEntity entity, float yaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The UUID's low bits seed every random choice, so one entity keeps the same look across
        // frames.
        long seed = entity.m_20148_().getLeastSignificantBits();
        float age = entity.f_19797_ + partialTicks;
        float scale = entity.getVisualScale();

        // All per-type rotations and scales stay inside this push. The pop comes before the super
        // call, so the base renderer gets the caller's pose back.
        poseStack.m_85836_();

        VertexConsumer c = buffer.m_6299_(ICE);

        // Anything that is neither subtype renders as a plain shard.
        if (entity instanceof UraumeGroundSpikeEntity ground) {
            renderGroundCluster(ground, c, poseStack, seed, partialTicks, scale);
        } else if (entity instanceof UraumeIceSpikeEntity spike) {
            renderFallingSpike(spike, c, poseStack, seed, age, scale, partialTicks);
        } else {
            renderShard(entity, c, poseStack, seed, age, scale, partialTicks);
        }

        poseStack.m_85849_();

        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Ground spike: a faceted cluster planted on the terrain face with an
     * overshoot rise, a small frost ring and a slight per-spike lean,
     * fading out near the end of its life.
     */
    private void renderGroundCluster(UraumeGroundSpikeEntity e, VertexConsumer c,
                                     PoseStack ps, long seed, float partialTicks, float scale) {
        // Growth and fade follow getAge() rather than the tick count used for age in the render
        // method.
        float age = e.getAge() + partialTicks;
        float grow = easeOutBack(age / Math.max(1f, e.getGrowTicks()));
        // fade over the last 20 ticks of a 300-tick life
        float life = 300f, fadeStart = life - 20f;
        // fade is 1 up to age 280, 0.5 at 290 and 0 from 300 on.
        float fade = 1f - smooth((age - fadeStart) / 20f);
        // growth and fade drive the Y scale; the XZ footprint never exceeds 1
        float g = Math.max(0.001f, grow) * fade;
        // The 0.001 floor in g keeps the Y scale above zero at age 0, where the ease returns
        // exactly 0.
        float gy = g;
        float gxz = 0.55f + 0.45f * Math.min(1f, g);

        // Random yaw per spike. It is applied before the scale, so the frost ring is squashed by
        // the same gxz and gy as the cluster.
        ps.m_252781_(Axis.f_252436_.m_252977_(hash01(seed, 900) * 360f));
        ps.m_85841_(gxz, gy, gxz);
        Matrix4f m = ps.m_85850_().m_252922_();

        float alpha = 0.90f * fade;
        // modest frost ring at the face
        float ringR = (1.55f * scale) * 0.55f;
        frostRing(c, m, ringR, 0f, 0.55f * fade, seed, 1);
        cluster(c, m, seed, scale * 0.62f, alpha, true);
    }

    /**
     * Falling spike: forms as a growing, spinning spear, then flies
     * point-first with an icy trail, and once stuck turns into a ground
     * cluster that pops up and fades.
     */
    private void renderFallingSpike(UraumeIceSpikeEntity spike, VertexConsumer c,
                                    PoseStack ps, long seed, float age, float scale,
                                    float pt) {
        boolean stuck = spike.isStuckClient();
        float fp;
        try { fp = spike.getFormProgress(); } catch (Exception ignored) { fp = 1f; }
        // If getFormProgress throws, fp = 1 and the forming stage is skipped.
        if (!stuck && fp < 1.0f) {
            // Forming: grows and fades in with form progress.
            float g = 0.22f + 0.78f * fp * fp;
            float alpha = 0.45f + 0.47f * fp;
            float formAge = 0f;
            try { formAge = spike.getFormAgeClient() + pt; } catch (Exception ignored2) {}
            // 14 degrees per tick is a full turn about every 25.7 ticks, starting from a
            // per-entity angle.
            ps.m_252781_(Axis.f_252436_.m_252977_(formAge * 14f + hash01(seed, 903) * 360f));
            // spear centred on the entity origin, pointing up
            Matrix4f m = ps.m_85850_().m_252922_();
            float len = 1.0f * scale * g;
            float rad = 0.085f * scale * g;
            // baseY = -len / 2 puts the spear's midpoint on the entity origin.
            crystalSpear(c, m, 0f, -len * 0.5f, 0f, len, rad, 6,
                    0f, 0f, 0.6f, seed, 8, alpha, true);
            // faint frost ring under the spear, shrinking as it forms
            frostRing(c, m, (1.6f - 0.8f * fp) * Math.max(0.6f, scale * 0.4f), -len * 0.5f,
                    0.30f * fp + 0.08f, seed, 9);
            return;
        }

        if (stuck) {
            // Planted: a cluster that pops up quickly and fades after 140 ticks.
            float stuckAge = Math.max(0f, spike.getStuckTicksClient() + pt);
            // Pops up within 6 ticks with the ease's overshoot. The fade runs from stuck tick 140
            // to 160.
            float pop = easeOutBack(stuckAge / 6f);
            float fade = 1f - smooth((stuckAge - 140f) / 20f);
            float g = Math.max(0.001f, pop) * fade;
            ps.m_252781_(Axis.f_252436_.m_252977_(hash01(seed, 901) * 360f));
            // Gives each planted spike a tilt about X of -8 to just under +8 degrees.
            ps.m_252781_(Axis.f_252529_.m_252977_(-8f + hash01(seed, 902) * 16f));
            // Only height is scaled, so the footprint is full size from the first stuck tick.
            ps.m_85841_(1f, g, 1f);
            Matrix4f m = ps.m_85850_().m_252922_();
            frostRing(c, m, 2.3f, 0f, 0.65f * fade, seed, 2);
            cluster(c, m, seed, scale * 0.60f, 0.92f * fade, true);
            return;
        }

        // Flying: point-first along the entity's facing, with a short trail.
        float yaw   = entityYaw(spike);
        float pitch = entityPitch(spike);
        ps.m_252781_(Axis.f_252436_.m_252977_(yaw));
        // Together with the 180-degree turn below, the X rotation nets to 90 - pitch, the same as
        // the plain shard's.
        ps.m_252781_(Axis.f_252529_.m_252977_(-pitch - 90f));
        float len = 1.0f * scale;
        float rad = 0.085f * scale;
        ps.m_252781_(Axis.f_252529_.m_252977_(180f));
        Matrix4f mm = ps.m_85850_().m_252922_();
        // The spear is built from the origin along +y, and the trail begins at 0.02 * len and
        // runs back along -y.
        crystalSpear(c, mm, 0f, 0f, 0f, len, rad, 6, 0f, 0f, 0f, seed, 3, 0.92f, true);
        trail(c, mm, len, rad * 2.4f, seed);
    }

    /**
     * Plain shard: one spear oriented by the entity's yaw/pitch and spun
     * about its axis, with two small side blades.
     */
    private void renderShard(UraumeIceShardEntity e, VertexConsumer c, PoseStack ps,
                             long seed, float age, float scale, float pt) {
        ps.m_252781_(Axis.f_252436_.m_252977_(entityYaw(e)));
        ps.m_252781_(Axis.f_252529_.m_252977_(-entityPitch(e) + 90f));

        // A negative spin rate is clamped to no spin. Spin is applied after yaw and pitch, so it
        // turns about the spear's own axis.
        float spin = age * Math.max(0f, e.getSpinRate());
        ps.m_252781_(Axis.f_252436_.m_252977_(spin));

        Matrix4f m = ps.m_85850_().m_252922_();
        float len = 0.95f * scale;
        float rad = 0.10f * scale;
        // The main spear starts 30% of its length behind the origin. The side blades use their own
        // salts, so their jitter differs, and their opposite leans splay them apart.
        crystalSpear(c, m, 0f, -len * 0.30f, 0f, len, rad, 6,
                0f, 0f, 0f, seed, 5, 0.94f, true);
        crystalSpear(c, m, rad * 0.90f, -len * 0.24f, 0f, len * 0.34f, rad * 0.45f, 4,
                0.10f, 0f, 0.4f, seed, 6, 0.90f, false);
        crystalSpear(c, m, -rad * 0.90f, -len * 0.24f, 0f, len * 0.34f, rad * 0.45f, 4,
                -0.10f, 0f, 1.1f, seed, 7, 0.90f, false);
    }

    private static float entityYaw(UraumeIceShardEntity e) {
        return e.m_146908_();
    }

    private static float entityPitch(UraumeIceShardEntity e) {
        return e.m_146909_();
    }

    /* ================================================================
     *  Pieces
     * ================================================================ */

    /**
     * One large central spear (optionally with a core) surrounded by 4-6
     * smaller spears leaning outward.
     */
    private static void cluster(VertexConsumer c, Matrix4f m, long seed,
                             float s, float alpha, boolean withCore) {
        // Lean is at most ±0.08 per unit of height on each axis.
        float leanX = (hash01(seed, 1) - 0.5f) * 0.16f;
        float leanZ = (hash01(seed, 2) - 0.5f) * 0.16f;

        crystalSpear(c, m, 0f, 0f, 0f,
                3.4f * s, 0.42f * s, 6, leanX, leanZ, 0.5f, seed, 10, alpha, withCore);

        // n is 4, 5 or 6 because hash01 stays below 1.
        int n = 4 + (int) (hash01(seed, 3) * 3f);
        for (int k = 0; k < n; k++) {
            // The spears are evenly spaced, and each is pushed up to 0.9 rad further around.
            float ang = (float) (Math.PI * 2 * k / n) + hash01(seed, 20 + k) * 0.9f;
            float dist = (0.30f + hash01(seed, 30 + k) * 0.35f) * s;
            float hh = (0.90f + hash01(seed, 40 + k) * 1.70f) * s;
            float rad = (0.16f + hash01(seed, 50 + k) * 0.13f) * s;
            float lx = (float) Math.cos(ang) * (0.10f + hash01(seed, 60 + k) * 0.22f);
            float lz = (float) Math.sin(ang) * (0.10f + hash01(seed, 70 + k) * 0.22f);
            crystalSpear(c, m,
                    (float) Math.cos(ang) * dist, -0.02f * s, (float) Math.sin(ang) * dist,
                    hh, rad, 5 + (k % 2),
                    lx, lz, hash01(seed, 80 + k) * 2f,
                    seed, 100 + k * 13, alpha * 0.95f, false);
        }
    }

    /**
     * A faceted crystal spear rooted at {@code baseY}. Profile rings rotate
     * around the axis with a small twist and carry random per-vertex radial
     * jitter. {@code leanX}/{@code leanZ} bend the spear toward the tip, and
     * the optional {@code core} adds a bright inner prism.
     */
    private static void crystalSpear(VertexConsumer c, Matrix4f m,
                                     float cx, float baseY, float cz,
                                     float height, float radius, int sides,
                                     float leanX, float leanZ, float twist,
                                     long seed, int salt, float alpha, boolean core) {
        int nr = RINGS.length;
        float[][][] ring = new float[nr][sides][3];
        for (int r = 0; r < nr; r++) {
            float t = RINGS[r][0];
            float rs = RINGS[r][1];
            // Lean grows with t squared. With leanX = 0.1 and height = 1, the last ring (t = 0.86)
            // shifts by 0.074 and the tip by 0.1.
            float ox = leanX * t * t * height;   // lean accumulates toward the tip
            float oz = leanZ * t * t * height;
            float y = baseY + height * t;
            for (int i = 0; i < sides; i++) {
                float a = twist * t + (float) (Math.PI * 2 * i / sides);
                // Jitter scales each radius by 0.86..1.14. The salt includes the ring's t * 100,
                // so each ring jitters differently.
                float j = 0.86f + 0.28f * hash01(seed, salt + i * 7 + (int) (t * 100f));
                float rr = radius * rs * j;
                ring[r][i][0] = cx + ox + (float) Math.cos(a) * rr;
                ring[r][i][1] = y;
                ring[r][i][2] = cz + oz + (float) Math.sin(a) * rr;
            }
        }
        // The tip takes the full lean at t = 1.
        float[] tip = { cx + leanX * height, baseY + height, cz + leanZ * height };
        for (int r = 0; r < nr - 1; r++) {
            for (int i = 0; i < sides; i++) {
                int j = (i + 1) % sides;
                float[] a = ring[r][i], b = ring[r][j];
                // Taking vertices i, j on ring r and then j, i on ring r + 1 winds every facet the
                // same way around the axis.
                float[] cc = ring[r + 1][j], d = ring[r + 1][i];
                facet(c, m, a, b, cc, d, i, r, alpha);
            }
        }
        // The last ring closes to the tip with triangles. j wraps to 0, so the final facet joins
        // the first vertex.
        for (int i = 0; i < sides; i++) {
            int j = (i + 1) % sides;
            facetTri(c, m, ring[nr - 1][i], ring[nr - 1][j], tip, i, nr - 1, alpha);
        }

        if (core) {
            float coreH = height * 0.80f;
            float coreR = radius * 0.34f;
            for (int i = 0; i < sides; i++) {
                int j = (i + 1) % sides;
                // The core is a pyramid from 6% to 80% of the height, with half the twist and no
                // lean at its base.
                float a0 = twist * 0.5f + (float) (Math.PI * 2 * i / sides);
                float a1 = twist * 0.5f + (float) (Math.PI * 2 * j / sides);
                float[] b0 = { cx + (float) Math.cos(a0) * coreR, baseY + height * 0.06f, cz + (float) Math.sin(a0) * coreR };
                float[] b1 = { cx + (float) Math.cos(a1) * coreR, baseY + height * 0.06f, cz + (float) Math.sin(a1) * coreR };
                float[] cTip = { cx + leanX * coreH * 0.5f, baseY + coreH, cz + leanZ * coreH * 0.5f };
                tri(c, m, b0, b1, cTip, CORE, alpha * 0.85f);
            }
        }
    }

    private static void facet(VertexConsumer c, Matrix4f m, float[] a, float[] b,
                              float[] cc, float[] d, int i, int ringIdx, float alpha) {
        float[] col = lit(a, b, cc, i, ringIdx);
        quad(c, m, a, b, cc, d, col, alpha);
    }

    private static void facetTri(VertexConsumer c, Matrix4f m, float[] a, float[] b,
                                 float[] tip, int i, int ringIdx, float alpha) {
        float[] col = lit(a, b, tip, i, ringIdx);
        col = new float[] { Math.min(1f, col[0] + 0.12f), Math.min(1f, col[1] + 0.10f),
                Math.min(1f, col[2] + 0.06f) };  // tip catches a touch more light
        tri(c, m, a, b, tip, col, alpha);
    }

    private static float[] lit(float[] a, float[] b, float[] cc, int i, int ringIdx) {
        float ux = b[0]-a[0], uy = b[1]-a[1], uz = b[2]-a[2];
        float vx = cc[0]-a[0], vy = cc[1]-a[1], vz = cc[2]-a[2];
        // The normal is the cross product of (b - a) and (cc - a) in local space, so the shading
        // turns with the entity rather than following world light.
        float nx = uy*vz - uz*vy, ny = uz*vx - ux*vz, nz = ux*vy - uy*vx;
        float len = (float) Math.sqrt(nx*nx + ny*ny + nz*nz);
        // A zero-area face gets an upward normal instead of a division by zero.
        if (len < 1e-6f) { nx = 0f; ny = 1f; nz = 0f; } else { nx /= len; ny /= len; nz /= len; }
        float d = Math.max(0f, nx * LX + ny * LY + nz * LZ);
        float[] base = FACET[((i + ringIdx) & 3)];       // per-facet hue variety
        // k runs from 0.62 (facing away from the light) to 1.12. lift adds up to 0.30 on the last
        // ring, and each channel is capped at 1.
        float k = 0.62f + 0.50f * d;                     // ambient floor + directional light
        float lift = 0.10f * ringIdx;                     // slight brightening toward the tip
        return new float[] {
                Math.min(1f, base[0] * k + lift),
                Math.min(1f, base[1] * k + lift),
                Math.min(1f, base[2] * k + lift) };
    }

    private static void frostRing(VertexConsumer c, Matrix4f m, float radius,
                                  float y, float alpha, long seed, int salt) {
        // Nearly invisible rings emit no geometry.
        if (alpha <= 0.01f) return;
        int seg = 14;
        float[] centre = { 0f, y + 0.02f, 0f };
        // three concentric jagged discs, smaller ones more opaque
        for (int layer = 0; layer < 3; layer++) {
            // Layer radii are 1.0, 0.7 and 0.4 of radius, with alpha factors 0.30, 0.54 and 0.78.
            // Each layer sits 0.006 higher, so the layers do not share one plane.
            float rr = radius * (1f - layer * 0.30f);
            float a = alpha * (0.30f + layer * 0.24f);
            for (int i = 0; i < seg; i++) {
                float a0 = (float) (Math.PI * 2 * i / seg);
                float a1 = (float) (Math.PI * 2 * (i + 1) / seg);
                float j0 = 0.82f + 0.36f * hash01(seed, salt * 31 + layer * 17 + i);
                // Wrapping with (i + 1) % seg makes the last segment reuse vertex 0's jitter, so
                // the ring closes without a gap.
                float j1 = 0.82f + 0.36f * hash01(seed, salt * 31 + layer * 17 + ((i + 1) % seg));
                float[] p0 = { (float) Math.cos(a0) * rr * j0, y + 0.02f + layer * 0.006f, (float) Math.sin(a0) * rr * j0 };
                float[] p1 = { (float) Math.cos(a1) * rr * j1, y + 0.02f + layer * 0.006f, (float) Math.sin(a1) * rr * j1 };
                // both windings so the disc shows from above and below
                tri(c, m, centre, p0, p1, FROST, a);
                tri(c, m, centre, p1, p0, FROST, a);
            }
        }
    }

    /**
     * Icy trail behind the flying spear: a tapering column of sheets
     * extending back from the spear's base along -y, with alpha and width
     * decaying along its length.
     */
    private static void trail(VertexConsumer c, Matrix4f m, float len, float width, long seed) {
        // The trail spans y = 0.02 * len down to -2.38 * len.
        float top = len * 2.40f;
        int slices = 5;
        for (int s = 0; s < slices; s++) {
            float t0 = (float) s / slices;
            float t1 = (float) (s + 1) / slices;
            // Width shrinks to 25% at the far end. Slice alphas are 0.38, 0.24, 0.14, 0.06 and
            // 0.015.
            float w0 = width * (1f - t0 * 0.75f);
            float w1 = width * (1f - t1 * 0.75f);
            // quadratic fade along the trail
            float a = 0.38f * (1f - t0) * (1f - t0);
            float y0 = len * 0.02f - top * t0;
            float y1 = len * 0.02f - top * t1;
            // four sheets around the axis
            for (int side = 0; side < 4; side++) {
                // Sheets start at 45, 135, 225 and 315 degrees, and each reaches a quarter turn
                // on, so the four outline a square around the axis.
                float ang  = (float) (Math.PI / 2 * side + Math.PI / 4);
                float cx0 = (float) Math.cos(ang) * w0, cz0 = (float) Math.sin(ang) * w0;
                float cx1 = (float) Math.cos(ang) * w1, cz1 = (float) Math.sin(ang) * w1;
                float ang2 = ang + (float) (Math.PI / 2);
                float dx0 = (float) Math.cos(ang2) * w0, dz0 = (float) Math.sin(ang2) * w0;
                float dx1 = (float) Math.cos(ang2) * w1, dz1 = (float) Math.sin(ang2) * w1;
                quad(c, m,
                     new float[] { cx0, y0, cz0 }, new float[] { dx0, y0, dz0 },
                     new float[] { dx1, y1, dz1 }, new float[] { cx1, y1, cz1 },
                     CORE, a);
            }
        }
    }

    /* ================================================================
     *  Geometry primitives (entity local space)
     * ================================================================ */

    private static void tri(VertexConsumer c, Matrix4f m,
                            float[] a, float[] b, float[] cc, float[] col, float alpha) {
        // The render type takes four vertices per face, so a triangle is sent as a quad with its
        // last vertex repeated.
        quad(c, m, a, b, cc, cc, col, alpha);
    }

    private static void quad(VertexConsumer c, Matrix4f m,
                             float[] a, float[] b, float[] cc, float[] d,
                             float[] col, float alpha) {
        // UVs cover the whole white texture, so only the vertex colour shows.
        vtx(c, m, a, col, alpha, 0f, 1f);
        vtx(c, m, b, col, alpha, 1f, 1f);
        vtx(c, m, cc, col, alpha, 1f, 0f);
        vtx(c, m, d, col, alpha, 0f, 0f);
    }

    private static void vtx(VertexConsumer c, Matrix4f m, float[] p,
                            float[] col, float alpha, float u, float v) {
        // Full-bright light and a fixed up normal keep world lighting from changing the colour;
        // all shading is baked in by lit.
        c.m_252986_(m, p[0], p[1], p[2])
                .m_85950_(col[0], col[1], col[2], alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(UraumeIceShardEntity entity) {
        return WHITE;
    }
}
