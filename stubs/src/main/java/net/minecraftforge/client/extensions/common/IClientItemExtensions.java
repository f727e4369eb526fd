// Stand-in for Forge's IClientItemExtensions: only the members this mod calls.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    /** The item's own renderer; none by default. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }

    /** The arm pose while held; null leaves the vanilla pose. */
    default HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        return null;
    }
}
