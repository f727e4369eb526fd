/*
 * GeckoLib model that maps every DomainEyeEntity, whatever the instance, to the same fixed
 * geometry, texture and animation files in the jujutsu_origins namespace.
 */
package com.Lansano.jujutsu_origins.domain;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DomainEyeModel extends GeoModel<DomainEyeEntity> {
	@Override
	public ResourceLocation getModelResource(DomainEyeEntity animatable) {
		// This resolves under the mod's assets, for example
		// assets/jujutsu_origins/geo/domain_eye.geo.json.
		return new ResourceLocation("jujutsu_origins", "geo/domain_eye.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(DomainEyeEntity animatable) {
		return new ResourceLocation("jujutsu_origins", "textures/entity/domain_eye.png");
	}

	@Override
	public ResourceLocation getAnimationResource(DomainEyeEntity animatable) {
		return new ResourceLocation("jujutsu_origins", "animations/domain_eye.animation.json");
	}
}
