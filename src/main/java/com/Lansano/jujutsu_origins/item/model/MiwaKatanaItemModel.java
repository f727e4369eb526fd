/*
 * Supplies GeckoLib with the geometry, texture and animation files that draw MiwaKatanaItem. None
 * of the three getters reads its argument, so every katana shares one model and one set of
 * animations.
 */
package com.Lansano.jujutsu_origins.item.model;

import com.Lansano.jujutsu_origins.item.MiwaKatanaItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Fixed resource paths, named after the item's registry id ("miwa_katana").
 */
public class MiwaKatanaItemModel extends GeoModel<MiwaKatanaItem> {
    @Override
    public ResourceLocation getModelResource(MiwaKatanaItem animatable) {
        // The "jujutsu_origins" namespace points into that mod's assets folder, so this loads
        // assets/jujutsu_origins/geo/miwa_katana.geo.json.
        return new ResourceLocation("jujutsu_origins", "geo/miwa_katana.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MiwaKatanaItem animatable) {
        return new ResourceLocation("jujutsu_origins", "textures/item/miwa_katana.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MiwaKatanaItem animatable) {
        return new ResourceLocation("jujutsu_origins", "animations/miwa_katana.animation.json");
    }
}
