/*
 * Drives the /sukuna_reset and /sukuna_choice commands for the test player and Sukuna's domain
 * dimension. Tests either set possession flags directly, or enter the domain as character 1 with a
 * finger count. They then send the encounter ping that a right-click on Sukuna sends, which leaves
 * a choice pending for the command to answer. Command results are compared as ints: 1 where the
 * command ran, 0 where it was refused. cleanUp moves the player back to the main level if needed,
 * puts the game mode back to survival and the operator level back to 4, then restores the
 * snapshot.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.Lansano.jujutsu_origins.commands.SukunaDomainCommand;
import com.Lansano.jujutsu_origins.handler.SukunaPossessionHandler;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.SukunaEncounterPingMessage;

import net.mcreator.jujutsukaisen.entity.Sukuna1Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SukunaCommandsTest {

    /**
     * The player flag that marks a domain choice as waiting for an answer.
     */
    private static final String DOMAIN_PENDING = "jujutsu_origins:sukuna_domain_choice_pending";

    private final ServerPlayer player = TestGame.player();
    private final MinecraftServer server = TestGame.game().server;
    private final TestGame.Saved saved = TestGame.save();

    @AfterEach
    void cleanUp() {
        Minecraft.m_91087_().m_91152_(null);
        if (player.m_9236_() != server.m_129783_()) {
            player.m_8999_(server.m_129783_(), 0, 64, 0, 0, 0);
        }
        player.m_9158_(Level.f_46428_, null, 0, false, false);
        player.m_143403_(GameType.SURVIVAL);
        server.setOperatorLevel(player.m_20148_(), 4);
        saved.restore();
    }

    /** /sukuna_reset clears the caller's possession state, ends spectating, and the possession body goes. */
    @Test
    void sukunaResetClearsThePossessionState() {
        CompoundTag data = player.getPersistentData();
        List<String> flags = List.of(SukunaPossessionHandler.KEY_POSSESSION_ACTIVE, SukunaPossessionHandler.KEY_PERMA_POSSESSION,
                SukunaPossessionHandler.KEY_FIRST_FINGER_TAKEN, SukunaPossessionHandler.KEY_STUCK_IN_DOMAIN);
        flags.forEach(key -> data.m_128379_(key, true));
        // Set ten minutes ahead, so the reset must zero it rather than let it run out.
        data.m_128356_(SukunaPossessionHandler.KEY_NEAR_DEATH_CD, System.currentTimeMillis() + 600_000L);
        Sukuna1Entity body = TestGame.spawn(JujutsuKaisenModEntities.SUKUNA_1.get(), player.m_20185_() + 2, player.m_20186_(),
                player.m_20189_());
        // The tag and owner id mark this Sukuna as the player's possession body, the one the reset
        // is expected to remove.
        body.m_20049_("sukuna_possess_body");
        body.getPersistentData().m_128359_("sukuna_body_owner", player.m_20148_().toString());
        player.m_143403_(GameType.SPECTATOR);

        // Run as the player, with operator level 4 from earlier cleanUps or the default setup; 1
        // means the command ran.
        assertEquals(1, TestGame.game().command("sukuna_reset"));

        flags.forEach(key -> assertFalse(data.m_128471_(key), key));
        assertEquals(0L, data.m_128454_(SukunaPossessionHandler.KEY_NEAR_DEATH_CD));
        assertEquals(GameType.SURVIVAL, player.gameType());
        assertEquals("Sukuna state reset. Eat a finger to re-trigger.", last());
        // The body is gone only after a tick, not at once when the command returns.
        TestGame.game().tick(1);
        assertTrue(body.m_213877_());
    }

    /** /sukuna_reset needs operator level 2 and a player to run it. */
    @Test
    void sukunaResetNeedsOpLevelTwoAndAPlayer() {
        player.getPersistentData().m_128379_(SukunaPossessionHandler.KEY_POSSESSION_ACTIVE, true);
        server.setOperatorLevel(player.m_20148_(), 1);
        // At operator level 1 the command returns 0 and leaves possession untouched.
        assertEquals(0, TestGame.game().command("sukuna_reset"));
        assertTrue(SukunaPossessionHandler.isPossessing(player));

        // Run from the server's own command source, with no player behind it, the command also
        // returns 0.
        assertEquals(0, server.m_129892_().m_230957_(server.m_129893_(), "sukuna_reset"));
        assertTrue(SukunaPossessionHandler.isPossessing(player));
    }

    /** /sukuna_choice pact answers Sukuna's 4-finger offer: healed and sent back, a possession pending. */
    @Test
    void choiceCommandMakesThePendingPact() {
        enterDomainAsVessel(4);
        // Health 5 before the pact makes the full-health assertion prove that the pact healed the
        // player.
        player.m_21153_(5f);
        rightClickSukuna(4);
        assertTrue(player.getPersistentData().m_128471_(DOMAIN_PENDING));

        assertEquals(1, TestGame.game().command("sukuna_choice pact"));

        assertSame(server.m_129783_(), player.m_9236_());
        assertEquals(player.m_21233_(), player.m_21223_());
        assertTrue(player.m_21023_(MobEffects.f_19605_));
        assertTrue(player.getPersistentData().m_128471_("jujutsu_origins:sukuna_pact_return_ow"));
        // The random-possession window must end at least 29 seconds after the clock read following
        // the command.
        assertTrue(player.getPersistentData().m_128454_("jujutsu_origins:sukuna_pact_random_until")
                >= System.currentTimeMillis() + 29_000L);
    }

    /** With 5 fingers the command walks away; next time the stuck prompt comes first, and heal takes the vessel home. */
    @Test
    void choiceCommandWalksAwayThenAnswersTheStuckPrompt() {
        enterDomainAsVessel(5);
        rightClickSukuna(5);
        // Walking away at 5 fingers leaves the player stuck in the domain, so the next ping brings
        // the stuck prompt and stuck_heal is accepted.
        assertEquals(1, TestGame.game().command("sukuna_choice walk_away"));
        assertTrue(player.getPersistentData().m_128471_(SukunaPossessionHandler.KEY_STUCK_IN_DOMAIN));

        rightClickSukuna(5);
        assertEquals(1, TestGame.game().command("sukuna_choice stuck_heal"));
        assertFalse(player.getPersistentData().m_128471_(SukunaPossessionHandler.KEY_STUCK_IN_DOMAIN));
        assertSame(server.m_129783_(), player.m_9236_());
        assertTrue(player.getPersistentData().m_128471_("jujutsu_origins:sukuna_next_10min"));
    }

    /** No choice prints the usage; a non-vessel is refused; no prompt, no effect; an unknown choice spends the prompt. */
    @Test
    void choiceCommandRejectsWhatDoesNotFit() {
        int before = player.receivedMessages().size();
        // With no argument the command still returns 1 and prints two usage lines; only messages
        // after the saved count are compared.
        assertEquals(1, TestGame.game().command("sukuna_choice"));
        assertEquals(List.of("/sukuna_choice pact | refuse | give_full_control (in domain)",
                "/sukuna_choice challenge | teach (5+ fingers, in domain)"),
                TestGame.messages(player).subList(before, player.receivedMessages().size()));

        TestGame.character(player, 0);
        // Character 0 is refused with 0.
        assertEquals(0, TestGame.game().command("sukuna_choice pact"));
        assertEquals("Only Yuji can make choices here.", last());

        enterDomainAsVessel(4);
        // A vessel in the domain with no ping still gets 1, but only a "no choice pending"
        // message.
        assertEquals(1, TestGame.game().command("sukuna_choice pact"));
        assertEquals("There is no choice pending. Right-click Sukuna first.", last());

        rightClickSukuna(4);
        // An unknown choice returns 1 and clears the pending flag, so the following pact finds
        // nothing pending and the player stays in the domain.
        assertEquals(1, TestGame.game().command("sukuna_choice bargain"));
        assertFalse(player.getPersistentData().m_128471_(DOMAIN_PENDING));
        assertEquals(1, TestGame.game().command("sukuna_choice pact"));
        assertEquals("There is no choice pending. Right-click Sukuna first.", last());
        assertEquals(SukunaDomainCommand.DOMAIN_KEY, player.m_9236_().m_46472_());
    }

    private void enterDomainAsVessel(int fingers) {
        TestGame.character(player, 1);
        player.m_21051_(JujutsuKaisenModAttributes.SUKUNAFINGERAMOUNT.get()).m_22100_(fingers);
        ServerLevel domain = server.m_129880_(SukunaDomainCommand.DOMAIN_KEY);
        // Places the player at 0.5, 80, 0.5 in the domain level.
        player.m_8999_(domain, 0.5, 80, 0.5, 0, 0);
    }

    /** What the client sends when the vessel right-clicks Sukuna in the domain. */
    private void rightClickSukuna(int fingers) {
        AddonNetworkHandler.CHANNEL.sendToServer(new SukunaEncounterPingMessage(fingers));
    }

    /**
     * Assumes at least one message; an empty list makes get throw.
     */
    private String last() {
        List<String> messages = TestGame.messages(player);
        return messages.get(messages.size() - 1);
    }
}
