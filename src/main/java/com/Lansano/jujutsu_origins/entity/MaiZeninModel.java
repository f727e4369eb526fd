/*
 * Points the GeckoLib renderer at this mob's fixed model, texture and animation files under the
 * jujutsu_origins namespace.
 */
package com.Lansano.jujutsu_origins.entity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MaiZeninModel extends GeoModel<MaiZeninEntity> {
    @Override
    public ResourceLocation getModelResource(MaiZeninEntity object) {
        return new ResourceLocation("jujutsu_origins", "geo/mai_zenin.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MaiZeninEntity object) {
        // The path is fixed; the entity's synced TEXTURE value is not read here.
        return new ResourceLocation("jujutsu_origins", "textures/entities/mai_zenin.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MaiZeninEntity animatable) {
        return new ResourceLocation("jujutsu_origins", "animations/mai_zenin.animation.json");
    }
}
