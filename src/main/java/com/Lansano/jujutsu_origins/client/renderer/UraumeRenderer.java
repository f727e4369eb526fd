/*
 * Draws the Uraume entity through GeckoLib with its model, held-item and armour layers, a 0.5
 * shadow and a uniform 0.92 scale wrapped around the parent render. Death rotation is disabled,
 * and the render type is built from the texture on each call.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.UraumeEntity;
import com.Lansano.jujutsu_origins.entity.UraumeModel;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.ItemArmorGeoLayer;

public class UraumeRenderer extends DynamicGeoEntityRenderer<UraumeEntity> {

    public UraumeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new UraumeModel());
        // Shadow radius
        this.f_114477_ = 0.5f;

        // Held-item and armour layers
        this.addRenderLayer(new NewItemLayer<>(this));
        this.addRenderLayer(new ItemArmorGeoLayer<>(this));
    }

    @Override
    public RenderType getRenderType(UraumeEntity animatable, ResourceLocation texture,
                                    net.minecraft.client.renderer.MultiBufferSource bufferSource,
                                    float partialTick) {
        // Only the texture GeckoLib passes in picks the render type; the buffer source and partial
        // tick go unused.
        return RenderType.m_110473_(texture);
    }

    @Override
    protected float getDeathMaxRotation(UraumeEntity entity) {
        // A zero maximum keeps the parent's death animation from tipping the body over.
        return 0.0F;
    }

    /**
     * Scales the whole model uniformly to 92% so the geo animation
     * proportions stay intact.
     */
    @Override
    public void m_7392_(UraumeEntity entity, float entityYaw, float partialTick,
                        PoseStack matrices, net.minecraft.client.renderer.MultiBufferSource buffer,
                        int packedLight) {
        // The push here and the pop after the parent call keep the 0.92 scale from leaking into
        // anything drawn afterwards.
        matrices.m_85836_();
        matrices.m_85841_(0.92f, 0.92f, 0.92f);
        super.m_7392_(entity, entityYaw, partialTick, matrices, buffer, packedLight);
        matrices.m_85849_();
    }
}
