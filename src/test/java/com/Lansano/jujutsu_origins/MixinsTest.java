/*
 * Checks that the game start applied every mixin without failures, and that one mixin reaches the
 * host's technique name procedure, which then names Dabura's beam slot according to the player's
 * level. cleanUp resets the dabura_beam criteria, the character and both player variables for
 * later tests.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.MixinAgent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MixinsTest {

    @AfterEach
    void cleanUp() {
        ServerPlayer player = TestGame.player();
        Advancement beam = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsu_origins", "dabura_beam"));
        // Each criterion of dabura_beam is passed to the player's advancement progress, so a later
        // test does not inherit it.
        beam.getCriteria().forEach(c -> player.m_8960_().m_135998_(beam, c));
        TestGame.character(player, 0);
        TestGame.vars(player).Technique_Number = 0;
        TestGame.vars(player).Player_Level = 0;
    }

    /** The start applies every mixin, and a host procedure runs the mixin's code: Dabura's slot names. */
    @Test
    void everyMixinIsAppliedAndTheHostProcedureRunsIt() {
        TestGame.game();
        assertTrue(MixinAgent.FAILURES.isEmpty(), MixinAgent.FAILURES.toString());
        // The count is exact, so adding or removing a mixin means updating this number.
        assertEquals(107, MixinAgent.APPLIED.size());

        ServerPlayer player = TestGame.player();
        TestGame.character(player, 103);
        JujutsuKaisenModVariables.PlayerVariables vars = TestGame.vars(player);
        vars.Technique_Number = DaburaSkillsUtil.SLOT_BEAM;
        vars.Player_Level = 0;
        TestGame.game().tick(20);
        PlayerTecniquenameProcedure.execute(player.m_9236_(), player);
        // At level 0 the beam slot shows the locked placeholder instead of its name.
        assertEquals("\u00a77\u00a7l???", vars.Technique_Name, "a slot above the player's level stays locked");

        // This uses requiredLevel rather than a fixed number, so the test follows the util's
        // threshold.
        vars.Player_Level = DaburaSkillsUtil.requiredLevel(DaburaSkillsUtil.SLOT_BEAM);
        TestGame.game().tick(20);
        PlayerTecniquenameProcedure.execute(player.m_9236_(), player);
        assertEquals(DaburaSkillsUtil.NAME_BEAM, vars.Technique_Name);
    }
}
