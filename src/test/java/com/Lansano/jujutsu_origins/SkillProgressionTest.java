/*
 * Checks that advancements are awarded from character and Player_Level within 20 ticks of play,
 * and Blue V2 only once the host's Gojo advancement is held. Each test sets state through play and
 * then reads the advancement state. tearDown revokes every id in GRANTED so that awards from one
 * test cannot satisfy another.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SkillProgressionTest {

    /**
     * Includes the host's Gojo advancement, because one test grants it by hand and it must be
     * revoked too.
     */
    private static final String[] GRANTED = {"jujutsu_origins:yuta_katana_slash", "jujutsu_origins:yuta_strong_jump",
        "jujutsu_origins:blue_v2", "jujutsu_origins:hollow_nuke", "jujutsu_kaisen:charactergojo_4"};
    private final ServerPlayer player = TestGame.player();
    private final JujutsuKaisenModVariables.PlayerVariables vars = TestGame.vars(player);
    private final TestGame.Saved saved = TestGame.save();

    @AfterEach
    void tearDown() {
        saved.restore(GRANTED);
    }

    /**
     * The 20 ticks are the "within a second" the tests rely on for awards to appear.
     */
    private void play(double character, double level) {
        TestGame.character(player, character);
        vars.Player_Level = level;
        TestGame.game().tick(20);
    }

    /** Yuta at level 70 earns his katana slash and strong jump within a second. */
    @Test
    void yutaAtSeventyEarnsSlashAndJump() {
        play(4, 70);
        assertTrue(TestGame.advancementDone(player, "jujutsu_origins:yuta_katana_slash"));
        assertTrue(TestGame.advancementDone(player, "jujutsu_origins:yuta_strong_jump"));
    }

    /** Below 70 Yuta only jumps, and another character gets neither. */
    @Test
    void levelAndCharacterGateYutasBadges() {
        play(4, 55);
        assertFalse(TestGame.advancementDone(player, "jujutsu_origins:yuta_katana_slash"));
        assertTrue(TestGame.advancementDone(player, "jujutsu_origins:yuta_strong_jump"));
        // Restored mid-test so the character-2 case below starts without the jump badge earned
        // above.
        saved.restore(GRANTED);

        // Character 2 at level 70 must not get the jump that character 4 gets at lower levels.
        play(2, 70);
        assertFalse(TestGame.advancementDone(player, "jujutsu_origins:yuta_strong_jump"));
    }

    /** Gojo's Blue V2 badge needs level 60 and the host's Gojo advancement before it. */
    @Test
    void gojosBlueV2NeedsTheHostsGojoAdvancement() {
        play(5, 60);
        assertFalse(TestGame.advancementDone(player, "jujutsu_origins:blue_v2"));

        TestGame.grantAdvancements(player, "jujutsu_kaisen:charactergojo_4");
        // Another 20 ticks give the check a chance to see the newly granted prerequisite.
        TestGame.game().tick(20);
        assertTrue(TestGame.advancementDone(player, "jujutsu_origins:blue_v2"));
        assertFalse(TestGame.advancementDone(player, "jujutsu_origins:hollow_nuke"), "Hollow Nuke waits for level 80");
    }
}
