/*
 * Points GeckoLib at the wall post's animation, geometry and texture files under the
 * jujutsu_origins namespace; each getter ignores the entity passed in, so every post uses the same
 * three resources.
 */
package com.Lansano.jujutsu_origins.hanami;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WoodenWallPostModel extends GeoModel<WoodenWallPostEntity> {

    @Override
    public ResourceLocation getAnimationResource(WoodenWallPostEntity entity) {
        return new ResourceLocation("jujutsu_origins", "animations/wooden_wall_post.animation.json");
    }

    @Override
    public ResourceLocation getModelResource(WoodenWallPostEntity entity) {
        return new ResourceLocation("jujutsu_origins", "geo/wooden_wall_post.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WoodenWallPostEntity entity) {
        return new ResourceLocation("jujutsu_origins", "textures/entities/wooden_wall_post.png");
    }
}
