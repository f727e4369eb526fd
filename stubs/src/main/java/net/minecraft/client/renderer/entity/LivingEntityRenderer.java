// Stand-in for Minecraft's LivingEntityRenderer: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

// Render poses the model (rotation, flip, scale, animation) and hands it its buffer, then runs the
// layers, then posts RenderLivingEvent.Post; the buffers draw nothing.
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight) {
        // Only the Post event is posted; the game with Forge first posts a cancellable
        // RenderLivingEvent.Pre and skips the entity when it is cancelled.
        poseStack.m_85836_();
        float bodyRot = entity.f_20884_ + (entity.f_20883_ - entity.f_20884_) * partialTick;
        float ageInTicks = entity.f_19797_ + partialTick;
        float limbSwing = entity.f_19787_;
        float limbSwingAmount = Math.min(1f, Math.abs(entity.f_19787_ - entity.f_19867_));
        m_7523_(entity, poseStack, ageInTicks, bodyRot, partialTick);
        poseStack.m_85841_(-1f, -1f, 1f);
        m_7546_(entity, poseStack, partialTick);
        poseStack.m_252880_(0f, -1.501f, 0f);
        f_115290_.m_6839_(entity, limbSwing, limbSwingAmount, partialTick);
        f_115290_.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, entity.f_20885_ - bodyRot,
                entity.m_146909_());
        ResourceLocation texture = m_5478_(entity);
        if (texture != null) {
            f_115290_.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110458_(texture)), packedLight,
                    m_115338_(entity, 0f), 1f, 1f, 1f, 1f);
        }
        for (RenderLayer<T, M> layer : f_115291_) {
            layer.m_6494_(poseStack, buffers, packedLight, entity, limbSwing, limbSwingAmount, partialTick,
                    ageInTicks, entity.f_20885_ - bodyRot, entity.m_146909_());
        }
        poseStack.m_85849_();
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffers,
                packedLight));
    }

    protected void m_7523_(T entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // Only the body yaw is applied; the game's rotation step also tips a dying entity over and
        // handles sleeping and spin-attack poses.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - rotationYaw));
    }

    protected void m_7546_(T entity, PoseStack poseStack, float partialTick) {
    }

    /** Packed overlay: u from the white flash, v = 3 (red tint) while dying, else 10. */
    public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) {
        int u = (int) (whiteOverlayProgress * 15f);
        // The game also gives v = 3 while the entity is hurt, not only in this case.
        int v = entity.f_20919_ > 0 ? 3 : 10;
        return u | v << 16;
    }
}
