/*
 * Renders MiwaEntity through GeckoLib with MiwaModel, adding NewItemLayer and ItemArmorGeoLayer as
 * render layers.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.MiwaEntity;
import com.Lansano.jujutsu_origins.entity.MiwaModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.ItemArmorGeoLayer;

public class MiwaRenderer extends DynamicGeoEntityRenderer<MiwaEntity>  {
    @Override
public RenderType getRenderType(MiwaEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
    // Every texture goes through RenderType.m_110473_, in place of the superclass choice.
    return RenderType.m_110473_(texture);
}

        public MiwaRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new MiwaModel());
         this.f_114477_ = 0.5f;
         this.addRenderLayer(new NewItemLayer<>(this));
          this.addRenderLayer(new ItemArmorGeoLayer(this));
     }



    @Override
  protected float getDeathMaxRotation(MiwaEntity entity_) {
  return 0;
   }
}
