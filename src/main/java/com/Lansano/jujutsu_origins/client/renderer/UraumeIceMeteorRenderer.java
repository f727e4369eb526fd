package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.UraumeIceMeteorEntity;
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
 * Renders the ice meteor as a jagged cluster of broken ice.
 *
 * Instead of a plain box it builds an organic, faceted shape out of many small
 * irregular rocks (each with its own size jitter and rotation). Each small
 * rock is drawn as a 6-face flat-shaded block.
 *
 * Style is intentionally plain: untextured, tinted vertex quads only, using the
 * mod's "white.png" flat-colour texture.
 */
public class UraumeIceMeteorRenderer extends EntityRenderer<UraumeIceMeteorEntity> {

    /** Plain flat-colour texture. */
    private static final RenderType ICE = RenderType.m_234338_(
            new ResourceLocation("jujutsu_origins", "textures/common/white.png"));

    /**
     * Used for every vertex in place of packedLight, so all shading comes from lit().
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    // Cold ice colour palette (tinted by packLight-independent vertex colour).
    private static final float[] TOP    = {0.78f, 0.93f, 1.00f};
    private static final float[] SIDE   = {0.42f, 0.66f, 0.88f};
    private static final float[] SIDE2  = {0.52f, 0.74f, 0.93f};
    private static final float[] KEEL   = {0.20f, 0.38f, 0.60f};
    private static final float[] GLINT  = {0.95f, 1.00f, 1.00f};

    // Fake sun shading so the flat-coloured cluster still reads as a 3D rock
    // (untextured flat-shader quads would otherwise all be the same brightness).
    // Normalised direction the light comes FROM; faces aiming at it get brighter.
    private static final float LX = 0.3899f, LY = 0.8286f, LZ = 0.3412f;

    public UraumeIceMeteorRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f; // no shadow
    }

    @Override
    public boolean m_5523_(UraumeIceMeteorEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        // Test visibility against the entity's culling bounds directly; fall back
        // to the default check if that fails.
        try {
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception e) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    @Override
    public void m_7392_(UraumeIceMeteorEntity entity, float yaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {

        float s = Math.max(0.3f, entity.getRockScale());
        // Defaults to false, so if isFalling throws the meteor takes the spinning branch.
        boolean falling = false;
        try {
            falling = entity.isFalling();
        } catch (Exception ignored) {
        }

        float age = entity.f_19797_ + partialTicks;
        final float alpha = 0.96f;

        // Per-entity seed for the shape jitter.
        long seed = 0L;
        // If the read throws the seed stays 0; the shape is still stable, but every such meteor
        // gets the same one.
        try {
            seed = entity.m_20148_().getLeastSignificantBits();
        } catch (Exception ignored) {
        }

        // While falling the cluster keeps a fixed random orientation; once
        // embedded it slowly spins and rocks back and forth.
        float drift;
        float settleTilt;
        float roll;
        // Falling pose is fixed by the seed: yaw 0..360, tilt 10..18, roll -15..15 degrees.
        if (falling) {
            drift = hash01(seed, 900) * 360.0f;                 // random fixed yaw
            settleTilt = 10.0f + hash01(seed, 901) * 8.0f;
            roll = hash01(seed, 902) * 30.0f - 15.0f;           // random fixed roll
        } else {
            // 0.8 degrees per tick is one full turn every 450 ticks; the tilt swings 6±3 degrees
            // with a period of about 63 ticks.
            drift = age * 0.80f;                                 // slow, menacing spin
            settleTilt = 6.0f + (float) Math.sin(age * 0.10f) * 3.0f;
            roll = drift * 0.35f;                                // small teeter
        }

        VertexConsumer c = buffer.m_6299_(ICE);

        // Lift the whole cluster by its half height (at least 0.5) so every rock
        // moves together and the body stays coherent.
        float vOff = 0.0f;
        // If meteorHalfHeight throws, the translate is skipped as well, leaving the cluster around
        // the origin.
        try {
            vOff = (float) Math.max(0.5, entity.meteorHalfHeight());
            poseStack.m_85837_(0.0, vOff, 0.0);
        } catch (Exception ignored) {
            // render around origin
        }
        // Must be read after the translate above, or the lift would not reach any vertex.
        Matrix4f m = poseStack.m_85850_().m_252922_();

        // ---- Central rock: large, deliberately irregular (jittered corners,
        //      lopsided scale) so the whole shape is NOT a box. ----
        rock(c, m, 0.0f, 0.0f, 0.0f,
                1.15f * s, 1.35f * s, 1.15f * s,
                drift, settleTilt, roll, seed, 1, alpha);

        // ---- Surrounding features: many varied-size shards protruding at
        //      different heights and orientations around the core
        //      (both ABOVE and BELOW), each its own random angle. ----
        int rockCount = 8;
        for (int i = 0; i < rockCount; i++) {
            // Ring salts are 17 apart, and each rock's jitter reads salt..salt+23.
            int salt = 200 + i * 17;
            // Place around the cluster at a ring, slightly outside the core.
            double a = Math.toRadians(i * (360.0 / rockCount) + 12.0
                    + (hash01(seed, 100 + i) - 0.5) * 30.0);
            // Radius is 0.85..1.25 times s. The 0.86 applied at placement brings it to 0.73..1.07
            // times s, inside the core's half-width of 1.15 times s.
            float rr = (1.05f + (hash01(seed, 110 + i) - 0.5f) * 0.4f) * s;
            // sin goes on x and cos on z, so angle 0 points along +Z.
            float px = (float) (Math.sin(a) * rr);
            float pz = (float) (Math.cos(a) * rr);
            // Vertical spread up AND down (not all one side), varied heights.
            float py = (hash01(seed, 120 + i) - 0.5f) * 1.1f * s;

            // y is the longest half-extent (0.55..1.30 times s), so shards read as spikes before
            // rotation.
            float lx = (0.35f + hash01(seed, 130 + i) * 0.45f) * s;
            float ly = (0.55f + hash01(seed, 140 + i) * 0.75f) * s;
            float lz = (0.32f + hash01(seed, 150 + i) * 0.40f) * s;

            // Every rock gets a random orientation; alternate tilt direction.
            float rYaw = (float) Math.toDegrees(a) + (hash01(seed, 160 + i) - 0.5f) * 45.0f;
            // Even slots tilt +24 degrees and odd slots -22, each ±9, so neighbours lean opposite
            // ways.
            float rPitch = ((i % 2 == 0) ? 24.0f : -22.0f) + (hash01(seed, 170 + i) - 0.5f) * 18.0f;

            rock(c, m, px * 0.86f, py, pz * 0.86f,
                    lx, ly, lz,
                    drift + rYaw, settleTilt + rPitch, rYaw * 0.3f,
                    seed, salt, alpha);
        }

        // ---- One rock above and one below the core (also varied). ----
        rock(c, m, (hash01(seed, 300) - 0.5f) * 0.5f * s, 1.5f * s, (hash01(seed, 301) - 0.5f) * 0.5f * s,
                0.38f * s, 0.90f * s, 0.40f * s, drift + 25.0f, settleTilt + 10.0f, 15.0f, seed, 400, alpha);
        // The bottom rock sits at -1.4 times s, just past the core's nominal half-height of 1.35
        // times s.
        rock(c, m, (hash01(seed, 310) - 0.5f) * 0.5f * s, -1.4f * s, (hash01(seed, 311) - 0.5f) * 0.5f * s,
                0.55f * s, 0.85f * s, 0.52f * s, drift + 60.0f, settleTilt - 8.0f, -12.0f, seed, 420, alpha);

        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    private static float hash01(long seed, int salt) {
        long h = (seed * 2654435761L) + (salt * 2246822507L);
        h ^= (h >>> 13);
        h *= 1540483477L;
        h ^= (h >>> 15);
        return (float) ((h & 0xFFFFFFFFL) % 1000L) / 1000.0f;
    }

    // ---- Core primitive: one rigid irregular rock ------------------------------

    /**
     * Rotates a unit vector by yaw/pitch/roll with the SAME matrices as the rock's
     * corners, so a face normal tilts exactly like the mesh (lighting stays right).
     */
    private static float[] rotateDir(float x, float y, float z,
                                     float cyaw, float syaw,
                                     float cpit, float spit,
                                     float crol, float srol) {
        // Roll about Z, then pitch about X, then yaw about Y. Rock corners and face normals both
        // pass through here, so they stay in step.
        float x1 = x * crol - y * srol;
        float y1 = x * srol + y * crol;
        float z1 = z;
        float y2 = y1 * cpit - z1 * spit;
        float z2 = y1 * spit + z1 * cpit;
        float x2 = x1;
        float x3 = x2 * cyaw + z2 * syaw;
        float z3 = -x2 * syaw + z2 * cyaw;
        float y3 = y2;
        return new float[]{x3, y3, z3};
    }

