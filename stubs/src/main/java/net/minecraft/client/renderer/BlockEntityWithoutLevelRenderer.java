// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: only the members this mod calls.
package net.minecraft.client.renderer;

// Renders items with a custom renderer; nothing is drawn here.
public class BlockEntityWithoutLevelRenderer {
    public BlockEntityWithoutLevelRenderer() {
    }
}
