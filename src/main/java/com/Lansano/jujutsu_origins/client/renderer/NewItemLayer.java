package com.Lansano.jujutsu_origins.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

/**
 * Held-item layer for the GeckoLib NPCs: the main-hand stack is drawn at the model's right-hand
 * bone and the off-hand stack at the left one (the other way round for a left-handed mob).
 */
public class NewItemLayer<T extends LivingEntity & GeoAnimatable> extends BlockAndItemGeoLayer<T> {

    public NewItemLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    /**
     * Hand bones are found by name: "right" or "left" together with "hand" or "item", in any case
     * (rightHand, right_hand_item, bipedHandRight ...). 1 is right, -1 left, 0 no hand.
     */
    private static int handSide(GeoBone bone) {
        String name = bone.getName().toLowerCase();
        if (!name.contains("hand") && !name.contains("item")) return 0;
        if (name.contains("right")) return 1;
        if (name.contains("left")) return -1;
        return 0;
    }

    @Nullable
    @Override
    protected ItemStack getStackForBone(GeoBone bone, T animatable) {
        int side = handSide(bone);
        if (side == 0) return null;
        boolean leftHanded = animatable.m_5737_() == HumanoidArm.LEFT;
        boolean mainHand = (side == 1) != leftHanded;
        ItemStack stack = mainHand ? animatable.m_21205_() : animatable.m_21206_();
        return stack.m_41619_() ? null : stack;
    }

    @Override
    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, T animatable) {
        return handSide(bone) < 0 ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    @Override
    protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, T animatable,
            MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
        // Hand bones point down the arm; the item model expects the grip along the forearm.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
        poseStack.m_252880_(0f, 0.125f, -0.0625f);
        super.renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
    }
}
