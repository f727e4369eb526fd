/*
 * Renders a darkness-well entity as layered procedural geometry through DaburaFx painters, sized
 * from the entity's current well radius and animated by tick count plus partial tick. The main
 * render call reads radius, phase, spin and a maximum-radius hint, derives a core size R and a
 * fade factor, then stacks a dark layer, a shaded core sphere and a glow layer. Helper methods add
 * the tilted disc, tendrils and arcs. Phase 1 adds arcs, and phase 2 replaces the inward-moving
 * rings with a collapse flash.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.DaburaDarknessEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Dabura's darkness well: a dark core with glowing shell rings, a tilted spinning
 * disc, curling tendrils, arcs while holding and a collapse flash while imploding.
 */
public class DaburaDarknessRenderer extends EntityRenderer<DaburaDarknessEntity> {

    /**
     * Returned as the texture for every entity of this type; colour is passed to the painters per
     * call as RGB and alpha.
     */
    private static final ResourceLocation WHITE =
            new ResourceLocation("jujutsu_origins", "textures/common/white.png");

    private static final float TAU = (float) (Math.PI * 2.0);
    private static final float[] DEEP = {0.42F, 0.12F, 0.75F};
    private static final float[] VIOLET = {0.65F, 0.28F, 1.00F};
    private static final float[] RIM = {0.72F, 0.40F, 1.00F};
    private static final float[] HOT = {0.92F, 0.78F, 1.00F};
    private static final float[] TEND_A = {0.42F, 0.12F, 0.72F};
    private static final float[] TEND_B = {0.85F, 0.60F, 1.00F};
    private static final float[] SMOKE_A = {0.02F, 0.00F, 0.05F};
    private static final float[] SMOKE_B = {0.10F, 0.02F, 0.20F};

