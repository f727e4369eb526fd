package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.domain.DaburaDomainBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DomainProtectionTest {

    private static final BlockPos POS = new BlockPos(300, 5, 300);
    private ServerPlayer player;
    private ServerLevel level;
    private BlockState barrier;

    @BeforeEach
    void openDomainWall() {
        player = TestGame.player();
        level = player.m_284548_();
        barrier = DaburaDomainBlocks.DOMAIN_BARRIER.get().m_49966_();
        level.m_7731_(POS, barrier, 3);
        level.m_7702_(POS).getPersistentData().m_128359_("UUID", player.m_20149_());
        player.getPersistentData().m_128379_("dabura_domain_open", true);
    }

    @AfterEach
    void clear() {
        player.getPersistentData().m_128473_("dabura_domain_open");
        level.m_7731_(POS, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Breaking a domain block is cancelled and gives no experience. */
    @Test
    void breakingADomainBlockIsCancelled() {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, POS, barrier, player);
        event.setExpToDrop(5);
        assertTrue(MinecraftForge.EVENT_BUS.post(event));
        assertEquals(0, event.getExpToDrop());
        assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, POS,
                Blocks.f_50069_.m_49966_(), barrier, player)));
    }

    /** While its domain is open, the wall cannot be set to another block; once closed it can. */
    @Test
    void openDomainWallCannotBeReplaced() {
        level.m_7731_(POS, Blocks.f_50069_.m_49966_(), 3);
        assertEquals(barrier, level.m_8055_(POS));
        player.getPersistentData().m_128379_("dabura_domain_open", false);
        level.m_7731_(POS, Blocks.f_50069_.m_49966_(), 3);
        assertEquals(Blocks.f_50069_, level.m_8055_(POS).m_60734_());
    }

    /** Ordinary blocks are not protected. */
    @Test
    void ordinaryBlockBreaks() {
        level.m_7731_(POS.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
        assertFalse(MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, POS.m_7494_(), Blocks.f_50069_.m_49966_(), player)));
        level.m_7731_(POS.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
    }
}
