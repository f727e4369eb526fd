/*
 * Tests the Sukuna kit by calling the host's technique-start and change-key procedures directly on
 * the server. Each test uses a character-11 player at level 45 with a spawned foe 3 blocks along
 * +Z. After each call the test ticks the game, then reads back cursed energy, the cooldown effect,
 * chat messages and the foe's health. setUp snapshots the player before changing anything.
 * tearDown ends any running Dismantle V2 or Shrine combo before restoring that snapshot and taking
 * back the Dismantle V2 advancement, so a test that fails halfway still leaves the next one a
 * clean player.
 */
package com.Lansano.jujutsu_origins;

import static com.Lansano.jujutsu_origins.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.Lansano.jujutsu_origins.procedures.SukunaDismantleV2Procedure;
import com.Lansano.jujutsu_origins.procedures.SukunaShrineComboProcedure;

import net.mcreator.jujutsukaisen.entity.Nanamikento1Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Change_Key_pushProcedure;
import net.mcreator.jujutsukaisen.procedures.TechniquesukunastartProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SukunaKitTest {

    /**
     * Advancement that unlocks slot 7 in the change-key order; tearDown passes it to restore so a
     * grant in one test does not carry over to another.
     */
    private static final String DISMANTLE_V2 = "jujutsu_origins:dismantle_v2";

    private final ServerPlayer player = player();
    private final ServerLevel level = player.m_284548_();
    /**
     * The host's capability object for this player, so writing Player_Level or Technique_Number
     * here changes the live player the procedures read.
     */
    private final JujutsuKaisenModVariables.PlayerVariables vars = vars(player);
    private TestGame.Saved saved;
    private Nanamikento1Entity foe;

    @BeforeEach
    void setUp() {
        // The snapshot must be taken first, so that restore also undoes the teleport, the
        // character and the level set below.
        saved = save();
        game().tick(1);
        // Clearing after the tick drops anything printed during it, so lastMessage and the message
        // count in the gate test see only this test's output.
        player.receivedMessages().clear();
        player.m_6021_(0.5, 64, 0.5);
        // Character 11 selects the Sukuna kit; the gate test switches to 5 and sees the kit's
        // start refused.
        character(player, 11);
        // Level 45 passes the Dismantle V2 level gate, which refuses 41 in the gate test.
        vars.Player_Level = 45;
        // The only foe in range, 3 blocks from the player, is the target that the nearest-foe
        // checks must find.
        foe = spawn(JujutsuKaisenModEntities.NANAMIKENTO_1.get(), 0.5, 64, 3.5);
    }

    @AfterEach
    void tearDown() {
        // A technique still running would keep acting on the restored player in the next test, so
        // both are stopped before restore.
        if (SukunaShrineComboProcedure.isActive(player)) SukunaShrineComboProcedure.forceEnd(level, player);
        if (SukunaDismantleV2Procedure.isActive(player)) SukunaDismantleV2Procedure.end(level, player);
        saved.restore(DISMANTLE_V2);
    }

    /** Dismantle V2 (slot 7, 60 CE) slashes the nearest foe; cast again after the cooldown and a Black Flash, it storms that foe. */
    @Test
    void dismantleV2ShredsTheNearestFoeOrStormsAfterABlackFlash() {
        vars.Technique_Number = 7;
        // With 100 CE and a 60 CE cost, exactly 40 must remain after the cast.
        cursedEnergy(player, 100);
        // The foe's maximum and current health are raised to 200 so it survives the slashes and
        // the loss can be measured.
        foe.m_21051_(Attributes.f_22276_).m_22100_(200);
        foe.m_21153_(200);
        start();
        assertEquals(40, cursedEnergy(player), 1e-9);
        assertEquals("Land a Black Flash first to unleash Dismantle V2 in full.", lastMessage(player));
        // The cast puts the technique cooldown on the player for 200 ticks.
        assertEquals(200, player.m_21124_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get()).m_19557_());
        float full = foe.m_21223_();
        game().tick(8);
        // Within 8 ticks the plain slash must have taken at least 15 health.
        assertTrue(foe.m_21223_() <= full - 15f, "health " + foe.m_21223_());

        // Waits out the 200-tick cooldown so the second cast is not refused.
        game().tick(200);
        cursedEnergy(player, 100);
        // Stamps the Black Flash time with the current game time, so the cast counts it as just
        // landed.
        player.getPersistentData().m_128356_("jjo_last_black_flash", level.m_46467_());
        start();
        assertTrue(SukunaDismantleV2Procedure.isActive(player));
        // TAG_TARGET holds the entity id of the locked foe.
        assertEquals(foe.m_19879_(), player.getPersistentData().m_128451_(SukunaDismantleV2Procedure.TAG_TARGET),
                "the second cast locks onto the foe, not a mark left by the first");
        // The foe is healed back to its first reading, so the final check measures only the
        // storm's damage.
        foe.m_21153_(full);
        assertEquals(0, player.getPersistentData().m_128454_("jjo_last_black_flash"), "the Black Flash is spent");
        // After 90 ticks the storm has ended on its own and the foe must have lost health.
        game().tick(90);
        assertFalse(SukunaDismantleV2Procedure.isActive(player));
        assertTrue(foe.m_21223_() < full);
    }

    /** Slot 8 starts the Shrine combo (700 CE, technique 67), whose rush hits the foe. */
    @Test
    void shrineSlotStartsTheComboThatHitsTheFoe() {
        vars.Technique_Number = 8;
        // With 1000 CE and a 700 CE cost, 300 must remain.
        cursedEnergy(player, 1000);
        start();
        assertTrue(SukunaShrineComboProcedure.isActive(player));
        assertEquals(300, cursedEnergy(player), 1e-9);
        // While the combo runs, the host's technique-number attribute reads 67.
        assertEquals(67, attribute(player, JujutsuKaisenModAttributes.TECHNIQUENUMBER).m_22135_());
        assertEquals(600, player.m_21124_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get()).m_19557_());

        float full = foe.m_21223_();
        // Ten ticks are enough for the punch rush to reach the foe 3 blocks away.
        game().tick(10);
        assertTrue(foe.m_21223_() < full, "the punch rush reaches the foe");
    }

    /** The change key walks 1-2-3-7-4-8-5-6, skipping a locked 7; sneaking walks back. */
    @Test
    void changeKeyWalksSukunasOrderAndSkipsTheLockedSlot() {
        vars.Technique_Number = 3;
        change();
        // Without the advancement, slot 7 is locked, so the key goes from 3 straight to 4.
        assertEquals(4, vars.Technique_Number);

        grantAdvancements(player, DISMANTLE_V2);
        vars.Technique_Number = 3;
        change();
        // With the advancement granted, 7 sits between 3 and 4 in the order.
        assertEquals(7, vars.Technique_Number);
        change();
        assertEquals(4, vars.Technique_Number);

        vars.Technique_Number = 1;
        TestGame.game().sneak(true);
        // The tick lets the server see the sneak before the key is pressed.
        TestGame.game().tick(1);
        change();
        TestGame.game().sneak(false);
        // Walking backward from 1, the first slot, wraps around to 6, the last one in the order.
        assertEquals(6, vars.Technique_Number);
    }

    /** Gates: level, cooldown, a foe, CE (nothing spent), character (the host's start runs). */
    @Test
    void startIsRefusedBelowLevelOnCooldownWithoutFoeShortOfEnergyOrNotSukuna() {
        vars.Technique_Number = 7;
        cursedEnergy(player, 100);
        // Level 41 is below the Dismantle V2 gate, which level 45 passes.
        vars.Player_Level = 41;
        start();
        assertEquals("Dismantle V2 is locked: your level is too low.", lastMessage(player));

        vars.Player_Level = 45;
        // A 100-tick cooldown effect; start must refuse while it is present.
        player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 100, 0));
        start();
        assertEquals("Your technique is on cooldown.", lastMessage(player));

        // Clears the player's effects so the cooldown no longer blocks and the next gate is
        // reached.
        player.m_21219_();
        // Removing the only foe leaves no target in range.
        foe.m_146870_();
        start();
        assertEquals("Dismantle V2: no target in range.", lastMessage(player));
        // The refusal spends no CE, so the full 100 remains.
        assertEquals(100, cursedEnergy(player), 1e-9);

        vars.Technique_Number = 8;
        // 699 CE is one short of the combo's 700 CE cost.
        cursedEnergy(player, 699);
        start();
        assertEquals("Not enough cursed energy.", lastMessage(player));
        assertFalse(SukunaShrineComboProcedure.isActive(player));
        assertEquals(699, cursedEnergy(player), 1e-9);

        // Character 5 is not Sukuna, so the host's own start runs instead of the kit: no combo
        // starts and no CE is spent.
        character(player, 5);
        cursedEnergy(player, 1000);
        start();
        assertFalse(SukunaShrineComboProcedure.isActive(player));
        assertEquals(1000, cursedEnergy(player), 1e-9);
        // Exactly four messages: one for each refusal above, and none from the host's own start.
        assertEquals(4, messages(player).size());
    }

    private void start() {
        // The host's start procedure, called with the player's position, is where the kit's slots
        // are dispatched.
        TechniquesukunastartProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }

    private void change() {
        Tecnique_Change_Key_pushProcedure.execute(level, player);
    }
}
