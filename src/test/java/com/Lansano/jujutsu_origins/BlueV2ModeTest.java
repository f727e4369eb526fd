/*
 * Presses the X key through TestGame to toggle Blue V2 between Orbit and Teleport. Each test
 * checks that the server flag in GojoBlueV2Util, the client flag in BlueV2Client and the chat
 * message agree. gojo() sets the character, clears chat and ticks once so the change settles
 * before a key press. tearDown puts the player back in survival, restores the snapshot and the
 * blue_v2 advancement, drops the mode tag from the client player's data, clears chat and ticks
 * once so the next test starts in Orbit.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.client.BlueV2Client;
import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class BlueV2ModeTest {

    private static final String BLUE_V2 = "jujutsu_origins:blue_v2";

    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        TestGame.game();
        saved = TestGame.save();
    }

    @AfterEach
    void tearDown() {
        TestGame.player().m_143403_(GameType.SURVIVAL);
        saved.restore(BLUE_V2);
        // The mode tag also sits in the client player's persistent data; removing it keeps a test
        // that ended in Teleport from starting the next test in Teleport on the client.
        TestGame.game().clientPlayer.getPersistentData().m_128473_(GojoBlueV2Util.BLUE_V2_MODE_TAG);
        TestGame.player().receivedMessages().clear();
        TestGame.game().tick(1);
    }

    /** As Gojo with the Blue V2 advancement, key X switches Blue V2 to Teleport on server and client, and back to Orbit. */
    @Test
    void keyXTogglesTeleportMode() {
        ServerPlayer p = gojo(5);
        TestGame.grantAdvancements(p, BLUE_V2);

        TestGame.pressKey(GLFW.GLFW_KEY_X);
        assertTrue(GojoBlueV2Util.isTeleportMode(p));
        assertTrue(BlueV2Client.isTeleportMode());
        assertEquals("Blue V2 teleport mode: on", TestGame.lastMessage(p));

        TestGame.pressKey(GLFW.GLFW_KEY_X);
        assertFalse(GojoBlueV2Util.isTeleportMode(p));
        assertFalse(BlueV2Client.isTeleportMode());
        assertEquals("Blue V2 teleport mode: off", TestGame.lastMessage(p));
    }

    /** Another character changes nothing; without the advancement survival is locked out (the client is put back), creative is not. */
    @Test
    void wrongCharacterAndLockedMode() {
        // Character 4 is not one the toggle answers to: the key press changes neither flag and
        // sends no message.
        ServerPlayer p = gojo(4);
        TestGame.pressKey(GLFW.GLFW_KEY_X);
        assertFalse(BlueV2Client.isTeleportMode());
        assertFalse(GojoBlueV2Util.isTeleportMode(p));
        assertTrue(p.receivedMessages().isEmpty());

        // Back to character 5 but without the blue_v2 advancement; in survival the toggle is
        // refused with a message and both flags stay off.
        gojo(5);
        TestGame.pressKey(GLFW.GLFW_KEY_X);
        assertFalse(GojoBlueV2Util.isTeleportMode(p));
        assertFalse(BlueV2Client.isTeleportMode());
        assertEquals("Blue V2 is locked.", TestGame.lastMessage(p));

        // Creative passes the advancement check, so the same press turns Teleport on.
        p.m_143403_(GameType.CREATIVE);
        TestGame.pressKey(GLFW.GLFW_KEY_X);
        assertTrue(GojoBlueV2Util.isTeleportMode(p));
        assertTrue(BlueV2Client.isTeleportMode());
    }

    private static ServerPlayer gojo(double character) {
        ServerPlayer p = TestGame.player();
        TestGame.character(p, character);
        p.receivedMessages().clear();
        TestGame.game().tick(1);
        return p;
    }
}
