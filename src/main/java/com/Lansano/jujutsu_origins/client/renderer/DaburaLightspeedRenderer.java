/*
 * Draws a glowing humanoid dash effect: a bright leading silhouette built from untextured boxes, a
 * row of fading afterimages spaced back along local x, and three tapering streak quads along local
 * negative z. Each frame the entity supplies fade, stretch and body scale. The draw method orients
 * and scales the pose once, then every helper writes through that one matrix into a single LIGHT
 * buffer. silhouette calls box, box calls quad, and quad makes four vtx calls, so all geometry
 * shares the colour, full light and upward normal set in vtx.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.DaburaLightspeedEntity;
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

public class DaburaLightspeedRenderer extends EntityRenderer<DaburaLightspeedEntity> {

    private static final ResourceLocation WHITE = new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    private static final RenderType LIGHT = RenderType.m_234338_(WHITE);
    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * RGB triples with alpha supplied per call; HOT is chosen when silhouette gets hot >= 0.9,
     * BODY otherwise, and TRAIL only by streak.
     */
    private static final float[] BODY = {1.0F, 0.94F, 0.62F};
    private static final float[] HOT = {1.0F, 1.0F, 0.92F};
    private static final float[] TRAIL = {1.0F, 0.66F, 0.28F};

    private static final float BODY_W = 0.52F;
    private static final float BODY_H = 1.80F;
    private static final float HEAD_R = 0.24F;
    private static final float HEAD_Y = 1.60F;
    private static final float ARM_W = 0.15F;
    private static final float LEG_W = 0.19F;

    public DaburaLightspeedRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0F;
    }

    /**
     * Culls against the bounds the entity reports; if that test throws, the superclass decision is
     * used instead.
     */
    @Override
    public boolean m_5523_(DaburaLightspeedEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        try {
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception ignored) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    @Override
    public void m_7392_(DaburaLightspeedEntity entity, float yaw, float partialTicks,
                        PoseStack ps, MultiBufferSource buffer, int packedLight) {
        float fade = entity.fadeProgress();
        // Fully faded entities emit no geometry, and the pose stack is not pushed either.
        if (fade <= 0.01F) return;
        float stretch = entity.stretch();
        float scale = entity.bodyScale();
        float age = entity.f_19797_ + partialTicks;
        // Flickers the lead between 0.84 and 1.0 of its faded alpha, driven by ticks plus the
        // partial tick for smooth motion.
        float shimmer = 0.92F + 0.08F * (float) Math.sin(age * 1.10F);

        ps.m_85836_();
        // Rotates about two axes by angles read from the entity, negating the second, then scales
        // uniformly, so every offset below is in body-local units.
        ps.m_252781_(Axis.f_252436_.m_252977_(entity.m_146908_()));
        ps.m_252781_(Axis.f_252529_.m_252977_(-entity.m_146909_()));
        ps.m_85841_(scale, scale, scale);

        // Taken after the rotations and scale so that all vertices written by the helpers inherit
        // them.
        Matrix4f pose = ps.m_85850_().m_252922_();
        VertexConsumer consumer = buffer.m_6299_(LIGHT);

        float lead = fade * shimmer;
        // hot 1.0 picks HOT and gives an alpha factor of 0.80.
        silhouette(consumer, pose, 0.0F, lead, 1.0F);

        // afterimages trailing behind the leading silhouette
        int copies = 4;
        for (int i = 1; i <= copies; i++) {
            // With fade 1: i=1 gives t 0.25, back -0.25*stretch, alpha 0.41 and hot 0.9125 (still
            // HOT); i=2 gives alpha 0.275 and hot 0.825 (BODY); i=4 gives t 1, so alpha is 0 and
            // that copy is skipped.
            float t = (float) i / (float) copies;
            float back = -t * stretch;
            float alpha = fade * (1.0F - t) * 0.55F;
            if (alpha <= 0.01F) continue;
            silhouette(consumer, pose, back, alpha, 1.0F - t * 0.35F);
        }

        // streak scales this by a further 0.55, so a fully visible streak sits at 0.33 alpha.
        streak(consumer, pose, stretch, fade * 0.6F);

        // Popped before the superclass call so it sees the caller's unmodified pose.
        ps.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, ps, buffer, packedLight);
    }

    private static void silhouette(VertexConsumer consumer, Matrix4f pose, float back, float alpha, float hot) {
        if (alpha <= 0.01F) return;
        float[] col = hot >= 0.9F ? HOT : BODY;
        // Alpha factor runs from 0.35 at hot 0 to 0.80 at hot 1, so cooler afterimages are dimmer
        // as well as recoloured.
        float a = alpha * (0.35F + 0.45F * hot);

        // Half the body width; the arms and legs sit at 0.95 and 0.50 of it on either side of z.
        float r = BODY_W * 0.5F;
        // torso
        box(consumer, pose, back, 0.72F, 0.0F, r, 1.52F, r, col, a);
        // head
        box(consumer, pose, back, 1.36F, 0.0F, HEAD_R, 1.84F, HEAD_R, col, a * 1.15F);
        // arms
        box(consumer, pose, back - 0.10F, 0.8F, r * 0.95F, ARM_W, 1.46F, ARM_W, col, a * 0.85F);
        box(consumer, pose, back - 0.10F, 0.8F, -r * 0.95F, ARM_W, 1.46F, ARM_W, col, a * 0.85F);
        // legs
        box(consumer, pose, back - 0.16F, 0.0F, r * 0.50F, LEG_W, 0.78F, LEG_W, col, a * 0.75F);
        box(consumer, pose, back - 0.16F, 0.0F, -r * 0.50F, LEG_W, 0.78F, LEG_W, col, a * 0.75F);
    }

    /**
     * Emits only the four side faces, with no top or bottom caps: two faces at z0 ± halfSize
     * spanning back ± halfWidth in x, and two at back ± halfSize spanning z0 ± halfWidth in z.
     * Every body part passes equal halfWidth and halfSize, so each box has a square cross-section.
     */
    private static void box(VertexConsumer consumer, Matrix4f pose, float back,
                            float y0, float z0, float halfWidth, float y1, float halfSize,
                            float[] col, float alpha) {
        float depth = halfSize;
        quad(consumer, pose, new float[]{back - halfWidth, y0, z0 - depth}, new float[]{back + halfWidth, y0, z0 - depth}, new float[]{back + halfWidth, y1, z0 - depth}, new float[]{back - halfWidth, y1, z0 - depth}, col, alpha);
        quad(consumer, pose, new float[]{back - halfWidth, y0, z0 + depth}, new float[]{back + halfWidth, y0, z0 + depth}, new float[]{back + halfWidth, y1, z0 + depth}, new float[]{back - halfWidth, y1, z0 + depth}, col, alpha);
        quad(consumer, pose, new float[]{back - halfSize, y0, z0 - halfWidth}, new float[]{back - halfSize, y0, z0 + halfWidth}, new float[]{back - halfSize, y1, z0 + halfWidth}, new float[]{back - halfSize, y1, z0 - halfWidth}, col, alpha);
        quad(consumer, pose, new float[]{back + halfSize, y0, z0 - halfWidth}, new float[]{back + halfSize, y0, z0 + halfWidth}, new float[]{back + halfSize, y1, z0 + halfWidth}, new float[]{back + halfSize, y1, z0 - halfWidth}, col, alpha);
    }

    private static void streak(VertexConsumer consumer, Matrix4f pose, float stretch, float alpha) {
        if (alpha <= 0.01F) return;
        // Never shorter than 2.6 units; with stretch 3 the streak reaches 7.8 units behind along
        // negative z.
        float len = Math.max(1.0F, stretch) * 2.60F;
        for (int k = 0; k < 3; k++) {
            // Tilts the three quads at 0, 60 and 120 degrees in the x-y plane so they fan around
            // the body.
            float ang = (float) (k * (Math.PI / 3.0));
            float dx = (float) Math.cos(ang);
            float dz = (float) Math.sin(ang);
            // k = 0, 1, 2 give widths 0.16, 0.13, 0.10 at heights 0.3, 0.85, 1.4; each quad
            // narrows to a fifth of its width at the far end.
            float w = 0.16F - k * 0.030F;
            float y = 0.3F + k * 0.55F;
            quad(consumer, pose,
                    new float[]{-dx * w, y - dz * w, -len * 0.15F},
                    new float[]{+dx * w, y + dz * w, -len * 0.15F},
                    new float[]{+dx * w * 0.2F, y + dz * w * 0.2F, -len},
                    new float[]{-dx * w * 0.2F, y - dz * w * 0.2F, -len},
                    TRAIL, alpha * 0.55F);
        }
    }

    /**
     * Vertices go out in the order given, and that winding is the same for every call site.
     */
    private static void quad(VertexConsumer consumer, Matrix4f pose,
                             float[] v0, float[] v1, float[] v2, float[] v3, float[] col, float alpha) {
        vtx(consumer, pose, v0, col, alpha);
        vtx(consumer, pose, v1, col, alpha);
        vtx(consumer, pose, v2, col, alpha);
        vtx(consumer, pose, v3, col, alpha);
    }

    private static void vtx(VertexConsumer consumer, Matrix4f pose, float[] vertex, float[] col, float alpha) {
        // Each vertex is transformed by the captured pose and gets the caller's RGBA, UV (0,0),
        // the default overlay, FULL_BRIGHT light and an up normal, so shading never depends on
        // world light or facing.
        consumer.m_252986_(pose, vertex[0], vertex[1], vertex[2])
                .m_85950_(col[0], col[1], col[2], alpha)
                .m_7421_(0.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(DaburaLightspeedEntity entity) {
        // Both render paths draw from LIGHT, which was built from this same location.
        return WHITE;
    }
}
