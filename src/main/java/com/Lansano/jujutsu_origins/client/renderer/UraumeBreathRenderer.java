/*
 * Draws a breath cone starting at the entity and pointing along its yaw and pitch. The cone is
 * made of six slices along its length, and each slice is split into 14 quads around the axis.
 * Radius grows and alpha fades toward the far end, while a time-based shimmer varies the alpha and
 * the U coordinate scrolls over time. Two unit vectors perpendicular to the axis, built with cross
 * products, place each ring point, and quad writes the vertices.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.UraumeBreathEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class UraumeBreathRenderer extends EntityRenderer<UraumeBreathEntity> {

    /**
     * White texture, so the ICE and CORE vertex colours and alphas fully decide how the cone
     * looks.
     */
    private static final RenderType MIST = RenderType.m_234338_(new ResourceLocation("jujutsu_origins", "textures/common/white.png"));
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final float[] ICE = {0.72F, 0.93F, 1.00F};
    private static final float[] CORE = {0.90F, 1.00F, 1.00F};
    private static final int RINGS = 7;
    private static final int SEGS = 14;

    public UraumeBreathRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0F;
    }

    @Override
    public boolean m_5523_(UraumeBreathEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        try {
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception ignored) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    @Override
    public void m_7392_(UraumeBreathEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Length is held at no less than 1, so a length of 0.3 is drawn as 1 and the cone never
        // collapses to a point.
        float len = Math.max(1f, entity.getLength());
        float age = entity.f_19797_ + partialTicks;
        double yawRad = Math.toRadians(entity.m_146908_());
        double pitchRad = Math.toRadians(entity.m_146909_());
        // Direction from yaw and pitch in degrees. Yaw 0 and pitch 0 gives (0, 0, 1), and a
        // positive pitch gives a negative y.
        Vec3 axis = new Vec3(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad)).m_82541_();

        // When the axis is almost vertical (|y| > 0.94), a cross product with world up would be
        // near zero, so the x axis is used as the helper instead.
        Vec3 up = Math.abs(axis.f_82480_) > 0.94 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = axis.m_82537_(up).m_82541_();
        // v is perpendicular to both the axis and u, so u and v span the plane of each ring.
        Vec3 v = axis.m_82537_(u).m_82541_();

        VertexConsumer c = buffer.m_6299_(MIST);
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // Scroll grows 0.045 per tick, so after 20 ticks the U coordinate is offset by 0.9.
        float scroll = age * 0.045F;

        for (int i = 0; i < 6; i++) {
            float t0 = i / 6.0F;
            float t1 = (i + 1) / 6.0F;
            // Radius is 0.32 plus 0.3 times the distance along the cone. With length 10, the far
            // ring is 3.32. Alpha goes from 0.39 at the entity to 0.05 at the tip.
            float r0 = 0.32F + len * t0 * 0.30F;
            float r1 = 0.32F + len * t1 * 0.30F;
            float a0 = 0.34F * (1.0F - t0) + 0.05F;
            float a1 = 0.34F * (1.0F - t1) + 0.05F;
            // Shimmer stays in 0.70..1.00, and its phase shifts with t0, so the brightness wave
            // moves along the cone over time.
            float shimmer = 0.85F + 0.15F * (float) Math.sin(age * 0.50D - t0 * 9.0D);

            for (int k = 0; k < SEGS; k++) {
                double p0 = Math.PI * 2.0 * k / SEGS;
                double p1 = Math.PI * 2.0 * (k + 1) / SEGS;
                Vec3[] ring0 = ringPoint(axis, u, v, len * t0, r0, p0, p1);
                Vec3[] ring1 = ringPoint(axis, u, v, len * t1, r1, p0, p1);
                // U runs 0..2 around each ring, wrapping the texture twice, plus the scroll. V is
                // the fraction along the length.
                float uu0 = k / (float) SEGS * 2.0F + scroll;
                float uu1 = (k + 1) / (float) SEGS * 2.0F + scroll;
                // Near-edge vertices use ICE and far-edge vertices use CORE, each with its
                // slice-edge alpha times the slice's shimmer.
                quad(c, m,
                        (float) ring0[0].f_82479_, (float) ring0[0].f_82480_, (float) ring0[0].f_82481_, a0 * shimmer, ICE, uu0, t0,
                        (float) ring0[1].f_82479_, (float) ring0[1].f_82480_, (float) ring0[1].f_82481_, a0 * shimmer, ICE, uu1, t0,
                        (float) ring1[1].f_82479_, (float) ring1[1].f_82480_, (float) ring1[1].f_82481_, a1 * shimmer, CORE, uu1, t1,
                        (float) ring1[0].f_82479_, (float) ring1[0].f_82480_, (float) ring1[0].f_82481_, a1 * shimmer, CORE, uu0, t1);
            }
        }

        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Returns the two points at angles p0 and p1 on a circle of radius r, centred dist along the
     * axis in the plane of u and v.
     */
    private static Vec3[] ringPoint(Vec3 axis, Vec3 u, Vec3 v, float dist, float r, double p0, double p1) {
        Vec3 c = axis.m_82490_(dist);
        return new Vec3[]{
                c.m_82549_(u.m_82490_(Math.cos(p0) * r)).m_82549_(v.m_82490_(Math.sin(p0) * r)),
                c.m_82549_(u.m_82490_(Math.cos(p1) * r)).m_82549_(v.m_82490_(Math.sin(p1) * r))
        };
    }

    /**
     * Same vertex layout as a plain quad, except each vertex carries its own UV so the scroll
     * shows.
     */
    private static void quad(VertexConsumer c, Matrix4f m,
                             float x0, float y0, float z0, float a0, float[] c0, float u0, float v0,
                             float x1, float y1, float z1, float a1, float[] c1, float u1, float v1,
                             float x2, float y2, float z2, float a2, float[] c2, float u2, float v2,
                             float x3, float y3, float z3, float a3, float[] c3, float u3, float v3) {
        c.m_252986_(m, x0, y0, z0).m_85950_(c0[0], c0[1], c0[2], a0).m_7421_(u0, v0).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_85950_(c1[0], c1[1], c1[2], a1).m_7421_(u1, v1).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x2, y2, z2).m_85950_(c2[0], c2[1], c2[2], a2).m_7421_(u2, v2).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x3, y3, z3).m_85950_(c3[0], c3[1], c3[2], a3).m_7421_(u3, v3).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(UraumeBreathEntity entity) {
        return new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    }
}
