/*
 * Draws a glowing light construct for DaburaLightPillarEntity in one of three shapes, chosen by
 * the entity's mode: a flat blade (mode 2), a disc platform (mode 1) or a tapered pillar (any
 * other value). The render entry point reads the entity's growth, fade, size and age, rotates the
 * pose, and hands a single DaburaFx.Painter to one shape method. Each shape method builds its
 * geometry from raw vertices and the painter's point, ribbon, glow, star, ring and disc calls.
 * Every alpha is multiplied by fade, so the whole effect dims together.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.DaburaLightPillarEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class DaburaLightPillarRenderer extends EntityRenderer<DaburaLightPillarEntity> {

    private static final ResourceLocation WHITE = new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    private static final float TWO_PI = (float) (Math.PI * 2.0);
    private static final float[] WHITE_HOT = {1.0F, 0.98F, 0.90F};
    private static final float[] WHITE_GLOW = {1.0F, 0.90F, 0.66F};
    private static final float[] GOLD = {1.0F, 0.78F, 0.22F};
    private static final float[] GOLD_GLOW = {1.0F, 0.72F, 0.16F};
    private static final float[] PURE = {1.0F, 1.0F, 1.0F};

    /**
     * Brightness factor per plate facet. The blade loop reads only the first four entries, one for
     * each rectangle edge.
     */
    private static final float[] FACET = {0.92F, 1.00F, 0.86F, 0.70F, 0.62F, 0.76F};
    /**
     * Pairs of height fraction and radius fraction for the tapered pillar. Consecutive rows bound
     * one column section. For example, rows 0 and 1 give a section from y = 0 to 0.1h, narrowing
     * from 0.85r to 0.62r.
     */
    private static final float[][] RINGS = {
            {0.00F, 0.85F}, {0.10F, 0.62F}, {0.55F, 0.40F}, {0.88F, 0.20F}, {1.00F, 0.06F}
    };

    /**
     * Scratch corner coordinates for the blade. Each blade call rewrites indices 0 to 3 before
     * reading them, so no value carries over between calls.
     */
    private static final float[] BX = new float[6];
    private static final float[] BY = new float[6];

    public DaburaLightPillarRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Zeroes the inherited field f_114477_.
        this.f_114477_ = 0.0F;
    }

    @Override
    public boolean m_5523_(DaburaLightPillarEntity e, Frustum f, double x, double y, double z) {
        try {
            // Tests the frustum against the entity's own box from m_6921_. If that call throws,
            // the method falls back to the superclass decision.
            return f.m_113029_(e.m_6921_());
        } catch (Exception ex) {
            return super.m_5523_(e, f, x, y, z);
        }
    }

    @Override
    public void m_7392_(DaburaLightPillarEntity entity, float yaw, float partialTicks,
                        PoseStack ps, MultiBufferSource buffer, int packedLight) {
        float grow = entity.grow();
        float fade = entity.fade();
        // Skips drawing when either factor is at or below 0.01, since all geometry would be near
        // invisible or near zero size.
        if (grow <= 0.01F || fade <= 0.01F) return;
        int mode = entity.mode();
        float h = entity.height() * grow;
        float r = entity.radius() * grow;
        float age = entity.f_19797_ + partialTicks;
        // The platform (mode 1) is exempt from this height check because platform() tests the
        // radius itself.
        if (h <= 0.01F && mode != 1) return;

        ps.m_85836_();
        // The blade takes its yaw straight from the entity. The other modes spin slowly from the
        // entity's rotation plus 0.8 degrees per tick. For example, a rotation of 0 at age 100
        // gives 80 degrees.
        float spinDeg = mode == 2 ? entity.yaw() : entity.m_146908_() * 0.15F + age * 0.8F;
        ps.m_252781_(Axis.f_252436_.m_252977_(spinDeg));
        // Only the blade gets a second rotation about another axis, using the entity's roll.
        if (mode == 2) ps.m_252781_(Axis.f_252403_.m_252977_(entity.roll()));

        DaburaFx.Painter p = new DaburaFx.Painter(buffer, DaburaFx.GLOW, ps);
        if (mode == 2) {
            blade(p, entity, grow, age);
        } else if (mode == 1) {
            platform(p, h, r, grow, fade, age);
        } else {
            pillar(p, h, r, fade, age, entity.m_19879_());
        }
        ps.m_85849_();
        // The superclass call runs after the pose is popped, so it sees the untransformed stack.
        super.m_7392_(entity, yaw, partialTicks, ps, buffer, packedLight);
    }

    // Blade mode: a flat plate along X with glowing edges, a bright center line,
    // travelling glows and chevrons, and drifting sparks.
    private static void blade(DaburaFx.Painter p, DaburaLightPillarEntity e, float grow, float age) {
        // Uses the clamped growth to scale length and height, so the blade extends from its centre
        // toward both ends.
        float ga = DaburaFx.clamp01(grow);
        if (ga <= 0.01F) return;
        float fade = e.fade();
        float len = e.length() * ga;
        float h = e.height() * ga;
        // A minimum of 0.04 keeps the fan apex off the plate plane even when the radius is zero or
        // negative.
        float t = Math.max(0.04F, e.radius());
        if (len <= 0.05F || h <= 0.05F) return;
        float hl = len * 0.5F, hh = h * 0.5F;
        boolean gold = e.tint() == 1; // tint 1 = gold, otherwise white-hot

        float[] plate = gold ? GOLD : WHITE_HOT;
        float[] glow = gold ? GOLD_GLOW : WHITE_GLOW;

        // rectangle corners in the XY plane
        BX[0] = hl;  BY[0] = hh;
        BX[1] = -hl; BY[1] = hh;
        BX[2] = -hl; BY[2] = -hh;
        BX[3] = hl;  BY[3] = -hh;

        // -- plate body: fan from a point off each face to the four edges --
        for (int side = -1; side <= 1; side += 2) {
            // The fan apex sits t in front of the plate for side +1 and t behind it for side -1,
            // giving a shallow double pyramid.
            float az = side * t;
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                float fb = FACET[i];
                float er = plate[0] * fb, eg = plate[1] * fb, eb = plate[2] * fb;
                p.v(0.0F, 0.0F, az, 1.0F, 1.0F, 0.97F, 0.62F * fade);
                p.v(BX[i], BY[i], 0.0F, er, eg, eb, 0.36F * fade);
                p.v(BX[j], BY[j], 0.0F, er, eg, eb, 0.36F * fade);
                // The third corner is repeated to fill the four-vertex group, so each group draws
                // one triangle from the apex to one edge.
                p.v(BX[j], BY[j], 0.0F, er, eg, eb, 0.36F * fade);
            }
        }

        // -- soft glow band along the length --
        int sn = 10;
        for (int i = 0; i < sn; i++) {
            float s = i / (float) (sn - 1);
            // The argument is 0 at both ends and grows toward the middle. For example, s ≈ 0.11
            // gives 0.74 and s ≈ 0.22 gives 1.48, so the band tapers at the tips.
            float edge = DaburaFx.smooth(Math.min(s, 1.0F - s) / 0.15F);
            p.pt(i, -hl + s * len, 0.0F, 0.0F, hh * 1.15F + 0.1F, 0.20F * fade * edge);
        }
        p.ribbon(sn, 0.0F, glow[0], glow[1], glow[2], glow[0], glow[1], glow[2]);

        // -- glowing edge frame --
        float lw = 0.05F + t * 0.5F;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            p.pt(0, BX[i], BY[i], 0.0F, lw * 3.2F, 0.34F * fade);
            p.pt(1, BX[j], BY[j], 0.0F, lw * 3.2F, 0.34F * fade);
            p.ribbon(2, 0.0F, glow[0], glow[1], glow[2], glow[0], glow[1], glow[2]);
            p.pt(0, BX[i], BY[i], 0.0F, lw, 0.95F * fade);
            p.pt(1, BX[j], BY[j], 0.0F, lw, 0.95F * fade);
            p.ribbon(2, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F);
        }

        // -- bright center line --
        for (int i = 0; i < sn; i++) {
            float s = i / (float) (sn - 1);
            float edge = DaburaFx.smooth(Math.min(s, 1.0F - s) / 0.12F);
            p.pt(i, -hl + s * len, 0.0F, 0.0F, 0.04F + t * 0.3F, 0.95F * fade * edge);
        }
        p.ribbon(sn, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F);

        // -- travelling glows and chevrons --
        for (int k = 0; k < 2; k++) {
            // The two glows are offset by half a phase. sin(πu) is zero where u wraps, so each
            // glow fades in, crosses the blade and fades out without popping.
            float u = DaburaFx.frac(age * 0.07F + k * 0.5F);
            float a = (float) Math.sin(Math.PI * u);
            p.glow(-hl + u * len, 0.0F, 0.0F, hh * 0.9F + 0.2F, glow[0], glow[1], glow[2], 0.50F * a * fade);
        }
        float k = hh * 0.75F;
        for (int i = 0; i < 3; i++) {
            float u = DaburaFx.frac(age * 0.045F + i / 3.0F);
            // Chevron tips move from -0.75hl to +0.75hl. Each chevron is three points: top and
            // bottom sit k behind the centre point, forming a V that points toward +X.
            float x = (-0.75F + 1.5F * u) * hl;
            float a = (float) Math.sin(Math.PI * u) * 0.85F * fade;
            float cw = 0.03F + t * 0.2F;
            p.pt(0, x - k, hh * 0.78F, 0.0F, cw, a);
            p.pt(1, x, 0.0F, 0.0F, cw, a);
            p.pt(2, x - k, -hh * 0.78F, 0.0F, cw, a);
            p.ribbon(3, 0.0F, glow[0], glow[1], glow[2], 1.0F, 1.0F, 1.0F);
        }

        // -- while growing: sparks at both ends --
        if (ga < 0.999F) {
            // The spark weight ig is 1 at zero growth and shrinks to 0 as growth completes. Once
            // ga reaches 0.999, these end sparks stop drawing.
            float ig = 1.0F - ga;
            for (int end = -1; end <= 1; end += 2) {
                p.star(end * hl, 0.0F, 0.0F, h * (0.7F + ig), 0.07F, age * 0.5F, 1.0F, 1.0F, 1.0F, 0.9F * ig * fade);
                p.glow(end * hl, 0.0F, 0.0F, hh * 1.4F + 0.2F, glow[0], glow[1], glow[2], 0.45F * ig * fade);
            }
        }

        // -- steady twinkling at both ends --
        float twinkle = 0.7F + 0.3F * (float) Math.sin(age * 0.35F);
        for (int end = -1; end <= 1; end += 2) {
            p.star(end * hl, 0.0F, 0.0F, h * 0.55F + 0.2F, 0.05F, age * 0.2F + end,
                    1.0F, 1.0F, 1.0F, 0.55F * twinkle * fade);
        }

        // -- core inner glow --
        p.glow(0.0F, 0.0F, 0.0F, hh * 2.2F + 0.4F, glow[0], glow[1], glow[2], 0.36F * fade);
        p.star(0.0F, 0.0F, 0.0F, hh * 2.8F + 0.6F, 0.08F, age * 0.3F, 1.0F, 1.0F, 1.0F, 0.7F * fade);

        // -- sparks drifting away above and below the blade --
        int id = e.m_19879_() * 131;
        for (int i = 0; i < 12; i++) {
            int seed = id + i * 17;
            // The speed factor is scaled per spark and the phase is offset per spark, so the
            // sparks do not pulse in step.
            float life = DaburaFx.frac(age * 0.028F * (0.7F + 0.6F * DaburaFx.rnd(seed)) + DaburaFx.rnd(seed + 1));
            float side = DaburaFx.rnd(seed + 3) < 0.5F ? 1.0F : -1.0F;
            float px = (DaburaFx.rnd(seed + 2) * 2.0F - 1.0F) * hl * 0.95F;
            // A spark starts at the blade's top or bottom edge (life 0) and drifts outward to 2.6
            // times the half-height before it wraps.
            float py = side * hh * (1.0F + life * 1.6F);
            float pz = (DaburaFx.rnd(seed + 4) - 0.5F) * 0.5F;
            float size = 0.10F + 0.12F * DaburaFx.rnd(seed + 5);
            float a = (float) Math.sin(Math.PI * life) * 0.9F * fade;
            p.star(px, py, pz, size * 2.2F, size * 0.35F, DaburaFx.rnd(seed + 6) * TWO_PI + age * 0.2F,
                    plate[0], plate[1], plate[2], a);
        }
    }

    // Pillar mode: a tapered column with a bright core, rings rising along it,
    // a ground disc with expanding rings, six rays and a star at the top.
    // Local Y is up, centered on the pillar.
    private static void pillar(DaburaFx.Painter p, float h, float r, float fade, float age, int id) {
        int sides = 8;
        // tapered column sections
        for (int i = 0; i < RINGS.length - 1; i++) {
            float f0 = RINGS[i][0], f1 = RINGS[i + 1][0];
            float y0 = h * f0, y1 = h * f1;
            float r0 = r * RINGS[i][1], r1 = r * RINGS[i + 1][1];
            float a0 = DaburaFx.lerp(0.85F, 0.35F, f0) * fade;
            float a1 = DaburaFx.lerp(0.85F, 0.35F, f1) * fade;
            for (int j = 0; j < sides; j++) {
                float t0 = TWO_PI * j / sides, t1 = TWO_PI * (j + 1) / sides;
                float mid = (t0 + t1) * 0.5F;
                // Shades each of the eight faces by its angle from 0.85 rad. Faces turned away
                // bottom out at 0.62. For j = 0, mid ≈ 0.39 and cos(-0.46) ≈ 0.90, so fb ≈ 0.96.
                float fb = 0.62F + 0.38F * Math.max(0.0F, (float) Math.cos(mid - 0.85F));
                // Green and blue rise with height fraction, so the column goes from deep gold at
                // the base toward near white at the top.
                float cg0 = DaburaFx.lerp(0.80F, 0.98F, f0) * fb;
                float cb0 = DaburaFx.lerp(0.35F, 0.90F, f0) * fb;
                float cg1 = DaburaFx.lerp(0.80F, 0.98F, f1) * fb;
                float cb1 = DaburaFx.lerp(0.35F, 0.90F, f1) * fb;
                p.v((float) Math.cos(t0) * r0, y0, (float) Math.sin(t0) * r0, fb, cg0, cb0, a0);
                p.v((float) Math.cos(t1) * r0, y0, (float) Math.sin(t1) * r0, fb, cg0, cb0, a0);
                p.v((float) Math.cos(t1) * r1, y1, (float) Math.sin(t1) * r1, fb, cg1, cb1, a1);
                p.v((float) Math.cos(t0) * r1, y1, (float) Math.sin(t0) * r1, fb, cg1, cb1, a1);
            }
        }

        int n = 12;
        // soft outer glow and bright core
        for (int i = 0; i < n; i++) {
            float f = i / (float) (n - 1);
            p.pt(i, 0.0F, h * f, 0.0F, r * 0.7F * (1.0F - 0.5F * f), 0.28F * fade);
        }
        // The wide dim pass is drawn first and the narrow bright core second, so the core sits
        // over the glow.
        p.ribbon(n, 0.0F, 1.0F, 0.8F, 0.35F, 1.0F, 0.95F, 0.75F);
        for (int i = 0; i < n; i++) {
            float f = i / (float) (n - 1);
            p.pt(i, 0.0F, h * f, 0.0F, r * 0.2F * (1.0F - 0.65F * f), 0.95F * fade);
        }
        p.ribbon(n, 0.0F, 1.0F, 0.96F, 0.80F, 1.0F, 1.0F, 1.0F);

        // four rings rising up the column, shrinking and fading as they go
        p.setBasis(1, 0, 0, 0, 0, 1);
        for (int i = 0; i < 4; i++) {
            // The four rings are a quarter phase apart. Each ring climbs from the base to height
            // h, shrinks from 1.3r toward 0.9r (never below 0.30) and loses up to 35% of its
            // alpha.
            float t = DaburaFx.frac(age * 0.13F + i / 4.0F);
            float rr = Math.max(0.30F, r * (1.3F - 0.4F * t));
            p.ringBasis(0.0F, t * h, 0.0F, rr, Math.max(0.04F, r * 0.16F), 24,
                    0.0F, TWO_PI, 1.0F, 0.97F, 0.85F, 0.5F * fade * (1.0F - t * 0.35F));
        }

        // -- ground disc + two expanding ground rings --
        p.setBasis(1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F);
        // The small y offset lifts the disc just above the base level.
        p.discBasis(0.0F, 0.03F, 0.0F, Math.max(1.0F, r * 3.2F), 1.0F, 0.78F, 0.30F, 0.38F * fade);
        for (int k = 0; k < 2; k++) {
            // Two ground rings half a phase apart grow outward from 1.2r to 4.2r. Their width and
            // alpha fall to zero as t nears 1.
            float t = DaburaFx.frac(age * 0.06F + k * 0.5F);
            p.ringBasis(0.0F, 0.03F, 0.0F,
                    Math.max(0.8F, r * (1.2F + t * 3.0F)), r * (0.2F * (1.0F - t)) + 0.03F,
                    40, 0.0F, TWO_PI, 1.0F, 0.97F, 0.85F, 0.6F * (1.0F - t) * fade);
        }

        // -- rotating ground star + six rising rays --
        p.starBasis(0.0F, 0.04F, 0.0F, Math.max(1.2F, r * 3.5F), r * 0.10F + 0.02F,
                age * 0.4F, 1.0F, 1.0F, 1.0F, 0.50F * fade);
        for (int i = 0; i < 6; i++) {
            // Six rays are spaced 60 degrees apart and the whole set turns 0.01 rad per tick.
            // Their reach and height are seeded by the entity id, so each entity keeps its own
            // layout.
            float az = i * (TWO_PI / 6.0F) + age * 0.01F;
            float rr = r * (1.5F + 0.6F * DaburaFx.rnd(id + i));
            float hRay = h * (0.6F + 0.6F * DaburaFx.rnd(id + i * 3));
            float ca = (float) Math.cos(az), sa = (float) Math.sin(az);
            float flick = 0.7F + 0.3F * (float) Math.sin(age * 0.2F + i);
            rr = Math.max(rr, 0.35F);
            for (int j = 0; j < 4; j++) {
                float t = j / 3.0F;
                // Each ray's alpha falls linearly to 0 at its top point, and its width narrows by
                // 40%.
                p.pt(j, ca * rr, hRay * t, sa * rr, Math.max(0.025F, r * 0.10F * (1.0F - 0.4F * t)), 0.38F * (1.0F - t) * flick * fade);
            }
            p.ribbon(4, 0.0F, 1.0F, 0.82F, 0.40F, 1.0F, 0.98F, 0.85F);
        }

        // -- glow and star at the top --
        p.glow(0.0F, h, 0.0F, r * 1.4F + 0.3F, 1.0F, 0.98F, 0.9F, 0.7F * fade);
        p.star(0.0F, h, 0.0F, r * 3.0F + 0.5F, r * 0.12F + 0.02F, age * 0.5F, 1.0F, 1.0F, 1.0F, 0.80F * fade);

    }

    // Platform mode: a glowing disc at height h with a side skirt, a rim ring,
    // counter-rotating dashed arcs, two triangles and a short shaft above.
    private static void platform(DaburaFx.Painter p, float h, float r, float grow, float fade, float age) {
        // A radius at or below 0.05 draws nothing, which also covers a platform that has not
        // started growing.
        if (r <= 0.05F) return;
        int seg = 24;
        for (int s = 0; s < seg; s++) {
            float t0 = TWO_PI * s / seg, t1 = TWO_PI * (s + 1) / seg;
            float x0 = (float) Math.cos(t0) * r, z0 = (float) Math.sin(t0) * r;
            float x1 = (float) Math.cos(t1) * r, z1 = (float) Math.sin(t1) * r;
            // Each segment emits two four-vertex groups. The first is a top-face wedge from the
            // centre, with its last vertex repeated. The second is a side skirt down to y = 0 that
            // fades to alpha 0.10 at the bottom.
            p.v(0, h, 0, 1.0F, 0.97F, 0.85F, 0.40F * fade);
            p.v(x0, h, z0, 1.0F, 0.85F, 0.40F, 0.78F * fade);
            p.v(x1, h, z1, 1.0F, 0.85F, 0.40F, 0.78F * fade);
            p.v(x1, h, z1, 1.0F, 0.85F, 0.40F, 0.78F * fade);
            p.v(x0, h, z0, 1.0F, 0.80F, 0.30F, 0.62F * fade);
            p.v(x1, h, z1, 1.0F, 0.80F, 0.30F, 0.62F * fade);
            p.v(x1, 0, z1, 1.0F, 0.80F, 0.30F, 0.10F * fade);
            p.v(x0, 0, z0, 1.0F, 0.80F, 0.30F, 0.10F * fade);
        }

        p.setBasis(1, 0, 0, 0, 0, 1);
        p.ringBasis(0.0F, h + 0.01F, 0.0F, r, r * 0.07F + 0.04F, 48, 0.0F, TWO_PI,
                1.0F, 1.0F, 0.95F, 0.95F * fade);

        // -- counter-rotating dashed arcs + two triangles --
        for (int ring = 0; ring < 2; ring++) {
            float rr = ring == 0 ? 0.72F : 0.46F;
            float dir = ring == 0 ? 1.0F : -1.0F;
            // Eight dashes of π/8 spaced π/4 apart cover half of each circle. The outer ring
            // (0.72r) and inner ring (0.46r) turn 0.02 rad per tick in opposite directions.
            float dash = (float) (Math.PI / 8.0);
            for (int d = 0; d < 8; d++) {
                float start = dir * age * 0.02F + d * (float) (Math.PI / 4.0);
                p.ringBasis(0.0F, h + 0.012F, 0.0F, r * rr, r * 0.03F + 0.015F, 4,
                        start, dash, 1.0F, 0.92F, 0.65F, 0.7F * fade);
            }
        }
        for (int tri = 0; tri < 2; tri++) {
            float turn = age * 0.015F * (tri == 0 ? 1 : -1) + tri * (float) Math.PI;
            for (int j = 0; j < 4; j++) {
                // Using j % 3 visits corners 0, 1, 2 and then 0 again, closing the triangle
                // outline. The second triangle starts π further round and turns the other way.
                float ang = turn + (j % 3) * (TWO_PI / 3.0F);
                p.pt(j, (float) Math.cos(ang) * r * 0.3F, h + 0.014F, (float) Math.sin(ang) * r * 0.3F, 0.02F + r * 0.008F, 0.75F * fade);
            }
            p.ribbon(4, 0.0F, 1.0F, 0.9F, 0.55F, 1.0F, 0.9F, 0.55F);
        }

        // -- floor haze + short shaft rising from the top --
        p.setBasis(1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F);
        p.discBasis(0.0F, -0.02F, 0.0F, r * 1.25F, 0.95F, 0.75F, 0.35F, 0.28F * fade);
        // The shaft height is 1.8 times the clamped growth. Its alpha falls linearly to 0 at the
        // top point.
        float shaft = 1.8F * DaburaFx.clamp01(grow);
        int n = 8;
        for (int i = 0; i < n; i++) {
            float t = i / (float) (n - 1);
            p.pt(i, 0.0F, h + shaft * t, 0.0F, r * 0.14F * (1.0F - 0.6F * t), 0.38F * (1.0F - t) * fade);
        }
        p.ribbon(n, 0.0F, 1.0F, 0.95F, 0.75F, 1.0F, 1.0F, 1.0F);

        // -- top glow --
        p.glow(0.0F, h, 0.0F, r * 0.5F + 0.3F, 1.0F, 0.98F, 0.9F, 0.3F * fade);

    }

    @Override
    public ResourceLocation m_5478_(DaburaLightPillarEntity entity) {
        // Every mode uses the same plain white texture.
        return WHITE;
    }
}
