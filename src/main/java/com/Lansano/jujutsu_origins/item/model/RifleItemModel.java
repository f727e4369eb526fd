/*
 * Points GeckoLib at the geometry, texture and animation files for RifleItem. The file stem is
 * zenin_rifle, not the class name, and every getter returns the same path for every rifle.
 */
package com.Lansano.jujutsu_origins.item.model;

import com.Lansano.jujutsu_origins.item.RifleItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Fixed resource paths, named after the item's registry id ("zenin_rifle").
 */
public class RifleItemModel extends GeoModel<RifleItem> {
    @Override
    public ResourceLocation getModelResource(RifleItem animatable) {
        return new ResourceLocation("jujutsu_origins", "geo/zenin_rifle.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(RifleItem animatable) {
        // With the namespace, this loads assets/jujutsu_origins/textures/item/zenin_rifle.png.
        return new ResourceLocation("jujutsu_origins", "textures/item/zenin_rifle.png");
    }

    @Override
    public ResourceLocation getAnimationResource(RifleItem animatable) {
        return new ResourceLocation("jujutsu_origins", "animations/zenin_rifle.animation.json");
    }
}
