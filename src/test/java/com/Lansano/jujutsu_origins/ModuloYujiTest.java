/*
 * Exercises Modulo Yuji (character 104) through the host's technique key procedures. Each test
 * chooses a slot by setting Technique_Number and Player_Level, then simulates a key push. setUp
 * gives 1000 cursed energy, and tearDown restores the saved game along with the four modulo
 * advancements.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.procedures.ModuloSoulDismantleProcedure;
import com.Lansano.jujutsu_origins.procedures.ModuloYujiDomainProcedure;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Change_Key_pushProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Modulo Yuji (104) through the host's technique keys on slots 3-6. */
class ModuloYujiTest {

    private static final String[] ADVANCEMENTS = {"jujutsu_origins:modulo_soul_dismantle", "jujutsu_origins:modulo_soul_cleave",
        "jujutsu_origins:modulo_soul_sever", "jujutsu_origins:modulo_domain"};

    private final ServerPlayer player = TestGame.player();
    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        saved = TestGame.save();
        TestGame.character(player, 104);
        TestGame.cursedEnergy(player, 1000);
    }

    @AfterEach
    void tearDown() {
        saved.restore(ADVANCEMENTS);
    }

    /**
     * Sets both values the host reads on a key push: the chosen slot, and the level that decides
     * whether the slot is unlocked.
     */
    private void slot(double slot, double level) {
        TestGame.vars(player).Technique_Number = slot;
        TestGame.vars(player).Player_Level = level;
    }

    /** Soul Dismantle (slot 3): pays 150 CE, and after release its waves hurt the mob ahead. */
    @Test
    void soulDismantleHitsTheMobAhead() {
        ArmorStand mob = TestGame.target(0, 5);
        slot(3, 15);
        TestGame.pushTechniqueKey(player);
        // The 150 CE is paid on the push: 1000 - 150 = 850.
        assertEquals(850.0, TestGame.cursedEnergy(player));
        assertTrue(ModuloSoulDismantleProcedure.isActive(player));
        assertTrue(TestGame.advancementDone(player, "jujutsu_origins:modulo_soul_dismantle"));

        // The key is held for three ticks and then released, and the waves come only after the
        // release. Forty ticks later the mob is hurt, the technique has ended and the cooldown
        // effect is on.
        TestGame.game().tick(3);
        TestGame.releaseTechniqueKey(player);
        TestGame.game().tick(40);
        assertTrue(mob.m_21223_() < mob.m_21233_(), "health " + mob.m_21223_());
        assertFalse(ModuloSoulDismantleProcedure.isActive(player));
        assertTrue(player.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get()));
    }

    /** The change key lands only on unlocked slots: at level 15, after 3 it wraps past the locked 4-6 to 1. */
    @Test
    void changeKeySkipsLockedSlots() {
        slot(2, 15);
        // At level 15, slot 3 is open and slots 4 to 6 are locked. From slot 2 the key therefore
        // goes to 3, then wraps to 1.
        TestGame.game().tick(20);
        Tecnique_Change_Key_pushProcedure.execute(player.m_9236_(), player);
        assertEquals(3.0, TestGame.vars(player).Technique_Number);
        Tecnique_Change_Key_pushProcedure.execute(player.m_9236_(), player);
        assertEquals(1.0, TestGame.vars(player).Technique_Number);
    }

    /** The domain (slot 6) needs 800 CE. */
    @Test
    void domainNeedsCursedEnergy() {
        slot(6, 50);
        // 799 is one short of the 800 the domain needs, so the push is refused and nothing is
        // taken.
        TestGame.cursedEnergy(player, 799);
        TestGame.pushTechniqueKey(player);
        assertEquals("Not enough cursed energy.", TestGame.lastMessage(player));
        assertFalse(ModuloYujiDomainProcedure.isActive(player));
        assertEquals(799.0, TestGame.cursedEnergy(player));
    }
}
