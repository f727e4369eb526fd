// Stand-in for Minecraft's BakedModel: only the members this mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {
    TextureAtlasSprite m_6160_();
}
