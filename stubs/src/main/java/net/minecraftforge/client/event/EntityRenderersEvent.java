// Stand-in for Forge's EntityRenderersEvent: only the members this mod calls.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    protected EntityRenderersEvent() {
    }

    /** Mod bus: renderers per entity and block entity type; the launcher hands them to the dispatcher. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers =
                new LinkedHashMap<>();

        public RegisterRenderers() {
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                EntityRendererProvider<T> provider) {
            entityRenderers.put(type, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }

        public Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers() {
            return entityRenderers;
        }

        public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers() {
            return blockEntityRenderers;
        }
    }

    /** Mod bus: the moment to add layers to the built renderers. */
    public static class AddLayers extends EntityRenderersEvent {
        /**
         * This stub carries nothing, while Forge's AddLayers gives access to the built renderers,
         * skins and entity models.
         */
        public AddLayers() {
        }
    }
}
