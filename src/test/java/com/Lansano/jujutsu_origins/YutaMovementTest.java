package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.Launcher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Yuta's strong jump (host jump procedure) and the air dash (jump key in the air, crouching). */
class YutaMovementTest {

    private static final String ADV = "jujutsu_origins:yuta_strong_jump";

    private final Launcher game = TestGame.game();
    private final ServerPlayer player = TestGame.player();
    private final LocalPlayer client = game.clientPlayer;
    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        if (player.m_9236_().m_46467_() < 200) game.tick(200);
        saved = TestGame.save();
        game.sneak(true);
        game.tick(1);
        TestGame.character(player, 4);
        TestGame.vars(player).Player_Level = 50;
    }

    @AfterEach
    void tearDown() {
        game.sneak(false);
        game.tick(1);
        saved.restore(ADV);
    }

    private void jump() {
        game.jump();
    }

    private static void assertMotion(double x, double y, double z, Vec3 motion) {
        assertEquals(x, motion.f_82479_, 1e-6);
        assertEquals(y, motion.f_82480_, 1e-6);
        assertEquals(z, motion.f_82481_, 1e-6);
    }

    /** A sneaking jump launches Yuta forward and up (with the jump boost), grants the advancement; a jump in the air then dashes. */
    @Test
    void sneakJumpLaunchesAndArmsOneAirDash() {
        jump();
        assertMotion(0, 1.8 + 0.35, 2.5, player.m_20184_());
        assertTrue(TestGame.advancementDone(player, ADV));

        game.tick(3);
        jump();
        assertMotion(0, 0.2, 2.5, player.m_20184_());
        assertFalse(player.getPersistentData().m_128441_("yuta_dash_ready_tick"));
    }

    /** Another character's jump is the game's plain jump. */
    @Test
    void otherCharacterGetsNoLaunch() {
        TestGame.character(player, 1);
        jump();
        assertMotion(0, 0.42, 0, player.m_20184_());
        assertFalse(TestGame.advancementDone(player, ADV));
    }

    /** Below level 50 the strong jump is locked, advancement included; the jump boost (level 20) stays. */
    @Test
    void belowLevelFiftyOnlyTheJumpBoostIsLeft() {
        TestGame.vars(player).Player_Level = 49;
        jump();
        assertMotion(0, 0.42 + 0.35, 0, player.m_20184_());
        assertFalse(TestGame.advancementDone(player, ADV));
    }

    /** A second strong jump inside the 100-tick cooldown gets no launch, only the jump boost. */
    @Test
    void secondJumpInsideCooldownGetsNoLaunch() {
        jump();
        player.m_20256_(Vec3.f_82478_);
        game.tick(10);
        player.m_20256_(Vec3.f_82478_);
        jump();
        assertMotion(0, 0.42 + 0.35, 0, player.m_20184_());
    }

    /** "Jump Boost" switched off on the settings screen leaves the launch without the boost. */
    @Test
    void jumpBoostSwitchedOffOnTheSettingsScreen() {
        TestGame.pressKey(GLFW.GLFW_KEY_I);
        Screen screen = Minecraft.m_91087_().f_91080_;
        TestGame.clickButton(screen, "Abilities");
        TestGame.clickButton(screen, "Jump Boost: ENABLED");
        TestGame.pressKey(GLFW.GLFW_KEY_ESCAPE);
        game.sneak(true);
        client.getPersistentData().m_128473_("ability_disabled_yuta_jump_boost");
        jump();
        assertMotion(0, 1.8, 2.5, player.m_20184_());
    }

    /** The dash is refused in the first three ticks after arming and stays armed. */
    @Test
    void airDashRefusedRightAfterArming() {
        game.tick(1);
        jump();
        assertNotEquals(0.2, player.m_20184_().f_82480_, 1e-6);
        assertTrue(player.getPersistentData().m_128441_("yuta_dash_ready_tick"));
    }
}
