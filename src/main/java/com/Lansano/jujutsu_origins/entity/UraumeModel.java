/*
 * Supplies GeckoLib with fixed geometry, texture and animation locations in the jujutsu_origins
 * namespace; every UraumeEntity gets the same three paths whatever its state.
 */
package com.Lansano.jujutsu_origins.entity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class UraumeModel extends GeoModel<UraumeEntity> {

	@Override
	public ResourceLocation getModelResource(UraumeEntity entity) {
		return new ResourceLocation("jujutsu_origins", "geo/uraume.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(UraumeEntity entity) {
		return new ResourceLocation("jujutsu_origins", "textures/entities/uraume.png");
	}

	@Override
	public ResourceLocation getAnimationResource(UraumeEntity animatable) {
		return new ResourceLocation("jujutsu_origins", "animations/uraume.animation.json");
	}
}
