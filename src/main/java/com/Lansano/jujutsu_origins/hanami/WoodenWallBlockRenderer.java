/*
 * Client renderer for WoodenWallBlockEntity that returns false from m_5523_ for every frustum and
 * camera and null from m_5478_. What players see of the wall are the blocks the entity places.
 */
package com.Lansano.jujutsu_origins.hanami;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class WoodenWallBlockRenderer extends EntityRenderer<WoodenWallBlockEntity> {

    public WoodenWallBlockRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Zero value set here, unlike the superclass default.
        this.f_114477_ = 0f;
    }

    @Override
    public boolean m_5523_(WoodenWallBlockEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        return false;
    }

    @Override
    public ResourceLocation m_5478_(WoodenWallBlockEntity entity) {
        return null;
    }
}
