// Stand-in for Minecraft's BlockEntityRenderDispatcher: the renderers of the block entity types.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

// Renderers come from the providers registered through EntityRenderersEvent.RegisterRenderers,
// created once per block entity type on first use.
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private final BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context();

    public void registerProvider(BlockEntityType<?> type, BlockEntityRendererProvider<?> provider) {
        providers.put(type, provider);
        renderers.remove(type);
    }

    /** The renderer for the block entity's type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityRenderer<T> getRenderer(T blockEntity) {
        BlockEntityType<?> type = blockEntity.m_58903_();
        BlockEntityRendererProvider<?> provider = providers.get(type);
        if (provider == null) {
            return null;
        }
        return (BlockEntityRenderer<T>) renderers.computeIfAbsent(type, t -> provider.create(context));
    }
}
