/*
 * Renders the pistol item through GeckoLib's GeoItemRenderer using a PistolItemModel, and builds
 * its render type from getTextureLocation for the item being drawn.
 */
package com.Lansano.jujutsu_origins.item.renderer;

import com.Lansano.jujutsu_origins.item.PistolItem;
import com.Lansano.jujutsu_origins.item.model.PistolItemModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class PistolItemRenderer extends GeoItemRenderer<PistolItem> {

    public PistolItemRenderer() {
        super(new PistolItemModel());
    }

    @Override
    public RenderType getRenderType(PistolItem animatable, ResourceLocation texture, MultiBufferSource bufferSource,
            float partialTick) {
        // The texture argument passed in has no effect on the result.
        return RenderType.m_110473_(this.getTextureLocation(animatable));
    }
}
