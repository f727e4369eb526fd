package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.ShatterShardEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders a shatter shard as a tumbling copy of its block state, so a shard
 * from gravel looks like gravel, stone like stone, etc.
 *
 * Tumble spin is derived from entity tick + entity id, so no extra sync is needed.
 */
public class ShatterShardRenderer extends EntityRenderer<ShatterShardEntity> {

    private final BlockRenderDispatcher dispatcher;

    public ShatterShardRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.dispatcher = context.m_234597_();
    }

    @Override
    public ResourceLocation m_5478_(ShatterShardEntity entity) {
        return TextureAtlas.f_118259_; // block atlas
    }

    @Override
    public void m_7392_(ShatterShardEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        BlockState state = entity.getBlockState();
        // A null state or one where m_60795_ is true draws nothing.
        if (state == null || state.m_60795_()) return;

        // Tumble: continuous spin, each shard at its own rate/axis offset from its id.
        float t = entity.f_19797_ + partialTicks;
        // The seed is in [0, 1) for non-negative ids. For example, id 194 gives 0 and id 50 about
        // 0.52. Java's % gives a negative seed for negative ids.
        float seed = (entity.m_19879_() % 97) / 97.0F;
        float scale = entity.getShardScale();

        poseStack.m_85836_();
        // Rotate about the shard center.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(t * (18.0F + seed * 22.0F) + seed * 360.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(t * (13.0F + seed * 17.0F) + seed * 180.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(t * (9.0F + seed * 11.0F)));
        // Scaling after the rotations and before the -0.5 shift keeps the block centred on the
        // pivot at any scale.
        poseStack.m_85841_(scale, scale, scale);
        // Block models span 0..1 — shift so the rotation pivots on the block center.
        poseStack.m_85837_(-0.5, -0.5, -0.5);

        // Uses a fixed light value rather than packedLight.
        dispatcher.m_110912_(state, poseStack, buffer, 0xF000F0, OverlayTexture.f_118083_);

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }
}
