// Stand-in for Minecraft's Structure: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.Random;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

// A structure kind; levels hold its starts per chunk, given them by their generator as the chunks load.
public abstract class Structure {
    // Builds a start of this structure in the chunk, placing its blocks; null where it cannot.
    public abstract StructureStart generate(ServerLevel level, ChunkPos chunk, Random random);
}
