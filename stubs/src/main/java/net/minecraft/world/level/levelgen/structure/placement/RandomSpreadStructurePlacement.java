// Stand-in for Minecraft's RandomSpreadStructurePlacement: one start in each square region of spacing x spacing chunks.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;

import net.minecraft.world.level.ChunkPos;

// A fixed reading of spacing, separation and salt: region (rx, rz) holds the chunks rx * spacing to rx * spacing +
// spacing - 1 (and so for z); its start is offset from the region's first chunk by two numbers below spacing -
// separation, x then z, drawn from a java.util.Random seeded with the region's chunk key (new ChunkPos(rx, rz)) xor
// the salt. Starts of neighbouring regions are so at least separation chunks apart.
public record RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
    // The chunk where the region's start lies.
    public ChunkPos startChunk(int regionX, int regionZ) {
        Random random = new Random(new ChunkPos(regionX, regionZ).m_45588_() ^ salt);
        int x = random.nextInt(spacing - separation);
        int z = random.nextInt(spacing - separation);
        return new ChunkPos(regionX * spacing + x, regionZ * spacing + z);
    }

    public boolean isStartChunk(ChunkPos chunk) {
        return chunk.equals(startChunk(Math.floorDiv(chunk.f_45578_, spacing), Math.floorDiv(chunk.f_45579_, spacing)));
    }
}
