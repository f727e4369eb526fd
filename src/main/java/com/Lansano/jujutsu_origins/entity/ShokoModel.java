/*
 * Supplies GeckoLib with the geometry, texture and animation files for the Shoko entity, each
 * resolved as a fixed path in the jujutsu_origins namespace, whatever entity instance is passed
 * in.
 */
package com.Lansano.jujutsu_origins.entity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ShokoModel extends GeoModel<ShokoEntity> {
    @Override
    public ResourceLocation getModelResource(ShokoEntity object) {
        return new ResourceLocation("jujutsu_origins", "geo/shoko.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ShokoEntity object) {
        return new ResourceLocation("jujutsu_origins", "textures/entities/shoko.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ShokoEntity animatable) {
        return new ResourceLocation("jujutsu_origins", "animations/shoko.animation.json");
    }

}
