package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.MaiZeninEntity;
import com.Lansano.jujutsu_origins.entity.MaiZeninModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.ItemArmorGeoLayer;

/**
 * Renders MaiZeninEntity through MaiZeninModel. The held-item layer shows the gun she switches
 * between (pistol, rifle or sniper), with the armour layer on top.
 */
public class MaiZeninRenderer extends DynamicGeoEntityRenderer<MaiZeninEntity> {

    public MaiZeninRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new MaiZeninModel());
        this.f_114477_ = 0.5f;
        this.addRenderLayer(new NewItemLayer<>(this));
        this.addRenderLayer(new ItemArmorGeoLayer<>(this));
    }

    @Override
    public RenderType getRenderType(MaiZeninEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(texture);
    }

    @Override
    protected float getDeathMaxRotation(MaiZeninEntity entity) {
        // 0 keeps the model from tipping over while it dies.
        return 0;
    }
}
