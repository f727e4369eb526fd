/*
 * Checks Dabura, character 103, by setting the technique slot and level in the host's player
 * variables and pressing the technique key through TestGame. It then asserts on cursed energy,
 * whether each skill procedure is active, effects, chat messages and advancements. setUp gives
 * every test 1000 cursed energy. tearDown lets go of W, which the flight test holds, and restores
 * the snapshot together with the advancements that casts in these tests can grant.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.procedures.DaburaLightBeamProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaMaliciousLightProcedure;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Dabura (103) through the host's technique keys, with Hikari steered by the movement keys. */
class DaburaTest {

    /**
     * Advancements a cast in these tests can grant, passed to restore in tearDown.
     */
    private static final String[] ADVANCEMENTS = {"jujutsu_origins:dabura_beam", "jujutsu_origins:dabura_malicious",
        "jujutsu_origins:dabura_convergence"};

    private final ServerPlayer player = TestGame.player();
    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        saved = TestGame.save();
        TestGame.character(player, 103);
        TestGame.cursedEnergy(player, 1000);
    }

    @AfterEach
    void tearDown() {
        // The flight test never lets go of W, so it is released here before the next test.
        TestGame.game().holdKey(GLFW.GLFW_KEY_W, false);
        saved.restore(ADVANCEMENTS);
    }

    /**
     * Picks the skill slot and the level that gates it; slot 5 needs level 35, as the lock test's
     * message shows.
     */
    private void slot(double slot, double level) {
        TestGame.vars(player).Technique_Number = slot;
        TestGame.vars(player).Player_Level = level;
    }

    /** Prism Volley (slot 3): pays 120 CE, charges, fires on release, and its bolts hurt the mob ahead. */
    @Test
    void prismVolleyHitsTheMobAhead() {
        ArmorStand mob = TestGame.target(0, 6);
        // Slot 3 at level 15 unlocks Prism Volley; its 120 cost takes 1000 to 880.
        slot(3, 15);
        TestGame.pushTechniqueKey(player);
        assertEquals(880.0, TestGame.cursedEnergy(player));
        assertTrue(DaburaLightBeamProcedure.isActive(player));
        assertTrue(TestGame.advancementDone(player, "jujutsu_origins:dabura_beam"));

        // Five ticks of charge, then the release fires, and 45 more ticks let the bolts reach the
        // target.
        TestGame.game().tick(5);
        TestGame.releaseTechniqueKey(player);
        TestGame.game().tick(45);
        assertTrue(mob.m_21223_() < mob.m_21233_(), "health " + mob.m_21223_());
        assertFalse(DaburaLightBeamProcedure.isActive(player));
        // After firing, the skill is no longer active and the technique cooldown effect is on.
        assertTrue(player.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get()));
    }

    /** A skill cleared while it charges, here by the rule turned off, takes its charge slowness with it. */
    @Test
    void clearingAChargingSkillLiftsItsSlowness() {
        slot(3, 15);
        TestGame.pushTechniqueKey(player);
        // Charging puts this slowness on the player.
        assertTrue(player.m_21023_(MobEffects.f_19597_));
        // Turning the gamerule off for one tick clears the charging skill; it is turned back on
        // before the assert, so only the cleared skill's effect is checked.
        TestGame.game().command("gamerule jjoCustomTechniquesEnabled false");
        TestGame.game().tick(1);
        TestGame.game().command("gamerule jjoCustomTechniquesEnabled true");
        assertFalse(player.m_21023_(MobEffects.f_19597_));
    }

    /** Hikari (slot 4): after release Dabura flies, and holding W steers the flight forward. */
    @Test
    void hikariFlightFollowsTheForwardKey() {
        slot(4, 25);
        TestGame.pushTechniqueKey(player);
        TestGame.game().tick(2);
        TestGame.releaseTechniqueKey(player);
        // Three ticks after release the flight has started; with no key held, the z motion is 0.
        TestGame.game().tick(3);
        assertTrue(DaburaMaliciousLightProcedure.isActive(player));
        assertEquals(0.0, player.m_20184_().f_82481_, 1e-9);

        TestGame.game().holdKey(GLFW.GLFW_KEY_W, true);
        TestGame.game().tick(10);
        Vec3 motion = player.m_20184_();
        // Holding W for 10 ticks gives 0.85 along z and nothing along x.
        assertEquals(0.85, motion.f_82481_, 1e-6);
        assertEquals(0.0, motion.f_82479_, 1e-6);
    }

    /** Below the slot's level the key only names the lock; nothing is paid. */
    @Test
    void lockedSlotBelowItsLevel() {
        slot(5, 34);
        TestGame.pushTechniqueKey(player);
        // Level 34 is one short of the 35 the message names.
        assertEquals("Locked: reach level 35 to use \u00a76\u00a7lPrism Blades.", TestGame.lastMessage(player));
        // The refusal comes before any cost, so energy stays at 1000.
        assertEquals(1000.0, TestGame.cursedEnergy(player));
    }

    /** Without enough cursed energy nothing starts. */
    @Test
    void notEnoughCursedEnergy() {
        slot(3, 15);
        // One below the 120 cost.
        TestGame.cursedEnergy(player, 119);
        TestGame.pushTechniqueKey(player);
        assertEquals("Not enough cursed energy.", TestGame.lastMessage(player));
        assertFalse(DaburaLightBeamProcedure.isActive(player));
    }

    /** While the technique cooldown runs the key is refused. */
    @Test
    void refusedDuringCooldown() {
        slot(3, 15);
        // A 100-tick cooldown effect put on directly, with no cast before it.
        player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 100, 0));
        TestGame.pushTechniqueKey(player);
        assertEquals("Your technique is on cooldown.", TestGame.lastMessage(player));
        assertEquals(1000.0, TestGame.cursedEnergy(player));
    }
}
