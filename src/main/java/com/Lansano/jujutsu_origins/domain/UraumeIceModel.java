/*
 * Gives GeckoLib the ice shell's model, texture and animation paths in the jujutsu_origins
 * namespace; the animatable argument is ignored, so every instance uses one fixed set of assets.
 */
package com.Lansano.jujutsu_origins.domain;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Asset bindings for the {@link UraumeIceEntity}. */
public class UraumeIceModel extends GeoModel<UraumeIceEntity> {
	@Override
	public ResourceLocation getModelResource(UraumeIceEntity animatable) {
		return new ResourceLocation("jujutsu_origins", "geo/uraume_ice.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(UraumeIceEntity animatable) {
		return new ResourceLocation("jujutsu_origins", "textures/entity/uraume_ice.png");
	}

	@Override
	public ResourceLocation getAnimationResource(UraumeIceEntity animatable) {
		return new ResourceLocation("jujutsu_origins", "animations/uraume_ice.animation.json");
	}
}
