/*
 * Renders the Miwa katana item through GeckoLib's GeoItemRenderer using a MiwaKatanaItemModel, and
 * builds its render type from the item's own texture location. Before each item render, it passes
 * the display context to the item and then lets the base renderer draw.
 */
package com.Lansano.jujutsu_origins.item.renderer;

import com.Lansano.jujutsu_origins.item.MiwaKatanaItem;
import com.Lansano.jujutsu_origins.item.model.MiwaKatanaItemModel;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class MiwaKatanaItemRenderer extends GeoItemRenderer<MiwaKatanaItem> {

    public MiwaKatanaItemRenderer() {
        super(new MiwaKatanaItemModel());
    }

    @Override
    public RenderType getRenderType(MiwaKatanaItem animatable, ResourceLocation texture, MultiBufferSource bufferSource,
            float partialTick) {
        // The texture argument is ignored; the render type is built from
        // getTextureLocation(animatable) instead.
        return RenderType.m_110473_(this.getTextureLocation(animatable));
    }

    /**
     * Calls getTransformType with the display context before delegating to the base render.
     * Because of the cast, this renderer must only handle stacks whose m_41720_() result is a
     * MiwaKatanaItem; any other item throws ClassCastException.
     */
    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        ((MiwaKatanaItem) stack.m_41720_()).getTransformType(transformType);
        super.m_108829_(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
    }
}
