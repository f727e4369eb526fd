// Stand-in for Minecraft's StructureStart: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;

/**
 * Holds a given box and no pieces; Minecraft derives both the box and validity from the start's
 * pieces.
 */
public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final BoundingBox box;

    public StructureStart(Structure structure, ChunkPos chunkPos, BoundingBox box) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.box = box;
    }

    public Structure structure() {
        return structure;
    }

    // getChunkPos
    public ChunkPos m_163625_() {
        return chunkPos;
    }

    // getBoundingBox
    public BoundingBox m_73601_() {
        return box;
    }

    // isValid
    public boolean m_73603_() {
        return box != null;
    }
}
