/*
 * Points GeckoLib at the wood ball's animation, geometry and texture files in the jujutsu_origins
 * namespace, returning the same three paths for every entity, so instances never differ in model
 * or texture.
 */
package com.Lansano.jujutsu_origins.hanami;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class HanamiWoodBallModel extends GeoModel<HanamiWoodBallEntity> {

    @Override
    public ResourceLocation getAnimationResource(HanamiWoodBallEntity entity) {
        return new ResourceLocation("jujutsu_origins", "animations/hanami_wood_ball.animation.json");
    }

    @Override
    public ResourceLocation getModelResource(HanamiWoodBallEntity entity) {
        return new ResourceLocation("jujutsu_origins", "geo/hanami_wood_ball.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(HanamiWoodBallEntity entity) {
        return new ResourceLocation("jujutsu_origins", "textures/entities/hanami_wood_ball.png");
    }
}
