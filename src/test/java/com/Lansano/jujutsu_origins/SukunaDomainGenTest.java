package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.commands.SukunaDomainCommand;
import com.Lansano.jujutsu_origins.init.ModGameRules;
import com.Lansano.jujutsu_origins.worldgen.SukunaDomainGenerator;

import java.util.Set;

import net.mcreator.jujutsukaisen.entity.Sukuna1Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SukunaDomainGenTest {

    private Set<Entity> before;
    private ServerLevel domain;
    private boolean ruleWas;

    @BeforeEach
    void setUp() {
        before = TestGame.entities();
        domain = TestGame.game().server.m_129880_(SukunaDomainCommand.DOMAIN_KEY);
        ruleWas = domain.m_46469_().m_46207_(ModGameRules.SUKUNA_CHANGES_ENABLED);
        TestGame.game().command("gamerule jjoSukunaChangesEnabled true");
    }

    @AfterEach
    void tearDown() {
        TestGame.game().command("gamerule jjoSukunaChangesEnabled " + ruleWas);
        TestGame.discardNew(before);
    }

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

    /** In Sukuna's domain only the throne Sukuna is kept; the throne Sukuna cannot be hurt. */
    @Test
    void domainKeepsOnlyTheThroneSukuna() {
        Sukuna1Entity throne = sukunaNearThrone(domain, 0, true);
        Sukuna1Entity extra = sukunaNearThrone(domain, 5, false);
        TestGame.game().tick(1);
        assertTrue(extra.m_213877_());
        assertFalse(throne.m_213877_());
        float health = throne.m_21223_();
        throne.m_6469_(domain.m_269111_().m_269425_(), 5f);
        assertEquals(health, throne.m_21223_());
    }

    /** With the Sukuna changes game rule off, the domain is left alone. */
    @Test
    void gameRuleOffLeavesTheDomainAlone() {
        TestGame.game().command("gamerule jjoSukunaChangesEnabled false");
        sukunaNearThrone(domain, 0, true);
        Sukuna1Entity extra = sukunaNearThrone(domain, 5, false);
        TestGame.game().tick(1);
        assertFalse(extra.m_213877_());
    }

    /** Other dimensions may hold several Sukuna. */
    @Test
    void otherDimensionsKeepEverySukuna() {
        ServerLevel overworld = TestGame.game().server.m_129880_(Level.f_46428_);
        sukunaNearThrone(overworld, 0, true);
        Sukuna1Entity extra = sukunaNearThrone(overworld, 5, false);
        TestGame.game().tick(1);
        assertFalse(extra.m_213877_());
    }
}
