/*
 * Runs Naobito (character 15) through the host's Naobito charge procedure for slots 6 to 8. His
 * per-tick technique procedure is driven by hand alongside the game ticks. setUp grants the host's
 * Naobito advancement and sets level 35 and 400 cursed energy, and each test picks its slot
 * through charge. The checks read cursed energy, the addon procedures' active and holding flags,
 * the naoya_speed_pct persistent value and the TECHNIQUENUMBER attribute.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.procedures.NaobitoCrushComboProcedure;
import com.Lansano.jujutsu_origins.procedures.NaobitoSpeedOutputProcedure;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.NaobitoTechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.TechniqueNaobitoChargeProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Naobito (15) through the host's Naobito charge on slots 6-8 and the host's per-tick technique procedure. */
class NaobitoTest {

    private static final String[] ADVANCEMENTS = {"jujutsu_kaisen:characternaobito_1", "jujutsu_origins:naobito_crush",
        "jujutsu_origins:naobito_afterimage", "jujutsu_origins:naobito_barrage"};

    private final ServerPlayer player = TestGame.player();
    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        saved = TestGame.save();
        TestGame.character(player, 15);
        TestGame.grantAdvancements(player, "jujutsu_kaisen:characternaobito_1");
        TestGame.vars(player).Player_Level = 35;
        TestGame.cursedEnergy(player, 400);
    }

    @AfterEach
    void tearDown() {
        saved.restore(ADVANCEMENTS);
    }

    /**
     * The slot is set before the host procedure runs; the two tests that charge slots 7 and 8
     * differ only in this value.
     */
    private void charge(double slot) {
        TestGame.vars(player).Technique_Number = slot;
        TechniqueNaobitoChargeProcedure.execute(player.m_9236_(), player);
    }

    /** The host runs Naobito's technique procedure every tick, then the game ticks. */
    private void run(int ticks) {
        // Each step calls the technique procedure once, then ticks the game once.
        for (int i = 0; i < ticks; i++) {
            NaobitoTechniqueProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
            TestGame.game().tick(1);
        }
    }

    /** 24FPS Beatdown (slot 7): pays 150 CE, dashes into the mob ahead and beats it down. */
    @Test
    void beatdownDashesIntoTheMobAndHitsIt() {
        // The stand sits 8 blocks ahead with 500 health, so the dash has ground to cover and the
        // beating can be measured while the stand stays alive.
        ArmorStand mob = TestGame.target(0, 8);
        mob.m_21051_(Attributes.f_22276_).m_22100_(500);
        mob.m_21153_(500);
        charge(7);
        // The charge costs 150 CE: 400 - 150 = 250.
        assertEquals(250.0, TestGame.cursedEnergy(player));
        assertTrue(NaobitoCrushComboProcedure.isActive(player));
        assertTrue(TestGame.advancementDone(player, "jujutsu_origins:naobito_afterimage"));

        // Two hundred steps give the dash and the beating time to finish.
        run(200);
        assertTrue(mob.m_21223_() < 500, "health " + mob.m_21223_());
        assertFalse(NaobitoCrushComboProcedure.isActive(player));
    }

    /** 24FPS Speed Output (slot 8): holding the key raises the speed every 4 ticks; releasing locks it. */
    @Test
    void speedOutputRisesWhileHeldAndLocksOnRelease() {
        // Speed Output starts holding without taking cursed energy, so 400 stays 400.
        charge(8);
        assertTrue(NaobitoSpeedOutputProcedure.isHolding(player));
        assertEquals(400.0, TestGame.cursedEnergy(player));
        // Nine steps of holding bring naoya_speed_pct to 30.0.
        run(9);
        assertEquals(30.0, player.getPersistentData().m_128459_("naoya_speed_pct"));

        // Releasing locks the value. The message starts with the 24FPS LOCKED text, the technique
        // number drops to 0, and four more steps, one full rise interval, leave the speed at 30.0.
        TestGame.releaseTechniqueKey(player);
        assertFalse(NaobitoSpeedOutputProcedure.isHolding(player));
        assertTrue(TestGame.lastMessage(player).startsWith("\u00a76\u00a7l24FPS LOCKED"), TestGame.lastMessage(player));
        assertEquals(0.0, player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get()).m_22135_());
        run(4);
        assertEquals(30.0, player.getPersistentData().m_128459_("naoya_speed_pct"));
    }

    /** Below level 35 the charge is refused with the lock message. */
    @Test
    void lockedBelowLevel35() {
        TestGame.vars(player).Player_Level = 34;
        charge(7);
        assertEquals("Naobito's skills are locked: your level is too low.", TestGame.lastMessage(player));
        assertFalse(NaobitoCrushComboProcedure.isActive(player));
    }

    /** Speed is Power (slot 6) needs 120 CE. */
    @Test
    void speedIsPowerNeedsCursedEnergy() {
        // 119 is one short of the 120 that Speed is Power needs, so the charge is refused and the
        // energy is kept.
        TestGame.cursedEnergy(player, 119);
        charge(6);
        assertEquals("Not enough cursed energy.", TestGame.lastMessage(player));
        assertEquals(119.0, TestGame.cursedEnergy(player));
    }
}
