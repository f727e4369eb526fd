// Stand-in for Minecraft's BlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    protected boolean remove;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.m_7949_();
        this.blockState = state;
    }

    // getLevel
    public Level m_58904_() {
        return level;
    }

    // setLevel
    public void m_142339_(Level level) {
        this.level = level;
    }

    // getBlockPos
    public BlockPos m_58899_() {
        return worldPosition;
    }

    // getBlockState
    public BlockState m_58900_() {
        return blockState;
    }

    public void setBlockStateQuietly(BlockState state) {
        this.blockState = state;
    }

    // getType
    public BlockEntityType<?> m_58903_() {
        return type;
    }

    // isRemoved
    public boolean m_58901_() {
        return remove;
    }

    // setRemoved
    public void m_7651_() {
        this.remove = true;
    }

    // Forge: data kept with the block entity
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
}
