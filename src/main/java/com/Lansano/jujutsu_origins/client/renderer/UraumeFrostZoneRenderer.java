/*
 * Renderer for the frost zone entity that draws nothing: its render method is empty and does not
 * call the superclass. The white texture is returned only because the renderer must report one.
 */
package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.UraumeFrostZoneEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class UraumeFrostZoneRenderer extends EntityRenderer<UraumeFrostZoneEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("jujutsu_origins", "textures/common/white.png");

    public UraumeFrostZoneRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(UraumeFrostZoneEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }

    @Override
    public ResourceLocation m_5478_(UraumeFrostZoneEntity entity) {
        return TEXTURE;
    }
}
