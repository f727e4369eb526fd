/*
 * Checks RctOutputSystem's output pool against the base mod's reverse cursed technique tick. setUp
 * leaves the player at 10 health with the RCT effect for 6000 ticks. rctTick then calls the tick
 * procedure directly at the player's position, so each call is exactly one heal attempt. The tests
 * compare health and output before and after, and read ClientRctState and the drawn HUD text after
 * a game tick has synced them. tearDown turns the rule back on, restores the rct_output
 * advancement and removes the synced-out tag. It then ticks once and zeroes lastActiveMs.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.Lansano.jujutsu_origins.client.ClientRctState;
import com.Lansano.jujutsu_origins.utils.RctOutputSystem;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.Reverse_Cursed_Technique_tickProcedure;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RctOutputTest {

    private final ServerPlayer player = TestGame.player();
    private final TestGame.Saved saved = TestGame.save();

    @BeforeEach
    void setUp() {
        player.m_21153_(10);
        player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get(), 6000));
    }

    @AfterEach
    void tearDown() {
        TestGame.game().command("gamerule jjoRctOutputSystem true");
        saved.restore("jujutsu_origins:rct_output");
        player.getPersistentData().m_128473_(RctOutputSystem.TAG_SYNC_OUT);
        TestGame.game().tick(1);
        ClientRctState.lastActiveMs = 0;
    }

    private void rctTick() {
        Reverse_Cursed_Technique_tickProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(),
                player.m_20189_(), player);
    }

    /** The host's RCT heal draws on the output pool, which the client's HUD arc shows. */
    @Test
    void rctHealDrainsOutputAndTheHudShowsIt() {
        float before = RctOutputSystem.output(player);
        rctTick();
        // Health ending between 10 and 20 shows the heal happened but was scaled below a full
        // restore.
        assertTrue(player.m_21223_() > 10f && player.m_21223_() < 20f, "a level 1 heal, scaled down");
        float out = RctOutputSystem.output(player);
        assertTrue(out < before, "the heal drained output");
        assertTrue(TestGame.advancementDone(player, "jujutsu_origins:rct_output"));

        // One game tick carries the new output to the client before its state and HUD are read.
        TestGame.game().tick(1);
        assertTrue(ClientRctState.active);
        // The 0.11 tolerance allows for rounding between the server value and the value synced to
        // the client.
        assertEquals(out, ClientRctState.out, 0.11f);
        List<String> hud = GuiGraphics.drawnText();
        assertTrue(hud.contains("§8OUTPUT"), hud.toString());
        // The HUD shows output as a rounded percentage of the client's max. For example, 37.4 out
        // of 80 prints as "47".
        assertTrue(hud.contains(String.valueOf(Math.round(out / ClientRctState.max * 100))), hud.toString());
    }

    /** With the game rule off the host's heal is left whole and output is not used. */
    @Test
    void theRuleOffLeavesTheHealUnscaled() {
        TestGame.game().command("gamerule jjoRctOutputSystem false");
        player.getPersistentData().m_128350_(RctOutputSystem.TAG_OUT, 20f);
        rctTick();
        // With the rule off, the heal gives the full 2 points, taking health from 10 to 12, and
        // the stored output stays at 20.
        assertEquals(12f, player.m_21223_());
        assertEquals(20f, player.getPersistentData().m_128457_(RctOutputSystem.TAG_OUT));
    }

    /** Spent output cuts the RCT effect; resting refills it every second. */
    @Test
    void spentOutputCutsRctAndRegeneratesAtRest() {
        // One point of output is not enough for the heal. It drains to 0, and the effect is
        // removed.
        RctOutputSystem.setOutput(player, 1f);
        rctTick();
        assertFalse(RctOutputSystem.hasRctEffect(player), "RCT is cut when output runs dry");
        assertEquals(0f, RctOutputSystem.output(player));

        // One second at rest from zero should leave exactly one second's regeneration in the pool.
        TestGame.game().tick(20);
        assertEquals(RctOutputSystem.regenPerSecond(player), RctOutputSystem.output(player), 0.001f);
        assertFalse(ClientRctState.active);
    }
}