    public DaburaDarknessRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0F;
    }

    @Override
    public boolean m_5523_(DaburaDarknessEntity e, Frustum f, double x, double y, double z) {
        // Asks the frustum about the box from e.m_6921_(); if that throws, it falls back to the
        // superclass check instead of failing the frame.
        try { return f.m_113029_(e.m_6921_()); }
        catch (Exception ignored) { return super.m_5523_(e, f, x, y, z); }
    }

    @Override
    public void m_7392_(DaburaDarknessEntity e, float yaw, float pt, PoseStack ps,
                        MultiBufferSource buf, int packed) {
        final float radius = e.wellRadius();
        // A shrunken or not-yet-grown well draws nothing, and the superclass render is skipped
        // too.
        if (radius <= 0.02F) return;

        final int phase = e.phase();
        final float time = e.f_19797_ + pt;
        // Advances 22 degrees per tick across the partial tick and wraps at 360; spin 350 with pt
        // 0.5 gives 361 % 360 = 1.
        float spinDeg = (e.spin() + pt * 22F) % 360F;
        float spin = (float) Math.toRadians(spinDeg);

        final float full = Math.max(0.5F, e.maxRadiusHint());
        final boolean implode = phase == 2;
        final boolean open = phase == 1;
        // Fraction of the shrink while imploding; with full 4 and radius 1, closing is 0.75 and
        // life is 1 - 0.525 = 0.475.
        final float closing = implode ? DaburaFx.clamp01(1F - radius / Math.max(0.35F, full)) : 0F;
        final float life = 1F - 0.7F * closing;
        // Core size is a fifth of the well radius with a 0.22 floor: radius 5 gives 1.0, radius
        // 0.5 gives 0.22.
        final float R = Math.max(0.22F, radius * 0.2F);

        // Balanced by the pop after the implode block, so no transform from this method leaks into
        // later rendering.
        ps.m_85836_();
        // Order sets the layering: dark haze and smoke tendrils first, then the shaded core
        // sphere, then every glowing part.
        DaburaFx.Painter dk = new DaburaFx.Painter(buf, DaburaFx.DARK, ps);
        dk.glow(0, 0, 0, radius * 1.15F, 0.02F, 0, 0.06F, 0.80F * life);
        dk.glow(0, 0, 0, R * 3.6F, 0, 0, 0.02F, 0.85F * life);
        // seedBase 40 puts this pass's seeds at 200 to 234, apart from the glow pass's 0 to 44, so
        // smoke and glowing tendrils follow different paths.
        tendrils(dk, radius, R, spin, time, life, 7, 2.6F, 0.75F, SMOKE_A, SMOKE_B, 40);

        DaburaFx.Painter sh = new DaburaFx.Painter(buf, DaburaFx.SHADE, ps);
        sh.sphere(0, 0, 0, R, 12, 20, 0, 0, 0.01F, 1F);

        DaburaFx.Painter gl = new DaburaFx.Painter(buf, DaburaFx.GLOW, ps);
        gl.glow(0, 0, 0, radius * 1.05F, DEEP[0], DEEP[1], DEEP[2], 0.09F * life);
        gl.glow(0, 0, 0, R * 3.4F, VIOLET[0], VIOLET[1], VIOLET[2], 0.34F * life);
        gl.ringFacing(0, 0, 0, R * 1.14F, R * 0.20F, 40, HOT[0], HOT[1], HOT[2], 0.95F);
        gl.ringFacing(0, 0, 0, R * 1.55F, R * 0.55F, 32, VIOLET[0], VIOLET[1], VIOLET[2], 0.32F * life);
        gl.star(0, 0, 0, radius * 1.60F, R * 0.10F, spin * 0.35F, RIM[0], RIM[1], RIM[2], 0.55F * life);
        gl.star(0, 0, 0, radius * 1.00F, R * 0.06F, spin * 0.35F + 0.785F, HOT[0], HOT[1], HOT[2], 0.45F * life);
        float a = 0.20F * life;
        // Three thin rings with their own spin rates, yaws offset by 2.09 rad and tilts of 0.55,
        // 1.30 and 2.05 rad.
        for (int k = 0; k < 3; k++) {
            float yaw0 = spin * (0.5F + 0.25F * k) + k * 2.09F;
            float tilt = 0.55F + 0.75F * k;
            float cy = (float) Math.cos(yaw0), sy = (float) Math.sin(yaw0);
            float ct = (float) Math.cos(tilt), st = (float) Math.sin(tilt);
            // The basis is set anew before each ringBasis call, as the disc and implode code also
            // do.
            gl.setBasis(cy, 0, -sy, ct * sy, -st, ct * cy);
            gl.ringBasis(0, 0, 0, radius * 0.98F, radius * 0.012F + 0.012F, 56, 0, TAU,
                    RIM[0], RIM[1], RIM[2], a);
        }

        // ---- the maw: a tilted, spinning whirlpool disc ----
        ps.m_85836_();
        // Nested pose for the disc only: turns by 15% of the spin angle, then tilts about 68° with
        // a ±6° wobble from sin(time * 0.05).
        ps.m_252781_(Axis.f_252436_.m_252977_(spinDeg * 0.15F));
        ps.m_252781_(Axis.f_252529_.m_252977_(68F + 6F * (float) Math.sin(time * 0.05F)));
        DaburaFx.Painter d = new DaburaFx.Painter(buf, DaburaFx.GLOW, ps);
        disc(d, radius, R, spin, time, life);
        // Pops the disc rotation so the later tendrils and rings are drawn in the untilted frame.
        ps.m_85849_();
        tendrils(gl, radius, R, spin, time, life, 9, 1.0F, 1.0F, TEND_A, TEND_B, 0);
        // Arcs appear only in phase 1; e.m_19879_() is passed as arcs' id, offsetting its seed.
        if (open) arcs(gl, radius, R, time, e.m_19879_());

        // Three rings shrink from full*1.25 toward R*1.7, staggered by k/3; alpha sin(pi*g) is
        // zero when g is 0 or 1, so each ring fades in and out rather than popping.
        if (!implode) {
            for (int k = 0; k < 3; k++) {
                float g = DaburaFx.frac(time * 0.09F + k / 3.0F);
                float rr = DaburaFx.lerp(full * 1.25F, R * 1.7F, g);
                gl.ringFacing(0, 0, 0, rr, rr * 0.05F + 0.03F, 40,
                        VIOLET[0], VIOLET[1], VIOLET[2], 0.40F * (float) Math.sin(Math.PI * g));
            }
        }

        // As closing c goes from 0 to 1, the flat shock ring widens from 0.25*full to 1.85*full,
        // thins from 0.21*full to 0.03*full, and every alpha scales by 1 - c.
        if (implode) {
            float c = closing;
            float fade = 1F - c;
            float shw = full * (0.25F + 1.6F * c);
            float sht = full * (0.18F * (1F - c) + 0.03F);
            gl.setBasis(1, 0, 0, 0, 0, 1);
            gl.ringBasis(0, 0, 0, shw, sht, 56, 0, TAU, HOT[0], HOT[1], HOT[2], 0.90F * fade);
            gl.ringFacing(0, 0, 0, shw * 0.9F, sht * 0.8F, 48, 1, 1, 1, 0.60F * fade);
            gl.glow(0, 0, 0, full * (0.5F + 0.8F * c), 0.95F, 0.85F, 1.0F, 0.65F * fade);
            gl.star(0, 0, 0, full * 2.2F * (1F - 0.4F * c), R * 0.14F, spin * 0.35F, 1, 1, 1, 0.90F * fade);
        }

        ps.m_85849_();
        // Called after the pop so the base renderer sees the pose it was given.
        super.m_7392_(e, yaw, pt, ps, buf, packed);
    }

    /** White-hot swirling maw: plane rings, spinning spiral arms and swirling embers. */
    private static void disc(DaburaFx.Painter p, float R, float inner, float spin, float time, float life) {
        // R is the well radius and inner the caller's core size; the tilt comes only from the
        // caller's pose, so the basis stays flat.
        p.setBasis(1, 0, 0, 0, 0, 1);
        p.ringBasis(0, 0, 0, inner * 1.42F, inner * 0.22F, 48, 0, TAU,
                HOT[0], HOT[1], HOT[2], 0.85F * life);
        p.ringBasis(0, 0, 0, R * 0.36F, R * 0.12F, 48, 0, TAU,
                VIOLET[0], VIOLET[1], VIOLET[2], 0.38F * life);
        p.ringBasis(0, 0, 0, R * 0.62F, R * 0.22F, 48, 0, TAU,
                DEEP[0], DEEP[1], DEEP[2], 0.20F * life);
        p.discBasis(0, 0, 0, R * 0.80F, DEEP[0], DEEP[1], DEEP[2], 0.12F * life);

        // spinning spiral arms in the disc plane, brighter toward the center
        final int arms = 5, segs = 26;
        // Five arms 72° apart, each 26 points winding 4.2 rad from R*0.86 in to inner*1.3; the
        // f^0.85 exponent spaces points wider near the rim and tighter toward the center.
        for (int n = 0; n < arms; n++) {
            float base = (float) (n * Math.PI * 2 / arms);
            float pulse = 0.6F + 0.4F * (float) Math.sin(time * 0.2F + n);
            for (int i = 0; i < segs; i++) {
                float f = i / (float) (segs - 1);
                float r = DaburaFx.lerp(R * 0.86F, inner * 1.3F, (float) Math.pow(f, 0.85F));
                float ang = spin * 1.2F + base + f * 4.2F;
                // f / 0.12 passes 1 twelve percent along the arm, so the edge factor only changes
                // over the outer tip.
                float edge = DaburaFx.smooth(f / 0.12F);
                float seg = 0.9F * (0.15F + 0.85F * f) * edge * pulse * life;
                p.pt(i, (float) Math.cos(ang) * r, 0F, (float) Math.sin(ang) * r,
                        R * (0.014F + 0.04F * f) + 0.01F, seg);
            }
            // Runs after indices 0 to segs-1 are filled; the next arm rewrites the same indices,
            // so this call must stay inside the arm loop.
            p.ribbon(segs, 0F, 0.45F, 0.12F, 0.8F, 1F, 0.8F, 1F);
        }

        // embers swirling into the maw
        for (int k = 0; k < 26; k++) {
            float start = inner * 1.6F;
            float r = DaburaFx.lerp(start, R * 0.8F, DaburaFx.rnd(k * 3 + 1));
            // Angular speed 0.05 + 0.35*(start/r)^1.5 rises as r shrinks: 0.40 at r = start, about
            // 0.17 at twice that radius.
            float ang = DaburaFx.rnd(k * 3 + 2) * TAU + time * (0.05F + 0.35F * (float) Math.pow(start / r, 1.5));
            float y = (DaburaFx.rnd(k * 3 + 3) - 0.5F) * R * 0.05F;
            float sz = R * 0.022F + 0.03F;
            float tw = 0.55F + 0.45F * (float) Math.sin(time * 0.3F + k);
            p.star((float) Math.cos(ang) * r, y, (float) Math.sin(ang) * r,
                    sz * 2.6F, sz * 0.5F, ang, HOT[0], HOT[1], HOT[2], 0.85F * tw * life);
        }
    }

    /** Curling tendrils of darkness winding from the outer radius in toward the core. */
    private static void tendrils(DaburaFx.Painter p, float R, float inner, float spin, float time,
                                 float life, int count, float thickMul, float alphaMul,
                                 float[] colA, float[] colB, int seedBase) {
        final int pts = 22;
        for (int n = 0; n < count; n++) {
            // Each tendril uses a block of five seeds, sd+1 to sd+4, for azimuth, elevation, curl
            // and flow offset.
            int sd = (n + seedBase) * 5;
            float azBase = DaburaFx.rnd(sd + 1) * TAU;
            float elev = (DaburaFx.rnd(sd + 2) - 0.5F) * 1.4F;
            float curl = 3.0F + DaburaFx.rnd(sd + 3) * 1.5F;
            float flow = DaburaFx.frac(time * 0.03F + DaburaFx.rnd(sd + 4));
            for (int i = 0; i < pts; i++) {
                float f = i / (float) (pts - 1);
                float r = DaburaFx.lerp(R, inner * 1.2F, (float) Math.pow(f, 1.25F));
                float az = azBase + spin * 0.9F + f * curl;
                // Elevation flattens by 65% toward the core, so off-plane tendrils spiral down
                // toward the equator.
                float el = elev * (1F - f * 0.65F);
                float c = (float) Math.cos(el);
                float x = r * c * (float) Math.cos(az);
                float y = r * (float) Math.sin(el);
                float z = r * c * (float) Math.sin(az);
                float w = (0.02F * R * (1F - 0.5F * f) + 0.02F) * thickMul;
                float edge = DaburaFx.smooth(f / 0.10F);
                // The band sin((f - flow) * 12) slides along the tendril as flow changes with
                // time.
                float head = 0.55F + 0.45F * (float) Math.sin((f - flow) * 12F);
                float a = 0.95F * alphaMul * (0.2F + 0.8F * f) * edge * head * life;
                p.pt(i, x, y, z, w, a);
            }
            p.ribbon(pts, 0F, colA[0], colA[1], colA[2], colB[0], colB[1], colB[2]);
        }
    }

    /** Jagged arcs reaching from the core out toward the rim, reseeded every two ticks. */
    private static void arcs(DaburaFx.Painter p, float R, float inner, float time, int id) {
        // The cadence steps every two ticks, holding each jagged shape for two ticks; time 7.5
        // gives cadence 3 and seed 51 + id*5.
        int cadence = (int) (time * 0.5F);
        int seed = cadence * 17 + id * 5;
        final int forks = 4, jags = 7;
        for (int n = 0; n < forks; n++) {
            float az = DaburaFx.rnd(seed + n * 3) * TAU;
            float elev = (DaburaFx.rnd(seed + n * 3 + 1) - 0.5F) * 1.6F;
            float ce = (float) Math.cos(elev), se = (float) Math.sin(elev);
            float ca = (float) Math.cos(az), sa = (float) Math.sin(az);
            float fade = 0.75F;
            for (int i = 0; i < jags; i++) {
                float f = i / (float) (jags - 1);
                float r = DaburaFx.lerp(inner * 1.2F, R * 0.92F, f);
                float jo = 0.12F * R * f;
                // Offsets 200 and 400 give x, y and z separate seeds; jitter grows linearly to
                // 0.12*R at the tip, so each arc leaves the core smoothly.
                float jx = (DaburaFx.rnd(seed + n * 40 + i) - 0.5F) * jo;
                float jy = (DaburaFx.rnd(seed + n * 40 + i + 200) - 0.5F) * jo;
                float jz = (DaburaFx.rnd(seed + n * 40 + i + 400) - 0.5F) * jo;
                float x = r * ce * ca + jx;
                float y = r * se + jy;
                float z = r * ce * sa + jz;
                float w = 0.01F * R + 0.01F;
                // Alpha falls from 0.75 at the core to 0.225 at the tip.
                float a = fade * (1F - f * 0.7F);
                p.pt(i, x, y, z, w, a);
            }
            p.ribbon(jags, 0F, RIM[0], RIM[1], RIM[2], HOT[0], HOT[1], HOT[2]);
        }
    }

    @Override
    public ResourceLocation m_5478_(DaburaDarknessEntity e) { return WHITE; }
}
