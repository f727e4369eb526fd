/*
 * Hooks the curse's GeckoLib model into a dynamic entity renderer and overrides just two choices:
 * a render type built from the texture alone, and the death rotation.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.Jurei_KuchisakeOnna;
import com.Lansano.jujutsu_origins.entity.Jurei_KuchisakeOnnaModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;

/**
 * Renders the Kuchisake-onna curse through Jurei_KuchisakeOnnaModel. She holds nothing, so no
 * item layer is added.
 */
public class Jurei_KuchisakeOnnaRenderer extends DynamicGeoEntityRenderer<Jurei_KuchisakeOnna> {

    public Jurei_KuchisakeOnnaRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new Jurei_KuchisakeOnnaModel());
        // f_114477_ is set to 0.5, the same value MaiZeninRenderer uses, where
        // FracturePieceRenderer sets 0.
        this.f_114477_ = 0.5f;
    }

    @Override
    public RenderType getRenderType(Jurei_KuchisakeOnna animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(texture);
    }

    @Override
    protected float getDeathMaxRotation(Jurei_KuchisakeOnna entity) {
        // A maximum of 0, as in MaiZeninRenderer, so no rotation is added during death.
        return 0;
    }
}
