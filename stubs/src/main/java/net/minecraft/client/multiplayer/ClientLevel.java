// Stand-in for Minecraft's ClientLevel: only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    private final Map<Long, Integer> chunkChanges = new HashMap<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /**
     * Takes the blocks of the server level's chunks within the radius (in chunks) around the position, as the game
     * sends its client the chunks near the player and then their changes: a chunk is copied again once it changed.
     */
    public void syncBlocks(Level server, BlockPos center, int radius) {
        copyGenerator(server);
        int cx = center.m_123341_() >> 4;
        int cz = center.m_123343_() >> 4;
        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int z = cz - radius; z <= cz + radius; z++) {
                LevelChunk from = server.m_6325_(x, z);
                Integer seen = chunkChanges.put(from.chunkPos().m_45588_(), from.changes());
                if (seen != null && seen == from.changes()) {
                    continue;
                }
                LevelChunk to = m_6325_(x, z);
                for (BlockPos pos : List.copyOf(to.states().keySet())) {
                    if (!from.states().containsKey(pos)) {
                        to.m_6978_(pos, Blocks.f_50016_.m_49966_(), false);
                    }
                }
                from.states().forEach((pos, state) -> to.m_6978_(pos, state, false));
            }
        }
    }

    // addFreshEntity: the client's level takes no new entity this way
    @Override
    public boolean m_7967_(Entity entity) {
        return false;
    }

    // putNonPlayerEntity: the entity joins the client's level, as the game adds the entities the server sends
    public void m_104627_(int id, Entity entity) {
        super.m_7967_(entity);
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
