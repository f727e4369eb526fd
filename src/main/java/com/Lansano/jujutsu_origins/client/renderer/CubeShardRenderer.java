package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.CubeShardEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * Spinning cube shards. A shard with a source block state is drawn as a cube
 * textured with that block's particle sprite; otherwise flesh shards are drawn
 * as a flesh-coloured cube, and all others as a shaded coloured cube in front
 * of the far faces of a slightly larger dark cube that acts as an outline.
 * Everything is full-bright and the shard shrinks away over its last 10 ticks.
 */
public class CubeShardRenderer extends EntityRenderer<CubeShardEntity> {

    private static final RenderType SOLID = RenderType.m_110458_(
            new ResourceLocation("jujutsu_origins", "textures/common/white.png"));
    private static final RenderType ATLAS = RenderType.m_110458_(TextureAtlas.f_118259_);
    /** Culls faces turned away from the camera, so an inside-out cube shows only its far faces. */
    private static final RenderType OUTLINE = RenderType.m_110452_(
            new ResourceLocation("jujutsu_origins", "textures/common/white.png"));
    /**
     * Packed light with 240 in both the low and the high 16-bit half.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    // ---- dark outline cube (inflated, drawn first) ----
    private static final float[] INK = {0.030f, 0.030f, 0.030f};

    // ---- flesh shard face colours ----
    private static final float[] FLESH_TOP = {0.86f, 0.42f, 0.42f};
    private static final float[] FLESH_SIDE = {0.66f, 0.22f, 0.24f};
    private static final float[] FLESH_BOTTOM = {0.42f, 0.12f, 0.14f};

    /** Buffer source of the current render call, used by the block-textured path. */
    private MultiBufferSource atlasSource;

