// Stand-in for Minecraft's ClientLevel: only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    // entitiesForRendering
    public Iterable<Entity> m_104735_() {
        return entityList();
    }

    // addParticle
    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        m_6493_(particle, false, x, y, z, xd, yd, zd);
    }

    // addParticle(force)
    public void m_6493_(ParticleOptions particle, boolean force, double x, double y, double z, double xd, double yd, double zd) {
        m_109795_(particle, force, x, y, z, xd, yd, zd);
    }

    // addParticleInternal: recorded; no particle is made
    public Particle m_109795_(ParticleOptions particle, boolean force, double x, double y, double z, double xd, double yd, double zd) {
        record(particles, new SpawnedParticle(particle, x, y, z, xd, yd, zd, 1, 0));
        return null;
    }
}
