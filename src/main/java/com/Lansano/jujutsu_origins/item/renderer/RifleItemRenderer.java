/*
 * Renders the rifle item through GeckoLib's GeoItemRenderer using a RifleItemModel, and builds its
 * render type from getTextureLocation for the item being drawn.
 */
package com.Lansano.jujutsu_origins.item.renderer;

import com.Lansano.jujutsu_origins.item.RifleItem;
import com.Lansano.jujutsu_origins.item.model.RifleItemModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class RifleItemRenderer extends GeoItemRenderer<RifleItem> {

    public RifleItemRenderer() {
        super(new RifleItemModel());
    }

    @Override
    public RenderType getRenderType(RifleItem animatable, ResourceLocation texture, MultiBufferSource bufferSource,
            float partialTick) {
        // The texture argument passed in has no effect on the result.
        return RenderType.m_110473_(this.getTextureLocation(animatable));
    }
}
