package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.FracturePieceEntity;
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
 * Draws a fracture piece as a box of its own size (sx, sy, sz), turned by its integrated spin and
 * faded by its alpha. The piece carries its source mob's texture but no UVs, so every face shows
 * the same quarter-size patch of that texture, picked from the entity id.
 */
public class FracturePieceRenderer extends EntityRenderer<FracturePieceEntity> {

    // face shades: top, sides, bottom
    private static final float TOP = 1.0f, SIDE = 0.8f, BOTTOM = 0.6f;

    public FracturePieceRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public boolean m_5523_(FracturePieceEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        try {
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception e) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    @Override
    public void m_7392_(FracturePieceEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        float a = entity.alpha;
        if (a <= 0.01f) return;

        // patch of the texture: a quarter in each direction, chosen by the id
        long mix = (long) entity.m_19879_() * 2654435761L;
        float u0 = ((mix >> 8) & 3) * 0.25f, v0 = ((mix >> 12) & 3) * 0.25f;
        float u1 = u0 + 0.25f, v1 = v0 + 0.25f;

        // The piece's position is its centre, so the box is drawn around the origin.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.rotY));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.rotX));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(entity.rotZ));
        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer c = buffer.m_6299_(RenderType.m_110473_(entity.getTex()));

        float x = entity.sx * 0.5f, y = entity.sy * 0.5f, z = entity.sz * 0.5f;
        // Corners run counter-clockwise seen from outside each face.
        quad(c, m, -x, y, -z, -x, y, z, x, y, z, x, y, -z, TOP, a, packedLight, u0, u1, v0, v1);
        quad(c, m, -x, -y, z, -x, -y, -z, x, -y, -z, x, -y, z, BOTTOM, a, packedLight, u0, u1, v0, v1);
        quad(c, m, -x, -y, z, x, -y, z, x, y, z, -x, y, z, SIDE, a, packedLight, u0, u1, v0, v1);
        quad(c, m, x, -y, -z, -x, -y, -z, -x, y, -z, x, y, -z, SIDE, a, packedLight, u0, u1, v0, v1);
        quad(c, m, x, -y, z, x, -y, -z, x, y, -z, x, y, z, SIDE, a, packedLight, u0, u1, v0, v1);
        quad(c, m, -x, -y, -z, -x, -y, z, -x, y, z, -x, y, -z, SIDE, a, packedLight, u0, u1, v0, v1);

        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    private static void quad(VertexConsumer c, Matrix4f m, float x0, float y0, float z0,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float shade, float alpha, int light,
                             float u0, float u1, float v0, float v1) {
        vtx(c, m, x0, y0, z0, shade, alpha, light, u0, v1);
        vtx(c, m, x1, y1, z1, shade, alpha, light, u1, v1);
        vtx(c, m, x2, y2, z2, shade, alpha, light, u1, v0);
        vtx(c, m, x3, y3, z3, shade, alpha, light, u0, v0);
    }

    private static void vtx(VertexConsumer c, Matrix4f m, float x, float y, float z, float shade, float alpha,
                            int light, float u, float v) {
        // Lit by the world light at the piece; the face shade stands in for directional shading.
        c.m_252986_(m, x, y, z)
                .m_85950_(shade, shade, shade, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(FracturePieceEntity entity) {
        return entity.getTex();
    }
}
