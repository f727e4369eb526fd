/*
 * Checks the Bleed effect on a grade cursed spirit spawned two blocks from the player. slash()
 * hurts the victim with a damage source carried by a Dismantle entity, punch() has the player hit
 * it, and stacks() reads the Bleed amplifier back. JUnit builds a new instance for each test, so
 * each test gets a fresh victim, Dismantle and snapshot, and tearDown restores that snapshot. The
 * first test walks stacking, damage over time and stripping by reverse cursed technique; the
 * second checks that Infinity and the technique number gate the bleed.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.init.ModEffects;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.Malevolent_Shrine_TickProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BleedTest {

    private final ServerPlayer player = TestGame.player();
    private final TestGame.Saved saved = TestGame.save();
    private final LivingEntity victim = TestGame.spawn(JujutsuKaisenModEntities.CURSEDSPIRITGRADE_13.get(),
            player.m_20185_() + 2, player.m_20186_(), player.m_20189_());
    /**
     * Built from the entity type by m_20615_ and never added to the level in this file; it only
     * serves as the direct entity of slash()'s damage source.
     */
    private final Entity dismantle = JujutsuKaisenModEntities.DISMANTLE_ENTITY.get().m_20615_(player.m_9236_());

    @AfterEach
    void tearDown() {
        // Restored without advancement ids, since nothing in these tests grants one.
        saved.restore();
    }

    private void slash() {
        victim.f_19802_ = 0;
        // DamageSource takes the damage type, then the direct entity (the Dismantle), then the
        // causing entity (the player); an amount of 1 keeps the focus on the bleed rather than the
        // hit.
        victim.m_6469_(new DamageSource(player.m_269291_().m_269425_().m_269150_(), dismantle, player), 1);
    }

    /** The player turns to the victim and hits it. */
    private void punch() {
        victim.f_19802_ = 0;
        TestGame.hit(victim);
    }

    private int stacks() {
        MobEffectInstance bleed = victim.m_21124_(ModEffects.BLEED.get());
        // The amplifier counts from 0, so one stack reads 0 and no Bleed at all reads -1; the
        // assertions rely on that gap.
        return bleed == null ? -1 : bleed.m_19564_();
    }

    /** Dismantle slashes and the shrine's tick stack Bleed, which hurts over time until RCT strips it. */
    @Test
    void slashesAndTheShrineStackBleedThatRctStrips() {
        // The first slash starts Bleed at amplifier 0, the second raises it to 1, and one run of
        // the shrine's tick procedure raises it to 2.
        slash();
        assertEquals(0, stacks());
        slash();
        assertEquals(1, stacks());
        Malevolent_Shrine_TickProcedure.execute(victim.m_9236_(), victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), victim);
        assertEquals(2, stacks());

        float before = victim.m_21223_();
        // One second of ticks (20) is enough for Bleed to cost some health.
        TestGame.game().tick(20);
        assertTrue(victim.m_21223_() < before, "bleeding hurts");

        // RCT at amplifier 1 for 400 ticks; by the checks below no stack goes in the first 60
        // ticks, one goes by tick 62, and the effect is gone by tick 124.
        victim.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get(), 400, 1));
        TestGame.game().tick(60);
        assertEquals(2, stacks());
        TestGame.game().tick(2);
        assertEquals(1, stacks(), "weaker RCT strips as many stacks as its strength every 3 seconds");
        TestGame.game().tick(62);
        assertEquals(-1, stacks());
    }

    /** Infinity turns slashes aside; a Sukuna bleeds his target only with technique 25 or 26. */
    @Test
    void infinityOrTheWrongTechniqueDrawsNoBlood() {
        victim.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.INFINITY.get(), 100));
        slash();
        assertNull(victim.m_21124_(ModEffects.BLEED.get()));
        victim.m_21219_();

        // Character 11 with technique 3 draws no blood; the same character with technique 25
        // starts Bleed at amplifier 0 on the next punch.
        TestGame.character(player, 11);
        player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get()).m_22100_(3);
        punch();
        assertNull(victim.m_21124_(ModEffects.BLEED.get()));
        player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get()).m_22100_(25);
        punch();
        assertEquals(0, stacks());
    }
}
