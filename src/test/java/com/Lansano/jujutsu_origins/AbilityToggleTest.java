package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.client.DomainRadiusScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class AbilityToggleTest {

    private static final String KEY = "ability_disabled_hanami_wood_surf";

    @AfterEach
    void tearDown() {
        Minecraft.m_91087_().m_91152_(null);
        TestGame.player().getPersistentData().m_128473_(KEY);
        TestGame.game().clientPlayer.getPersistentData().m_128473_(KEY);
    }

    /** A toggle on the settings screen's Abilities page changes the server player's flag, both ways. */
    @Test
    void abilitiesPageToggleReachesTheServer() {
        CompoundTag server = TestGame.player().getPersistentData();
        TestGame.pressKey(GLFW.GLFW_KEY_I);
        Screen screen = Minecraft.m_91087_().f_91080_;
        assertInstanceOf(DomainRadiusScreen.class, screen);
        TestGame.clickButton(screen, "Abilities");

        // The button shows the current state, so clicking "ENABLED" disables the ability and
        // stores the flag as true.
        TestGame.clickButton(screen, "Wood Surf: ENABLED");
        assertTrue(server.m_128471_(KEY));

        // After the first click the label reads DISABLED; clicking it stores false rather than
        // removing the key, which the next two assertions check.
        TestGame.clickButton(screen, "Wood Surf: DISABLED");
        assertTrue(server.m_128441_(KEY));
        assertFalse(server.m_128471_(KEY));
    }
}
