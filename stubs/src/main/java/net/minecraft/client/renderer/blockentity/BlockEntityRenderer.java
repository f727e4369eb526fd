// Stand-in for Minecraft's BlockEntityRenderer: only the members this mod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight,
            int packedOverlay);
}
