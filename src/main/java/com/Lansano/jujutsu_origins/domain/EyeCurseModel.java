/*
 * Points GeckoLib at the eye curse's geometry, texture and animation files in the jujutsu_origins
 * namespace; the entity argument is never read, so every instance shares the same three paths.
 */
package com.Lansano.jujutsu_origins.domain;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Asset bindings for the {@link EyeCurseEntity}. */
public class EyeCurseModel extends GeoModel<EyeCurseEntity> {
	@Override
	public ResourceLocation getModelResource(EyeCurseEntity e) {
		return new ResourceLocation("jujutsu_origins", "geo/eye_curse.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(EyeCurseEntity e) {
		return new ResourceLocation("jujutsu_origins", "textures/entity/eye_curse.png");
	}

	@Override
	public ResourceLocation getAnimationResource(EyeCurseEntity e) {
		return new ResourceLocation("jujutsu_origins", "animations/eye_curse.animation.json");
	}
}
