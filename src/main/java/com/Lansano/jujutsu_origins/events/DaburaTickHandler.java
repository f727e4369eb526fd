/*
 * Runs Dabura's skills from the server-side player tick. For a Dabura player at END phase, the
 * config switch is checked first, and while it is off all skill state is cleared on every tick. A
 * dead player has state cleared only while some skill is active. Otherwise, advancements are
 * granted every 20th world tick. Each skill procedure whose isActive check passes is then executed
 * with the player's level in the listed order, so several skills can run in one tick.
 */
package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.procedures.DaburaDarknessProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaDomainProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaHardLightProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaHugeBeamProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaLightBeamProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaLightspeedProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaMaliciousLightProcedure;
import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class DaburaTickHandler {

    /**
     * Drives every active Dabura skill once per tick. When custom techniques
     * are disabled in the config, all skill state is cleared instead.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // END phase only, so the skills advance once per tick and not twice.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player == null || player.m_9236_().m_5776_()) return;

        // Non-Dabura players leave here, before any config lookup.
        if (!CustomCharacterUtil.isDabura(player)) return;

        if (!ConfigBridge.customTechniquesEnabled(player.m_9236_())) {
            DaburaSkillsUtil.clearAllState(player);
            return;
        }

        // A dead Dabura runs no skill ticks; any active state is cleared.
        if (!player.m_6084_()) {
            // Clearing happens only while a skill is active, so an idle dead player's state is
            // left alone.
            if (DaburaSkillsUtil.hasActiveSkill(player)) DaburaSkillsUtil.clearAllState(player);
            return;
        }

        // Ticks 0, 20, 40 and so on pass the modulo, and the pattern binding supplies the
        // ServerPlayer that the grant needs.
        if (player.m_9236_().m_46467_() % 20L == 0L && player instanceof ServerPlayer sp) {
            DaburaSkillsUtil.ensureAdvancements(sp);
        }

        // Each skill is tested on its own rather than in an else chain, so two active skills both
        // execute this tick in this order.
        if (DaburaLightBeamProcedure.isActive(player))    DaburaLightBeamProcedure.execute(player.m_9236_(), player);
        if (DaburaMaliciousLightProcedure.isActive(player)) DaburaMaliciousLightProcedure.execute(player.m_9236_(), player);
        if (DaburaHardLightProcedure.isActive(player))    DaburaHardLightProcedure.execute(player.m_9236_(), player);
        if (DaburaLightspeedProcedure.isActive(player))   DaburaLightspeedProcedure.execute(player.m_9236_(), player);
        if (DaburaHugeBeamProcedure.isActive(player))     DaburaHugeBeamProcedure.execute(player.m_9236_(), player);
        if (DaburaDarknessProcedure.isActive(player))     DaburaDarknessProcedure.execute(player.m_9236_(), player);
        if (DaburaDomainProcedure.isActive(player))       DaburaDomainProcedure.execute(player.m_9236_(), player);
    }
}
