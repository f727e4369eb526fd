/*
 * Tests what the Sukuna changes rule does in Sukuna's domain: the template throne holds one tagged
 * Sukuna on its seat, and extra Sukuna near it are removed. Tests spawn Sukuna at offsets from the
 * throne floor and check after one tick whether they remain. setUp records the rule's value and
 * turns it on, ticks once, and snapshots the entities. tearDown puts the rule back and discards
 * whatever was spawned since.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.commands.SukunaDomainCommand;
import com.Lansano.jujutsu_origins.init.ModGameRules;
import com.Lansano.jujutsu_origins.worldgen.SukunaDomainGenerator;

import java.util.List;
import java.util.Set;

import net.mcreator.jujutsukaisen.entity.Sukuna1Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SukunaDomainGenTest {

    private Set<Entity> before;
    private ServerLevel domain;
    private boolean ruleWas;

    @BeforeEach
    void setUp() {
        domain = TestGame.game().server.m_129880_(SukunaDomainCommand.DOMAIN_KEY);
        // Read from the domain's rules so tearDown can put back the exact value found, not a
        // default.
        ruleWas = domain.m_46469_().m_46207_(ModGameRules.SUKUNA_CHANGES_ENABLED);
        TestGame.game().command("gamerule jjoSukunaChangesEnabled true");
        TestGame.game().tick(1);
        before = TestGame.entities();
    }

    @AfterEach
    void tearDown() {
        TestGame.game().command("gamerule jjoSukunaChangesEnabled " + ruleWas);
        TestGame.discardNew(before);
    }

    /**
     * Spawns a Sukuna dx blocks along the first axis from the throne floor; with throne true it
     * carries the same tag as the seated Sukuna.
     */
    private Sukuna1Entity sukunaNearThrone(ServerLevel level, int dx, boolean throne) {
        BlockPos floor = SukunaDomainGenerator.getThroneFloor(level);
        Sukuna1Entity sukuna = JujutsuKaisenModEntities.SUKUNA_1.get().m_20615_(level);
        sukuna.m_7678_(floor.m_123341_() + dx, floor.m_123342_(), floor.m_123343_(), 0f, 0f);
        if (throne) {
            sukuna.m_20049_("sukuna_throne_passive");
        }
        level.m_7967_(sukuna);
        return sukuna;
    }

    /** The domain builds its throne from the template, with Sukuna on the seat; only he is kept, and he cannot be hurt. */
    @Test
    void domainBuildsTheThroneAndKeepsOnlyItsSukuna() {
        // Searches 100 blocks around the throne floor for mobs with the throne tag; exactly one
        // must exist.
        List<Mob> thrones = domain.m_6443_(Mob.class, new AABB(SukunaDomainGenerator.getThroneFloor(domain)).m_82400_(100),
                m -> m.m_19880_().contains("sukuna_throne_passive"));
        assertEquals(1, thrones.size());
        Mob throne = thrones.get(0);
        // The seat is the block below the throne position, and the throne Sukuna must stand one
        // block above it.
        BlockPos seat = BlockPos.m_274446_(SukunaDomainGenerator.getThronePos(domain)).m_7495_();
        assertEquals(seat.m_7494_(), throne.m_20183_());
        assertEquals(Blocks.f_50069_, domain.m_8055_(seat).m_60734_(), "the template's seat");

        Sukuna1Entity extra = sukunaNearThrone(domain, 5, false);
        // One tick is enough for an untagged Sukuna five blocks from the throne to be removed
        // while the seated one stays.
        TestGame.game().tick(1);
        assertTrue(extra.m_213877_());
        assertFalse(throne.m_213877_());
        float health = throne.m_21223_();
        // A 5-point hit must leave the seated Sukuna's health unchanged.
        throne.m_6469_(domain.m_269111_().m_269425_(), 5f);
        assertEquals(health, throne.m_21223_());
    }

    /** With the Sukuna changes game rule off, the domain is left alone. */
    @Test
    void gameRuleOffLeavesTheDomainAlone() {
        // With the rule switched off, the same extra Sukuna survives the tick.
        TestGame.game().command("gamerule jjoSukunaChangesEnabled false");
        Sukuna1Entity extra = sukunaNearThrone(domain, 5, false);
        TestGame.game().tick(1);
        assertFalse(extra.m_213877_());
    }

    /** Other dimensions may hold several Sukuna. */
    @Test
    void otherDimensionsKeepEverySukuna() {
        ServerLevel overworld = TestGame.game().server.m_129880_(Level.f_46428_);
        // In the main level, even a Sukuna carrying the throne tag does not cause the extra one
        // beside it to be removed.
        sukunaNearThrone(overworld, 0, true);
        Sukuna1Entity extra = sukunaNearThrone(overworld, 5, false);
        TestGame.game().tick(1);
        assertFalse(extra.m_213877_());
    }
}
