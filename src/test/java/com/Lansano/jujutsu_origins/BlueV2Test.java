/*
 * Runs a Blue V2 charge and release through the host's Gojo charge and activate procedures. The
 * tests check the cursed energy cost, the cooldown lengths, the mini blues of Orbit mode and where
 * Teleport mode sets the caster down. setUp takes a snapshot and puts the player at (0.5, 0, 0.5)
 * as character 5 with technique 8, level 60 and 200 cursed energy. charge() has to come before
 * activate(); a release with no charge does nothing. vars is read from the player's own variables,
 * so it shows what the procedures change.
 */
package com.Lansano.jujutsu_origins;

import static com.Lansano.jujutsu_origins.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.Lansano.jujutsu_origins.entity.BlueOrbEntity;
import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.TechniquegojoactivateProcedure;
import net.mcreator.jujutsukaisen.procedures.TechniquegojochargeProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BlueV2Test {

    /**
     * Granted together to unlock Blue V2, and passed to restore so every test starts without them.
     */
    private static final String[] UNLOCK = {"jujutsu_kaisen:charactergojo_4", "jujutsu_origins:blue_v2"};

    private final ServerPlayer player = player();
    private final ServerLevel level = player.m_284548_();
    private final JujutsuKaisenModVariables.PlayerVariables vars = vars(player);
    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        saved = save();
        player.receivedMessages().clear();
        player.m_6021_(0.5, 0, 0.5);
        character(player, 5);
        vars.Technique_Number = 8;
        vars.Player_Level = 60;
        cursedEnergy(player, 200);
    }

    @AfterEach
    void tearDown() {
        saved.restore(UNLOCK);
    }

    /** Orbit: a 50-CE charge, then a sneaking release sends six mini blues circling the caster. */
    @Test
    void sneakingReleaseSendsSixMiniBluesAroundTheCaster() {
        grantAdvancements(player, UNLOCK);
        charge();
        assertTrue(vars.charge_blue);
        // A charge costs 50 cursed energy: 200 before, 150 after.
        assertEquals(150, cursedEnergy(player));
        // Sneaking is turned on and a tick passes before the release so that the release sees it;
        // a sneaking release is what sends out the mini blues.
        game().sneak(true);
        game().tick(1);
        activate();
        game().sneak(false);

        // Mini blues are found by the mini_blue flag in their persistent data, and each must carry
        // the caster's m_20149_ string under mini_owner.
        List<BlueOrbEntity> minis = level.entityList().stream()
                .filter(e -> e instanceof BlueOrbEntity && e.getPersistentData().m_128471_("mini_blue"))
                .map(BlueOrbEntity.class::cast).toList();
        assertEquals(6, minis.size());
        assertTrue(minis.stream().allMatch(m -> player.m_20149_().equals(m.getPersistentData().m_128461_("mini_owner"))));
        assertFalse(vars.charge_blue);
        // An Orbit release leaves a 200-tick cooldown; a Teleport release, below, leaves 140.
        assertEquals(200, player.m_21124_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get()).m_19557_());

        game().tick(5);
        // Only horizontal distance counts, from x and z; after 5 ticks the first mini blue must be
        // 2.2 to 3.2 blocks out.
        double r = Math.hypot(minis.get(0).m_20185_() - player.m_20185_(), minis.get(0).m_20189_() - player.m_20189_());
        assertTrue(r >= 2.2 && r <= 3.2, "orbit radius " + r);
    }

    /** Teleport: 15 ticks after the release the caster lands on the ground at the aim. */
    @Test
    void teleportModeLandsTheCasterOnTheGroundAtTheAim() {
        grantAdvancements(player, UNLOCK);
        // The mode is set directly through GojoBlueV2Util rather than by pressing the X key.
        GojoBlueV2Util.setTeleportMode(player, true);
        charge();
        activate();
        assertFalse(vars.charge_blue);
        assertEquals(140, player.m_21124_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get()).m_19557_());

        game().tick(16);
        // From (0.5, 0, 0.5) the caster ends at z 64.5, 64 blocks away, checked at tick 16, one
        // tick past the 15-tick delay.
        assertEquals("(0.5, 0.0, 64.5)", player.m_20182_().toString());
    }

    /** Gates: the Blue 2.0 lock, CE, cooldown, character; a release without a charge does nothing. */
    @Test
    void chargeIsRefusedWhenLockedShortOfEnergyOnCooldownOrNotGojo() {
        // The gates are passed one by one: lock, then energy, then cooldown, each refusal adding
        // one message.
        charge();
        assertEquals(List.of("Blue V2 is locked."), messages(player));

        grantAdvancements(player, UNLOCK);
        // 49 is one short of the 50 a charge costs.
        cursedEnergy(player, 49);
        charge();
        assertEquals("Not enough cursed energy.", lastMessage(player));

        cursedEnergy(player, 200);
        player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 100, 0));
        charge();
        assertEquals("Your technique is on cooldown.", lastMessage(player));

        player.m_21219_();
        // Character 4 is refused silently: energy stays at 200 and the message count stays at the
        // three refusals above.
        character(player, 4);
        charge();
        assertFalse(vars.charge_blue);
        assertEquals(200, cursedEnergy(player));
        assertEquals(3, messages(player).size());

        character(player, 5);
        // A release with no charge made spawns nothing tagged bluev2_phase0 and sets no cooldown.
        activate();
        assertTrue(level.entityList().stream().noneMatch(e -> e.getPersistentData().m_128471_("bluev2_phase0")));
        assertFalse(player.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get()));
    }

    private void charge() {
        TechniquegojochargeProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }

    private void activate() {
        TechniquegojoactivateProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }
}
