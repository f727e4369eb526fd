package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.domain.DaburaDomainBlock;
import com.Lansano.jujutsu_origins.domain.YujiSkyBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps Domain blocks (Dabura's domain, Yuji's sky) from being broken or
 * placed over.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class DomainBlockProtectionEvents {

    /** Whether the state belongs to one of the Domain blocks. */
    public static boolean isDomainBlock(BlockState state) {
        // Because instanceof is used, subclasses of either block also count as Domain blocks.
        return state.m_60734_() instanceof DaburaDomainBlock
                || state.m_60734_() instanceof YujiSkyBlock;
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Breaking is cancelled whoever breaks the block, since no breaker is checked. Experience
        // is zeroed as well.
        if (isDomainBlock(event.getState())) {
            event.setExpToDrop(0);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityPlace(BlockEvent.EntityPlaceEvent event) {
        // This tests the block already at the target position, the one being replaced, not the
        // block being placed.
        if (isDomainBlock(event.getLevel().m_8055_(event.getPos()))) {
            event.setCanceled(true);
        }
    }

    /** Whether the block at the position is a Domain block. */
    public static boolean isDomainPos(Level level,
                                      BlockPos pos) {
        // Same test as isDomainBlock, reading the state at pos from the given level.
        return isDomainBlock(level.m_8055_(pos));
    }
}
