/*
 * Checks how PoisonFlyGuardHandler removes a poison fly that touches a non-living entity. The
 * check is made both in the fly's own tick and in the handler's server-tick sweep, with a living
 * neighbour as the case that must leave the fly alone. setUp spawns a fresh fly at (400, 0, 400)
 * after taking a saved game state, and tearDown restores that state.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.curse.PoisonFlyGuardHandler;

import net.mcreator.jujutsukaisen.entity.PoisonflyentityEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PoisonFlyGuardTest {

    private TestGame.Saved saved;
    private ServerLevel level;
    private PoisonflyentityEntity fly;

    @BeforeEach
    void setUp() {
        saved = TestGame.save();
        level = TestGame.player().m_284548_();
        fly = TestGame.spawn(JujutsuKaisenModEntities.POISONFLYENTITY.get(), 400, 0, 400);
    }

    @AfterEach
    void tearDown() {
        saved.restore();
    }

    private void dropItemOnFly() {
        // The item is dropped one block along x from the fly, close enough to touch it.
        level.m_7967_(new ItemEntity(level, 401, 0, 400, new ItemStack(Items.f_42027_)));
    }

    /** A poison fly touching a non-living entity is removed on its own tick. */
    @Test
    void flyTouchingAnItemIsRemovedOnItsTick() {
        dropItemOnFly();
        // Calling the fly's tick directly, rather than a game tick, means only the fly's own check
        // can remove it here.
        fly.m_8119_();
        assertTrue(fly.m_213877_());
    }

    /** The server-tick sweep (every fifth tick, at its start) removes such a fly too. */
    @Test
    void serverSweepRemovesTheFly() {
        MinecraftServer server = TestGame.game().server;
        // The sweep acts only on ticks divisible by 5, so the server is advanced to such a tick
        // first.
        while (server.m_129921_() % 5 != 0) {
            TestGame.game().tick(1);
        }
        dropItemOnFly();
        // The START event is built and handed straight to the handler, so the removal comes from
        // the sweep and not from any fly tick.
        PoisonFlyGuardHandler.onServerTickStart(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        assertTrue(fly.m_213877_());
    }

    /** Living neighbours do not remove it. */
    @Test
    void livingNeighbourKeepsTheFly() {
        TestGame.spawn(JujutsuKaisenModEntities.DAGON.get(), 401, 0, 400);
        // Ten ticks span two sweep ticks and ten fly ticks. That gives both removal paths a chance
        // to act before the fly is checked.
        TestGame.game().tick(10);
        assertFalse(fly.m_213877_());
    }
}
