/*
 * Draws the cursed arrow entity with the stock arrow renderer, returning the vanilla arrow texture
 * path for every instance, so it looks like an ordinary arrow.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.CursedArrowEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class CursedArrowRenderer extends ArrowRenderer<CursedArrowEntity> {

    public CursedArrowRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(CursedArrowEntity arrow) {
        return new ResourceLocation("textures/entity/projectiles/arrow.png");
    }
}
