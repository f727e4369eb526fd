/*
 * Renders the sniper item through GeckoLib's GeoItemRenderer using a SniperItemModel, and builds
 * its render type from getTextureLocation for the item being drawn.
 */
package com.Lansano.jujutsu_origins.item.renderer;

import com.Lansano.jujutsu_origins.item.SniperItem;
import com.Lansano.jujutsu_origins.item.model.SniperItemModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class SniperItemRenderer extends GeoItemRenderer<SniperItem> {

    public SniperItemRenderer() {
        super(new SniperItemModel());
    }

    @Override
    public RenderType getRenderType(SniperItem animatable, ResourceLocation texture, MultiBufferSource bufferSource,
            float partialTick) {
        // The texture argument passed in has no effect on the result.
        return RenderType.m_110473_(this.getTextureLocation(animatable));
    }
}
