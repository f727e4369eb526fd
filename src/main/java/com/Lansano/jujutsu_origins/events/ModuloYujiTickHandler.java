/*
 * Runs the active Modulo Yuji skills each player tick for players that CustomCharacterUtil accepts
 * as Modulo Yuji. When the config turns custom techniques off, all skill state is cleared on every
 * tick and nothing else runs; a player failing the m_6084_ check has state cleared only while a
 * skill is active. Otherwise advancements are checked when the level time is a multiple of 20,
 * then the dismantle, cleave, sever and domain procedures run in that fixed order, each gated by
 * its own isActive check, so several can run in the same tick.
 */
package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.procedures.ModuloSoulCleaveProcedure;
import com.Lansano.jujutsu_origins.procedures.ModuloSoulDismantleProcedure;
import com.Lansano.jujutsu_origins.procedures.ModuloSoulSeverProcedure;
import com.Lansano.jujutsu_origins.procedures.ModuloYujiDomainProcedure;
import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.ModuloYujiSkillsUtil;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Per-tick driver for the active Modulo Yuji skills.
 */
@Mod.EventBusSubscriber
public class ModuloYujiTickHandler {

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;
        if (player == null || player.m_9236_().m_5776_()) return;
        if (!CustomCharacterUtil.isModuloYuji(player)) return;

        if (!ConfigBridge.customTechniquesEnabled(player.m_9236_())) {
            // Clearing here stops any skill left running from continuing once techniques are
            // disabled.
            ModuloYujiSkillsUtil.clearAllState(player);
            return;
        }

        if (!player.m_6084_()) {
            if (ModuloYujiSkillsUtil.hasActiveSkill(player)) {
                ModuloYujiSkillsUtil.clearAllState(player);
            }
            return;
        }

        // Advancement check, once per second.
        if (player.m_9236_().m_46467_() % 20L == 0L
                && player instanceof ServerPlayer sp) {
            // Only ServerPlayer instances get the check, since ensureAdvancements takes a
            // ServerPlayer.
            ModuloYujiSkillsUtil.ensureAdvancements(sp);
        }

        // The checks are independent, so a skill running earlier in this list does not stop a
        // later one from running.
        if (ModuloSoulDismantleProcedure.isActive(player))
            ModuloSoulDismantleProcedure.execute(player.m_9236_(), player);
        if (ModuloSoulCleaveProcedure.isActive(player))
            ModuloSoulCleaveProcedure.execute(player.m_9236_(), player);
        if (ModuloSoulSeverProcedure.isActive(player))
            ModuloSoulSeverProcedure.execute(player.m_9236_(), player);
        if (ModuloYujiDomainProcedure.isActive(player))
            ModuloYujiDomainProcedure.execute(player.m_9236_(), player);
    }
}
