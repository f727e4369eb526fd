// Stand-in for Minecraft's TextureSheetParticle: only the members this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Unlike Minecraft's class, this extends Particle directly and draws no quad; the size formula
 * matches.
 */
public abstract class TextureSheetParticle extends Particle {
    protected float f_107663_;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107663_ = 0.1f * (f_107223_.m_188501_() * 0.5f + 0.5f) * 2f;
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        this.f_107663_ = 0.1f * (f_107223_.m_188501_() * 0.5f + 0.5f) * 2f;
    }

    public void m_108339_(SpriteSet sprites) {
        this.sprite = sprites.m_213979_(f_107223_);
    }
}
