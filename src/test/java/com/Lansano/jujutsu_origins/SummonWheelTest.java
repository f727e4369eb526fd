/*
 * Tests the Megumi summon wheel from key press to spawn. Key C opens SummonRadialScreen, and a
 * number key picks a sector, which sends a SummonSelectMessage to the server. The server spawns or
 * dismisses the shikigami, and the client-side ClientSummonState follows it. readyMegumi sets
 * character 12, 1000 CE and the Rabbit Escape advancement. tearDown undoes each of these by hand,
 * along with summons, data flags and effects, and ticks so the client catches up. The refusal test
 * sends the message directly, bypassing the client-side gate, so that the server's own checks are
 * exercised.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.Lansano.jujutsu_origins.client.SummonRadialScreen;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.SummonSelectMessage;

import net.mcreator.jujutsukaisen.entity.RabbitEscapeEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class SummonWheelTest {

    /**
     * Advancement that unlocks Rabbit Escape, the summon at index 5 chosen with key 6.
     */
    private static final String RABBIT_ADVANCEMENT = "jujutsu_kaisen:charactermegumi_5";

    @AfterEach
    void tearDown() {
        ServerPlayer p = TestGame.player();
        Minecraft.m_91087_().m_91152_(null);
        rabbits(p).forEach(Entity::m_146870_);
        // The "Rabbit Escape" data flag marks an active summon; removing it keeps the next test
        // from seeing one.
        p.getPersistentData().m_128473_("Rabbit Escape");
        p.m_21051_(JujutsuKaisenModAttributes.SHIKIGAMIAMOUNT.get()).m_22100_(0);
        p.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get()).m_22100_(0);
        Advancement adv = advancement(p);
        // Revokes every criterion, undoing the grant in readyMegumi.
        adv.getCriteria().forEach(c -> p.m_8960_().m_135998_(adv, c));
        p.m_21219_();
        TestGame.character(p, 0);
        p.receivedMessages().clear();
        // The tick carries the reset character and attributes to the client.
        TestGame.game().tick(1);
    }

    /** As Megumi, key C opens the wheel; picking Rabbit Escape summons it and picking it again dismisses it. */
    @Test
    void pickingAnActiveSummonAgainDismissesIt() {
        ServerPlayer p = readyMegumi();

        openWheel();
        // Number key 6 picks sector index 5, the same index sent as the first value of
        // SummonSelectMessage(5, 1) below.
        TestGame.pressKey(GLFW.GLFW_KEY_6);
        // Three ticks let the rabbit spawn and the active flag reach the client's array.
        TestGame.game().tick(3);
        List<Entity> summoned = rabbits(p);
        assertEquals(1, summoned.size());
        assertTrue(ClientSummonState.active[5]);

        openWheel();
        // Picking the active summon again removes the entity at once, clears the data flag and the
        // client flag.
        TestGame.pressKey(GLFW.GLFW_KEY_6);
        assertTrue(summoned.get(0).m_213877_());
        assertTrue(rabbits(p).isEmpty());
        assertFalse(p.getPersistentData().m_128471_("Rabbit Escape"));
        assertFalse(ClientSummonState.active[5]);
    }

    /** The wheel opens only for Megumi; the server refuses other characters, a missing advancement and a jump. */
    @Test
    void wheelRefusesOtherCharactersAndLockedSummons() {
        ServerPlayer p = readyMegumi();
        TestGame.character(p, 3);
        TestGame.game().tick(1);
        // As character 3, key C opens no screen.
        pressSummonKey();
        assertNull(Minecraft.m_91087_().f_91080_);
        AddonNetworkHandler.CHANNEL.sendToServer(new SummonSelectMessage(5, 1));
        // Sent directly, the server still refuses a character other than 12.
        assertTrue(TestGame.messages(p).contains("Only Megumi can summon shikigami."), TestGame.messages(p).toString());

        TestGame.character(p, 12);
        Advancement adv = advancement(p);
        // As Megumi but with the advancement revoked, the server refuses and names the missing
        // advancement.
        adv.getCriteria().forEach(c -> p.m_8960_().m_135998_(adv, c));
        AddonNetworkHandler.CHANNEL.sendToServer(new SummonSelectMessage(5, 1));
        assertTrue(TestGame.messages(p).contains("You need this shikigami's advancement first."), TestGame.messages(p).toString());

        adv.getCriteria().forEach(c -> p.m_8960_().m_135988_(adv, c));
        Vec3 ground = p.m_20182_();
        // The player is raised 3 blocks and ticked once so the server sees them off the ground.
        // They are put back only after sending, and the refusal is checked afterwards.
        p.m_6021_(ground.f_82479_, ground.f_82480_ + 3, ground.f_82481_);
        TestGame.game().tick(1);
        AddonNetworkHandler.CHANNEL.sendToServer(new SummonSelectMessage(5, 1));
        p.m_6021_(ground.f_82479_, ground.f_82480_, ground.f_82481_);
        assertEquals("You must be on the ground to summon.", TestGame.lastMessage(p));
        assertTrue(rabbits(p).isEmpty());
    }

    private static ServerPlayer readyMegumi() {
        ServerPlayer p = TestGame.player();
        TestGame.character(p, 12);
        // 1000 CE is enough that energy never blocks a summon in these tests.
        p.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get()).m_22100_(1000);
        Advancement adv = advancement(p);
        adv.getCriteria().forEach(c -> p.m_8960_().m_135988_(adv, c));
        // The tick lets the client learn the character before key C is pressed.
        TestGame.game().tick(1);
        return p;
    }

    private static SummonRadialScreen openWheel() {
        pressSummonKey();
        // The cast yields null when no screen opened.
        return (SummonRadialScreen) Minecraft.m_91087_().f_91080_;
    }

    private static void pressSummonKey() {
        TestGame.pressKey(GLFW.GLFW_KEY_C);
    }

    private static Advancement advancement(ServerPlayer p) {
        return p.f_8924_.m_129889_().m_136041_(new ResourceLocation(RABBIT_ADVANCEMENT));
    }

    private static List<Entity> rabbits(ServerPlayer p) {
        // Removed entities still in the list are filtered out, so a dismissed rabbit stops
        // counting.
        return p.m_284548_().entityList().stream().filter(e -> e instanceof RabbitEscapeEntity && !e.m_213877_()).toList();
    }
}
