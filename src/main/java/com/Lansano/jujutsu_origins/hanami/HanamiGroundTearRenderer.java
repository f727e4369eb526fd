/*
 * Pairs the ground tear model with a GeckoLib entity renderer and fixes the render type used for
 * every frame.
 */
package com.Lansano.jujutsu_origins.hanami;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class HanamiGroundTearRenderer extends GeoEntityRenderer<HanamiGroundTearEntity> {

    public HanamiGroundTearRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new HanamiGroundTearModel());
        // Sets an inherited float field to zero once per renderer, so the value is the same for
        // every ground tear.
        this.f_114477_ = 0.0f;
    }

    @Override
    public RenderType getRenderType(HanamiGroundTearEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Only the texture affects the result; the buffer source and partial tick are ignored.
        return RenderType.m_110458_(texture);
    }

}
