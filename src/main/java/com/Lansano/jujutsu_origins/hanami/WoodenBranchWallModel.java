/*
 * Points GeckoLib at the wooden wall's animation, geometry and texture files in the
 * jujutsu_origins namespace, returning the same three paths for every wall, so scale is applied by
 * the renderer and not the model.
 */
package com.Lansano.jujutsu_origins.hanami;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WoodenBranchWallModel extends GeoModel<WoodenBranchWallEntity> {

    @Override
    public ResourceLocation getAnimationResource(WoodenBranchWallEntity entity) {
        return new ResourceLocation("jujutsu_origins", "animations/wooden_wall.animation.json");
    }

    @Override
    public ResourceLocation getModelResource(WoodenBranchWallEntity entity) {
        return new ResourceLocation("jujutsu_origins", "geo/wooden_wall.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WoodenBranchWallEntity entity) {
        return new ResourceLocation("jujutsu_origins", "textures/entities/wooden_wall.png");
    }
}
