package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.DaburaLightBeamEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the light beam as stacked additive ribbons:
 * <ul>
 *   <li>a tapering shaft (halo, sheath, core and white axis layers) that
 *       widens slightly near the head;</li>
 *   <li>two counter-rotating helices on wider beams;</li>
 *   <li>corona spurs and aurora wisps on the widest beams;</li>
 *   <li>a glowing star-head, a ring that opens during the first ticks and a
 *       pulsing glow once the beam has hit something.</li>
 * </ul>
 * Stationary and moving beams share this renderer, distinguished by
 * {@link DaburaLightBeamEntity#isMoving()}.
 */
public class DaburaLightBeamRenderer extends EntityRenderer<DaburaLightBeamEntity> {

    private static final ResourceLocation WHITE =
            new ResourceLocation("jujutsu_origins", "textures/common/white.png");

    // Default palette: warm gold halo and sheath, near-white core
    private static final float[] HALO = {1.0f, 0.72f, 0.28f};
    private static final float[] HALO_TAIL = {1.0f, 0.50f, 0.14f};
    private static final float[] SHEATH = {1.0f, 0.90f, 0.58f};
    private static final float[] SHEATH_TAIL = {1.0f, 0.62f, 0.22f};
    private static final float[] CORE = {1.0f, 0.98f, 0.92f};
    private static final float[] CORE_TAIL = {1.0f, 0.82f, 0.50f};
    private static final float[] WHITE_C = {1.0f, 1.0f, 1.0f};

    // Malice palette: magenta-crimson halo and sheath, pale pink core
    private static final float[] M_HALO = {0.95f, 0.16f, 0.50f};
    private static final float[] M_HALO_TAIL = {0.55f, 0.04f, 0.30f};
    private static final float[] M_SHEATH = {1.0f, 0.42f, 0.42f};
    private static final float[] M_SHEATH_TAIL = {0.75f, 0.10f, 0.35f};
    private static final float[] M_CORE = {1.0f, 0.86f, 0.80f};
    private static final float[] M_CORE_TAIL = {1.0f, 0.50f, 0.45f};

    // Tints for the three aurora wisps, one set per palette
    private static final float[][] AURORA_LIGHT = {
            {0.35f, 1.0f, 0.85f}, {0.72f, 0.45f, 1.0f}, {1.0f, 0.85f, 0.40f}};
    private static final float[][] AURORA_MALICE = {
            {1.0f, 0.35f, 0.55f}, {0.75f, 0.30f, 0.95f}, {1.0f, 0.60f, 0.40f}};

    public DaburaLightBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0f;
    }

    @Override
    public boolean m_5523_(DaburaLightBeamEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // If the culling box lookup throws, the default visibility test decides instead.
        try {
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception ignored) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    @Override
    public void m_7392_(DaburaLightBeamEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float fade = entity.beamFade();
        // Nearly faded beams draw nothing.
        if (fade <= 0.01f) {
            return;
        }

        // Floors keep the layer widths and the segment count positive for zero or negative entity
        // values.
        float width = Math.max(0.05f, entity.beamWidth());
        float length = Math.max(0.5f, entity.beamLength());
        boolean malice = entity.beamStyle() == 1;
        boolean moving = entity.isMoving();
        float age = entity.f_19797_ + partialTicks;
        float[] halo = malice ? M_HALO : HALO;
        float[] haloT = malice ? M_HALO_TAIL : HALO_TAIL;
        float[] sheath = malice ? M_SHEATH : SHEATH;
        float[] sheathT = malice ? M_SHEATH_TAIL : SHEATH_TAIL;
        float[] core = malice ? M_CORE : CORE;
        float[] coreT = malice ? M_CORE_TAIL : CORE_TAIL;

        // Widths above 0.5 grow slowly and cap at 2.5. Very thin beams are
        // drawn as needles; narrow (non-needle) beams get a visibility boost.
        float rw = width <= 0.5f ? width : Math.min(2.5f, 0.5f + (width - 0.5f) * 0.35f);
        // Example: width 2.0 gives rw 0.5 + 1.5 * 0.35 = 1.025, and the 2.5 cap is reached from
        // width of about 6.21. A width of 0.2 is not a needle and gets vis 1.35.
        boolean needle = rw < 0.16f;
        float vis = needle ? 1.0f : (rw < 0.30f ? 1.35f : 1.0f);
        // Cheap two-sine flicker applied to the outer layer widths.
        float flick = 1.0f + 0.05f * (float) Math.sin(age * 31.0f)
                + 0.03f * (float) Math.sin(age * 57.0f);

        // Local frame: the beam runs along +Y from tailY to tailY + length.
        // Moving beams end at the origin, stationary beams start there.
        float tailY = moving ? -length : 0.0f;
        // A moving beam's head sits at the entity origin with the body trailing behind, while a
        // stationary beam grows forward from it.
        float headY = moving ? 0.0f : length;

        poseStack.m_85836_();
        // Yaw is pushed before pitch so the tilt happens in the already-yawed frame. The +90 tips
        // local +Y, along which every layer is drawn, toward the entity's facing.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.m_146908_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-entity.m_146909_() + 90.0f));

        DaburaFx.Painter p = new DaburaFx.Painter(buffer, DaburaFx.GLOW, poseStack);
        // n is at least 10, so shaft() never divides by zero in n - 1. For example, length 20
        // gives ceil(18) = 18 segments, and the count caps at 56 from length 62.3 on.
        int n = Math.max(10, Math.min(56, (int) Math.ceil(length * 0.9f)));

        // === additive shaft stack, halo bloom -> sheath -> hot core -> white axis ===
        float haloA = (needle ? 0.11f : 0.15f) * fade;
        float sheathA = (needle ? 0.38f : 0.46f) * fade;
        // Only the halo and sheath carry the flicker, so the core and axis keep a steady width.
        shaft(p, n, tailY, length, rw * 2.0f * vis * flick, haloA, 0.30f, age, haloT, halo);
        shaft(p, n, tailY, length, rw * 1.00f * vis * flick, sheathA, 0.25f, age, sheathT, sheath);
        shaft(p, n, tailY, length, rw * 0.42f * vis, 0.95f * fade, 0.15f, age, coreT, core);
        // pulseAmt 0 keeps the white axis at constant brightness along its length.
        shaft(p, n, tailY, length, rw * 0.15f * vis, 1.00f * fade, 0.00f, age, WHITE_C, WHITE_C);

        // === counter-rotating helices around the shaft, only on wider beams ===
        if (rw >= 0.25f) {
            helices(p, tailY, length, rw, age, fade, malice);
        }

        // === corona spurs + aurora wisps, only on the widest beams ===
        if (rw >= 0.40f) {
            corona(p, entity.m_19879_(), tailY, length, rw, age, fade, malice);
            aurora(p, tailY, length, rw, age, fade, malice);
        }

        // === head glow + star-heads ===
        float fl = rw * vis * flick;
        if (needle) {
            // Minimum radii keep the head visible when fl is tiny.
            p.glow(0.0f, headY, 0.0f, Math.max(0.12f, fl * 2.2f), halo[0], halo[1], halo[2], 0.45f * fade);
            p.glow(0.0f, headY, 0.0f, Math.max(0.07f, fl * 1.1f), 1.0f, 1.0f, 0.96f, 0.90f * fade);
            // Minimum sizes keep the star-head visible at needle widths
            p.star(0.0f, headY, 0.0f, Math.max(0.22f, fl * 5.0f), Math.max(0.015f, fl * 0.28f), age * 0.35f, core[0], core[1], core[2], 0.90f * fade);
            p.star(0.0f, headY, 0.0f, Math.max(0.14f, fl * 3.0f), Math.max(0.01f, fl * 0.18f), age * 0.35f + 0.785f, halo[0], halo[1], halo[2], 0.65f * fade);
        } else {
            p.glow(0.0f, headY, 0.0f, Math.max(0.35f, fl * 3.4f), halo[0], halo[1], halo[2], 0.55f * fade);
            p.glow(0.0f, headY, 0.0f, Math.max(0.18f, fl * 1.5f), 1.0f, 1.0f, 0.96f, 0.90f * fade);
            p.star(0.0f, headY, 0.0f, Math.max(0.55f, fl * 7.0f), Math.max(0.03f, fl * 0.35f), age * 0.35f, core[0], core[1], core[2], 0.90f * fade);
            p.star(0.0f, headY, 0.0f, Math.max(0.32f, fl * 4.0f), Math.max(0.02f, fl * 0.22f), age * 0.35f + 0.785f, halo[0], halo[1], halo[2], 0.70f * fade);
        }

        // === ring opening out during the first 7 ticks ===
        if (entity.f_19797_ < 7) {
            // t runs from 0 to 1 over the first 7 ticks. The ring alpha (1 - t) * 0.6 reaches 0 at
            // tick 7, so stopping the ring there causes no visible jump.
            float t = (entity.f_19797_ + partialTicks) / 7.0f;
            // The basis must be set before ringBasis so the ring lies across the beam axis.
            p.setBasis(1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f); // ring in the XZ plane, around the beam axis
            float ringScale = needle ? 0.45f : 1.0f;
            p.ringBasis(0.0f, 0.02f, 0.0f, rw * vis * (1.6f + t * 5.0f) * ringScale, rw * vis * (0.5f + t * 0.4f),
                    32, 0.0f, 6.2831855f, 1.0f, 0.97f, 0.88f, (1.0f - t) * 0.6f * fade);
        }

        // === pulsing glow at the head once the beam has hit something ===
        if (entity.hitCount() > 0) {
            // pulse stays within 0..1, so the glow radius swings between 4.0 and 5.4 times rw *
            // vis.
            float pulse = 0.5f + 0.5f * (float) Math.sin(age * 7.0f);
            p.glow(0.0f, headY, 0.0f, rw * vis * (4.0f + 1.4f * pulse), core[0], core[1], core[2], 0.32f * fade);
        }

        // Must pair with the push above. The early return for a faded beam happens before that
        // push, so the stack stays balanced on every path.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /** One additive ribbon along the axis: width ramps up from the tail and
     *  widens slightly near the head, while a travelling sine pulse modulates
     *  the alpha along its length. */
    private static void shaft(DaburaFx.Painter p, int n, float tailY, float len, float hw,
                              float alpha, float pulseAmt, float age, float[] c0, float[] c1) {
        // Layers that would be invisible are skipped entirely.
        if (alpha <= 0.004f || hw <= 0.002f) {
            return;
        }
        for (int i = 0; i < n; i++) {
            // s runs from 0 at the tail to 1 at the head, so s / 0.5 reaches 1 halfway along.
            float s = i / (float) (n - 1);
            float tf = DaburaFx.smooth(s / 0.5f);
            // A 0.3 floor keeps the tail end from narrowing to nothing.
            float w = hw * (0.3f + 0.7f * tf);
            if (s > 0.9f) {
                // At the head (s = 1) the width is multiplied by 1.25.
                w *= 1.0f + (s - 0.9f) * 2.5f; // widen near the head end
            }
            float y = tailY + s * len;
            float pulse = 1.0f + pulseAmt * (float) Math.sin(s * len * 1.26f - age * 1.7f);
            p.pt(i, 0.0f, y, 0.0f, w, alpha * tf * pulse);
        }
        p.ribbon(n, 0.0f, c0[0], c0[1], c0[2], c1[0], c1[1], c1[2]);
    }

    /** Two counter-rotating helical strands winding around the shaft. */
    private static void helices(DaburaFx.Painter p, float tailY, float len, float rw,
                                float age, float fade, boolean malice) {
        // Example: len 100 gives 140 points, kept within 24..192. The n - 1 divisor is therefore
        // never zero.
        int n = Math.max(24, Math.min(192, (int) (len * 1.4f)));
        for (int k = 0; k < 2; k++) {
            float dir = (k == 0) ? 1.0f : -1.0f;
            for (int i = 0; i < n; i++) {
                float s = i / (float) (n - 1);
                float tf = DaburaFx.smooth(s / 0.5f);
                float y = tailY + s * len;
                // dir negates both the position and time terms, so the strands wind and spin in
                // opposite directions. A rate of 0.62 rad per block gives one turn about every
                // 10.1 blocks.
                float th = dir * (y * 0.62f + age * 0.55f);
                float rad = rw * (0.8f + 0.1f * (float) Math.sin(age * 0.4f + s * 9.0f));
                p.pt(i, (float) Math.cos(th) * rad, y, (float) Math.sin(th) * rad,
                        rw * 0.035f * (0.5f + tf), 0.65f * tf * fade);
            }
            if (malice) {
                p.ribbon(n, 0.0f, 0.9f, 0.25f, 0.45f, 1.0f, 0.85f, 0.85f);
            } else {
                p.ribbon(n, 0.0f, 1.0f, 0.82f, 0.45f, 1.0f, 1.0f, 0.95f);
            }
        }
    }

    /** Six short, fading spurs radiating from pseudo-random points along the
     *  beam; the seed depends on the entity id and changes as the beam ages. */
    private static void corona(DaburaFx.Painter p, int id, float tailY, float len, float rw,
                               float age, float fade, boolean malice) {
        // Truncating age * 0.6 changes the seed about every 1.67 ticks, so the spurs jump to new
        // places instead of sliding. The id term keeps neighbouring beams from matching.
        int seed = (int) (age * 0.6f) * 31 + id * 7;
        for (int a = 0; a < 6; a++) {
            // Spur roots lie in the head-side 70% of the beam.
            float sRoot = 0.3f + 0.7f * DaburaFx.rnd(seed + a * 7);
            float az = DaburaFx.rnd(seed + a * 13) * 6.2831855f;
            float base = tailY + sRoot * len;
            float ca = (float) Math.cos(az), sa = (float) Math.sin(az);
            int pts = 6;
            for (int j = 0; j < pts; j++) {
                float t = j / (float) (pts - 1);
                float radial = rw * (0.8f + 3.0f * t);
                float lateral = (DaburaFx.rnd(seed + a * 100 + j) - 0.5f) * rw * 0.9f * t;
                float along = (DaburaFx.rnd(seed + a * 57 + j * 3) - 0.5f) * rw * 2.2f * t;
                p.pt(j, ca * radial - sa * lateral, base + along, sa * radial + ca * lateral,
                        rw * 0.05f * (1.0f - t * 0.6f), 0.85f * (float) Math.pow(1.0f - t, 0.7f) * fade);
            }
            if (malice) {
                p.ribbon(pts, 0.0f, 1.0f, 0.55f, 0.60f, 1.0f, 0.90f, 0.90f);
            } else {
                p.ribbon(pts, 0.0f, 1.0f, 0.95f, 0.75f, 1.0f, 1.0f, 1.0f);
            }
        }
    }

    /** Three broad, faint wisps winding slowly around the body, tinted per
     *  palette, with lower alpha than the helices. */
    private static void aurora(DaburaFx.Painter p, float tailY, float len, float rw,
                               float age, float fade, boolean malice) {
        float[][] tint = malice ? AURORA_MALICE : AURORA_LIGHT;
        int n = Math.max(14, Math.min(64, (int) (len * 0.8f)));
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < n; i++) {
                float s = i / (float) (n - 1);
                // The extra factor dims the head end to 65% of the tapered alpha.
                float tf = DaburaFx.smooth(s / 0.4f) * (1.0f - 0.35f * s);
                float y = tailY + s * len;
                float off = rw * (1.6f + 0.55f * (float) Math.sin(s * len * 0.30f + age * 0.3f + c * 2.0f));
                // Offsets of 2.1 rad space the three wisps roughly a third of a turn apart.
                float az = c * 2.1f + age * 0.12f + s * 1.5f;
                p.pt(i, (float) Math.cos(az) * off, y, (float) Math.sin(az) * off,
                        rw * 0.9f, 0.17f * tf * fade);
            }
            p.ribbon(n, 0.0f, tint[c][0], tint[c][1], tint[c][2], tint[c][0], tint[c][1], tint[c][2]);
        }
    }

    @Override
    public ResourceLocation m_5478_(DaburaLightBeamEntity entity) {
        return WHITE;
    }
}
