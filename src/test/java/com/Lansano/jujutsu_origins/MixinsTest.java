package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.Launcher;
import net.minecraftforge.fml.loading.MixinAgent;
import org.junit.jupiter.api.Test;

class MixinsTest {

    @Test
    void everyMixinIsAppliedAndTheHostProcedureRunsIt() {
        Launcher game = Launcher.start(true);
        assertTrue(MixinAgent.FAILURES.isEmpty(), MixinAgent.FAILURES.toString());
        assertEquals(107, MixinAgent.APPLIED.size());

        ServerPlayer player = game.player;
        player.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get()).m_22100_(103);
        JujutsuKaisenModVariables.PlayerVariables vars =
                player.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve().get();
        vars.Technique_Number = DaburaSkillsUtil.SLOT_BEAM;
        vars.Player_Level = 0;
        PlayerTecniquenameProcedure.execute(player.m_9236_(), player);
        assertEquals("\u00a77\u00a7l???", vars.Technique_Name, "a slot above the player's level stays locked");

        vars.Player_Level = DaburaSkillsUtil.requiredLevel(DaburaSkillsUtil.SLOT_BEAM);
        PlayerTecniquenameProcedure.execute(player.m_9236_(), player);
        assertEquals(DaburaSkillsUtil.NAME_BEAM, vars.Technique_Name);
    }
}
