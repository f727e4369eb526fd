// Stand-in for Minecraft's NbtUtils: only the members this mod calls.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public final class NbtUtils {
    private NbtUtils() {
    }

    // writeBlockState: {Name: id, Properties: {name: value}}
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        Block block = state.m_60734_();
        ResourceLocation id = BuiltInRegistries.f_256975_.idOf(block);
        if (id == null) id = ForgeRegistries.BLOCKS.getKey(block);
        tag.m_128359_("Name", id == null ? "minecraft:air" : id.toString());
        if (!state.values().isEmpty()) {
            CompoundTag props = new CompoundTag();
            state.values().forEach((p, v) -> props.m_128359_(p.name(), v.toString().toLowerCase()));
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    // readBlockState(blocks, tag): air when the block is unknown
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128441_("Name")) return Blocks.f_50016_.m_49966_();
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        // A malformed Name gives air here; Minecraft's readBlockState uses the ResourceLocation
        // constructor, which throws instead.
        if (id == null) return Blocks.f_50016_.m_49966_();
        Block block = blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, id)).map(h -> h.m_203334_()).orElse(null);
        // Minecraft's readBlockState returns air as soon as the getter lacks the id, with no Forge
        // registry fallback.
        if (block == null) block = ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (String name : props.keys()) {
            Property<?> p = block.m_49965_().m_61081_(name);
            if (p != null) state = withValue(state, p, props.m_128461_(name));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> p, String text) {
        for (T v : p.possibleValues()) {
            if (v.toString().toLowerCase().equals(text)) return state.m_61124_(p, v);
        }
        return state;
    }
}
