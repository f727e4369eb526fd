// Stand-in for Minecraft's EntityRendererProvider: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final BlockRenderDispatcher blockRenderDispatcher;
        private final ModelManager modelManager;

        public Context(EntityRenderDispatcher entityRenderDispatcher, BlockRenderDispatcher blockRenderDispatcher,
                ModelManager modelManager) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.modelManager = modelManager;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return entityRenderDispatcher;
        }

        public BlockRenderDispatcher m_234597_() {
            return blockRenderDispatcher;
        }

        public ModelManager m_266367_() {
            return modelManager;
        }

        /** No layer definitions are loaded: each bake gives an empty root part for the layer. */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            // The game bakes the layer's registered definition and throws for a layer that has
            // none; here no lookup is made, so an unknown layer never fails.
            return new ModelPart(java.util.List.of(), new java.util.HashMap<>());
        }
    }
}
