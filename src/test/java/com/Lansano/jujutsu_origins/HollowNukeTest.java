/*
 * Sets up Gojo (character 5) with a charged Blue, runs the activation procedure, then one Red cast
 * through GojotechniqueProcedure with technique number 1. It then ticks up to 300 times until some
 * entity carries the hollow_nuke tag. The SCALL attribute of that nuke must be 0.5 one tick later
 * and 10 after GROW_TICKS more, and the nuke must still exist until exactly MAX_TICKS ticks have
 * passed since it was found.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.procedures.HollowNukeProcedure;

import net.mcreator.jujutsukaisen.entity.HollowpurpleEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.GojotechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.TechniquegojoactivateProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.loading.Launcher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HollowNukeTest {

    /**
     * JUnit creates a new instance for each test, so this initializer takes a fresh snapshot
     * before the test runs.
     */
    private final TestGame.Saved saved = TestGame.save();

    @AfterEach
    void tearDown() {
        TestGame.player().m_150110_().f_35937_ = false;
        saved.restore();
    }

    /** Gojo's Blue 2.0 orb and a Red cast merge into a Hollow nuke, which grows and is discarded after MAX_TICKS. */
    @Test
    void redAndBlueMergeIntoANukeThatGrowsAndEnds() {
        Launcher game = TestGame.game();
        ServerPlayer p = game.player;
        ServerLevel level = p.m_284548_();
        // The nuke breaks the ground around it: away from where the other tests stand.
        p.m_6021_(-1000.5, p.m_20186_(), -1000.5);
        // Set to true for the test and set back to false in tearDown.
        p.m_150110_().f_35937_ = true;
        TestGame.character(p, 5);
        JujutsuKaisenModVariables.PlayerVariables vars = TestGame.vars(p);
        vars.Technique_Number = 8;
        vars.charge_blue = true;
        TechniquegojoactivateProcedure.execute(level, p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
        // Technique number 1 with tick 0 applies to this single GojotechniqueProcedure call only;
        // it is set back to 0 right after.
        p.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get()).m_22100_(1);
        p.m_21051_(JujutsuKaisenModAttributes.TECHNIQUETICK.get()).m_22100_(0);
        GojotechniqueProcedure.execute(level, p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
        p.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get()).m_22100_(0);

        Entity nuke = null;
        // Stops on the first tick that a tagged entity appears, or after 300 ticks.
        for (int i = 0; i < 300 && nuke == null; i++) {
            game.tick(1);
            nuke = level.entityList().stream().filter(e -> e.getPersistentData().m_128471_("hollow_nuke")).findFirst().orElse(null);
        }
        assertNotNull(nuke, "no Hollow nuke after the merge");

        game.tick(1);
        assertEquals(0.5, scale(nuke), 1e-9);
        game.tick(HollowNukeProcedure.GROW_TICKS);
        assertEquals(10.0, scale(nuke), 1e-9);

        // After 1 + GROW_TICKS ticks, this many more makes MAX_TICKS ticks since the nuke was
        // found; it must still exist then and be gone one tick later.
        game.tick(HollowNukeProcedure.MAX_TICKS - HollowNukeProcedure.GROW_TICKS - 1);
        assertFalse(nuke.m_213877_());
        game.tick(1);
        assertTrue(nuke.m_213877_());
        assertFalse(level.entityList().contains(nuke));
    }

    private static double scale(Entity nuke) {
        return ((HollowpurpleEntity) nuke).m_21051_(JujutsuKaisenModAttributes.SCALL.get()).m_22135_();
    }
}
