/*
 * Checks how Yuji, character 1, handles the host's Sukuna slots. The tests call the host's
 * change-key and start-key procedures directly and read the technique name and number from vars,
 * plus persistent flags. setUp makes the player Yuji on slot 5. tearDown turns the
 * jjoSukunaChangesEnabled rule back on before restoring, since one test switches it off. The
 * jkv_dm_flag boolean, with Domain_expansion_idle set beforehand, shows whether the start
 * procedure ran.
 */
package com.Lansano.jujutsu_origins;

import static com.Lansano.jujutsu_origins.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;


import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Change_Key_pushProcedure;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Start_key_PushProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class YujiSukunaSlotsTest {

    /**
     * The exact name, with its colour code, that the tests put in the variables to mark a Sukuna
     * slot.
     */
    private static final String SUKUNA_SLOT = "§4Sukuna's Dismantle";

    private final ServerPlayer player = player();
    private final ServerLevel level = player.m_284548_();
    /**
     * Captured once per instance; the tests write its fields directly.
     */
    private final JujutsuKaisenModVariables.PlayerVariables vars = vars(player);
    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        saved = save();
        character(player, 1);
        vars.Technique_Number = 5;
    }

    @AfterEach
    void tearDown() {
        // Turns the rule back on before restoring, as ruleOffOrAnotherCharacterLeavesTheKeysAlone
        // leaves it off.
        rule(true);
        saved.restore();
    }

    /** For Yuji the change key turns the host's Sukuna slot 5 into Divergent Fist (slot 3), or into slot 6 once he holds a finger. */
    @Test
    void changeKeyTurnsASukunaSlotIntoDivergentFist() {
        change();
        assertEquals("§cDivergent Fist", vars.Technique_Name);
        assertEquals(3, vars.Technique_Number);

        // Three fingers held; slot 5 is set again because the first press moved the player to 3.
        attribute(player, JujutsuKaisenModAttributes.SUKUNAFINGERAMOUNT).m_22100_(3);
        vars.Technique_Number = 5;
        change();
        assertEquals(6, vars.Technique_Number);
        // Compares in lower case so no spelling of Sukuna passes.
        assertFalse(vars.Technique_Name.toLowerCase().contains("sukuna"), vars.Technique_Name);
    }

    /** Yuji's start key is cancelled on a Sukuna slot only (the host's TAIL hook shows it ran). */
    @Test
    void startKeyIsBlockedOnASukunaSlotOnly() {
        vars.Technique_Name = SUKUNA_SLOT;
        player.getPersistentData().m_128379_("Domain_expansion_idle", true);
        start();
        // The flag stays false, so the start was cancelled on the Sukuna slot.
        assertFalse(player.getPersistentData().m_128471_("jkv_dm_flag"), "the start went through on a Sukuna slot");

        vars.Technique_Name = "§cDivergent Fist";
        start();
        assertTrue(player.getPersistentData().m_128471_("jkv_dm_flag"));
    }

    /** With the game rule off, or for another character, both keys are the host's. */
    @Test
    void ruleOffOrAnotherCharacterLeavesTheKeysAlone() {
        vars.Technique_Name = SUKUNA_SLOT;
        player.getPersistentData().m_128379_("Domain_expansion_idle", true);
        rule(false);
        change();
        assertEquals(SUKUNA_SLOT, vars.Technique_Name);
        assertEquals(5, vars.Technique_Number);
        start();
        assertTrue(player.getPersistentData().m_128471_("jkv_dm_flag"));

        rule(true);
        // Clears the flag set by the first half, so the second check sees only the second start.
        player.getPersistentData().m_128379_("jkv_dm_flag", false);
        character(player, 4);
        change();
        assertEquals(SUKUNA_SLOT, vars.Technique_Name);
        assertEquals(5, vars.Technique_Number);
        start();
        assertTrue(player.getPersistentData().m_128471_("jkv_dm_flag"));
    }

    private void change() {
        Tecnique_Change_Key_pushProcedure.execute(level, player);
    }

    private void start() {
        Tecnique_Start_key_PushProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }

    private void rule(boolean enabled) {
        // Sets the game rule through a server command run by the harness.
        game().command("gamerule jjoSukunaChangesEnabled " + enabled);
    }
}
