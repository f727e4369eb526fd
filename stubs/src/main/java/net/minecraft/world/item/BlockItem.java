// Stand-in for Minecraft's BlockItem: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    // getDescriptionId(stack): the block's "block.<namespace>.<path>", so the item shows the block's name
    @Override
    public String m_5671_(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id == null ? super.m_5671_(stack) : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }
}
