/*
 * Tells GeckoLib where the sphere shell's geometry, texture and animation files sit in the
 * jujutsu_origins namespace; the animatable argument is unused, so all instances share the same
 * three resources.
 */
package com.Lansano.jujutsu_origins.domain;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Asset bindings for the {@link YujiDomainSphereEntity}. */
public class YujiDomainSphereModel extends GeoModel<YujiDomainSphereEntity> {
	@Override
	public ResourceLocation getModelResource(YujiDomainSphereEntity animatable) {
		return new ResourceLocation("jujutsu_origins", "geo/yuji_domain_sphere.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(YujiDomainSphereEntity animatable) {
		return new ResourceLocation("jujutsu_origins", "textures/entity/yuji_domain_sphere.png");
	}

	@Override
	public ResourceLocation getAnimationResource(YujiDomainSphereEntity animatable) {
		return new ResourceLocation("jujutsu_origins", "animations/yuji_domain_sphere.animation.json");
	}
}
