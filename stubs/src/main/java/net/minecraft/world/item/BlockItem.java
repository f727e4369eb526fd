// Stand-in for Minecraft's BlockItem: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    // useOn: places the block in the clicked block when that can be replaced, else against the clicked face; on the
    // server Forge's EntityPlaceEvent follows, and a canceled one takes the block back
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockState against = level.m_8055_(context.m_8083_());
        BlockPos pos = against.m_247087_() ? context.m_8083_() : context.m_8083_().m_121945_(context.m_43719_());
        BlockState old = level.m_8055_(pos);
        if (!old.m_247087_()) return InteractionResult.FAIL;
        if (level.f_46443_) return InteractionResult.SUCCESS;
        BlockState placed = block.m_49966_();
        level.m_7731_(pos, placed, Block.UPDATE_ALL);
        Player player = context.m_43723_();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, against, player))) {
            level.m_7731_(pos, old, Block.UPDATE_ALL);
            return InteractionResult.FAIL;
        }
        if (player == null || !player.m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }

    // getDescriptionId(stack): the block's "block.<namespace>.<path>", so the item shows the block's name
    @Override
    public String m_5671_(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id == null ? super.m_5671_(stack) : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }
}
