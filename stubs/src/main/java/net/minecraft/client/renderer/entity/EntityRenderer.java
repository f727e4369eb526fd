// Stand-in for Minecraft's EntityRenderer: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.getEntityRenderDispatcher();
    }

    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return frustum.m_113029_(entity.m_6921_().m_82400_(0.5));
    }

    /** The base draws nothing (no name tag); subclasses draw their own parts. */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight) {
    }

    public abstract ResourceLocation m_5478_(T entity);
}
