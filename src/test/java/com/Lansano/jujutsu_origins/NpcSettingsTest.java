package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.Lansano.jujutsu_origins.client.ClientDomainNpcData;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.ForceNpcDomainMessage;

import net.mcreator.jujutsukaisen.entity.JogoEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class NpcSettingsTest {

    /**
     * Holds the NPCs made by npc(), so tearDown can pass each one to m_146870_ even when a test
     * fails.
     */
    private final List<Entity> spawned = new ArrayList<>();

    @AfterEach
    void tearDown() {
        // Clears the open screen and the client NPC list. The final tick lets the world process
        // the spawned NPCs' removal before the next test.
        Minecraft.m_91087_().m_91152_(null);
        spawned.forEach(Entity::m_146870_);
        ClientDomainNpcData.entries = Collections.emptyList();
        TestGame.game().tick(1);
    }

    /** On the NPCs page, Refresh lists a nearby domain NPC on the open page and Force arms its domain. */
    @Test
    void refreshListsTheNpcAndForceArmsItsDomain() {
        JogoEntity jogo = npc("Jogo", 5);
        Screen screen = openNpcPage();
        // Before Refresh the list is empty, and the page shows its no-NPC line.
        assertTrue(TestGame.draw(0, 0).contains("No domain-capable NPCs found nearby"));

        TestGame.clickButton(screen, "Refresh");
        // The refresh reply arrives within one tick. Each row gives the name, the distance to one
        // decimal and the domain state, here 5.0m and inactive.
        TestGame.game().tick(1);
        List<String> text = TestGame.draw(0, 0);
        assertTrue(text.contains("Jogo  \u00a78-  5.0m  [\u00a77inactive]"), text.toString());

        // Force writes domain_size 22.0 and sets DOMAINEXPANSION to 1.0 on an NPC that had none.
        TestGame.clickButton(screen, "\u00a7cForce");
        assertEquals(22.0, jogo.getPersistentData().m_128459_("domain_size"));
        assertEquals(1.0, TestGame.attribute(jogo, JujutsuKaisenModAttributes.DOMAINEXPANSION).m_22135_());
    }

    /** NPCs beyond 30 blocks are left out, an active domain shows as ACTIVE, and Force keeps its value. */
    @Test
    void farNpcsAreLeftOutAndForceKeepsAnActiveDomain() {
        JogoEntity near = npc("Near", 3);
        // A DOMAINEXPANSION value of 2 is listed as ACTIVE. Force leaves it at 2 while still
        // writing domain_size 22.0.
        TestGame.attribute(near, JujutsuKaisenModAttributes.DOMAINEXPANSION).m_22100_(2);
        // 40 blocks is past the list's 30-block reach, so this NPC gets no row.
        npc("Far", 40);
        Screen screen = openNpcPage();
        TestGame.clickButton(screen, "Refresh");
        TestGame.game().tick(1);
        List<String> text = TestGame.draw(0, 0);
        assertTrue(text.contains("Near  \u00a78-  3.0m  [\u00a7aACTIVE]"), text.toString());
        assertFalse(text.stream().anyMatch(t -> t.startsWith("Far")), text.toString());

        TestGame.clickButton(screen, "\u00a7cForce");
        assertEquals(2.0, TestGame.attribute(near, JujutsuKaisenModAttributes.DOMAINEXPANSION).m_22135_());
        assertEquals(22.0, near.getPersistentData().m_128459_("domain_size"));
    }

    /** The server forces only a mob within the list's 30 blocks, and only for a sender who may open the screen. */
    @Test
    void forceIsRefusedForAPlayerAFarMobOrASenderWithoutTheGate() {
        ServerPlayer p = TestGame.player();
        JogoEntity near = npc("Near", 3);
        JogoEntity far = npc("Far", 40);
        // Three requests must be refused: a mob 40 blocks away, the sender's own entity id, and a
        // near mob sent while the sender's operator level is dropped to 2.
        AddonNetworkHandler.CHANNEL.sendToServer(new ForceNpcDomainMessage(far.m_19879_()));
        AddonNetworkHandler.CHANNEL.sendToServer(new ForceNpcDomainMessage(p.m_19879_()));
        p.f_8924_.setOperatorLevel(p.m_20148_(), 2);
        try {
            AddonNetworkHandler.CHANNEL.sendToServer(new ForceNpcDomainMessage(near.m_19879_()));
        } finally {
            // Operator level 4 is put back in finally, so a failing send cannot leave the sender
            // at 2 for later tests.
            p.f_8924_.setOperatorLevel(p.m_20148_(), 4);
        }
        // None of the three targets gets domain_size, which shows every request above was refused.
        assertFalse(far.getPersistentData().m_128441_("domain_size"));
        assertFalse(p.getPersistentData().m_128441_("domain_size"));
        assertFalse(near.getPersistentData().m_128441_("domain_size"));
    }

    /**
     * Spawns a Jogo dx blocks along x from the player, at the same height and z, so the listed
     * distance equals dx. The NPC is named so its row text can be matched.
     */
    private JogoEntity npc(String name, double dx) {
        ServerPlayer p = TestGame.player();
        JogoEntity npc = TestGame.spawn(JujutsuKaisenModEntities.JOGO.get(), p.m_20185_() + dx, p.m_20186_(), p.m_20189_());
        npc.m_6593_(Component.m_237113_(name));
        spawned.add(npc);
        return npc;
    }

    /**
     * Ticks once before pressing I, then takes whatever screen is open and clicks its NPCs tab.
     * The same screen object is returned for the later button clicks.
     */
    private static Screen openNpcPage() {
        TestGame.game().tick(1);
        TestGame.pressKey(GLFW.GLFW_KEY_I);
        Screen screen = Minecraft.m_91087_().f_91080_;
        TestGame.clickButton(screen, "NPCs");
        return screen;
    }
}
