/*
 * Hands GeckoLib the three resource files that render PistolItem: geometry, texture and
 * animations. Each getter returns a constant, so the animatable passed in has no effect on the
 * paths.
 */
package com.Lansano.jujutsu_origins.item.model;

import com.Lansano.jujutsu_origins.item.PistolItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Fixed resource paths, named after the item's registry id ("pistol").
 */
public class PistolItemModel extends GeoModel<PistolItem> {
    @Override
    public ResourceLocation getModelResource(PistolItem animatable) {
        return new ResourceLocation("jujutsu_origins", "geo/pistol.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PistolItem animatable) {
        // Textures sit under textures/item, while the geometry and animations sit in their own
        // top-level folders.
        return new ResourceLocation("jujutsu_origins", "textures/item/pistol.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PistolItem animatable) {
        return new ResourceLocation("jujutsu_origins", "animations/pistol.animation.json");
    }
}
