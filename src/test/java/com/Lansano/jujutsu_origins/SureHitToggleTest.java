/*
 * Tests key U toggling the domain sure-hit. At level 70 with the Barrier Technique 3 advancement,
 * the toggle flips DomainSureHitUtil.TAG_DISABLED in persistent data and grants the toggle
 * advancement when switched off. Otherwise it is denied, the flag is cleared and the toggle
 * advancement is revoked. setUp snapshots the player, and tearDown restores it while taking back
 * both advancements.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.utils.DomainSureHitUtil;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class SureHitToggleTest {

    private static final String BARRIER = "jujutsu_kaisen:barriertechnique_3";
    private static final String TOGGLE = "jujutsu_origins:sure_hit_toggle";

    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        TestGame.game();
        saved = TestGame.save();
    }

    @AfterEach
    void tearDown() {
        saved.restore(BARRIER, TOGGLE);
        TestGame.player().receivedMessages().clear();
        TestGame.game().tick(1);
    }

    /** At level 70 with Barrier Technique 3, key U switches sure-hit off (granting the advancement), and again back on. */
    @Test
    void keyUTogglesSureHit() {
        // Level 70 is the lowest level the toggle allows; the denial test refuses 69.
        ServerPlayer p = level(70);
        TestGame.grantAdvancements(p, BARRIER);

        TestGame.pressKey(GLFW.GLFW_KEY_U);
        assertTrue(p.getPersistentData().m_128471_(DomainSureHitUtil.TAG_DISABLED));
        // casterSureHitEnabled reads the same flag, so it must report the opposite value.
        assertFalse(DomainSureHitUtil.casterSureHitEnabled(p));
        assertTrue(TestGame.hasAdvancement(p, TOGGLE));
        assertEquals("Domain sure-hit disabled.", TestGame.lastMessage(p));

        TestGame.pressKey(GLFW.GLFW_KEY_U);
        assertFalse(p.getPersistentData().m_128471_(DomainSureHitUtil.TAG_DISABLED));
        assertTrue(DomainSureHitUtil.casterSureHitEnabled(p));
        assertEquals("Domain sure-hit enabled.", TestGame.lastMessage(p));
    }

    /** Below level 70, or without Barrier Technique 3, U is denied: the flag is reset and the advancement taken back. */
    @Test
    void deniedBelowLevelOrWithoutBarrierTechnique() {
        ServerPlayer p = level(69);
        TestGame.grantAdvancements(p, BARRIER, TOGGLE);
        // The flag and both advancements are set in advance so the denial can be seen to reset
        // them.
        p.getPersistentData().m_128379_(DomainSureHitUtil.TAG_DISABLED, true);
        TestGame.pressKey(GLFW.GLFW_KEY_U);
        assertFalse(p.getPersistentData().m_128471_(DomainSureHitUtil.TAG_DISABLED));
        assertFalse(TestGame.hasAdvancement(p, TOGGLE));
        assertEquals("You can't switch off the sure-hit.", TestGame.lastMessage(p));

        // Same player raised to 70, but with the barrier advancement revoked, so the other
        // condition alone causes the denial.
        level(70);
        TestGame.revokeAdvancement(p, BARRIER);
        TestGame.pressKey(GLFW.GLFW_KEY_U);
        assertFalse(p.getPersistentData().m_128471_(DomainSureHitUtil.TAG_DISABLED));
        assertEquals("You can't switch off the sure-hit.", TestGame.lastMessage(p));
    }

    private static ServerPlayer level(double level) {
        ServerPlayer p = TestGame.player();
        TestGame.vars(p).Player_Level = level;
        // Sync sends the new level to the client before the key is pressed there.
        TestGame.vars(p).syncPlayerVariables(p);
        TestGame.game().tick(1);
        return p;
    }
}
