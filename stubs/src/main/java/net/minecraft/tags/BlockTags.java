// Stand-in for Minecraft's BlockTags: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {
    }

    // leaves
    public static final TagKey<Block> f_13035_ = create(new ResourceLocation("leaves"));

    // Forge: a block tag by id
    public static TagKey<Block> create(ResourceLocation id) {
        return TagKey.m_203882_(Registries.f_256747_, id);
    }
}
