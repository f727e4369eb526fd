/*
 * Drives Uraume's abilities through the TestGame harness. Each test snapshots the game, makes the
 * player character 102 with 1000 cursed energy, then acts through the technique key, right-clicks
 * on armor stand targets or a punch damage source. It checks energy, active flags, mob effects,
 * persistent data and the last chat line. tearDown restores the snapshot along with the listed
 * advancements, so grants earned in one test do not carry into the next.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.procedures.UraumeDomainProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeIceSpearProcedure;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.decoration.ArmorStand;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Uraume (102) through the host's technique keys, and Frost Touch by right-clicking a mob. */
class UraumeTest {

    /**
     * Passed to restore in tearDown with the snapshot; these are the advancements Uraume's
     * abilities can grant, such as uraume_spear checked in the volley test.
     */
    private static final String[] ADVANCEMENTS = {"jujutsu_origins:uraume_spear", "jujutsu_origins:uraume_domain",
        "jujutsu_origins:uraume_calm", "jujutsu_origins:uraume_fall", "jujutsu_origins:uraume_meteor",
        "jujutsu_origins:uraume_passive"};

    private final ServerPlayer player = TestGame.player();
    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        // Brings the world clock to at least 200 ticks before the first test; later tests find it
        // already past and skip the wait.
        if (player.m_9236_().m_46467_() < 200) TestGame.game().tick(200);
        // The snapshot is taken after the warm-up but before the character and energy changes
        // below, so restore undoes those changes.
        saved = TestGame.save();
        TestGame.character(player, 102);
        // 1000 CE is the baseline the tests compare against: 880 after the volley's cost of 120,
        // and unchanged after a refused domain.
        TestGame.cursedEnergy(player, 1000);
    }

    @AfterEach
    void tearDown() {
        saved.restore(ADVANCEMENTS);
    }

    /**
     * Writes the selected slot and level straight into the host's player variables, without going
     * through the change key.
     */
    private void slot(double slot, double level) {
        TestGame.vars(player).Technique_Number = slot;
        TestGame.vars(player).Player_Level = level;
    }

    /** Ice Spear Volley (slot 3): pays 120 CE, and after release its shards hurt the mob ahead. */
    @Test
    void iceSpearVolleyHitsTheMobAhead() {
        ArmorStand mob = TestGame.target(0, 6);
        slot(3, 15);
        TestGame.pushTechniqueKey(player);
        // The cost is paid on press, before release: 1000 - 120 = 880.
        assertEquals(880.0, TestGame.cursedEnergy(player));
        assertTrue(UraumeIceSpearProcedure.isActive(player));
        assertTrue(TestGame.advancementDone(player, "jujutsu_origins:uraume_spear"));

        // Holds the key briefly, releases it, then allows 40 ticks for the shards to travel and
        // hit.
        TestGame.game().tick(3);
        TestGame.releaseTechniqueKey(player);
        TestGame.game().tick(40);
        // The message carries the current health so a miss shows how far it got.
        assertTrue(mob.m_21223_() < mob.m_21233_(), "health " + mob.m_21223_());
        assertFalse(UraumeIceSpearProcedure.isActive(player));
        assertTrue(player.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get()));
    }

    /** Frost Touch freezes the mob (stun, slowness, frost); a second touch inside 100 ticks only shows the wait. */
    @Test
    void frostTouchFreezesThenWaitsForItsCooldown() {
        ArmorStand first = TestGame.target(0, 1);
        ArmorStand second = TestGame.target(1, 0);
        TestGame.rightClick(first);
        assertTrue(first.m_21023_(JujutsuKaisenModMobEffects.STUN.get()));
        assertTrue(first.m_21023_(MobEffects.f_19597_));
        // The frost counter is stored as a double in the mob's persistent data; one touch sets it
        // to 30.
        assertEquals(30.0, first.getPersistentData().m_128459_("uraume_frost"));

        // One tick later is well inside the 100-tick cooldown, so the second stand gets no stun.
        // The chat shows the wait instead, and 100 ticks at 20 per second reads as 5s.
        TestGame.game().tick(1);
        TestGame.rightClick(second);
        assertFalse(second.m_21023_(JujutsuKaisenModMobEffects.STUN.get()));
        assertEquals("\u00a7bFrost Touch \u00a77(5s)", TestGame.lastMessage(player));
    }

    /** The host's punch on a mob that Frost Touch froze shatters it: the hit is amplified and the frost breaks. */
    @Test
    void theHostsPunchShattersAFrozenMob() {
        ArmorStand mob = TestGame.target(0, 1);
        TestGame.rightClick(mob);
        // Builds a damage source of the host's jujutsu_kaisen:punch_1 damage type, taken from the
        // level's registry, with the player as attacker, and deals only 1 point.
        mob.m_6469_(new DamageSource(player.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(
                ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("jujutsu_kaisen", "punch_1"))), player), 1);
        // Health must end at least 16 below maximum after a 1-point hit, so the check passes only
        // if the shatter amplifies the hit.
        assertTrue(mob.m_21223_() <= mob.m_21233_() - 16, "a 1-damage punch shatters for at least 16");
        // Shattering sets frost to -20, which differs both from the 30 a touch sets and from the 0
        // an absent key reads as.
        assertEquals(-20.0, mob.getPersistentData().m_128459_("uraume_frost"));
    }

    /** Another character's right-click freezes nothing. */
    @Test
    void frostTouchIsUraumeOnly() {
        // Overrides the 102 that setUp set, so the same right-click comes from another character.
        TestGame.character(player, 101);
        ArmorStand mob = TestGame.target(0, 1);
        TestGame.rightClick(mob);
        assertFalse(mob.m_21023_(JujutsuKaisenModMobEffects.STUN.get()));
    }

    /** The domain (slot 7) needs the host's domain training even at level 50. */
    @Test
    void domainNeedsDomainTraining() {
        // Level 50 is set on purpose to show that level alone does not unlock the domain.
        slot(7, 50);
        TestGame.pushTechniqueKey(player);
        assertEquals("Locked: learn Domain Expansion first.", TestGame.lastMessage(player));
        assertFalse(UraumeDomainProcedure.isActive(player));
        // A refused press costs nothing, so energy is still the 1000 from setUp.
        assertEquals(1000.0, TestGame.cursedEnergy(player));
    }
}
