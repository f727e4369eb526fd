// Stand-in for Minecraft's EntityRenderDispatcher: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.joml.Quaternionf;

// Renderers come from the providers registered through EntityRenderersEvent.RegisterRenderers,
// created once per entity type on first use.
public class EntityRenderDispatcher {
    public Camera f_114358_;
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context;

    public EntityRenderDispatcher(Camera camera, BlockRenderDispatcher blockRenderDispatcher, ModelManager models) {
        this.f_114358_ = camera;
        this.context = new EntityRendererProvider.Context(this, blockRenderDispatcher, models);
    }

    public void registerProvider(EntityType<?> type, EntityRendererProvider<?> provider) {
        providers.put(type, provider);
        renderers.remove(type);
    }

    public EntityRendererProvider.Context context() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        EntityType<?> type = entity.m_6095_();
        EntityRenderer<?> r = renderers.get(type);
        if (r == null) {
            EntityRendererProvider<?> p = providers.get(type);
            if (p == null) {
                return null;
            }
            r = p.create(context);
            renderers.put(type, r);
        }
        return (EntityRenderer<? super T>) r;
    }

    /** The camera's rotation (yaw, then pitch). */
    public Quaternionf m_253208_() {
        // This reads the live camera each call and gives the identity rotation when no camera is
        // set, while the game returns an orientation stored during its per-frame setup.
        return f_114358_ == null ? new Quaternionf() : f_114358_.rotation();
    }
}
