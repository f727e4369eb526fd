/*
 * Checks that domain radii sent over the addon channel reach the domain tick procedure: a player's
 * own radius comes from DomainRadiusMessage, and an NPC caster's radius comes from the
 * NpcDomainRadiusMessage of a player near enough. Each test spawns a Dagon victim at a chosen x
 * distance, runs one domain tick for the caster, and reads whether the victim received the domain
 * effect. Each message is followed by one game tick so the server has handled it before anything
 * is checked. setUp snapshots the game and tearDown restores it, so stored radii and spawned mobs
 * do not carry into later tests.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.DomainRadiusMessage;
import com.Lansano.jujutsu_origins.network.NpcDomainRadiusMessage;

import net.mcreator.jujutsukaisen.entity.Cursedspiritgradespecial1Entity;
import net.mcreator.jujutsukaisen.entity.DagonEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.DomainexpansiontickupdateProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DomainRadiusTest {

    private TestGame.Saved saved;
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        saved = TestGame.save();
        player = TestGame.player();
        // The player stands at the origin, so a spawn x coordinate equals its distance from the
        // player.
        player.m_6034_(0, 0, 0);
    }

    @AfterEach
    void tearDown() {
        saved.restore();
    }

    /**
     * Runs a single DomainexpansiontickupdateProcedure pass at the caster's current position, then
     * reports whether the victim now carries the DOMAINEXPANTION effect.
     */
    private boolean insideDomainOf(Entity caster, DagonEntity victim) {
        DomainexpansiontickupdateProcedure.execute(caster.m_9236_(), caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), caster);
        return victim.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
    }

    /** The radius chosen on the Domain page widens the player's domain: 26 blocks away is inside at 30. */
    @Test
    void playerDomainUsesTheChosenRadius() {
        DagonEntity victim = TestGame.spawn(JujutsuKaisenModEntities.DAGON.get(), 26, 0, 0);
        // This check runs before any radius message is sent, so it tests the reach the player has
        // without one.
        assertFalse(insideDomainOf(player, victim), "the host's own domain does not reach 26 blocks");
        AddonNetworkHandler.CHANNEL.sendToServer(new DomainRadiusMessage(30));
        TestGame.game().tick(1);
        // The radius is stored under domain_size in the server player's persistent data, and the
        // domain tick reads it from there.
        assertEquals(30.0, player.getPersistentData().m_128459_("domain_size"));
        assertTrue(insideDomainOf(player, victim));
    }

    /** An NPC's domain takes the nearest player's NPC radius; the special-grade curse gets its defaults. */
    @Test
    void npcDomainUsesTheNearestPlayersNpcRadius() {
        AddonNetworkHandler.CHANNEL.sendToServer(new NpcDomainRadiusMessage(40));
        TestGame.game().tick(1);
        // The curse is 10 blocks from the player, well inside 64, so the player's NPC radius of 40
        // applies; the victim at x = 45 is 35 blocks from the curse and so falls inside.
        Cursedspiritgradespecial1Entity curse = TestGame.spawn(JujutsuKaisenModEntities.CURSEDSPIRITGRADESPECIAL_1.get(), 10, 0, 0);
        DagonEntity victim = TestGame.spawn(JujutsuKaisenModEntities.DAGON.get(), 45, 0, 0);
        assertTrue(insideDomainOf(curse, victim));
        assertEquals(9.0, curse.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get()).m_22135_());
        assertEquals(1.0, curse.m_21051_(JujutsuKaisenModAttributes.DOMAINTYPE.get()).m_22135_());
    }

    /** A player more than 64 blocks away does not set an NPC's radius. */
    @Test
    void farPlayerDoesNotSetTheNpcRadius() {
        AddonNetworkHandler.CHANNEL.sendToServer(new NpcDomainRadiusMessage(40));
        TestGame.game().tick(1);
        // Here the curse is 100 blocks from the only player, past the 64-block limit, so the
        // radius of 40 is not taken; the victim is again 35 blocks from the curse but stays
        // outside.
        Cursedspiritgradespecial1Entity curse = TestGame.spawn(JujutsuKaisenModEntities.CURSEDSPIRITGRADESPECIAL_1.get(), 100, 0, 0);
        DagonEntity victim = TestGame.spawn(JujutsuKaisenModEntities.DAGON.get(), 135, 0, 0);
        assertFalse(insideDomainOf(curse, victim));
    }
}
