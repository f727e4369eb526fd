/*
 * Checks where and when the NPC spawn controller places a Miwa around a player held at the origin.
 * Each pass sets the controller's static tick counter to 2399 by reflection and then runs one game
 * tick, so the controller acts without the long wait. setUp takes a saved game state, moves the
 * player to 0,0,0 and discards every Miwa already in the level, so each count starts from zero.
 * tearDown restores that state, and the tests read the living Miwas left after their passes.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.entity.MiwaEntity;
import com.Lansano.jujutsu_origins.events.NpcSpawnController;
import com.Lansano.jujutsu_origins.init.ModEntities;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The controller acts every 2400 server ticks; each pass here skips the wait by setting its counter to the last tick. */
class NpcSpawningTest {

    private TestGame.Saved saved;
    private ServerPlayer player;
    private ServerLevel level;

    @BeforeEach
    void setUp() {
        saved = TestGame.save();
        player = TestGame.player();
        level = player.m_284548_();
        player.m_6034_(0, 0, 0);
        // Earlier Miwas must go here, because the tests below assert an exact count of one.
        level.entityList().stream().filter(e -> e instanceof MiwaEntity).forEach(Entity::m_146870_);
    }

    @AfterEach
    void tearDown() {
        saved.restore();
    }

    /**
     * Runs the given number of controller passes, then returns only the Miwas that are still alive
     * in the player's level.
     */
    private List<? extends MiwaEntity> spawnPasses(int passes) throws ReflectiveOperationException {
        Field counter = NpcSpawnController.class.getDeclaredField("tickCounter");
        counter.setAccessible(true);
        for (int i = 0; i < passes; i++) {
            // setInt with a null target only works because tickCounter is a static field. 2399 is
            // one below the 2400-tick interval, so the next tick completes it.
            counter.setInt(null, 2399);
            TestGame.game().tick(1);
        }
        return level.m_143280_(ModEntities.MIWA.get(), Entity::m_6084_);
    }

    /** A level-5 player gets a Miwa on the ground 30 to 50 blocks away. */
    @Test
    void miwaSpawnsNearALowLevelPlayer() throws ReflectiveOperationException {
        TestGame.vars(player).Player_Level = 5;
        List<? extends MiwaEntity> miwas = List.of();
        // Up to 300 single passes are tried, and the loop stops at the first pass that leaves a
        // Miwa. A pass that places nothing does not fail the test on its own.
        for (int i = 0; i < 300 && miwas.isEmpty(); i++) {
            miwas = spawnPasses(1);
        }
        assertEquals(1, miwas.size());
        // The distance is taken in the horizontal plane from the origin, where setUp put the
        // player. The bounds of 28 and 52 leave 2 blocks of slack on each side of the 30 to 50
        // range.
        double distance = Math.hypot(miwas.get(0).m_20185_(), miwas.get(0).m_20189_());
        assertTrue(distance > 28 && distance < 52, "distance " + distance);
        assertEquals(0.0, miwas.get(0).m_20186_());
    }

    /** A living Miwa already in the overworld keeps another from spawning. */
    @Test
    void oneMiwaAtATime() throws ReflectiveOperationException {
        TestGame.vars(player).Player_Level = 5;
        // This Miwa is placed about 283 blocks away (200, 200), outside the spawn ring. Only its
        // presence should block a new spawn, not its distance.
        TestGame.spawn(ModEntities.MIWA.get(), 200, 0, 200);
        assertEquals(1, spawnPasses(150).size());
    }

    /** A player outside every level band gets no NPC. */
    @Test
    void levelZeroPlayerGetsNoNpc() throws ReflectiveOperationException {
        TestGame.vars(player).Player_Level = 0;
        // The whole entity count is compared, so any entity the controller adds fails the test,
        // not only a Miwa.
        int before = level.entityList().size();
        spawnPasses(150);
        assertEquals(before, level.entityList().size());
    }
}
