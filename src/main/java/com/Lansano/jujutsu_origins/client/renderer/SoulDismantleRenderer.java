/*
 * Renders a SoulDismantleEntity as white geometry in a frame turned to the entity's yaw. m_7392_
 * derives progress, an eased size and an alpha that holds and then fades, all from the entity's
 * age. It then draws either the single tearing cut of tear for style 1 or, for any other style,
 * the crescent sweep of drawCrescent. Most shape building goes to SoulFxDraw; this class adds its
 * own streak and single-color quad. The pose stack is pushed before the rotation and popped before
 * the inherited render, so the rotation stays local to this draw.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.SoulDismantleEntity;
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
 * Dismantle: either a razor-thin white tearing cut or a sweep of thin white
 * streaks with scattered shards.
 */
public class SoulDismantleRenderer extends EntityRenderer<SoulDismantleEntity> {

    /**
     * This one white texture serves both the LIGHT render type and m_5478_.
     */
    private static final ResourceLocation WHITE_TEX =
            new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    private static final RenderType LIGHT = RenderType.m_234338_(WHITE_TEX);

    public SoulDismantleRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public boolean m_5523_(SoulDismantleEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // The box from m_6921_ decides visibility, and the inherited check is used if that test
        // throws.
        try { return frustum.m_113029_(entity.m_6921_()); }
        catch (Exception e) { return super.m_5523_(entity, frustum, camX, camY, camZ); }
    }

