package com.Lansano.jujutsu_origins.domain;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.joml.Matrix4f;

/**
 * Draws the open faces of a Yuji Sky Domain block into YujiSkyRenderTypes.customPortal(), the
 * end-portal style render type that shows the off-screen sky YujiSkyDispatcher renders. A face
 * shared with another sky block is skipped, so a shell of them shows one surface.
 */
public class YujiSkyBlockRenderer implements BlockEntityRenderer<YujiSkyBlockEntity> {

    public YujiSkyBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(YujiSkyBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // The render type has no shader check: without the core shader it would draw with a null
        // shader. Without a sky target there is nothing to show yet.
        if (YujiSkyShaders.get() == null || YujiSkyDispatcher.getTarget() == null) return;

        Level level = blockEntity.m_58904_();
        BlockPos pos = blockEntity.m_58899_();
        Block self = blockEntity.m_58900_().m_60734_();
        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer c = buffers.m_6299_(YujiSkyRenderTypes.customPortal());
        for (Direction d : Direction.values()) {
            if (level != null && level.m_8055_(pos.m_121945_(d)).m_60713_(self)) continue;
            face(c, m, d);
        }
    }

    // Position-only vertices (the render type's format); corners counter-clockwise from outside.
    private static void face(VertexConsumer c, Matrix4f m, Direction d) {
        switch (d) {
            case DOWN -> quad(c, m, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1);
            case UP -> quad(c, m, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0);
            case NORTH -> quad(c, m, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0);
            case SOUTH -> quad(c, m, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1);
            case WEST -> quad(c, m, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0);
            case EAST -> quad(c, m, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1);
        }
    }

    private static void quad(VertexConsumer c, Matrix4f m, float x0, float y0, float z0, float x1, float y1,
                             float z1, float x2, float y2, float z2, float x3, float y3, float z3) {
        c.m_252986_(m, x0, y0, z0).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_5752_();
        c.m_252986_(m, x2, y2, z2).m_5752_();
        c.m_252986_(m, x3, y3, z3).m_5752_();
    }
}
