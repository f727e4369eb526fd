// Stand-in for GeckoLib's BlockAndItemGeoLayer: only the members this mod calls.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

// Asks a subclass which stack goes on each bone and hands it to renderStackForBone; nothing is drawn.
public class BlockAndItemGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    public BlockAndItemGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    protected ItemStack getStackForBone(GeoBone bone, T animatable) {
        return null;
    }

    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, T animatable) {
        return ItemDisplayContext.NONE;
    }

    /**
     * Empty in this stub; GeckoLib draws the stack here with Minecraft's item renderer.
     */
    protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, T animatable,
            MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
    }

    public void renderForBone(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight,
            int packedOverlay) {
        ItemStack stack = getStackForBone(bone, animatable);
        if (stack == null || stack.m_41619_()) return;
        poseStack.m_85836_();
        renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
        poseStack.m_85849_();
    }
}
