/*
 * Gives GeckoLib the geometry, texture and animation files for SniperItem. All three paths are
 * constants sharing the stem "sniper", so the argument each getter receives is never read.
 */
package com.Lansano.jujutsu_origins.item.model;

import com.Lansano.jujutsu_origins.item.SniperItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Fixed resource paths, named after the item's registry id ("sniper").
 */
public class SniperItemModel extends GeoModel<SniperItem> {
    @Override
    public ResourceLocation getModelResource(SniperItem animatable) {
        return new ResourceLocation("jujutsu_origins", "geo/sniper.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SniperItem animatable) {
        return new ResourceLocation("jujutsu_origins", "textures/item/sniper.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SniperItem animatable) {
        // The animation file holds the clips that GeckoLib's animation controllers play for this
        // item.
        return new ResourceLocation("jujutsu_origins", "animations/sniper.animation.json");
    }
}
