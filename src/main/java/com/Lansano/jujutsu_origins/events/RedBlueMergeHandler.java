package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.procedures.HollowNukeProcedure;
import com.Lansano.jujutsu_origins.procedures.RedBlueDetectionProcedure;
import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;
import com.google.common.collect.Lists;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class RedBlueMergeHandler {

	@SubscribeEvent
	public static void onWorldTick(TickEvent.LevelTickEvent event) {
		// Tick start: reset the age and idle time of every hollow-nuke entity and run its tick,
		// then let the detection procedure protect Blue V2 entities.
		if (event.phase == TickEvent.Phase.START) {
			if (event.level instanceof ServerLevel sl) {
				// Scans a copy of every entity in the level at the start of each tick, as a nuke's
				// tick can discard it.
				for (Entity e : Lists.newArrayList(sl.m_8583_())) {
					if (e.getPersistentData().m_128471_("hollow_nuke")) {
						// These counters are zeroed each tick before other logic runs, so anything
						// reading them on these entities sees 0.
						e.f_19797_ = 0;
						if (e instanceof LivingEntity le)
							le.f_20919_ = 0;
						HollowNukeProcedure.tick(sl, e);
					}
				}
				// Runs after the counter reset and before the END-phase detection.
				RedBlueDetectionProcedure.protectBlueV2Ticks(sl);
			}
			return;
		}
		if (event.phase != TickEvent.Phase.END)
			return;
		RedBlueDetectionProcedure.onWorldTick(event.level);
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Grant the Blue V2 / Hollow Nuke advancements to Gojo players, checked every 20 ticks.
		if (event.phase != TickEvent.Phase.END)
			return;
		Player player = event.player;
		// Client-side levels are skipped; grants happen only on the server.
		if (player == null || player.m_9236_().m_5776_())
			return;

		if (player instanceof ServerPlayer sp) {
			if (!GojoBlueV2Util.isGojo(player))
				return;
			// The grants are repeated every 20 ticks for as long as the player counts as Gojo.
			if (sp.f_19797_ % 20 == 0) {
				GojoBlueV2Util.grantBlueV2Advancement(sp);
				GojoBlueV2Util.grantHollowNukeAdvancement(sp);
			}
		}
	}
}
