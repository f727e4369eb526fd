/*
 * Gives GeckoLib fixed animation, geometry and texture paths in the jujutsu_origins namespace;
 * every method ignores the entity it is given, so all ground tears share one look.
 */
package com.Lansano.jujutsu_origins.hanami;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class HanamiGroundTearModel extends GeoModel<HanamiGroundTearEntity> {

    @Override
    public ResourceLocation getAnimationResource(HanamiGroundTearEntity animatable) {
        // This file must define the tear_open, tear_hold and tear_close clips that the entity asks
        // for.
        return new ResourceLocation("jujutsu_origins", "animations/hanami_ground_tear.animation.json");
    }

    @Override
    public ResourceLocation getModelResource(HanamiGroundTearEntity animatable) {
        return new ResourceLocation("jujutsu_origins", "geo/hanami_ground_tear.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(HanamiGroundTearEntity animatable) {
        return new ResourceLocation("jujutsu_origins", "textures/entities/hanami_ground_tear.png");
    }
}
