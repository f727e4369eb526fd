// Stand-in for Minecraft's ServerChunkCache: which chunks of a server level are loaded.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.FlatLevelSource;

// The chunks within the view distance of the level's players are loaded, the others not (their blocks are kept). A
// chunk loading for the first time is generated: the level's generator gives it its structure starts.
public class ServerChunkCache {
    // The game's default view distance, in chunks.
    public static final int VIEW_DISTANCE = 10;
    private final ServerLevel level;
    private final FlatLevelSource generator;
    private final Set<Long> generated = new HashSet<>();
    private Set<Long> loaded = new HashSet<>();

    public ServerChunkCache(ServerLevel level, FlatLevelSource generator) {
        this.level = level;
        this.generator = generator;
    }

    // Loads the chunks around the players where they are now (each tick of the level, before its entities).
    public void tick() {
        Set<Long> now = new HashSet<>();
        for (ServerPlayer player : level.m_6907_()) {
            ChunkPos at = new ChunkPos(player.m_20183_());
            for (int x = at.f_45578_ - VIEW_DISTANCE; x <= at.f_45578_ + VIEW_DISTANCE; x++) {
                for (int z = at.f_45579_ - VIEW_DISTANCE; z <= at.f_45579_ + VIEW_DISTANCE; z++) {
                    long key = new ChunkPos(x, z).m_45588_();
                    if (now.add(key) && generated.add(key)) generator.createStructures(level, level.m_6325_(x, z));
                }
            }
        }
        loaded = now;
    }

    public boolean hasChunk(int x, int z) {
        return loaded.contains(new ChunkPos(x, z).m_45588_());
    }
}
