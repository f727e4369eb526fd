// Stand-in for Minecraft's BlockState: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

// A block with property values. States are interned by their block, so equal states are the same object.
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Map<Property<?>, Comparable<?>> values() {
        return values;
    }

    // getBlock
    public Block m_60734_() {
        return block;
    }

    // is(Block)
    public boolean m_60713_(Block b) {
        return block == b;
    }

    // is(TagKey)
    public boolean m_204336_(TagKey<Block> tag) {
        return tag.contains(block);
    }

    // isAir
    public boolean m_60795_() {
        return block.properties().air;
    }

    // getDestroySpeed
    public float m_60800_(BlockGetter level, BlockPos pos) {
        return block.properties().destroyTime;
    }

    // isSolidRender: a full, occluding block
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        return block.properties().canOcclude && block.properties().hasCollision;
    }

    // isRedstoneConductor: taken as a full, occluding block
    public boolean m_60796_(BlockGetter level, BlockPos pos) {
        // Any predicate given through m_60924_ is ignored here, unlike Minecraft, which asks it.
        return block.properties().canOcclude && block.properties().hasCollision;
    }

    // isSuffocating
    public boolean m_60828_(BlockGetter level, BlockPos pos) {
        return block.properties().hasCollision && block.properties().canOcclude;
    }

    // getCollisionShape
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        // Only a full cube or nothing, while Minecraft uses each block's own shape, so a chest's
        // smaller box is a full cube here.
        return block.properties().hasCollision ? VoxelShape.block() : VoxelShape.empty();
    }

    // canOcclude
    public boolean m_60815_() {
        return block.properties().canOcclude;
    }

    // canBeReplaced
    public boolean m_247087_() {
        return block.properties().replaceable;
    }

    // hasBlockEntity
    public boolean m_155947_() {
        return block instanceof EntityBlock;
    }

    // getFluidState
    public FluidState m_60819_() {
        String fluid = block.properties().fluid;
        if ("water".equals(fluid)) return FluidState.WATER;
        if ("lava".equals(fluid)) return FluidState.LAVA;
        for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
            if (e.getKey().name().equals("waterlogged") && Boolean.TRUE.equals(e.getValue())) return FluidState.WATER;
        }
        return FluidState.EMPTY;
    }

    // getValue
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.valueClass().cast(v);
    }

    // setValue
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        // The value is not checked against the property's possible values, which Minecraft rejects
        // with IllegalArgumentException.
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.stateFor(changed);
    }

    @Override
    public String toString() {
        return "Block{" + block + "}" + (values.isEmpty() ? "" : values.toString());
    }
}
