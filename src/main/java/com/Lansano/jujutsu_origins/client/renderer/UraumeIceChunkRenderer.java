/*
 * Draws an ice chunk entity as three jittered, rotated blocks: a central one and two smaller
 * offset fragments. Each frame, m_7392_ reads the entity's size, seed and tick age. hash01 turns
 * the seed plus a salt into repeatable fractions, so sizes, offsets and base angles stay fixed for
 * an entity while its yaw keeps turning with age. rock builds the eight rotated corners of one
 * block, and face writes each quad into a single vertex consumer under the current pose matrix.
 * The only shared state is the static final render type and colour constants.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.UraumeIceChunkEntity;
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
 * Renders an ice chunk as a jagged, multi-piece ice floe.
 *
 * It is rendered as a central block (with per-corner size jitter) PLUS two
 * smaller fragments that stick out around it at different scales, angles and
 * heights, all with a shared tumble. Together these read like a broken piece
 * of ice rather than a flat slab.
 *
 * Style is untextured flat-shaded tinted quads (blue/cyan), in the same
 * pale-ice palette as the meteor renderer.
 */
public class UraumeIceChunkRenderer extends EntityRenderer<UraumeIceChunkEntity> {

    /**
     * All faces share this one render type built on the flat white texture, so vertex colours
     * alone set the look.
     */
    private static final RenderType ICE = RenderType.m_234338_(
            new ResourceLocation("jujutsu_origins", "textures/common/white.png"));

    /**
     * Packs 0xF0 into both the block-light and sky-light halves of the packed light value, so
     * every vertex gets the same maximum light whatever packedLight says.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    /**
     * Palette from lightest (TOP) to darkest (KEEL); rock picks one per face, and face applies it
     * uniformly to all four vertices.
     */
    private static final float[] TOP   = {0.80f, 0.94f, 1.00f};
    private static final float[] SIDE  = {0.44f, 0.68f, 0.90f};
    private static final float[] SIDE2 = {0.55f, 0.76f, 0.94f};
    private static final float[] KEEL  = {0.22f, 0.40f, 0.62f};