    public CubeShardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public boolean m_5523_(CubeShardEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        try {
            return frustum.m_113029_(entity.m_6921_());
        } catch (Exception e) {
            return super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    @Override
    public void m_7392_(CubeShardEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        float age = entity.f_19797_ + partialTicks;
        // A lifetime of 0 or less is treated as 1, so such a shard is drawn only within its first
        // tick.
        int life = Math.max(1, entity.getLifetime());
        if (age >= life) return; // past end of life → render nothing

        float s = entity.getSize();
        // Example: life 40, age 35 gives size × 0.5. With a lifetime under 10, the shard already
        // starts below full size.
        if (age > life - 10) s *= Math.max(0, (life - age) / 10f); // shrink over the last 10 ticks
        // Below 0.03 the shard is skipped, so it vanishes just before its lifetime ends.
        if (s <= 0.03f) return;

        // Per-shard variety seeded from the entity id: spin phase, speed and shade.
        long mix = (long) entity.m_19879_() * 2654435761L;
        float h1 = ((mix >> 16) & 0xFF) / 255f;
        float h2 = (mix & 0xFF) / 255f;

        // Kept in a field because the block path reads it through entityRenderBuffer(). It must be
        // set before renderBlockCube runs.
        atlasSource = buffer;
        poseStack.m_85836_();
        // Spins 2–5° per tick on one axis and 1.5–4° per tick on the other. The start phases are
        // spread over 0–360° and 0–180°.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(age * (2f + h1 * 3f) + h1 * 360f));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(age * (1.5f + h2 * 2.5f) + h2 * 180f));
        Matrix4f m = poseStack.m_85850_().m_252922_();
        BlockState src = entity.getSourceState();
        if (src != null) {
            // On false, control falls through to the outlined coloured cube below, still inside
            // the pushed pose.
            if (renderBlockCube(entity, m, s, src, h2)) {
                poseStack.m_85849_();
                super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
                return;
            }
        } else if (entity.isFlesh()) {
            VertexConsumer fc = buffer.m_6299_(SOLID);
            cube(fc, m, s, FLESH_TOP, FLESH_SIDE, FLESH_BOTTOM);

            poseStack.m_85849_();
            super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
            return;
        }
        // Coloured cube; the side shade depends on the shard's tone.
        float shade = 0.92f + h2 * 0.08f;
        float[] top = {1f * shade, 1f * shade, 1f * shade};
        float[] side, bot;
        // Tone 0 gives lighter sides, and any other tone gives darker ones. The bottom is the same
        // for both.
        if (entity.getTone() == 0) {
            side = new float[]{0.85f * shade, 0.85f * shade, 0.88f * shade};
            bot = new float[]{0.35f * shade, 0.35f * shade, 0.38f * shade};
        } else {
            side = new float[]{0.55f * shade, 0.55f * shade, 0.60f * shade};
            bot = new float[]{0.35f * shade, 0.35f * shade, 0.38f * shade};
        }
        // The outline goes first and is 14% larger. A 0.5 shard gets a 0.57 outline. Its negative
        // size turns it inside out, so the culled outline type draws only its far faces, which the
        // core does not hide behind.
        cube(buffer.m_6299_(OUTLINE), m, -s * 1.14f, INK, INK, INK);  // dark inflated cube (outline)
        VertexConsumer c = buffer.m_6299_(SOLID);
        cube(c, m, s, top, side, bot);         // solid coloured core

        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Draws a cube textured on every face with the particle sprite of the
     * block's baked model. Returns false when there is no level, no usable
     * sprite or anything fails, so the caller falls back to the coloured cube.
     */
    private boolean renderBlockCube(CubeShardEntity entity, Matrix4f m, float s,
                                    BlockState state, float h2) {
        TextureAtlasSprite sprite;
        try {
            Minecraft mc = Minecraft.m_91087_();
            // With no level loaded, the shard falls back to the coloured cube.
            if (mc.f_91073_ == null) return false;
            sprite = mc.m_91289_().m_110910_(state).m_6160_();
            // A missing sprite or one under 0.001 wide in u counts as unusable.
            if (sprite == null || sprite.m_118410_() - sprite.m_118409_() < 0.001f) return false;
        } catch (Exception e) {
            return false;
        } catch (Throwable t) {
            // Errors as well as exceptions during the model lookup end in the fallback.
            return false;
        }
        try {
            float u0 = sprite.m_118409_(), u1 = sprite.m_118410_();
            float v0 = sprite.m_118411_(), v1 = sprite.m_118412_();
            // Centre ± half-extent gives back exactly u0..u1 and v0..v1. For u0 0.25 and u1 0.5:
            // cu 0.375, iu 0.125.
            float iu = (u1 - u0) * 0.5f, iv = (v1 - v0) * 0.5f;
            float cu = (u0 + u1) * 0.5f, cv = (v0 + v1) * 0.5f;
            float shade = 0.92f + h2 * 0.08f;
            // Goes to the atlas render type, not SOLID, so the block sprite is sampled.
            VertexConsumer c = entityRenderBuffer();
            float[] top = {1f * shade, 1f * shade, 1f * shade};
            float[] side = {0.74f * shade, 0.74f * shade, 0.74f * shade};
            float[] bot = {0.48f * shade, 0.48f * shade, 0.48f * shade};
            // Every face shows the same sprite. Top, sides and bottom are scaled by 1, 0.74 and
            // 0.48 times the shade.
            blockCube(c, m, s, cu - iu, cu + iu, cv - iv, cv + iv, top, side, bot);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only valid inside a render call, which sets the field before the block path can reach this.
     */
    private VertexConsumer entityRenderBuffer() {
        // Buffer source stored by the current render call.
        return atlasSource.m_6299_(ATLAS);
    }

    /** Cube whose faces all sample the same [u0,u1]x[v0,v1] sprite area. */
    private static void blockCube(VertexConsumer c, Matrix4f m, float s,
                                  float u0, float u1, float v0, float v1,
                                  float[] top, float[] side, float[] bot) {
        // Half the edge length; the cube is centred on the pose origin.
        float r = s * 0.5f;
        // +Y top, -Y bottom, +-Z, +-X sides (same corners as cube()).
        uvQuad(c, m, -r, r, -r, r, r, -r, r, r, r, -r, r, r, top, u0, u1, v0, v1);
        uvQuad(c, m, -r, -r, r, r, -r, r, r, -r, -r, -r, -r, -r, bot, u0, u1, v0, v1);
        uvQuad(c, m, -r, -r, r, r, -r, r, r, r, r, -r, r, r, side, u0, u1, v0, v1);
        uvQuad(c, m, r, -r, -r, -r, -r, -r, -r, r, -r, r, r, -r, side, u0, u1, v0, v1);
        uvQuad(c, m, r, -r, r, r, -r, -r, r, r, -r, r, r, r, side, u0, u1, v0, v1);
        uvQuad(c, m, -r, -r, -r, -r, -r, r, -r, r, r, -r, r, -r, side, u0, u1, v0, v1);
    }

    private static void uvQuad(VertexConsumer c, Matrix4f m, float x0, float y0, float z0,
                               float x1, float y1, float z1, float x2, float y2, float z2,
                               float x3, float y3, float z3, float[] col,
                               float u0, float u1, float v0, float v1) {
        // The corners map to (u0,v1), (u1,v1), (u1,v0), (u0,v0) in that order. Reordering the
        // vertices changes the texture orientation.
        vtx(c, m, x0, y0, z0, col, u0, v1);
        vtx(c, m, x1, y1, z1, col, u1, v1);
        vtx(c, m, x2, y2, z2, col, u1, v0);
        vtx(c, m, x3, y3, z3, col, u0, v0);
    }

    private static void vtx(VertexConsumer c, Matrix4f m, float x, float y, float z, float[] col,
                            float u, float v) {
        // Full-bright vertex with an upward normal.
        c.m_252986_(m, x, y, z)
                .m_85950_(col[0], col[1], col[2], 1f)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();
    }

    /**
     * Same corners as blockCube, with the top and bottom wound the other way, so every face is
     * wound outward (inward for a negative size). UVs are fixed 0..1 over the white texture, so
     * only the vertex colour shows.
     */
    private static void cube(VertexConsumer c, Matrix4f m, float s, float[] top, float[] side, float[] bot) {
        float r = s * 0.5f;
        // +Y top, -Y bottom, +-Z, +-X sides.
        quad(c, m, -r, r, r, r, r, r, r, r, -r, -r, r, -r, top);
        quad(c, m, -r, -r, -r, r, -r, -r, r, -r, r, -r, -r, r, bot);
        quad(c, m, -r, -r, r, r, -r, r, r, r, r, -r, r, r, side);
        quad(c, m, r, -r, -r, -r, -r, -r, -r, r, -r, r, r, -r, side);
        quad(c, m, r, -r, r, r, -r, -r, r, r, -r, r, r, r, side);
        quad(c, m, -r, -r, -r, -r, -r, r, -r, r, r, -r, r, -r, side);
    }

    private static void quad(VertexConsumer c, Matrix4f m, float x0, float y0, float z0,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float[] col) {
        // Flat colour, full-bright, upward normal.
        c.m_252986_(m, x0, y0, z0).m_85950_(col[0], col[1], col[2], 1f).m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_85950_(col[0], col[1], col[2], 1f).m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x2, y2, z2).m_85950_(col[0], col[1], col[2], 1f).m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
        c.m_252986_(m, x3, y3, z3).m_85950_(col[0], col[1], col[2], 1f).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0f, 1f, 0f).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(CubeShardEntity entity) {
        // The same white texture SOLID uses, built as a new instance on every call.
        return new ResourceLocation("jujutsu_origins", "textures/common/white.png");
    }
}
