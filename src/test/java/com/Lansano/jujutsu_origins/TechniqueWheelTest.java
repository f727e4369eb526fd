/*
 * Tests the key-B technique wheel for character 101, whose five slots TechniqueWheelScreen lays
 * out around its centre. find() locates a slot without knowing the layout. It renders a frame at
 * points on a 90-pixel circle and reads the drawn text. A click at the found point sends
 * TechniqueWheelSelectMessage, which sets Technique_Number on the server and, once synced, on the
 * client. setUp and tearDown close any screen, and tearDown resets the host variables and syncs
 * them.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.client.TechniqueWheelScreen;
import com.Lansano.jujutsu_origins.client.gui.RctStatsScreen;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.TechniqueWheelSelectMessage;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class TechniqueWheelTest {

    @BeforeEach
    void setUp() {
        TestGame.game();
        // A leftover screen would block key B, since the wheel does not open over another screen.
        Minecraft.m_91087_().m_91152_(null);
    }

    @AfterEach
    void tearDown() {
        Minecraft.m_91087_().m_91152_(null);
        ServerPlayer p = TestGame.player();
        JujutsuKaisenModVariables.PlayerVariables v = TestGame.vars(p);
        v.Technique_Number = 0;
        v.Technique_Name = "";
        v.Player_Level = 0;
        // Sync sends the reset values to the client, and the tick applies them before the next
        // test.
        v.syncPlayerVariables(p);
        TestGame.character(p, 0);
        p.receivedMessages().clear();
        TestGame.game().tick(1);
    }

    /** Key B opens the wheel of Kusakabe's own five slots; clicking Simple Domain selects slot 3 on the server and the client. */
    @Test
    void clickingASectorSelectsItsSlot() {
        // Level 30 shows all five of character 101's slots.
        ServerPlayer p = kusakabe(30);
        TestGame.pressKey(GLFW.GLFW_KEY_B);
        Screen wheel = Minecraft.m_91087_().f_91080_;
        assertInstanceOf(TechniqueWheelScreen.class, wheel);
        assertNotNull(find(wheel, "Slot 1"));
        // Character 101 has five slots, so Slot 6 never appears.
        assertNull(find(wheel, "Slot 6"), "a slot beyond the character's count is no technique");

        int[] at = find(wheel, "Slot 3");
        assertNotNull(at);
        // Hovering a sector makes the centre show its technique name; slot 3 is Simple Domain.
        assertTrue(TestGame.draw(at[0], at[1]).contains("Simple Domain"));
        TestGame.clickAt(at[0], at[1]);

        // The click closes the wheel and selects slot 3 on both the server and the client player.
        assertNull(Minecraft.m_91087_().f_91080_);
        assertEquals(3, TestGame.vars(p).Technique_Number);
        assertEquals(3, TestGame.vars(TestGame.game().clientPlayer).Technique_Number);
    }

    /** Slots above the player's level are hidden, B is ignored over another screen, and the server drops a slot outside 1..16. */
    @Test
    void levelGateOpenScreenAndOutOfRangeSlot() {
        ServerPlayer p = kusakabe(15);
        TestGame.pressKey(GLFW.GLFW_KEY_B);
        Screen wheel = Minecraft.m_91087_().f_91080_;
        assertNotNull(find(wheel, "Slot 3"));
        // At level 15 only slots up to 3 are drawn; 4 and 5 need a higher level.
        assertNull(find(wheel, "Slot 4"));
        assertNull(find(wheel, "Slot 5"));

        Minecraft.m_91087_().m_91152_(null);
        TestGame.pressKey(GLFW.GLFW_KEY_P);
        // Key P opens the RCT stats screen, and B pressed over it leaves that screen in place.
        TestGame.pressKey(GLFW.GLFW_KEY_B);
        assertInstanceOf(RctStatsScreen.class, Minecraft.m_91087_().f_91080_);

        // 17 and 0 are outside 1..16, so the server drops both and Technique_Number stays 0.
        AddonNetworkHandler.CHANNEL.sendToServer(new TechniqueWheelSelectMessage(17));
        AddonNetworkHandler.CHANNEL.sendToServer(new TechniqueWheelSelectMessage(0));
        assertEquals(0, TestGame.vars(p).Technique_Number);
    }

    private static ServerPlayer kusakabe(double level) {
        ServerPlayer p = TestGame.player();
        // Character 101 is the host number used here for Kusakabe.
        TestGame.character(p, 101);
        JujutsuKaisenModVariables.PlayerVariables v = TestGame.vars(p);
        v.Player_Level = level;
        v.Technique_Number = 0;
        v.syncPlayerVariables(p);
        TestGame.game().tick(1);
        return p;
    }

    /** Moves the mouse around the ring until the centre names the slot; returns that point, or null. */
    private static int[] find(Screen wheel, String slot) {
        int cx = wheel.f_96543_ / 2;
        int cy = wheel.f_96544_ / 2;
        // 2-degree steps give 180 probes around the circle; screen y grows downward, so 90 degrees
        // probes the point straight below the centre.
        for (int deg = 0; deg < 360; deg += 2) {
            // At 0 degrees the probe is (cx + 90, cy); round keeps each point on whole pixels.
            int x = cx + (int) Math.round(90 * Math.cos(Math.toRadians(deg)));
            int y = cy + (int) Math.round(90 * Math.sin(Math.toRadians(deg)));
            // Either an exact match or the label followed by a space counts, so "Slot 1" does not
            // match text such as "Slot 12".
            if (TestGame.draw(x, y).stream().anyMatch(t -> t.equals(slot) || t.startsWith(slot + " "))) {
                return new int[] {x, y};
            }
        }
        return null;
    }
}
