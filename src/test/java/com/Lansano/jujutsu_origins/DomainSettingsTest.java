package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.Lansano.jujutsu_origins.client.DomainRadiusScreen;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.ClashSettingsMessage;
import com.Lansano.jujutsu_origins.network.CounterSettingsMessage;
import com.Lansano.jujutsu_origins.network.DomainRadiusMessage;
import com.Lansano.jujutsu_origins.network.NpcDomainRadiusMessage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class DomainSettingsTest {

    /**
     * Every persistent-data key either test can write; tearDown strips all of them from both
     * player copies.
     */
    private static final List<String> KEYS = List.of("domain_size", "npc_domain_size", "yuta_counter_chance",
            "yuta_counter_cooldown", "yuta_counter_radius", "clash_chance");

    @BeforeEach
    void setUp() {
        TestGame.game();
        // Clears the current screen so that later checks of f_91080_ only see what the key press
        // opened.
        Minecraft.m_91087_().m_91152_(null);
    }

    @AfterEach
    void tearDown() {
        Minecraft.m_91087_().m_91152_(null);
        ServerPlayer p = TestGame.player();
        KEYS.forEach(p.getPersistentData()::m_128473_);
        KEYS.forEach(TestGame.game().clientPlayer.getPersistentData()::m_128473_);
        // Level 4 is what the first test needs to open the page; the second test lowers it to 2.
        p.f_8924_.setOperatorLevel(p.m_20148_(), 4);
        p.m_143403_(GameType.SURVIVAL);
        p.receivedMessages().clear();
        TestGame.game().tick(1);
    }

    /** As an operator, key I opens the Domain page; the sliders and Confirm store the values on the server, which confirms in chat. */
    @Test
    void confirmStoresTheSliderValuesOnTheServer() {
        ServerPlayer p = TestGame.player();
        TestGame.game().tick(1);
        TestGame.pressKey(GLFW.GLFW_KEY_I);
        Screen screen = Minecraft.m_91087_().f_91080_;
        assertInstanceOf(DomainRadiusScreen.class, screen);

        // Slider ends map to the range limits: Player at 1.0 gives 64, NPC at 0.0 gives 5, and
        // Counter Chance at 0.5 gives 50.
        slide(screen, "Player Domain Radius", 1.0);
        slide(screen, "NPC Domain Radius", 0.0);
        slide(screen, "Counter Chance", 0.5);
        TestGame.clickButton(screen, "Confirm");

        // Confirm both sends the values and closes the page.
        assertNull(Minecraft.m_91087_().f_91080_);
        CompoundTag pd = p.getPersistentData();
        assertEquals(64.0, pd.m_128459_("domain_size"));
        assertEquals(5.0, pd.m_128459_("npc_domain_size"));
        assertEquals(50.0, pd.m_128459_("yuta_counter_chance"));
        // The cooldown (30), counter radius (3) and clash chance (10) sliders are never touched,
        // yet their values are still stored, so Confirm sends every slider.
        assertEquals(30.0, pd.m_128459_("yuta_counter_cooldown"));
        assertEquals(3.0, pd.m_128459_("yuta_counter_radius"));
        assertEquals(10.0, pd.m_128459_("clash_chance"));
        List<String> chat = TestGame.messages(p);
        assertTrue(chat.contains("Counter: 50% chance, 30 tick cooldown, 3 block radius"), chat.toString());
        assertTrue(chat.contains("Domain radius set to 64 blocks.") && chat.contains("NPC domain radius set to 5 blocks."), chat.toString());
        // The client's copy of domain_size matches the server value, so the server pushes it back
        // to the client.
        assertEquals(64.0, TestGame.game().clientPlayer.getPersistentData().m_128459_("domain_size"));
    }

    /** Without op level 4 the key opens nothing unless the player is in creative; the server clamps what a client sends. */
    @Test
    void permissionGateAndServerClamps() {
        ServerPlayer p = TestGame.player();
        // Operator level 2 is below the required 4, so in survival mode the key opens nothing.
        p.f_8924_.setOperatorLevel(p.m_20148_(), 2);
        TestGame.game().tick(1);
        TestGame.pressKey(GLFW.GLFW_KEY_I);
        assertNull(Minecraft.m_91087_().f_91080_);
        p.m_143403_(GameType.CREATIVE);
        TestGame.game().tick(1);
        TestGame.pressKey(GLFW.GLFW_KEY_I);
        assertInstanceOf(DomainRadiusScreen.class, Minecraft.m_91087_().f_91080_);

        // These go straight over the channel, bypassing the screen, and each value is out of
        // range: 100 is cut to 64, 2 raised to 5, 150 cut to 100, 2 raised to 5, 30 cut to 20, and
        // -5 raised to 0.
        AddonNetworkHandler.CHANNEL.sendToServer(new DomainRadiusMessage(100));
        AddonNetworkHandler.CHANNEL.sendToServer(new NpcDomainRadiusMessage(2));
        AddonNetworkHandler.CHANNEL.sendToServer(new CounterSettingsMessage(150, 2, 30));
        AddonNetworkHandler.CHANNEL.sendToServer(new ClashSettingsMessage(-5));
        CompoundTag pd = p.getPersistentData();
        assertEquals(64.0, pd.m_128459_("domain_size"));
        assertEquals(5.0, pd.m_128459_("npc_domain_size"));
        assertEquals(100.0, pd.m_128459_("yuta_counter_chance"));
        assertEquals(5.0, pd.m_128459_("yuta_counter_cooldown"));
        assertEquals(20.0, pd.m_128459_("yuta_counter_radius"));
        assertEquals(0.0, pd.m_128459_("clash_chance"));
    }

    /** Clicks the slider at the fraction of its track (the track starts 4 pixels in from each end). */
    private static void slide(Screen screen, String label, double fraction) {
        // Matches on a prefix because a slider's text has its current value after the label;
        // throws if no widget matches.
        AbstractWidget w = screen.m_6702_().stream().map(AbstractWidget.class::cast)
                .filter(c -> c.m_6035_().getString().startsWith(label)).findFirst().orElseThrow();
        // Example: a widget 150 wide at fraction 0.5 is clicked at left + 4 + 0.5 * 141 = left +
        // 74.5, and 5 pixels below its top edge.
        TestGame.clickAt(w.m_252754_() + 4 + fraction * (w.getWidth() - 9), w.m_252907_() + 5);
    }
}
