/*
 * Opens the RCT stats screen with key P and checks the text it draws from values the server
 * synced. setRct writes mastery, XP and output into the player's persistent data and ticks so they
 * reach the client. openAndDraw presses P, requires an RctStatsScreen and returns the drawn
 * strings. tearDown closes the screen, turns the rule back on, removes the three tags and ticks so
 * the client sees the cleared state.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.Lansano.jujutsu_origins.client.gui.RctStatsScreen;
import com.Lansano.jujutsu_origins.utils.RctOutputSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class RctStatsScreenTest {

    @AfterEach
    void tearDown() {
        Minecraft.m_91087_().m_91152_(null);
        ServerPlayer p = TestGame.player();
        TestGame.game().command("gamerule jjoRctOutputSystem true");
        CompoundTag pd = p.getPersistentData();
        List.of(RctOutputSystem.TAG_MLV, RctOutputSystem.TAG_MXP, RctOutputSystem.TAG_OUT).forEach(pd::m_128473_);
        TestGame.game().tick(5);
    }

    /** Key P opens the RCT dossier, showing the mastery, XP and fuel the server synced; Close closes it. */
    @Test
    void keyPShowsTheSyncedRctState() {
        // Output is set to the maximum for mastery 30, so the bar reads 100%. Mastery 30 is also
        // where the 80 XP and 47% maximum in the expected text come from.
        setRct(30, 12, RctOutputSystem.maxForMastery(30));
        List<String> text = openAndDraw();
        assertTrue(text.contains("\u00a77\u00a7lREADY"), text.toString());
        assertTrue(text.contains("\u00a7d\u00a7lLv 30"), text.toString());
        assertTrue(text.contains("\u00a7712 / 80 XP"), text.toString());
        assertTrue(text.contains("\u00a7f\u00a7l100% \u00a78of 47% max"), text.toString());

        TestGame.clickButton(Minecraft.m_91087_().f_91080_, "Close");
        assertNull(Minecraft.m_91087_().f_91080_);
    }

    /** The banner follows the server: an empty fuel bar, then the game rule switched off. */
    @Test
    void bannerShowsEmptyAndSystemOff() {
        // Mastery 1 with zero output gives the EMPTY banner. Later in this test, with the rule
        // off, the same mastery reads 0% of a 25% maximum.
        setRct(1, 0, 0f);
        assertTrue(openAndDraw().contains("\u00a7c\u00a7lEMPTY \u00a77\u2014 land a Black Flash"));

        Minecraft.m_91087_().m_91152_(null);
        TestGame.game().command("gamerule jjoRctOutputSystem false");
        // Five ticks let the rule change reach the client before the screen is opened again.
        TestGame.game().tick(5);
        List<String> text = openAndDraw();
        assertTrue(text.contains("\u00a7c\u00a7lSYSTEM OFF \u00a77(gamerule)"), text.toString());
        assertTrue(text.contains("\u00a7f\u00a7l0% \u00a78of 25% max"), text.toString());
    }

    /** Sets the server's RCT values between two fuel refills (every 20 ticks) and lets them sync. */
    private static void setRct(int mastery, double xp, float out) {
        ServerPlayer p = TestGame.player();
        // Writing just after a refill tick (tick count ≡ 1 mod 20) means the five sync ticks end
        // before the next refill can change output. For example, at tick 41 the values sync by
        // tick 46, and the next refill is at 60.
        while (p.f_19797_ % 20 != 1) {
            TestGame.game().tick(1);
        }
        CompoundTag pd = p.getPersistentData();
        pd.m_128405_(RctOutputSystem.TAG_MLV, mastery);
        pd.m_128347_(RctOutputSystem.TAG_MXP, xp);
        pd.m_128350_(RctOutputSystem.TAG_OUT, out);
        TestGame.game().tick(5);
    }

    private static List<String> openAndDraw() {
        TestGame.pressKey(GLFW.GLFW_KEY_P);
        Screen screen = Minecraft.m_91087_().f_91080_;
        assertInstanceOf(RctStatsScreen.class, screen);
        return TestGame.draw(0, 0);
    }
}
