// Stand-in for Minecraft's LevelChunk: only the members this mod calls.
package net.minecraft.world.level.chunk;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

// A 16x16 column of a level: the block states set in it (others are what the level generated), its block entities and
// its structure starts.
public class LevelChunk implements BlockGetter {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    private int changes;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos chunkPos() {
        return pos;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = states.get(pos);
        return s != null ? s : level.generatedState(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    // setBlockState: returns the old state, or null when nothing changed. A block entity is made for an
    // EntityBlock and dropped when its block goes; the new block's onPlace runs on the server side.
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old == state) return null;
        changes++;
        if (state == level.generatedState(key)) {
            states.remove(key);
        } else {
            states.put(key, state);
        }
        Block oldBlock = old.m_60734_();
        Block newBlock = state.m_60734_();
        if (oldBlock != newBlock) {
            BlockEntity be = blockEntities.remove(key);
            if (be != null) be.m_7651_();
        }
        if (newBlock instanceof EntityBlock eb) {
            BlockEntity be = blockEntities.get(key);
            if (be == null) {
                be = eb.m_142194_(key, state);
                if (be != null) {
                    be.m_142339_(level);
                    blockEntities.put(key, be);
                }
            } else {
                be.setBlockStateQuietly(state);
            }
        }
        if (!level.m_5776_()) newBlock.m_6807_(state, level, key, old, isMoving);
        return old;
    }

    /** The block states set in this chunk (air left out), by position. */
    public Map<BlockPos, BlockState> states() {
        return Collections.unmodifiableMap(states);
    }

    public Collection<BlockEntity> blockEntities() {
        return Collections.unmodifiableCollection(blockEntities.values());
    }

    /** How many times a block here has changed, so a copy can tell it is behind. */
    public int changes() {
        return changes;
    }

    // getStartForStructure
    public StructureStart m_213652_(Structure structure) {
        return structureStarts.get(structure);
    }

    public void putStructureStart(Structure structure, StructureStart start) {
        structureStarts.put(structure, start);
    }
}
