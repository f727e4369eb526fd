package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.Lansano.jujutsu_origins.commands.SukunaDomainCommand;
import com.Lansano.jujutsu_origins.handler.SukunaPossessionHandler;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.SukunaChoiceMessage;
import com.Lansano.jujutsu_origins.worldgen.SukunaDomainGenerator;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SukunaPossessionTest {

    private final ServerPlayer player = TestGame.player();
    private final ServerLevel overworld = TestGame.game().server.m_129783_();
    private final TestGame.Saved saved = TestGame.save();

    @AfterEach
    void tearDown() {
        // Clears any dialogue screen left open on the client, so the next test starts with no
        // screen.
        Minecraft.m_91087_().m_91152_(null);
        bodies().forEach(Mob::m_146870_);
        // A test can end in the domain; restore puts the position back in the current level, so
        // the player is moved to the overworld first.
        if (player.m_9236_() != overworld) player.m_8999_(overworld, 0, 64, 0, 0, 0);
        // Sets the respawn back to the overworld with no position, undoing the domain respawn that
        // walking away sets.
        player.m_9158_(Level.f_46428_, null, 0, false, false);
        // Possession switches the player to spectator; this puts survival back.
        player.m_143403_(GameType.SURVIVAL);
        rule(true);
        saved.restore();
    }

    private void vessel(int fingers) {
        // Character 1 is a vessel; the finger count is a host attribute that the handler reads.
        TestGame.character(player, 1);
        player.m_21051_(JujutsuKaisenModAttributes.SUKUNAFINGERAMOUNT.get()).m_22100_(fingers);
    }

    private void rule(boolean on) {
        TestGame.game().command("gamerule jjoSukunaChangesEnabled " + on);
    }

    private List<Mob> bodies() {
        return player.m_284548_().m_6443_(Mob.class, new AABB(player.m_20183_()).m_82400_(64),
                m -> m.m_19880_().contains("sukuna_possess_body"));
    }

    /** Holds a finger and eats it: the right button held for the eating time. */
    private void eatFinger() {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(JujutsuKaisenModItems.SUKUNAFINGER.get()));
        // The tick lets the client see the finger in hand before the use button is held for 32
        // ticks; the final tick lets the server finish the eat.
        TestGame.game().tick(1);
        TestGame.game().use(32);
        TestGame.game().tick(1);
    }

    private void nearDeathHit() {
        // Health 3 minus a 2.8 hit leaves 0.2, a hit that does not kill; the handler treats it as
        // near death.
        player.m_21153_(3);
        // Zeroed so each call is taken as a new hit even when calls come back to back.
        player.f_19802_ = 0;
        player.m_6469_(player.m_269291_().m_269425_(), 2.8f);
    }

    private List<Mob> domainMobs(String tag) {
        // The domain level comes from its dimension key; mobs are searched within 100 blocks of
        // the throne floor and matched by tag.
        ServerLevel domain = TestGame.game().server.m_129880_(SukunaDomainCommand.DOMAIN_KEY);
        return domain.m_6443_(Mob.class, new AABB(SukunaDomainGenerator.getThroneFloor(domain)).m_82400_(100),
                m -> m.m_19880_().contains(tag));
    }

    /** Walks up to the throne Sukuna and right-clicks him on the client. */
    private void rightClickSukuna() {
        // The tick lets the just-entered domain's throne Sukuna exist on the client; get(0) throws
        // if there is none.
        TestGame.game().tick(1);
        Mob throne = domainMobs("sukuna_throne_passive").get(0);
        // The player stands 1 block before him on the -Z side so the look ray lands on him.
        player.m_6021_(throne.m_20185_(), throne.m_20186_(), throne.m_20189_() - 1);
        TestGame.rightClick(throne);
    }

    private void click(String label) {
        TestGame.clickButton(Minecraft.m_91087_().f_91080_, label);
        // The tick carries the click's message to the server and back.
        TestGame.game().tick(1);
    }

    private boolean inDomain() {
        return player.m_9236_().m_46472_().equals(SukunaDomainCommand.DOMAIN_KEY);
    }

    /** Eating the first finger hands the body to Sukuna for 15 seconds. */
    @Test
    void firstFingerStartsAFifteenSecondPossession() {
        vessel(1);
        eatFinger();
        assertTrue(SukunaPossessionHandler.isPossessing(player));
        assertEquals(GameType.SPECTATOR, player.gameType());
        // The player becomes a spectator while a tagged Sukuna body stands in.
        assertEquals(1, bodies().size(), "a Sukuna body stands in for the player");

        // 15 seconds at 20 ticks each is 300 ticks; one more makes sure the end has run.
        TestGame.game().tick(15 * 20 + 1);
        assertEquals(GameType.SURVIVAL, player.gameType());
        assertTrue(bodies().isEmpty());
    }

    /** Only Yuji (character 1 or 11) is Sukuna's vessel, and only while the game rule is on. */
    @Test
    void noPossessionForAnotherCharacterOrWithTheRuleOff() {
        vessel(1);
        // Character 2 is not a vessel, so eating the finger starts nothing even with a finger
        // count.
        TestGame.character(player, 2);
        eatFinger();
        assertFalse(SukunaPossessionHandler.isPossessing(player));

        TestGame.character(player, 1);
        // With the game rule off, even character 1 is not possessed.
        rule(false);
        eatFinger();
        assertFalse(SukunaPossessionHandler.isPossessing(player));
    }

    /** Near death a vessel with fewer than 4 fingers may be taken over, then not again for 10 minutes. */
    @Test
    void nearDeathPossessionHasATenMinuteCooldown() {
        vessel(1);
        // Marks the first-finger possession as already used, so only the near-death path is left.
        player.getPersistentData().m_128379_(SukunaPossessionHandler.KEY_FIRST_FINGER_TAKEN, true);
        // The takeover does not come on every near-death hit, so the loop tries up to 40 times;
        // each try sets health to 3 first.
        for (int i = 0; i < 40 && player.m_21223_() != 4f; i++) nearDeathHit();
        assertEquals(4f, player.m_21223_(), "the near-lethal hit is cancelled and health set to 4");
        // Two ticks let the possession start after the cancelled hit.
        TestGame.game().tick(2);
        assertTrue(SukunaPossessionHandler.isPossessing(player));

        nearDeathHit();
        // Within the 10-minute cooldown the hit goes through: 3 minus 2.8 leaves 0.2.
        assertEquals(0.2f, player.m_21223_(), 1e-4, "within the cooldown the hit lands");
    }

    /** With 4 fingers the lethal hit drags the vessel into the domain; Sukuna's pact sends them back healed. */
    @Test
    void lethalHitWithFourFingersLeadsToThePact() {
        vessel(4);
        player.m_6021_(10, 64, 10);
        // A 100-damage hit is lethal; with 4 fingers it is cancelled and the player is moved to
        // the domain at 10 health.
        player.m_6469_(player.m_269291_().m_269425_(), 100f);
        assertTrue(inDomain());
        assertEquals(10f, player.m_21223_());
        assertTrue(TestGame.messages(player).contains("Sukuna drags you into his innate domain..."));
        // The one-block box at the death spot must hold exactly one armor stand, the corpse.
        assertEquals(1, overworld.m_6443_(ArmorStand.class, new AABB(10, 64, 10, 11, 65, 11), s -> true).size(),
                "a corpse stays behind");

        rightClickSukuna();
        List<String> text = TestGame.draw(0, 0);
        // Drawing a frame gives the dialogue's text; both pact options must be shown.
        assertTrue(text.contains("> Make a Pact") && text.contains("> Refuse"), text.toString());
        click("> Make a Pact");
        assertFalse(inDomain());
        // The pact returns the player to the death spot at x = 10 with full health.
        assertEquals(10, player.m_20185_(), 0.01);
        assertEquals(player.m_21233_(), player.m_21223_());
        // The pact stores a future game-time bound under this key, so any positive value shows the
        // pact was made.
        assertTrue(player.getPersistentData().m_128454_("jujutsu_origins:sukuna_pact_random_until") > 0);
    }

    /** With 5 fingers, 45 seconds of crouching opens the domain; walking away from Sukuna leaves the vessel stuck. */
    @Test
    void crouchingWithFiveFingersEntersTheDomainAndWalkingAwayStrands() {
        vessel(5);
        TestGame.game().sneak(true);
        // 45 seconds is 900 ticks of sneaking; the one extra tick lets the domain open.
        TestGame.game().tick(45 * 20 + 1);
        assertTrue(inDomain());
        TestGame.game().sneak(false);

        rightClickSukuna();
        List<String> text = TestGame.draw(0, 0);
        assertTrue(text.contains("> Challenge Sukuna") && text.contains("> Walk Away"), text.toString());
        click("> Walk Away");
        // Walking away sets the stuck flag and makes the domain the respawn dimension.
        assertTrue(player.getPersistentData().m_128471_(SukunaPossessionHandler.KEY_STUCK_IN_DOMAIN));
        assertEquals(SukunaDomainCommand.DOMAIN_KEY, player.respawnDimension());
    }

    /** Challenge, on the screen or by /sukuna_choice, brings an arena Sukuna who stays while his owner is in the domain. */
    @Test
    void challengeBringsAnArenaSukunaWhileItsOwnerStays() {
        vessel(5);
        // With 5 fingers, a lethal hit also leads into the domain.
        player.m_6469_(player.m_269291_().m_269425_(), 100f);
        assertTrue(inDomain());
        rightClickSukuna();
        click("> Challenge Sukuna");
        rightClickSukuna();
        // The second challenge comes from /sukuna_choice, which returns 1 on success; together
        // with the button it gives two bosses.
        assertEquals(1, TestGame.game().command("sukuna_choice challenge"));
        TestGame.game().tick(20);
        List<Mob> bosses = domainMobs("sukuna_arena_boss");
        assertEquals(2, bosses.size());
        // Both arena bosses target the player.
        assertTrue(bosses.stream().allMatch(b -> b.m_5448_() == player), "both fight the player");

        // Leaving the domain for one tick removes every arena boss.
        player.m_8999_(overworld, 0, 64, 0, 0, 0);
        TestGame.game().tick(1);
        assertTrue(bosses.stream().allMatch(Mob::m_213877_), "gone once the player left");
    }

    /** Sukuna only answers a vessel with at least 4 fingers, and an empty reply spends the offer. */
    @Test
    void tooFewFingersOrAnEmptyChoiceGetNoAnswer() {
        vessel(3);
        // The player is teleported into the domain directly, since 3 fingers bring no lethal-hit
        // route in.
        player.m_8999_(TestGame.game().server.m_129880_(SukunaDomainCommand.DOMAIN_KEY), 0, 80, 0, 0, 0);
        rightClickSukuna();
        // Below 4 fingers, right-clicking Sukuna opens no dialogue.
        assertNull(Minecraft.m_91087_().f_91080_);

        vessel(4);
        rightClickSukuna();
        // An empty choice reaches the server first and spends the offer; the later pact click on
        // the still-open screen then does nothing.
        AddonNetworkHandler.CHANNEL.sendToServer(new SukunaChoiceMessage(""));
        click("> Make a Pact");
        assertTrue(inDomain(), "the spent offer no longer takes the pact");
    }
}
