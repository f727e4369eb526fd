/*
 * Exercises a character's sword slash, guard counter and Rika healing through the TestGame harness
 * on a live server player. setUp saves the game state, puts the player at full health as character
 * 4 at level 70, and spawns a foe with 200 health two blocks in front. Each test drives the mod's
 * own entry points: the normal-attack procedure, a hurt call with the foe as the source, and game
 * ticks with a Rika spawned for the player. It then reads the results from persistent data,
 * effects, health and the level's entity list. tearDown empties the hand, restores health and
 * restores the saved state along with the slash advancement.
 */
package com.Lansano.jujutsu_origins;

import static com.Lansano.jujutsu_origins.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.mcreator.jujutsukaisen.entity.Nanamikento1Entity;
import net.mcreator.jujutsukaisen.entity.RikaInperfectEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModItems;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.NormalattackactiveProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class YutaKitTest {

    private static final String SLASH = "jujutsu_origins:yuta_katana_slash";

    /**
     * JUnit builds a new instance for each test, so these fields are read again before every
     * setUp; max is the health that setUp and tearDown reset to.
     */
    private final ServerPlayer player = player();
    private final ServerLevel level = player.m_284548_();
    private final float max = player.m_21233_();
    private TestGame.Saved saved;
    private Nanamikento1Entity foe;

    @BeforeEach
    void setUp() {
        saved = save();
        // After this the game time is at least 30, so a counter timestamp of 0 lies at least 30
        // ticks back.
        game().tick(30);
        player.m_6021_(0.5, 64, 0.5);
        player.m_21153_(max);
        character(player, 4);
        vars(player).Player_Level = 70;
        // The foe stands at z 2.5 and the player at z 0.5, so a push away from the player shows as
        // positive z motion.
        foe = spawn(JujutsuKaisenModEntities.NANAMIKENTO_1.get(), 0.5, 64, 2.5);
        foe.m_21051_(Attributes.f_22276_).m_22100_(200);
        // With 200 health, the slash check needs at least 50 damage (200 to 150 or less), and a
        // counter shows as exactly 8 (200 to 192).
        foe.m_21153_(200);
    }

    @AfterEach
    void tearDown() {
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_21153_(max);
        // This is the same field hitByFoe zeroes before each hit.
        player.f_19802_ = 0;
        saved.restore(SLASH);
    }

    /** A charged sword attack slashes the foe in front after 8 ticks, then ends. */
    @Test
    void chargedSwordAttackSlashesTheFoeInFront() {
        arm();
        attack();
        assertEquals(1.0, player.getPersistentData().m_128459_("yuta_charged_skill"));
        assertTrue(advancementDone(player, SLASH));
        // At 7 ticks the 8-tick wait has not passed; the next 2 ticks cross it.
        game().tick(7);
        assertEquals(200, foe.m_21223_(), "nothing before the wait is over");
        game().tick(2);
        assertTrue(foe.m_21223_() <= 150, "health " + foe.m_21223_());
        // After 21 ticks in all, the charged flag must be back to 0.
        game().tick(12);
        assertEquals(0.0, player.getPersistentData().m_128459_("yuta_charged_skill"));
    }

    /** A guarding Yuta counters a hit: no damage, the foe is hurt and pushed, Rika comes. */
    @Test
    void guardedHitIsCounteredAndRikaIsSummonedOverTheFoe() {
        guard();
        hitByFoe();
        // The 5-point hit must leave the guarding player at full health.
        assertEquals(max, player.m_21223_());
        assertEquals(192, foe.m_21223_());
        assertTrue(foe.m_20184_().f_82481_ > 0, "pushed away from Yuta");

        game().tick(3);
        // Exactly one Rika must exist, and its UUID tag and the player's UUID_rika tag must point
        // at each other.
        List<RikaInperfectEntity> rikas = level.entityList().stream().filter(e -> e instanceof RikaInperfectEntity)
                .map(RikaInperfectEntity.class::cast).toList();
        assertEquals(1, rikas.size());
        assertEquals(player.m_20149_(), rikas.get(0).getPersistentData().m_128461_("UUID"));
        assertEquals(rikas.get(0).m_20149_(), player.getPersistentData().m_128461_("UUID_rika"));
    }

    /** Rika heals her owner below 75% health, then a 500-tick RCT cooldown. */
    @Test
    void rikaHealsHerWoundedOwner() {
        rika();
        cursedEnergy(player, 400);
        player.m_21153_(max * 0.75f);
        game().tick(1);
        // A health of exactly 0.75 of max triggers nothing; the heal needs strictly less.
        assertFalse(player.m_21023_(JujutsuKaisenModMobEffects.RCTCOOLTIME.get()), "no heal at exactly 75%");

        player.m_21153_(max * 0.5f);
        game().tick(1);
        assertTrue(player.m_21023_(JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get()));
        // The delta of 1 accepts 499 to 501, which allows for one tick of effect countdown.
        assertEquals(500, player.m_21124_(JujutsuKaisenModMobEffects.RCTCOOLTIME.get()).m_19557_(), 1);
    }

    /** Gates: sword (level, charge, item), counter (guard, cooldown, switch), heal (CE, switch). */
    @Test
    void swordCounterAndHealGates() {
        arm();
        // Each of the three attacks misses one gate (level 69, charge 99, empty hand), so the
        // charged flag must stay 0.
        vars(player).Player_Level = 69;
        attack();
        vars(player).Player_Level = 70;
        attribute(player, JujutsuKaisenModAttributes.TECHINQUECHARGE).m_22100_(99);
        attack();
        attribute(player, JujutsuKaisenModAttributes.TECHINQUECHARGE).m_22100_(100);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        attack();
        assertEquals(0.0, player.getPersistentData().m_128459_("yuta_charged_skill"));

        // Chance is 100 but no guard effect is active, so the guard is the only gate missing.
        player.getPersistentData().m_128347_("yuta_counter_chance", 100);
        hitByFoe();
        guard();
        // The last counter is set 29 ticks ago, inside the cooldown.
        player.getPersistentData().m_128347_("yuta_counter_last", level.m_46467_() - 29);
        hitByFoe();
        player.getPersistentData().m_128347_("yuta_counter_last", 0);
        player.getPersistentData().m_128379_("ability_disabled_yuta_counter", true);
        hitByFoe();
        // None of the three hits is countered: three hits of 5 give max - 15, and the foe keeps
        // all 200.
        assertEquals(max - 15, player.m_21223_());
        assertEquals(200, foe.m_21223_());

        rika();
        // 299 is refused while 400 heals in the heal test; the switch then blocks the 400 case.
        cursedEnergy(player, 299);
        game().tick(1);
        cursedEnergy(player, 400);
        player.getPersistentData().m_128379_("ability_disabled_yuta_rika_heal", true);
        game().tick(1);
        assertFalse(player.m_21023_(JujutsuKaisenModMobEffects.RCTCOOLTIME.get()));
    }

    private void arm() {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(JujutsuKaisenModItems.OKKOTSUSWORD.get()));
        player.getPersistentData().m_128379_("charge_strike", true);
        // arm sets charge to exactly 100, the value the gates test drops to 99.
        attribute(player, JujutsuKaisenModAttributes.TECHINQUECHARGE).m_22100_(100);
    }

    private void attack() {
        NormalattackactiveProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }

    private void guard() {
        player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.GUARDEFFECT.get(), 200, 0));
        // With chance 100, the guarded hit in the counter test is always countered.
        player.getPersistentData().m_128347_("yuta_counter_chance", 100);
    }

    private void hitByFoe() {
        player.f_19802_ = 0;
        // Deals 5 damage with a source built from the foe.
        player.m_6469_(level.m_269111_().m_269333_(foe), 5);
    }

    private void rika() {
        // Rika is spawned two blocks beside the player, and the player is passed to m_21828_.
        spawn(JujutsuKaisenModEntities.RIKA_INPERFECT.get(), 2.5, 64, 0.5).m_21828_(player);
    }
}
