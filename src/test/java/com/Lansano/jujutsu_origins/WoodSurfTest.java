/*
 * Tests Hanami's Wood Surf, skill 2 on her wheel, by sending HanamiSkillSelectMessage(2, 1f) over
 * the addon channel as the client would. setUp saves state, ticks once, clears chat and places the
 * player at 0.5, 0, 0.5 as character 8 with 100 CE. One test burrows and surfaces; the other
 * checks each refusal in turn through the last chat line. tearDown resets the character, game
 * mode, health and f_19802_ before restoring, since the tests burrow the player and hurt them.
 */
package com.Lansano.jujutsu_origins;

import static com.Lansano.jujutsu_origins.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.Lansano.jujutsu_origins.handler.HanamiWoodSurfHandler;
import com.Lansano.jujutsu_origins.hanami.HanamiWoodBallEntity;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.HanamiSkillSelectMessage;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WoodSurfTest {

    private final ServerPlayer player = player();
    private final ServerLevel level = player.m_284548_();
    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        saved = save();
        game().tick(1);
        // Clears earlier messages so lastMessage reflects only this test.
        player.receivedMessages().clear();
        // Height 0 is where the ground gate passes; the refusal test lifts the player to 3 to fail
        // it.
        player.m_6021_(0.5, 0, 0.5);
        character(player, 8);
        cursedEnergy(player, 100);
    }

    @AfterEach
    void tearDown() {
        character(player, 0);
        game().tick(1);
        // Burrowing switches the player to spectator, so survival is forced back in case a test
        // ends while burrowed.
        player.m_143403_(GameType.SURVIVAL);
        player.m_21153_(player.m_21233_());
        player.f_19802_ = 0;
        saved.restore();
    }

    /** Wheel skill 2 (30 CE) sinks Hanami underground; a second press surfaces her. */
    @Test
    void woodSurfBurrowsAndASecondPressSurfaces() {
        surf();
        // The skill costs 30: 100 - 30 = 70.
        assertEquals(70, cursedEnergy(player), 1e-9);
        assertEquals("Wood Surf: you sink into the ground.", lastMessage(player));
        assertTrue(HanamiWoodSurfHandler.isSurfActive(player));

        // After 14 ticks the player is burrowed in spectator mode, held at y -0.6, with exactly
        // one HanamiWoodBallEntity in the level.
        game().tick(14);
        assertTrue(HanamiWoodSurfHandler.isBurrowed(player));
        assertEquals(GameType.SPECTATOR, player.gameType());
        assertEquals(-0.6, player.m_20186_(), 1e-9, "held just under the surface");
        assertEquals(1, level.entityList().stream().filter(e -> e instanceof HanamiWoodBallEntity).count());

        surf();
        assertEquals("Wood Surf: you surface.", lastMessage(player));
        assertEquals(GameType.SURVIVAL, player.gameType());
        // Surfacing puts the player back at y 0 in survival mode.
        assertEquals(0.0, player.m_20186_(), 1e-9);
        assertFalse(HanamiWoodSurfHandler.isSurfActive(player));
    }

    /** Gates: character, cooldown, ground, CE, and no hit within the last minute. */
    @Test
    void surfIsRefusedForOthersOnCooldownWithoutGroundShortOfEnergyOrAfterAHit() {
        character(player, 5);
        surf();
        assertEquals("Only Hanami can use this.", lastMessage(player));

        character(player, 8);
        // The cooldown is stored as an absolute game time under hanami_cd_end_2; 100 ticks ahead
        // keeps it active during this press.
        player.getPersistentData().m_128356_("hanami_cd_end_2", level.m_46467_() + 100);
        surf();
        assertTrue(lastMessage(player).startsWith("On cooldown: "), lastMessage(player));

        // Removing the key clears the cooldown so the next gate can be reached.
        player.getPersistentData().m_128473_("hanami_cd_end_2");
        player.m_6021_(0.5, 3, 0.5);
        surf();
        assertEquals("Wood Surf needs solid ground below you.", lastMessage(player));

        player.m_6021_(0.5, 0, 0.5);
        // 29 is one short of the 30 the skill costs.
        cursedEnergy(player, 29);
        surf();
        assertTrue(lastMessage(player).startsWith("Not enough cursed energy: "), lastMessage(player));

        cursedEnergy(player, 100);
        // A 1-point hit from the level's damage sources triggers the recent-hit gate.
        player.m_6469_(level.m_269111_().m_269425_(), 1);
        surf();
        assertTrue(lastMessage(player).startsWith("You were hurt: Wood Surf in "), lastMessage(player));
        // A refused surf spends no energy and does not start.
        assertEquals(100, cursedEnergy(player), 1e-9);
        assertFalse(HanamiWoodSurfHandler.isSurfActive(player));
    }

    private void surf() {
        // Skill index 2 with a float of 1f, sent as the client wheel would send it.
        AddonNetworkHandler.CHANNEL.sendToServer(new HanamiSkillSelectMessage(2, 1f));
    }
}
