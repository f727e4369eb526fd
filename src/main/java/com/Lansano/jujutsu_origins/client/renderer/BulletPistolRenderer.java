package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.BulletPistolEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders a bullet as nested glowing ribbons along its flight direction, with
 * star flares at the nose, a tracer trailing behind it and a short muzzle flash
 * during the first ticks. Sniper, rifle and pistol rounds differ in radius,
 * length and tracer length.
 */
public class BulletPistolRenderer extends EntityRenderer<BulletPistolEntity> {

    private static final ResourceLocation WHITE = new ResourceLocation("jujutsu_origins", "textures/common/white.png");

    // Outer halo colours (tail end, head end).
    private static final float[] HALO = {1.00f, 0.88f, 0.22f};
    private static final float[] HALO_TAIL = {0.86f, 0.60f, 0.06f};
    // Inner sheath and core colours.
    private static final float[] SHEATH = {1.00f, 0.97f, 0.55f};
    private static final float[] SHEATH_TAIL = {1.00f, 0.80f, 0.18f};
    private static final float[] CORE = {1.00f, 1.00f, 0.86f};
    private static final float[] CORE_TAIL = {1.00f, 0.93f, 0.52f};
    private static final float[] WHITE_C = {1.00f, 1.00f, 1.00f};

    public BulletPistolRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    /** Culls against the entity's box inflated by 1.5 blocks; falls back to the default check on error. */
    @Override
    public boolean m_5523_(BulletPistolEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        try {
            // The box is inflated by 1.5 because the effects reach past it. The sniper tracer ends
            // 0.2475 + 1.10 ≈ 1.35 blocks behind the centre.
            return frustum.m_113029_(entity.m_6921_().m_82400_(1.5D));
        } catch (Exception e) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    @Override
    public void m_7392_(BulletPistolEntity bullet, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // A bullet in its first tick (age 0) draws nothing, not even the muzzle flash.
        if (bullet.f_19797_ < 1) return;

        float r; float len; float beamW;
        // The sniper has the thinnest, longest bolt and by far the longest tracer. The pistol's
        // tracer is only 0.16 long.
        if (bullet.isSniper()) { r = 0.042f; len = 0.55f; beamW = 1.10f; }
        else if (bullet.isRifle()) { r = 0.058f; len = 0.46f; beamW = 0.36f; }
        else { r = 0.050f; len = 0.34f; beamW = 0.16f; }
        float t = bullet.f_19797_ + partialTick;
        float vis = 1.25f;
        // Flicker from two fast sine waves.
        float flick = 1.0f + 0.06f * (float) Math.sin(t * 33.0f) + 0.04f * (float) Math.sin(t * 61.0f);
        // The bolt runs from -0.45·len to +0.55·len. For the pistol (len 0.34) that is -0.153 to
        // 0.187.
        float nose = len * 0.55f;   // local +Y of the bolt head
        float tailEnd = -len * 0.45f;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(bullet.m_146908_()));
        // Everything after these two rotations is built along local +Y, with the head at +Y.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-bullet.m_146909_() + 90.0F));

        DaburaFx.Painter p = new DaburaFx.Painter(buffer, DaburaFx.GLOW, poseStack);

        // ---- Tracer trailing behind the bolt.
        if (beamW > 0.01f) {
            // The tracer ends where the bolt's tail starts and extends beamW further back.
            beam(p, tailEnd - beamW, tailEnd, r * 0.9f * vis, 0.34f, t);
        }

        // ---- Nested shells (halo, sheath, core, white centre) sharing one silhouette.
        final int seg = 14;
        // Drawn outermost first. Only the halo and sheath scale with flick. The core and white
        // centre keep a fixed radius.
        layer(p, seg, tailEnd, len, r * 2.30f * vis * flick, 0.14f, t, HALO_TAIL, HALO, 0.20f);
        layer(p, seg, tailEnd, len, r * 1.10f * vis * flick, 0.42f, t, SHEATH_TAIL, SHEATH, 0.30f);
        layer(p, seg, tailEnd, len, r * 0.48f, 0.92f, t, CORE_TAIL, CORE, 0.15f);
        layer(p, seg, tailEnd, len, r * 0.15f, 1.00f, t, WHITE_C, WHITE_C, 0.0f);

        // ---- Glows and rotating stars at the bolt head, plus a soft glow mid-bolt.
        p.glow(0, nose, 0, r * 3.1f * vis * flick, HALO[0], HALO[1], HALO[2], 0.40f);
        p.glow(0, nose, 0, r * 1.35f, CORE[0], CORE[1], CORE[2], 0.85f);
        p.star(0, nose, 0, r * 6.0f, r * 0.30f, t * 0.4f, CORE[0], CORE[1], CORE[2], 0.70f);
        p.star(0, nose, 0, r * 3.4f, r * 0.18f, t * 0.4f + 0.785f,
                HALO[0], HALO[1], HALO[2], 0.50f);
        p.glow(0, tailEnd + len * 0.5f, 0, r * 1.6f, 1.0f, 1.0f, 0.92f, 0.28f);

        // ---- Brief expanding muzzle flash during the first 5 ticks.
        if (bullet.f_19797_ < 5) {
            // ft runs 0→1 over ticks 0–5. The flash radius grows from 3r to 10r while alpha falls
            // from 0.55 to 0.
            float ft = (bullet.f_19797_ + partialTick) / 5.0f;
            p.glow(0, nose, 0, r * (3f + ft * 7f), 1.0f, 1.0f, 0.85f, (1f - ft) * 0.55f);
        }

        // The pose is popped before the base call so the bolt rotations stay out of it.
        poseStack.m_85849_();
        super.m_7392_(bullet, yaw, partialTick, poseStack, buffer, packedLight);
    }

