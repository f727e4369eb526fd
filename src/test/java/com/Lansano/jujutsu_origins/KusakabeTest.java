/*
 * Tests Kusakabe by setting Technique_Number to pick the slot and Player_Level to meet or miss the
 * lock, then pressing the host's technique key through TestGame.pushTechniqueKey. setUp snapshots
 * the game, makes the player character 101 and gives 1000 CE; tearDown restores the snapshot and
 * passes ADVANCEMENTS to restore. The tests cover a full Simple Domain cycle and the level,
 * cooldown and CE refusals, each checking the chat message and that nothing started.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.init.ModItems;
import com.Lansano.jujutsu_origins.procedures.KusakabeBattoProcedure;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.decoration.ArmorStand;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Kusakabe (101) through the host's technique keys on slots 3-5. */
class KusakabeTest {

    /**
     * Advancement ids handed to restore in tearDown.
     */
    private static final String[] ADVANCEMENTS = {"jujutsu_origins:kusakabe_domain", "jujutsu_kaisen:simpledomainad",
        "jujutsu_origins:kusakabe_batto", "jujutsu_origins:kusakabe_evening"};

    private final ServerPlayer player = TestGame.player();
    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        saved = TestGame.save();
        TestGame.character(player, 101);
        TestGame.cursedEnergy(player, 1000);
    }

    @AfterEach
    void tearDown() {
        saved.restore(ADVANCEMENTS);
    }

    /**
     * Both values are written to the player's variables, which the technique key reads when
     * pressed.
     */
    private void slot(double slot, double level) {
        TestGame.vars(player).Technique_Number = slot;
        TestGame.vars(player).Player_Level = level;
    }

    /** Simple Domain (slot 3): pays 100 CE, hands over the katana, slashes the mob inside its ring, then closes. */
    @Test
    void simpleDomainSlashesTheMobInsideAndCloses() {
        ArmorStand mob = TestGame.target(0, 3);
        slot(3, 10);
        TestGame.pushTechniqueKey(player);
        // Simple Domain costs 100, so 1000 drops to 900 at once.
        assertEquals(900.0, TestGame.cursedEnergy(player));
        assertTrue(player.getPersistentData().m_128471_("use_simple_domain"));
        assertTrue(player.m_21205_().m_150930_(ModItems.MIWA_KATANA.get()));

        // 22 ticks are enough for the slash to hurt the mob; 20 more close the domain, empty the
        // hand and apply the cooldown effect.
        TestGame.game().tick(22);
        assertTrue(mob.m_21223_() < mob.m_21233_(), "health " + mob.m_21223_());
        TestGame.game().tick(20);
        assertFalse(player.getPersistentData().m_128471_("use_simple_domain"));
        assertTrue(player.m_21205_().m_41619_());
        assertTrue(player.m_21023_(JujutsuKaisenModMobEffects.SIMPLEDOMAINCOOLTIME.get()));
    }

    /** Batto (slot 4) below level 20 is locked. */
    @Test
    void battoLockedBelowItsLevel() {
        // Level 19 is one short of the 20 that Batto requires.
        slot(4, 19);
        TestGame.pushTechniqueKey(player);
        assertEquals("Locked: reach level 20 to use \u00a7e\u00a7lBatto Sword Drawing.", TestGame.lastMessage(player));
        assertFalse(KusakabeBattoProcedure.isActive(player));
        // The refused cast takes no CE, so all 1000 remain.
        assertEquals(1000.0, TestGame.cursedEnergy(player));
    }

    /** The simple-domain cooldown refuses a new domain. */
    @Test
    void simpleDomainRefusedDuringItsCooldown() {
        slot(3, 10);
        // A 60-tick cooldown effect is still running when the key is pressed.
        player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.SIMPLEDOMAINCOOLTIME.get(), 60, 0));
        TestGame.pushTechniqueKey(player);
        assertEquals("Your technique is on cooldown.", TestGame.lastMessage(player));
        assertFalse(player.getPersistentData().m_128471_("use_simple_domain"));
    }

    /** Batto (slot 4) needs 150 CE. */
    @Test
    void battoNeedsCursedEnergy() {
        slot(4, 20);
        // 149 is one short of the 150 that Batto costs.
        TestGame.cursedEnergy(player, 149);
        TestGame.pushTechniqueKey(player);
        assertEquals("Not enough cursed energy.", TestGame.lastMessage(player));
        assertFalse(KusakabeBattoProcedure.isActive(player));
    }
}
