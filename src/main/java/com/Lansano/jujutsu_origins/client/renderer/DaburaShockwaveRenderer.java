/*
 * Draws an expanding ground shockwave entirely through the DaburaFx.Painter helper: stacked discs,
 * widening rings, a lifted halo pair, rotating partial arcs, twelve radial needles, and central
 * glows and stars. The entity's progress and current size drive everything. Nothing is drawn when
 * progress is 1 or more, when size is at most 0.05, or when either getter throws. Each frame,
 * progress is turned once into an ease-out, a linear fade, a squared flash and a fade-in, and each
 * layer mixes these into its radius and alpha. A seed from the entity id offsets the arcs, needles
 * and stars.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.DaburaShockwaveEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class DaburaShockwaveRenderer extends EntityRenderer<DaburaShockwaveEntity> {

    private static final ResourceLocation WHITE = new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    private static final float TAU = (float) (Math.PI * 2.0);

    private static final float[] HOT = {1.0F, 1.0F, 1.0F};
    private static final float[] PALE = {1.0F, 0.90F, 0.55F};
    private static final float[] GOLD = {1.0F, 0.78F, 0.24F};
    private static final float[] EMBER = {1.0F, 0.55F, 0.15F};

    public DaburaShockwaveRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Zeroes an inherited field set by the superclass constructor.
        this.f_114477_ = 0.0F;
    }

    /**
     * Culls against the entity's reported bounds, falling back to the superclass test if that
     * throws.
     */
    @Override
    public boolean m_5523_(DaburaShockwaveEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        try {
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception ignored) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    @Override
    public void m_7392_(DaburaShockwaveEntity entity, float yaw, float partialTicks,
                        PoseStack ps, MultiBufferSource buffer, int packedLight) {
        float progress;
        // A failing getter is treated as finished, which skips the draw below.
        try { progress = entity.progress(); } catch (Exception e) { progress = 1.0F; }
        if (progress >= 1.0F) return;
        float size;
        // Clamping and then rejecting at 0.05 means any size up to 0.05, or a failing getter,
        // draws nothing.
        try { size = Math.max(0.05F, entity.currentSize()); } catch (Exception e) { return; }
        if (size <= 0.05F) return;

        float age = entity.f_19797_ + partialTicks;
        // Scales the id by 0.618034 and wraps it into one turn.
        float seed = ((float) entity.m_19879_() * 0.618034F) % TAU;
        // Ease-out: progress 0.5 gives ease 0.75, fade 0.5 and flash 0.25.
        float ease = 1.0F - (1.0F - progress) * (1.0F - progress);
        float fade = 1.0F - progress;
        float flash = fade * fade;
        // The argument reaches 1 at progress 0.08, so this term governs only the opening moment.
        float in = DaburaFx.smooth(progress / 0.08F);

        ps.m_85836_();
        DaburaFx.Painter painter = new DaburaFx.Painter(buffer, DaburaFx.GLOW, ps);

        float baseY = 0.06F;
        // Passes the x and z unit axes, and the disc and ring calls below use this basis.
        painter.setBasis(1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F);

        painter.discBasis(0.0F, baseY, 0.0F, size * 1.05F, GOLD[0], GOLD[1], GOLD[2],
                0.30F * fade * in);
        painter.discBasis(0.0F, baseY, 0.0F, size * 0.55F, PALE[0], PALE[1], PALE[2],
                0.30F * fade * in);

        // The white core shrinks from 0.67 times size at the start to 0.12 times size at the end.
        float coreR = size * (0.12F + 0.55F * (1.0F - progress));
        painter.discBasis(0.0F, baseY + 0.01F, 0.0F, coreR, HOT[0], HOT[1], HOT[2],
                0.85F * flash + 0.10F * fade);

        float r1 = Math.max(0.05F, size * ease);
        painter.ringBasis(0.0F, baseY + 0.01F, 0.0F, r1,
                Math.max(0.06F, 0.055F * size * fade + 0.050F),
                64, 0.0F, TAU, HOT[0], HOT[1], HOT[2],
                0.95F * (float) Math.pow(fade, 1.3F) * in);

        // Same ease-out with progress sped up 1.2 times, so it saturates from progress 0.833
        // onward.
        float e2 = 1.0F - (1.0F - Math.min(1.0F, progress * 1.2F)) * (1.0F - Math.min(1.0F, progress * 1.2F));
        float r2 = Math.max(0.05F, size * 0.72F * e2);
        painter.ringBasis(0.0F, baseY + 0.02F, 0.0F, r2,
                Math.max(0.05F, 0.09F * size * fade + 0.040F),
                56, 0.0F, TAU, GOLD[0], GOLD[1], GOLD[2], 0.70F * fade * in);

        float r3 = Math.max(0.05F, size * 1.12F * ease);
        painter.ringBasis(0.0F, baseY + 0.015F, 0.0F, r3,
                Math.max(0.04F, 0.035F * size * fade + 0.030F),
                48, 0.0F, TAU, PALE[0], PALE[1], PALE[2], 0.45F * fade * in);

        // Rises with progress; size 4 at progress 0.5 puts it at 0.06 + 0.15 + 1.1 = 1.31.
        float liftY = baseY + 0.15F + progress * size * 0.55F;
        float haloR = Math.max(0.05F, size * (0.35F + 0.75F * ease));
        painter.setBasis(1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F);
        painter.ringBasis(0.0F, liftY, 0.0F, haloR,
                Math.max(0.05F, 0.07F * size * fade + 0.040F),
                56, 0.0F, TAU, PALE[0], PALE[1], PALE[2], 0.55F * fade * in);
        // The second halo sits at 60 percent of the first's height with 80 percent of its radius.
        painter.ringBasis(0.0F, liftY * 0.6F, 0.0F, haloR * 0.80F,
                Math.max(0.04F, 0.05F * size * fade + 0.030F),
                48, 0.0F, TAU, EMBER[0], EMBER[1], EMBER[2], 0.30F * fade * in);

        // Four partial arcs alternate spin direction at 0.12 radians per tick, start a quarter
        // turn apart, step outward by 0.12 each and alternate GOLD and HOT.
        for (int k = 0; k < 4; k++) {
            float dir = (k % 2 == 0) ? 1.0F : -1.0F;
            float start = seed + dir * age * 0.12F + k * (TAU / 4.0F);
            // The arc length shrinks to 60 percent of its initial sweep by the end of the wave.
            float sweep = 1.3823009F * (1.0F - progress * 0.4F);
            float rad = Math.max(0.05F, size * (0.55F + 0.45F * ease) + k * 0.12F);
            float[] col = (k % 2 == 0) ? GOLD : HOT;
            painter.ringBasis(0.0F, baseY + 0.03F + k * 0.008F, 0.0F, rad,
                    Math.max(0.04F, 0.045F * size * fade + 0.030F),
                    40, start, sweep, col[0], col[1], col[2], 0.75F * fade * in);
        }

        final int NEEDLES = 12;
        for (int i = 0; i < NEEDLES; i++) {
            float ang = seed + i * (TAU / NEEDLES);
            float dx = (float) Math.cos(ang);
            float dz = (float) Math.sin(ang);
            // Each needle pulses between 0.5 and 1.0 of its length, phase-shifted by its index.
            float pulse = 0.75F + 0.25F * (float) Math.sin(age * 0.30F + i * 1.7F);
            float len = size * (0.55F + 0.55F * ease) * pulse;
            float r0 = size * 0.18F;
            float wdt = Math.max(0.05F, 0.035F * size * fade + 0.030F);
            // This alpha does not depend on i, so once it is too faint, the break ends all
            // remaining needles at once.
            float aNeedle = DaburaFx.clamp01((float) Math.pow(fade, 1.5)) * 0.85F * in;
            if (aNeedle <= 0.005F) break;

            // Records an inner point at 0.18 size with full width and alpha and an outer tip with
            // 15 percent width and zero alpha, then calls ribbon with 2 and a start and end
            // colour.
            painter.pt(0, dx * r0, baseY + 0.03F, dz * r0, wdt, aNeedle);
            painter.pt(1, dx * (r0 + len), baseY + 0.03F, dz * (r0 + len), wdt * 0.15F, 0.0F);
            float[] ribbonColor = (i % 2 == 0) ? HOT : GOLD;
            painter.ribbon(2, 0.0F, ribbonColor[0], ribbonColor[1], ribbonColor[2],
                    PALE[0], PALE[1], PALE[2]);
        }

        painter.glow(0.0F, 0.50F, 0.0F, size * 0.60F,
                HOT[0], HOT[1], HOT[2], 0.55F * flash);
        painter.glow(0.0F, 0.50F, 0.0F, size * 1.10F,
                GOLD[0], GOLD[1], GOLD[2], 0.22F * flash);
        // Both stars are driven mostly by flash; only the first keeps a 0.15 fade term. They turn
        // in opposite directions at 0.05 and 0.03 radians per tick, with the second offset by
        // 0.785.
        painter.star(0.0F, 0.55F, 0.0F, size * 1.50F,
                Math.max(0.06F, 0.07F * size),
                seed + age * 0.05F, HOT[0], HOT[1], HOT[2],
                0.85F * flash + 0.15F * fade * in);
        painter.star(0.0F, 0.55F, 0.0F, size * 1.00F,
                Math.max(0.05F, 0.05F * size),
                seed + 0.785F - age * 0.03F,
                GOLD[0], GOLD[1], GOLD[2], 0.60F * flash);

        // Popped before the superclass call so it sees the caller's unmodified pose.
        ps.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, ps, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(DaburaShockwaveEntity entity) {
        return WHITE;
    }
}
