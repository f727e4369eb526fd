/*
 * Drives a grade-13 cursed spirit against the shared test player and checks when its ultimate
 * fires, by reading the cooldown timestamp that a cast writes into the curse's persistent data.
 * Each test spawns a curse aimed at the player and ticks the game until that cooldown key is
 * nonzero or a tick limit runs out. It then asserts on the stored values and on the player's
 * state. setUp takes a snapshot of the game before anything changes, and tearDown restores it, so
 * this class's changes stay out of the other tests.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.curse.CursedSpiritUltLogic;

import net.mcreator.jujutsukaisen.entity.Cursedspiritgrade13Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CurseUltimatesTest {

    /**
     * Snapshot taken in setUp; tearDown restores it once the test ends.
     */
    private TestGame.Saved saved;
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        saved = TestGame.save();
        player = TestGame.player();
        // The player sits at the origin, so a curse spawned at x stands exactly x blocks away.
        player.m_6034_(0, 0, 0);
        // Both values are set to 1000: the venom test checks the player drops below this, and the
        // cooldown test checks it is unchanged.
        player.m_21051_(Attributes.f_22276_).m_22100_(1000);
        player.m_21153_(1000f);
    }

    @AfterEach
    void tearDown() {
        saved.restore();
    }

    /**
     * Spawns the curse on the x axis and gives it the player as its target; x = 5 is inside the
     * grade's 11-block range and x = 20 is outside it.
     */
    private Cursedspiritgrade13Entity curseAt(double x) {
        Cursedspiritgrade13Entity curse = TestGame.spawn(JujutsuKaisenModEntities.CURSEDSPIRITGRADE_13.get(), x, 0, 0);
        curse.m_6710_(player);
        return curse;
    }

    /**
     * Ticks one tick at a time until the cooldown key holds a nonzero timestamp or the ticks run
     * out, then returns the key's value; 0 means the curse never cast.
     */
    private long tickUntilCast(Cursedspiritgrade13Entity curse, String cooldownTag, int ticks) {
        for (int i = 0; i < ticks && curse.getPersistentData().m_128454_(cooldownTag) == 0; i++) {
            TestGame.game().tick(1);
        }
        return curse.getPersistentData().m_128454_(cooldownTag);
    }

    /** A grade-13 curse with its target in range spits: cooldown and cast lock set, then venom hurts and poisons the player. */
    @Test
    void grade13CurseSpitsVenom() {
        Cursedspiritgrade13Entity curse = curseAt(5);
        long cooldown = tickUntilCast(curse, CursedSpiritUltLogic.CD_13, 1000);
        // The cooldown is stored as an absolute game time, the cast tick plus CD_13_TICKS; the
        // delta of 2 lets the cast tick and the time read here differ slightly.
        assertEquals(player.m_9236_().m_46467_() + CursedSpiritUltLogic.CD_13_TICKS, cooldown, 2);
        // CASTING reads 1.0 while the cast is in progress.
        assertEquals(1.0, curse.getPersistentData().m_128459_(CursedSpiritUltLogic.CASTING));
        // 30 ticks give the venom time to reach the player and the cast time to end, after which
        // CASTING reads 0.0.
        TestGame.game().tick(30);
        assertTrue(player.m_21223_() < 1000f);
        assertTrue(player.m_21023_(MobEffects.f_19614_));
        assertEquals(0.0, curse.getPersistentData().m_128459_(CursedSpiritUltLogic.CASTING));
    }

    /** No ult while the cooldown runs. */
    @Test
    void noUltDuringCooldown() {
        Cursedspiritgrade13Entity curse = curseAt(5);
        // A cooldown 100000 ticks past the current game time, far beyond any tick count in this
        // test.
        long until = player.m_9236_().m_46467_() + 100_000;
        curse.getPersistentData().m_128356_(CursedSpiritUltLogic.CD_13, until);
        tickUntilCast(curse, CursedSpiritUltLogic.CD_13, 300);
        // The timestamp is unchanged, so no new cast overwrote it, and the player's value is still
        // the 1000 from setUp.
        assertEquals(until, curse.getPersistentData().m_128454_(CursedSpiritUltLogic.CD_13));
        assertEquals(1000f, player.m_21223_());
    }

    /** A cast lock saved mid-cast, as a reload leaves it, no longer blocks the ult once the cooldown has run out. */
    @Test
    void aLockLeftAfterTheCooldownIsCleared() {
        Cursedspiritgrade13Entity curse = curseAt(5);
        // One tick in the past: the cooldown has run out while CASTING below still reads 1.0, as a
        // mid-cast save leaves it.
        long spent = player.m_9236_().m_46467_() - 1;
        curse.getPersistentData().m_128356_(CursedSpiritUltLogic.CD_13, spent);
        curse.getPersistentData().m_128347_(CursedSpiritUltLogic.CASTING, 1.0);
        // Loops until the curse writes a new cooldown, which is always later than spent, or until
        // 1000 ticks pass.
        for (int i = 0; i < 1000 && curse.getPersistentData().m_128454_(CursedSpiritUltLogic.CD_13) == spent; i++) {
            TestGame.game().tick(1);
        }
        assertTrue(curse.getPersistentData().m_128454_(CursedSpiritUltLogic.CD_13) > spent, "the curse casts again");
    }

    /** No ult at a target beyond the grade's 11-block range. */
    @Test
    void noUltOutOfRange() {
        Cursedspiritgrade13Entity curse = curseAt(20);
        // 0 means the cooldown key was never written during 300 ticks.
        assertEquals(0L, tickUntilCast(curse, CursedSpiritUltLogic.CD_13, 300));
    }
}
