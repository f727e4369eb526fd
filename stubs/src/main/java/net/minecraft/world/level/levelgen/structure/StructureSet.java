// Stand-in for Minecraft's StructureSet: the structures a placement spreads over the world.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.Random;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

// The structures are listed as often as their weight.
public record StructureSet(List<Structure> structures, RandomSpreadStructurePlacement placement) {
    // The start the placement puts in the chunk, of a structure picked by weight with a java.util.Random seeded with
    // the chunk's key xor the salt; null where the placement puts none.
    public StructureStart startIn(ServerLevel level, ChunkPos chunk) {
        if (structures.isEmpty() || !placement.isStartChunk(chunk)) return null;
        Random random = new Random(chunk.m_45588_() ^ placement.salt());
        return structures.get(random.nextInt(structures.size())).generate(level, chunk, random);
    }
}
