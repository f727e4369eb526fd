/*
 * Grants character advancements from the player tick. At END phase, a live player on a server-side
 * level is checked only on ticks whose world tick count is a multiple of 20. The character checks
 * then run in a fixed order and the first one that passes decides which helpers run, so a player
 * who passes the Gojo check never reaches the later checks.
 */
package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;
import com.Lansano.jujutsu_origins.utils.NanamiSkillsUtil;
import com.Lansano.jujutsu_origins.utils.NaobitoSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SukunaComboUtil;
import com.Lansano.jujutsu_origins.utils.SukunaDismantleV2Util;
import com.Lansano.jujutsu_origins.utils.SukunaDivineFlameUtil;
import com.Lansano.jujutsu_origins.utils.SukunaDomainUtil;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Once per second, grants the missing advancements of the custom character
 * the player is playing (Gojo, Nanami, Naobito or Sukuna).
 */
@Mod.EventBusSubscriber
public class CustomBadgeTickHandler {

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        // Client-side levels and dead players are dropped before any character lookup.
        if (player == null || player.m_9236_().m_5776_() || !player.m_6084_()) return;
        if (!(player instanceof ServerPlayer sp)) return;
        // Check once per second.
        if (player.m_9236_().m_46467_() % 20L != 0L) return;

        // One catch wraps every check and grant, so an exception from any helper stays inside this
        // tick event.
        try {
            if (GojoBlueV2Util.isGojo(player)) {
                GojoBlueV2Util.ensureAdvancements(sp);
            } else if (NanamiSkillsUtil.isNanami(player)) {
                NanamiSkillsUtil.ensureAdvancements(sp);
            } else if (NaobitoSkillsUtil.isNaobito(player)) {
                NaobitoSkillsUtil.ensureAdvancements(sp);
            } else if (SukunaDismantleV2Util.isSukuna(player)) {
                // Sukuna has four helpers run in this order on the same tick; if one throws, the
                // ones after it are skipped until the next matching tick.
                SukunaDismantleV2Util.ensureAdvancements(sp);
                SukunaComboUtil.ensureAdvancements(sp);
                SukunaDomainUtil.ensureAdvancements(sp);
                SukunaDivineFlameUtil.ensureAdvancements(sp);
            }
        } catch (Exception ignored) {
        }
    }
}