    /** One shell: n points along the bolt, radius from shape(), alpha rising toward the head, joined into a ribbon. */
    private static void layer(DaburaFx.Painter p, int n, float ty, float len, float maxR, float baseA, float t,
                              float[] c0, float[] c1, float bias) {
        // Layers too faint or too thin to see are skipped before any points are added.
        if (baseA <= 0.004f || maxR <= 0.001f) return;
        for (int i = 0; i < n; i++) {
            // Needs n ≥ 2. With n = 1 this is 0/0, which gives NaN.
            float frac = (float) i / (n - 1);
            float fy = ty + frac * len;
            float fr = maxR * shape(frac);
            // Faint travelling ripple on the alpha.
            float fa = baseA * (1.0f + (float) Math.sin(frac * 9f - t * 2.2f) * 0.10f) * (0.55f + 0.45f * frac);
            p.pt(i, 0, fy, 0, fr, fa);
        }
        p.ribbon(n, bias, c0[0], c0[1], c0[2], c1[0], c1[1], c1[2]);
    }

    /** Tracer ribbon from y0 to y1, widening and brightening toward y1. */
    private static void beam(DaburaFx.Painter p, float y0, float y1, float maxR, float baseA, float t) {
        final int n = 10;
        for (int i = 0; i < n; i++) {
            float frac = (float) i / (n - 1);
            float fy = y0 + frac * (y1 - y0);
            // Radius goes from 22% of maxR at y0 to full at y1. The frac² terms make alpha exactly
            // 0 at y0.
            float fr = maxR * (0.22f + 0.78f * frac * frac);
            float fa = baseA * frac * frac * (0.85f + 0.15f * (float) Math.sin(t * 30f - frac * 12f));
            p.pt(i, 0, fy, 0, fr, fa);
        }
        p.ribbon(n, 0.25f, HALO_TAIL[0], HALO_TAIL[1], HALO_TAIL[2],
                SHEATH[0], SHEATH[1], SHEATH[2]);
    }

    /** Radius profile along the bolt: full radius between 0.42 and the waist, tapered at both ends. */
    private static float shape(float f) {
        float d;
        // The pieces meet at each boundary (0.92, 1.00, 0.88, 0.46), so the outline has no steps.
        // It runs from 0.12 at the tail to 0.03 at the head.
        if (f < 0.20f) d = 0.12f + (f / 0.20f) * 0.80f;             // 0.00-0.20
        else if (f < 0.42f) d = 0.92f + ((f - 0.20f) / 0.22f) * 0.08f; // 0.20-0.42
        else if (f < 0.60f) d = 1.00f - ((f - 0.42f) / 0.18f) * 0.12f; // 0.42-0.60
        else if (f < 0.78f) d = 0.88f - ((f - 0.60f) / 0.18f) * 0.42f; // 0.60-0.78
        else d = 0.46f - ((f - 0.78f) / 0.22f) * 0.43f;             // 0.78-1.00
        return d;
    }

    @Override
    public ResourceLocation m_5478_(BulletPistolEntity entity) {
        return WHITE;
    }
}
