/*
 * Runs Nanami (character 10) through the host's Nanami charge procedure on slot 6 to start her
 * Ratio Beatdown combo. setUp grants the host's Nanami advancement and sets slot 6, level 35 and
 * 400 cursed energy. The refusal tests then vary the level or add a cooldown. The TECHNIQUENUMBER
 * attribute shows whether the combo is running: 67 during it and 0 after.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.procedures.NanamiRatioComboProcedure;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.TechniquenanamichargeProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Nanami's 7:3 Ratio Beatdown through the host's Nanami charge on slot 6. */
class NanamiComboTest {

    private static final String[] ADVANCEMENTS = {"jujutsu_kaisen:characternanami_1", "jujutsu_origins:nanami_combo"};

    private final ServerPlayer player = TestGame.player();
    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        saved = TestGame.save();
        TestGame.character(player, 10);
        TestGame.grantAdvancements(player, "jujutsu_kaisen:characternanami_1");
        // Level 35 is the lowest level that passes; the locked test drops it to 34.
        TestGame.vars(player).Technique_Number = 6;
        TestGame.vars(player).Player_Level = 35;
        TestGame.cursedEnergy(player, 400);
    }

    @AfterEach
    void tearDown() {
        saved.restore(ADVANCEMENTS);
    }

    /**
     * Calls the host procedure the way a charge does, passing the player's current position.
     */
    private void charge() {
        TechniquenanamichargeProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }

    private double techniqueNumber() {
        return player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get()).m_22135_();
    }

    /** The charge pays 150 CE and starts the combo: rush, five strikes and the 7:3 blow, then the full cooldown. */
    @Test
    void comboBeatsTheMobDownAndEndsOnCooldown() {
        ArmorStand mob = TestGame.target(0, 5);
        // Max health and health are set to 200, so the combo's damage can be measured without
        // killing the stand.
        mob.m_21051_(Attributes.f_22276_).m_22100_(200);
        mob.m_21153_(200);
        charge();
        // The charge costs 150 CE: 400 - 150 = 250.
        assertEquals(250.0, TestGame.cursedEnergy(player));
        assertEquals(67.0, techniqueNumber());
        assertTrue(NanamiRatioComboProcedure.isActive(player));
        assertTrue(TestGame.advancementDone(player, "jujutsu_origins:nanami_combo"));

        TestGame.game().tick(80);
        // The bound is 200 - 5 * 8 - 24 = 136. That allows for five strikes of at least 8 each and
        // a final blow of at least 24 within the 80 ticks.
        assertTrue(mob.m_21223_() <= 200 - 5 * 8 - 24, "health " + mob.m_21223_());
        assertFalse(NanamiRatioComboProcedure.isActive(player));
        assertEquals(0.0, techniqueNumber());
        MobEffectInstance cooldown = player.m_21124_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get());
        // More than 500 ticks remaining marks the full cooldown rather than a short one.
        assertTrue(cooldown != null && cooldown.m_19557_() > 500, String.valueOf(cooldown));
    }

    /** Below level 35 the charge is refused with the lock message. */
    @Test
    void lockedBelowLevel35() {
        TestGame.vars(player).Player_Level = 34;
        charge();
        assertEquals("Nanami's skills are locked: your level is too low.", TestGame.lastMessage(player));
        assertFalse(NanamiRatioComboProcedure.isActive(player));
        // A refused charge takes no cursed energy.
        assertEquals(400.0, TestGame.cursedEnergy(player));
    }

    /** During the cooldown the charge is refused. */
    @Test
    void refusedDuringCooldown() {
        // A 100-tick cooldown that is already running blocks the charge.
        player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 100, 0));
        charge();
        assertEquals("Your technique is on cooldown.", TestGame.lastMessage(player));
        assertFalse(NanamiRatioComboProcedure.isActive(player));
    }
}
