/*
 * A falling drop particle that flattens once it lands. The constructor sets its pull, drag, a 16
 * to 29 tick life, a random size and a random shade of red. Each tick refreshes the sprite and,
 * while the drop is moving down, looks at the block 0.06 below it. When that block is not air and
 * passes the state check, the drop stops, loses its pull, widens and shortens its life. The tick
 * then applies pull, movement and drag by hand. Provider builds one drop per spawn request,
 * handing each the same sprite set.
 */
package com.Lansano.jujutsu_origins.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.level.block.state.BlockState;

public class BloodDropParticle extends TextureSheetParticle {

    /**
     * Sprite set passed in by Provider; it is read again on every tick.
     */
    private final SpriteSet sprites;
    /**
     * Set once on landing and never cleared, so the widening and the life cut happen only once.
     */
    private boolean splatted = false;

    protected BloodDropParticle(ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;

        // gravity pull (applied as y -= 0.04 * gravity)
        this.f_107226_ = 0.75f;
        // air drag
        this.f_172258_ = 0.98f;

        // short life: 16 to 29 ticks
        this.f_107225_ = 16 + this.f_107223_.m_188503_(14);

        // small-ish blob
        this.f_107663_ = 0.10f + this.f_107223_.m_188501_() * 0.06f;

        // random shade of red
        float shade = 0.75f + this.f_107223_.m_188501_() * 0.25f;
        // Only red varies with shade, from 0.465 to 0.62; green and blue stay at 0.04. With shade
        // 0.8, red is 0.496.
        this.m_107253_(0.62f * shade, 0.04f, 0.04f);
        this.m_107271_(1.0f);

        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Picks the frame from the sprite set again each tick rather than only once at creation.
        this.m_108339_(sprites);

        // detect when it hits a floor while falling and "splat"
        if (!splatted && this.f_107216_ < 0.0) {
            // check the block just below the drop
            if (this.f_107208_.m_46805_(BlockPos.m_274561_(this.f_107212_, this.f_107213_ - 0.06, this.f_107214_))) {
                BlockState below =
                        this.f_107208_.m_8055_(BlockPos.m_274561_(this.f_107212_, this.f_107213_ - 0.06, this.f_107214_));
                // Both tests use the same position 0.06 below the drop, so the drop lands just
                // above the surface.
                if (!below.m_60795_() && below.m_60804_(this.f_107208_, BlockPos.m_274561_(this.f_107212_, this.f_107213_ - 0.06, this.f_107214_))) {
                    splatted = true;
                    // stop falling
                    this.f_107215_ = 0;
                    // Clearing all three velocities here means the move call below shifts the drop
                    // by 0.
                    this.f_107216_ = 0;
                    this.f_107217_ = 0;
                    // Zeroing this turns the pull applied further down into 0, so a landed drop
                    // stays where it is.
                    this.f_107226_ = 0;
                    // spread out on impact
                    this.f_107663_ = Math.min(this.f_107663_ * 1.7f, 0.30f);
                    // expire at most 25 ticks after the splat
                    this.f_107225_ = Math.min(this.f_107225_, this.f_107224_ + 25);
                }
            }
        }

        // Pull, then move, then drag. With a pull of 0.75, a vertical speed of 0 becomes -0.03
        // before the move and -0.0294 after the 0.98 drag.
        this.f_107216_ -= 0.04 * this.f_107226_;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107430_;
    }

    /**
     * Shares one sprite set across every drop it creates.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xd, double yd, double zd) {
            return new BloodDropParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
