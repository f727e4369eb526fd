/*
 * Points GeckoLib at fixed model, texture and animation files in the jujutsu_origins namespace;
 * every method ignores the entity it is given, so each Miwa uses the same resources regardless of
 * its synced texture.
 */
package com.Lansano.jujutsu_origins.entity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MiwaModel extends GeoModel<MiwaEntity> {
	
	@Override
	public ResourceLocation getModelResource(MiwaEntity object) {
		return new ResourceLocation("jujutsu_origins", "geo/miwa.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(MiwaEntity object) {
		return new ResourceLocation("jujutsu_origins", "textures/entities/miwa.png");
	}

	@Override
	public ResourceLocation getAnimationResource(MiwaEntity animatable) {
		return new ResourceLocation("jujutsu_origins", "animations/miwa.animation.json");
	}
}