    /** Fake sun: brightens faces toward light, shades away. */
    private static float[] lit(float[] normal, float[] base) {
        // Faces turned away from the light give d <= 0, which is clamped to 0 below, leaving only
        // the 0.62 floor.
        float d = normal[0] * LX + normal[1] * LY + normal[2] * LZ; // -1..1
        // 0.62 ambient floor + up to ~+0.5 directional so shape reads clearly.
        float k = 0.62f + Math.max(0f, d) * 0.50f;
        return new float[]{
                Math.min(1f, base[0] * k),
                Math.min(1f, base[1] * k),
                Math.min(1f, base[2] * k)};
    }

    /**
     * Draws ONE small irregular rock (parallelepiped) centered at (cx,cy,cz) with
     * half-extents (hx,hy,hz), rotated by yaw/pitch/roll degrees. It is NOT a pure
     * box: each of the 8 corners is pushed by a per-corner jitter so no two faces
     * line up and the silhouette is jagged. {@code salt} decorrelates jitter
     * between different rocks so none look mirrored. 6 faces, untextured quads.
     */
    private static void rock(VertexConsumer c, Matrix4f m,
                             float cx, float cy, float cz,
                             float hx, float hy, float hz,
                             float yawDeg, float pitchDeg, float rollDeg,
                             long seed, int salt, float alpha) {
        float yaw = (float) Math.toRadians(yawDeg);
        float pitch = (float) Math.toRadians(pitchDeg);
        float roll = (float) Math.toRadians(rollDeg);

        float cyaw = (float) Math.cos(yaw), syaw = (float) Math.sin(yaw);
        float cpit = (float) Math.cos(pitch), spit = (float) Math.sin(pitch);
        float crol = (float) Math.cos(roll), srol = (float) Math.sin(roll);

        // 8 corners: all combos of (±1,±1,±1) scaled by half-extents, each with a
        // per-corner jitter multiplier (0.7..1.3) so the block is irregular.
        float[][] p = new float[8][3];
        int k = 0;
        int corner = 0;
        for (int ix = -1; ix <= 1; ix += 2) {
            for (int iy = -1; iy <= 1; iy += 2) {
                for (int iz = -1; iz <= 1; iz += 2) {
                    float jx = 0.7f + hash01(seed, salt + corner * 3) * 0.6f;
                    float jy = 0.7f + hash01(seed, salt + corner * 3 + 1) * 0.6f;
                    float jz = 0.7f + hash01(seed, salt + corner * 3 + 2) * 0.6f;
                    float x = ix * hx * jx;
                    float y = iy * hy * jy;
                    float z = iz * hz * jz;
                    float[] rp = rotateDir(x, y, z, cyaw, syaw, cpit, spit, crol, srol);
                    p[k][0] = cx + rp[0];
                    p[k][1] = cy + rp[1];
                    p[k][2] = cz + rp[2];
                    k++;
                    corner++;
                }
            }
        }

        // Faces with a BASE colour; lit() flat-shades it by the face normal (rotated
        // with the mesh) so the untextured rock reads 3D instead of one flat blob.
        face(c, m, p[2], p[3], p[7], p[6], alpha,                       lit(rotateDir(0, 1, 0, cyaw, syaw, cpit, spit, crol, srol), TOP));   // +Y top
        // Each face is shaded by the rotated ideal box normal; the jittered corners make the real
        // face deviate slightly from it.
        face(c, m, p[0], p[1], p[5], p[4], alpha * 0.9f,                lit(rotateDir(0, -1, 0, cyaw, syaw, cpit, spit, crol, srol), KEEL)); // -Y bottom
        face(c, m, p[4], p[5], p[7], p[6], alpha * 0.95f,               lit(rotateDir(1, 0, 0, cyaw, syaw, cpit, spit, crol, srol), SIDE));  // +X
        face(c, m, p[0], p[1], p[3], p[2], alpha * 0.95f,               lit(rotateDir(-1, 0, 0, cyaw, syaw, cpit, spit, crol, srol), SIDE2));// -X
        face(c, m, p[1], p[3], p[7], p[5], alpha,                       lit(rotateDir(0, 0, 1, cyaw, syaw, cpit, spit, crol, srol), GLINT));  // +Z
        face(c, m, p[0], p[2], p[6], p[4], alpha * 0.9f,                lit(rotateDir(0, 0, -1, cyaw, syaw, cpit, spit, crol, srol), SIDE)); // -Z
    }

    /** Emits one flat-shaded quad face. Vertices must be given in order around it. */
    private static void face(VertexConsumer c, Matrix4f m,
                             float[] a, float[] b, float[] cc, float[] d,
                             float alpha, float[] col) {
        // UVs run (0,1), (1,1), (1,0), (0,0) around the quad; with the flat white texture they do
        // not change the colour.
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
    public ResourceLocation m_5478_(UraumeIceMeteorEntity entity) {
        return new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    }
}
