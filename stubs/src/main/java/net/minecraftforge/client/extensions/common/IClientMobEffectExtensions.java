// Stand-in for Forge's IClientMobEffectExtensions: only the members this mod calls.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.world.effect.MobEffectInstance;

public interface IClientMobEffectExtensions {
    default boolean isVisibleInInventory(MobEffectInstance instance) {
        return true;
    }

    default boolean isVisibleInGui(MobEffectInstance instance) {
        return true;
    }

    /** True when the extension drew the text itself. */
    default boolean renderInventoryText(MobEffectInstance instance, EffectRenderingInventoryScreen<?> screen,
            GuiGraphics graphics, int x, int y, int blitOffset) {
        return false;
    }
}
