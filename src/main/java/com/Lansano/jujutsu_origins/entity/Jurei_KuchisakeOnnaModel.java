/*
 * Gives GeckoLib the geometry, texture and animation files for Jurei_KuchisakeOnna; each getter
 * returns a fixed path in the jujutsu_origins namespace, whatever entity is passed in.
 */
package com.Lansano.jujutsu_origins.entity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class Jurei_KuchisakeOnnaModel extends GeoModel<Jurei_KuchisakeOnna> {
	@Override
	public ResourceLocation getModelResource(Jurei_KuchisakeOnna entity) {
		return new ResourceLocation("jujutsu_origins", "geo/mai_zenin.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(Jurei_KuchisakeOnna entity) {
		return new ResourceLocation("jujutsu_origins", "textures/entities/jurei_kuchisakeonna.png");
	}

	@Override
	public ResourceLocation getAnimationResource(Jurei_KuchisakeOnna animatable) {
		return new ResourceLocation("jujutsu_origins", "animations/mai_zenin.animation.json");
	}
}
