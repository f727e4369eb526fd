// Stand-in for Minecraft's TextureAtlas: only the members this mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");

    private TextureAtlas() {
    }
}
