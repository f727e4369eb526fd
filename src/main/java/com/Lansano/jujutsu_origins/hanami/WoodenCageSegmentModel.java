/*
 * Points GeckoLib at the wooden cage segment's animation, geometry and texture files under the
 * jujutsu_origins namespace. Every segment uses the same three resources, whatever the entity's
 * state.
 */
package com.Lansano.jujutsu_origins.hanami;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WoodenCageSegmentModel extends GeoModel<WoodenCageSegmentEntity> {

	@Override
	public ResourceLocation getAnimationResource(WoodenCageSegmentEntity entity) {
		return new ResourceLocation("jujutsu_origins", "animations/wooden_cage_segment.animation.json");
	}

	@Override
	public ResourceLocation getModelResource(WoodenCageSegmentEntity entity) {
		return new ResourceLocation("jujutsu_origins", "geo/wooden_cage_segment.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(WoodenCageSegmentEntity entity) {
		return new ResourceLocation("jujutsu_origins", "textures/entities/wooden_cage_segment.png");
	}
}
