/*
 * Supplies GeckoLib with fixed animation, geometry and texture locations in the jujutsu_origins
 * namespace for the wooden wall segment entity. Every method ignores the entity it is given, so
 * all segments share one model, one animation file and one texture.
 */
package com.Lansano.jujutsu_origins.hanami;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WoodenWallSegmentModel extends GeoModel<WoodenWallSegmentEntity> {

    @Override
    public ResourceLocation getAnimationResource(WoodenWallSegmentEntity entity) {
        return new ResourceLocation("jujutsu_origins", "animations/wooden_wall_segment.animation.json");
    }

    @Override
    public ResourceLocation getModelResource(WoodenWallSegmentEntity entity) {
        return new ResourceLocation("jujutsu_origins", "geo/wooden_wall_segment.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WoodenWallSegmentEntity entity) {
        return new ResourceLocation("jujutsu_origins", "textures/entities/wooden_wall.png");
    }
}
