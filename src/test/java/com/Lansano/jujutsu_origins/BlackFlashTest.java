package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.utils.RctOutputSystem;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BlackFlashTest {

    private static final String COUNT = "Black_Flash_count";
    private final ServerPlayer player = TestGame.player();
    private final TestGame.Saved saved = TestGame.save();
    private final LivingEntity victim = TestGame.spawn(JujutsuKaisenModEntities.CURSEDSPIRITGRADE_13.get(),
            player.m_20185_() + 2, player.m_20186_(), player.m_20189_());

    @BeforeEach
    void setUp() {
        // An earlier test's heavy hit may have black-flashed at the default chance: start from
        // no counted and no seen black flash.
        player.getPersistentData().m_128473_(COUNT);
        player.getPersistentData().m_128473_("jjo_bf_seen_count");
        RctOutputSystem.setOutput(player, 0f);
    }

    @AfterEach
    void tearDown() {
        chance(12);
        saved.restore("jujutsu_kaisen:adblackflash_1");
    }

    private void chance(int percent) {
        TestGame.game().command("gamerule jjoBlackFlashChance " + percent);
    }

    /** The player, as strong as the amount, turns to the victim and hits it. */
    private void hit(float amount) {
        victim.f_19802_ = 0;
        player.m_21051_(Attributes.f_22281_).m_22100_(amount);
        TestGame.hit(victim);
    }

    /** At the rule's chance a heavy hit doubles, counts a black flash and refills RCT output. */
    @Test
    void aHeavyHitBlackFlashesAtTheRulesChance() {
        chance(100);
        hit(8);
        assertEquals(4f, victim.m_21223_(), "8 damage doubled");
        assertEquals(1.0, player.getPersistentData().m_128459_(COUNT));
        assertTrue(victim.m_21023_(JujutsuKaisenModMobEffects.STUN.get()));
        assertEquals(RctOutputSystem.BLACK_FLASH_RESTORE, RctOutputSystem.output(player), 0.6f, "a second's refill may fall in the ticks of the hit");
        assertTrue(TestGame.messages(player).contains("§6§lBLACK FLASH §7— RCT output §a+25%"));
        assertTrue(TestGame.advancementDone(player, "jujutsu_kaisen:adblackflash_1"));
    }

    /** A chance of 0 or a hit under 8 damage never rolls. */
    @Test
    void noRollAtChanceZeroOrUnderEightDamage() {
        chance(0);
        hit(8);
        assertEquals(12f, victim.m_21223_());
        chance(100);
        hit(7.9f);
        assertEquals(4.1f, victim.m_21223_(), 1e-4);
        assertEquals(0.0, player.getPersistentData().m_128459_(COUNT));
    }

    /** A black flash the host counted is noticed on the next hit, which refills output without doubling. */
    @Test
    void aBlackFlashCountedByTheHostRefillsOutputOnly() {
        chance(100);
        player.getPersistentData().m_128347_(COUNT, 1);
        hit(8);
        assertEquals(12f, victim.m_21223_());
        assertEquals(RctOutputSystem.BLACK_FLASH_RESTORE, RctOutputSystem.output(player), 0.6f, "a second's refill may fall in the ticks of the hit");
        assertEquals(1.0, player.getPersistentData().m_128459_(COUNT));
    }
}
