package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SkillProgressionTest {

    private static final String[] GRANTED = {"jujutsu_origins:yuta_katana_slash", "jujutsu_origins:yuta_strong_jump",
        "jujutsu_origins:blue_v2", "jujutsu_origins:hollow_nuke", "jujutsu_kaisen:charactergojo_4"};
    private ServerPlayer player;
    private JujutsuKaisenModVariables.PlayerVariables vars;

    @BeforeEach
    void setUp() {
        player = TestGame.player();
        vars = TestGame.vars(player);
    }

    @AfterEach
    void tearDown() {
        vars.Player_Level = 0;
        TestGame.character(player, 0);
        for (String id : GRANTED) TestGame.revokeAdvancement(player, id);
    }

    private void play(double character, double level) {
        TestGame.character(player, character);
        vars.Player_Level = level;
        TestGame.game().tick(20);
    }

    /** Yuta at level 70 earns his katana slash and strong jump within a second. */
    @Test
    void yutaAtSeventyEarnsSlashAndJump() {
        play(4, 70);
        assertTrue(TestGame.hasAdvancement(player, "jujutsu_origins:yuta_katana_slash"));
        assertTrue(TestGame.hasAdvancement(player, "jujutsu_origins:yuta_strong_jump"));
    }

    /** Below 70 Yuta only jumps, and another character gets neither. */
    @Test
    void levelAndCharacterGateYutasBadges() {
        play(4, 55);
        assertFalse(TestGame.hasAdvancement(player, "jujutsu_origins:yuta_katana_slash"));
        assertTrue(TestGame.hasAdvancement(player, "jujutsu_origins:yuta_strong_jump"));
        TestGame.revokeAdvancement(player, "jujutsu_origins:yuta_strong_jump");

        play(2, 70);
        assertFalse(TestGame.hasAdvancement(player, "jujutsu_origins:yuta_strong_jump"));
    }

    /** Gojo's Blue V2 badge needs level 60 and the host's Gojo advancement before it. */
    @Test
    void gojosBlueV2NeedsTheHostsGojoAdvancement() {
        play(5, 60);
        assertFalse(TestGame.hasAdvancement(player, "jujutsu_origins:blue_v2"));

        Advancement gojo = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsu_kaisen:charactergojo_4"));
        gojo.getCriteria().forEach(c -> player.m_8960_().m_135988_(gojo, c));
        TestGame.game().tick(20);
        assertTrue(TestGame.hasAdvancement(player, "jujutsu_origins:blue_v2"));
        assertFalse(TestGame.hasAdvancement(player, "jujutsu_origins:hollow_nuke"), "Hollow Nuke waits for level 80");
    }
}