    @Override
    public void m_7392_(SoulDismantleEntity entity, float yaw, float partialTicks,
                        PoseStack ps, MultiBufferSource buffer, int packedLight) {
        // The lifetime floor of 1 prevents division by zero; age includes partialTicks for smooth
        // motion, and nothing is drawn once age reaches the lifetime.
        int lifetime = Math.max(1, entity.getLifetime());
        float age = entity.f_19797_ + partialTicks;
        if (age >= lifetime) return;
        float progress = age / (float) lifetime;
        float maxR = Math.max(1f, entity.getMaxRadius());

        // Fast ease-out growth; alpha holds full for a while, then fades out.
        float ease = SoulFxDraw.easeOut(progress * 1.6f);
        // ease gets progress*1.6, so its input reaches 1 at progress 0.625. The alpha term is 1.5
        // at spawn and 1 at progress 1/3, and it falls to the 0.02 cutoff only near progress
        // 0.987.
        float alpha = SoulFxDraw.clamp01(1.5f * (1f - progress));
        if (alpha <= 0.02f) return;

        float[][] pal = SoulFxDraw.pal(entity.getPalette());

        // Pushed before rotating; the matching m_85849_ after the shape keeps the yaw rotation
        // from reaching the inherited render.
        ps.m_85836_();
        // Rotate the local frame to the entity's yaw.
        ps.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
        // The matrix is taken after the rotation, so helper coordinates are in the yawed local
        // frame.
        Matrix4f m = ps.m_85850_().m_252922_();
        VertexConsumer c = buffer.m_6299_(LIGHT);

        // Style 1 selects the tear; every other style value, including 0, gets the crescent.
        if (entity.getStyle() == 1) tear(c, m, entity, progress, maxR, alpha, pal);
        else drawCrescent(c, m, entity, progress, age, maxR, ease, alpha, pal);

        ps.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, ps, buffer, packedLight);
    }

    /**
     * All three rows are white, so a helper that picks a row by layer draws white whichever row it
     * reads.
     */
    private static final float[][] WHITE_PAL = {
            {1f, 1f, 1f}, {1f, 1f, 1f}, {1f, 1f, 1f}
    };

    /** White-only crescent: palette hues are ignored. */
    private static void thinCrescent(VertexConsumer c, Matrix4f m,
                                     float radius, float half, float thick, float tilt,
                                     float z, float bow, float alpha, float[][] pal) {
        SoulFxDraw.crescent(c, m, 0, radius, half, thick, tilt, z, bow, alpha * 0.4f, WHITE_PAL);
        SoulFxDraw.crescent(c, m, 1, radius, half, thick, tilt, z, bow, alpha, WHITE_PAL);
        SoulFxDraw.crescent(c, m, 2, radius, half, thick, tilt, z, bow, alpha, WHITE_PAL);
    }

    // ---- Mahoraga Dismantle: single white tearing cut ----

    private static void tear(VertexConsumer c, Matrix4f m, SoulDismantleEntity e,
                             float progress, float maxR, float alpha, float[][] pal) {
        // Roll is 90deg minus the tilt, so a tilt of 0 gives a vertical cut.
        float roll = (float) Math.toRadians(90.0f - e.getTilt());
        // Cut length is scaled from maxR*1.05 (5.25 for maxR 5), and its easing input reaches 1 at
        // progress 1/3.
        float h = maxR * 1.05f * SoulFxDraw.easeOut(progress * 3f);

        // One crisp tape that opens fast then shuts.
        float open;
        // The opening phase takes the first 15 percent of life. After it, k runs from 0 to 1 over
        // the rest and open = 1 - k*k shuts the cut: progress 0.575 gives k 0.5 and open 0.75.
        if (progress < 0.15f) open = SoulFxDraw.easeOut(progress / 0.15f);
        else {
            float k = (progress - 0.15f) / 0.85f;
            open = Math.max(0f, 1f - k * k);
        }
        // Width follows open, so maxR 5 with open 0.75 gives 0.12. edge has a 0.025 floor that
        // governs until maxR exceeds 2.5.
        float w = maxR * 0.032f * open;
        float edge = Math.max(0.025f, maxR * 0.01f);

        // The four lens calls share every argument except the layer index, and WHITE_PAL makes
        // each layer white.
        for (int layer = 0; layer < 4; layer++) {
            SoulFxDraw.lens(c, m, layer, h, w, roll, 0f, 0f, alpha, WHITE_PAL, edge);
        }
    }

    // ---- Yuuta Demon Slash: thin white crescent sweep ----

    private static void drawCrescent(VertexConsumer c, Matrix4f m, SoulDismantleEntity e,
                                     float progress, float age, float maxR, float ease,
                                     float alpha, float[][] pal) {
        float roll = (float) Math.toRadians(e.getTilt());
        // Radius runs from 0.55*maxR at ease 0 to maxR at ease 1; maxR 4 with ease 0.5 gives 3.1.
        // travel shifts the sweep along local z and is capped at 2.2, a cap that maxR reaches
        // above about 6.29.
        float r = maxR * (0.55f + 0.45f * ease);
        float travel = Math.min(maxR * 0.35f, 2.2f) * ease;

        // Flash during the first 22 percent of life: fp falls from 1 to 0, so its alpha drops from
        // 0.4 to 0, and it is placed at travel - 0.4.
        if (progress < 0.22f) {
            float fp = 1f - progress / 0.22f;
            SoulFxDraw.discVert(c, m, travel - 0.4f, r * (0.35f + 0.5f * SoulFxDraw.easeOut(progress / 0.22f)),
                    30, WHITE_PAL[1], 0.4f * fp, 0f);
        }

        // Hairline streaks: white body with a dark inner line.
        streak(c, m, roll, r * 0.95f, 0.055f, travel, alpha, WHITE_PAL);
        // The two secondary streaks turn +0.38 and -0.33 rad off the main one. They are shorter,
        // set 0.55 and 1.1 back along z, and fainter at 55 and 35 percent alpha, which makes a
        // trailing fan.
        streak(c, m, roll + 0.38f, r * 0.75f, 0.045f, travel - 0.55f, alpha * 0.55f, WHITE_PAL);
        streak(c, m, roll - 0.33f, r * 0.65f, 0.04f, travel - 1.1f, alpha * 0.35f, WHITE_PAL);

        // Ten shards whose hash seeds depend only on i, not on age or the entity; their angle
        // swings up to 0.8 rad either side of roll when h1 is 0 or 1.
        for (int i = 0; i < 10; i++) {
            float h1 = SoulFxDraw.hash(i * 2.1f + 0.4f);
            float h2 = SoulFxDraw.hash(i * 5.3f + 1.7f);
            float ang = roll + (h1 - 0.5f) * 1.6f;
            // Shard distance grows with ease from 0.4r. Shard alpha multiplies in (1 - progress) a
            // second time, so shards fade before the streaks.
            float out = r * (0.4f + 0.6f * h2 * ease);
            float rx = (float) Math.cos(ang) * out, ry = (float) Math.sin(ang) * out;
            SoulFxDraw.shard(c, m, SoulFxDraw.WHITE, rx, ry, travel - 0.3f * h2,
                    0.05f + 0.1f * h2, alpha * (1f - progress) * 0.9f);
        }
    }

    /** Flat white streak with a dark inner line. */
    private static void streak(VertexConsumer c, Matrix4f m, float angle,
                               float halfLen, float halfW, float z, float alpha, float[][] pal) {
        // Streaks that are too short or too faint are skipped.
        if (halfLen <= 0.05f || alpha <= 0.02f) return;
        // d is the streak direction in the local x-y plane at depth z, and n = (-dy, dx) is its
        // perpendicular.
        float dx = (float) Math.cos(angle), dy = (float) Math.sin(angle);
        float nx = -dy, ny = dx;
        float tx = -dx * halfLen, ty = -dy * halfLen;
        float hx = dx * halfLen, hy = dy * halfLen;
        float[] white = WHITE_PAL[1];
        float[] core = {0.02f, 0.0f, 0.06f};
        // Each quad repeats its last vertex, so it renders as a triangle. The two triangles
        // tail-side-head on either side of the axis form a diamond that is widest (halfW) at the
        // centre and pointed at both ends.
        quad(c, m, white, tx, ty, z, alpha,
                nx * halfW, ny * halfW, z, alpha,
                hx, hy, z, alpha,
                hx, hy, z, alpha);
        quad(c, m, white, tx, ty, z, alpha,
                hx, hy, z, alpha,
                -nx * halfW, -ny * halfW, z, alpha,
                -nx * halfW, -ny * halfW, z, alpha);
        // The dark core is the same diamond at 92 percent length and 35 percent width, drawn after
        // the white body at the same z; halfW 0.055 gives a core half-width of about 0.019.
        float cw = halfW * 0.35f;
        quad(c, m, core, tx * 0.92f, ty * 0.92f, z, alpha,
                nx * cw, ny * cw, z, alpha,
                hx * 0.92f, hy * 0.92f, z, alpha,
                hx * 0.92f, hy * 0.92f, z, alpha);
        quad(c, m, core, tx * 0.92f, ty * 0.92f, z, alpha,
                hx * 0.92f, hy * 0.92f, z, alpha,
                -nx * cw, -ny * cw, z, alpha,
                -nx * cw, -ny * cw, z, alpha);
    }

    /**
     * Same vertex layout as the other renderer's quad, but one color array serves all four
     * vertices and only alpha varies per vertex.
     */
    private static void quad(VertexConsumer c, Matrix4f m, float[] col,
                             float x0, float y0, float z0, float a0,
                             float x1, float y1, float z1, float a1,
                             float x2, float y2, float z2, float a2,
                             float x3, float y3, float z3, float a3) {
        c.m_252986_(m, x0, y0, z0).m_85950_(col[0], col[1], col[2], a0).m_7421_(0f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(SoulFxDraw.FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_85950_(col[0], col[1], col[2], a1).m_7421_(1f, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(SoulFxDraw.FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x2, y2, z2).m_85950_(col[0], col[1], col[2], a2).m_7421_(1f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(SoulFxDraw.FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x3, y3, z3).m_85950_(col[0], col[1], col[2], a3).m_7421_(0f, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(SoulFxDraw.FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(SoulDismantleEntity entity) { return WHITE_TEX; }
}
