// Stand-in for Minecraft's BlockRenderDispatcher: only the members this mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

// No block models are baked: every state gets the missing model, whose sprite spans the whole atlas.
public class BlockRenderDispatcher {
    private static final TextureAtlasSprite MISSING =
            new TextureAtlasSprite(new ResourceLocation("missingno"), 0f, 1f, 0f, 1f);
    private static final BakedModel MISSING_MODEL = () -> MISSING;

    public BakedModel m_110910_(BlockState state) {
        return MISSING_MODEL;
    }

    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight,
            int packedOverlay) {
    }
}