    public UraumeIceChunkRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f; // no shadow
    }

    /**
     * Visibility is the frustum test on the entity's m_6921_ value; if that throws, the superclass
     * test decides instead.
     */
    @Override
    public boolean m_5523_(UraumeIceChunkEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        try {
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception e) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    /**
     * Returns a value in [0, 0.999] in steps of 0.001 that depends only on seed and salt, so the
     * same entity redraws identically. Masking to the low 32 bits keeps the modulo non-negative
     * even for negative seeds; for example, a masked remainder of 437 gives 0.437.
     */
    private static float hash01(long seed, int salt) {
        long h = (seed * 2654435761L) + (salt * 2246822507L);
        h ^= (h >>> 13);
        h *= 1540483477L;
        h ^= (h >>> 15);
        return (float) ((h & 0xFFFFFFFFL) % 1000L) / 1000.0f;
    }

    @Override
    public void m_7392_(UraumeIceChunkEntity entity, float yaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {

        // Floors the scale so tiny or zero sizes still draw; a chunk size of 0.1 renders at 0.3.
        float s = Math.max(0.3f, entity.getChunkSize());
        long seed = entity.getSeed();
        // Adding partialTicks to the tick count keeps rotation smooth between ticks.
        float age = entity.f_19797_ + partialTicks;

        // Independent tumble so chunks rotate noticeably/differently from each other.
        float tumble = age * (0.9f + hash01(seed, 7) * 0.7f);
        // Swings the pitch by ±6 degrees with a period of 2π/0.12, about 52 ticks; the seeded
        // phase keeps chunks from swinging in step.
        float wobble = (float) Math.sin(age * 0.12f + hash01(seed, 30) * 6.28f) * 6.0f;

        final float alpha = 0.95f;

        VertexConsumer c = buffer.m_6299_(ICE);
        Matrix4f m = poseStack.m_85850_().m_252922_();

        // A seeded offset of up to 360 degrees gives chunks spawned together different headings
        // even though all tumble at similar rates.
        float baseYaw = tumble + hash01(seed, 4) * 360.0f;

        // ---- Central block: the main slab, sits at origin ----
        rock(c, m, 0.0f, 0.10f * s, 0.0f,
                (0.30f + hash01(seed, 1) * 0.35f) * s,
                (0.55f + hash01(seed, 2) * 0.60f) * s,
                (0.28f + hash01(seed, 3) * 0.30f) * s,
                baseYaw, 16f + hash01(seed, 5) * 22f + wobble, hash01(seed, 31) * 40f - 20f,
                seed, 1, alpha);

        // ---- Protruding fragments: smaller chunks offset around the central
        //      block at different heights, like shattered pieces ----
        // Lower fragment, leaning the opposite way.
        rock(c, m, (hash01(seed, 6) - 0.5f) * 0.9f * s, -0.12f * s, (hash01(seed, 8) - 0.5f) * 0.9f * s,
                (0.32f + hash01(seed, 9) * 0.30f) * s,
                (0.38f + hash01(seed, 10) * 0.35f) * s,
                (0.30f + hash01(seed, 11) * 0.28f) * s,
                baseYaw + hash01(seed, 12) * 120f - 60f,
                -(10f + hash01(seed, 13) * 22f) + wobble * 0.5f, hash01(seed, 32) * 50f - 25f,
                seed, 50, alpha);

        // Smaller upper fragment.
        rock(c, m, (hash01(seed, 14) - 0.5f) * 1.0f * s, 0.5f * s, (hash01(seed, 16) - 0.5f) * 1.0f * s,
                (0.18f + hash01(seed, 17) * 0.20f) * s,
                (0.34f + hash01(seed, 18) * 0.30f) * s,
                (0.18f + hash01(seed, 19) * 0.18f) * s,
                baseYaw + hash01(seed, 20) * 90f,
                26f + hash01(seed, 21) * 22f + wobble * 0.6f, hash01(seed, 33) * 60f - 30f,
                seed, 100, alpha);

        // The superclass is called after the quads are emitted, with the same pose stack.
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * One rigid irregular block centered at (cx,cy,cz): half-extents (hx,hy,hz),
     * rotated by yaw/pitch/roll, with per-corner jitter, drawn as 6 flat-shaded
     * faces. {@code salt} decorrelates jitter between block types.
     */
    private static void rock(VertexConsumer c, Matrix4f m, float cx, float cy, float cz,
                             float hx, float hy, float hz,
                             float yawDeg, float pitchDeg, float rollDeg,
                             long seed, int salt, float alpha) {
        float yaw = (float) Math.toRadians(yawDeg);
        float pitch = (float) Math.toRadians(pitchDeg);
        float roll = (float) Math.toRadians(rollDeg);

        float cyaw = (float) Math.cos(yaw), syaw = (float) Math.sin(yaw);
        float cpit = (float) Math.cos(pitch), spit = (float) Math.sin(pitch);
        float crol = (float) Math.cos(roll), srol = (float) Math.sin(roll);

        float[][] p = new float[8][3];
        int k = 0, corner = 0;
        for (int ix = -1; ix <= 1; ix += 2) {
            for (int iy = -1; iy <= 1; iy += 2) {
                for (int iz = -1; iz <= 1; iz += 2) {
                    // Each axis of each corner is scaled by 0.68 to 1.32. Salts salt through
                    // salt+23 cover 8 corners × 3 axes, so the fragments' bases of 1, 50 and 100
                    // give each block its own jitter.
                    float jx = 0.68f + hash01(seed, salt + corner * 3) * 0.64f;
                    float jy = 0.68f + hash01(seed, salt + corner * 3 + 1) * 0.64f;
                    float jz = 0.68f + hash01(seed, salt + corner * 3 + 2) * 0.64f;
                    // The corner index k is 4·(ix>0) + 2·(iy>0) + (iz>0). So indices 2, 3, 6 and 7
                    // are the +Y corners, 4 to 7 are +X, and the odd indices are +Z; the face
                    // calls below depend on this order.
                    float x = ix * hx * jx, y = iy * hy * jy, z = iz * hz * jz;
                    // Rotation order is roll about Z, then pitch about X, then yaw about Y, all
                    // applied before the centre offset is added.
                    float x1 = x * crol - y * srol, y1 = x * srol + y * crol, z1 = z;
                    float y2 = y1 * cpit - z1 * spit, z2 = y1 * spit + z1 * cpit, x2 = x1;
                    float x3 = x2 * cyaw + z2 * syaw, z3 = -x2 * syaw + z2 * cyaw, y3 = y2;
                    p[k][0] = cx + x3; p[k][1] = cy + y3; p[k][2] = cz + z3;
                    k++; corner++;
                }
            }
        }
        // Each face passes its four corners in order around its edge. The +Z face reuses TOP, and
        // the bottom and -Z faces are dimmed to 90% alpha.
        face(c, m, p[2], p[3], p[7], p[6], alpha, TOP);          // top
        face(c, m, p[0], p[1], p[5], p[4], alpha * 0.90f, KEEL); // bottom
        face(c, m, p[4], p[5], p[7], p[6], alpha * 0.95f, SIDE);
        face(c, m, p[0], p[1], p[3], p[2], alpha * 0.95f, SIDE2);
        face(c, m, p[1], p[3], p[7], p[5], alpha, TOP);
        face(c, m, p[0], p[2], p[6], p[4], alpha * 0.90f, SIDE);
    }

    private static void face(VertexConsumer c, Matrix4f m,
                             float[] a, float[] b, float[] cc, float[] d,
                             float alpha, float[] col) {
        // The UV runs (0,1), (1,1), (1,0), (0,0) around the quad. All four vertices carry the same
        // colour, alpha, FULL_BRIGHT light and upward normal, so every face is one flat tint.
        c.m_252986_(m, a[0], a[1], a[2]).m_85950_(col[0], col[1], col[2], alpha)
                .m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, b[0], b[1], b[2]).m_85950_(col[0], col[1], col[2], alpha)
                .m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, cc[0], cc[1], cc[2]).m_85950_(col[0], col[1], col[2], alpha)
                .m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, d[0], d[1], d[2]).m_85950_(col[0], col[1], col[2], alpha)
                .m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(UraumeIceChunkEntity entity) {
        // Returns the same white texture that ICE is built on.
        return new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    }
}
