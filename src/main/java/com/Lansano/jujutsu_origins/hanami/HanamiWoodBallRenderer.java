/*
 * Draws the wood ball through GeckoLib with HanamiWoodBallModel, zeroes one inherited renderer
 * field in the constructor, and picks its render type from the texture alone.
 */
package com.Lansano.jujutsu_origins.hanami;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class HanamiWoodBallRenderer extends GeoEntityRenderer<HanamiWoodBallEntity> {

    public HanamiWoodBallRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new HanamiWoodBallModel());
        this.f_114477_ = 0.0f;
    }

    @Override
    public RenderType getRenderType(HanamiWoodBallEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // Only the texture decides the render type, and the animatable, buffer source and partial
        // tick are ignored.
        return RenderType.m_110458_(texture);
    }
}
