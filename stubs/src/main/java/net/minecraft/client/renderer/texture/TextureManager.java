// Stand-in for Minecraft's TextureManager: only the members this mod calls.
package net.minecraft.client.renderer.texture;

public class TextureManager {
    public TextureManager() {
    }
}
