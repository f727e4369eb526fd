/*
 * Drives a quest's pre-launch countdown from the host's per-tick call and then moves the host into
 * the quest arena. While the phase is COUNTDOWN, execute picks a site on the first tick, then each
 * tick advances the site clear, places the structure once and preloads a little more. The
 * countdown itself is kept in the host entity's persistent data and mirrored into
 * OriginsQuestState.cdLeft. When it reaches zero, launch finishes any unbuilt site, saves each
 * member's return point, XP and inventory, teleports them and switches the shared state to ACTIVE
 * with fresh timers and counters.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.events.OriginsQuestDeathTracker;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/*
 * Runs the host's 15-second pre-launch countdown and launches the quest when it reaches zero.
 */
public class OriginsQuestIdleProcedure {
	/**
	 * Written as true into each member's persistent data at launch.
	 */
	public static final String MEMBER_TAG = "jujutsu_origins_in_quest";
	public static final String INV_PREFIX = "origins_save_inv";

	// Quest type ids.
	public static final int Q_MAZE = 101;
	public static final int Q_SHRINE = 102;
	/**
	 * The only quest id sent to the tropical site picker; every other id goes through
	 * pickWildSite.
	 */
	public static final int Q_TIDE = 103;
	public static final int Q_HORDE = 104;

	// Site for a quest: a freshly picked one when the server is reachable, else a fixed config.
	public static OriginsQuestState.Site configFor(int quest) {
		MinecraftServer srv = null;
		// A failing server lookup is treated like no server, so the caller gets a fixed-table site
		// instead of an exception.
		try {
			srv = ServerLifecycleHooks.getCurrentServer();
		} catch (Exception ignored) {
		}
		if (srv == null)
			return fixedFallback(quest);
		if (quest == Q_TIDE)
			return OriginsQuestState.pickTropicalSite(srv);
		return OriginsQuestState.pickWildSite(srv, quest);
	}

	// Fixed site configs used when no server is available.
	private static OriginsQuestState.Site fixedFallback(int quest) {
		// Only the shrine, tide and horde ids have their own entries; Q_MAZE and any unknown id
		// take the default maze config.
		return switch (quest) {
			case Q_SHRINE -> new OriginsQuestState.Site(OriginsQuestState.DIM_SUKUNA, 0, 0, 8.5, 69, 0.5, 69, 110,
					190, 1800, 100, "jujutsu_origins:sukuna_domain_arena", 161, 8,
					"quest.jujutsu_origins.shrine_endless.name");
			case Q_TIDE -> new OriginsQuestState.Site(OriginsQuestState.DIM_TROPICAL, 500, 500, 500.5, 67, 500.5, 67,
					110, 200, 420, 7, "jujutsu_origins:tropical_beach_arena", 181, 6,
					"quest.jujutsu_origins.tropical_tide.name");
			case Q_HORDE -> new OriginsQuestState.Site(OriginsQuestState.DIM_SUKUNA, 0, 0, 8.5, 69, 0.5, 69, 120, 190,
					0, 0, "jujutsu_origins:sukuna_domain_arena", 161, 8,
					"quest.jujutsu_origins.endless_horde.name");
			default -> new OriginsQuestState.Site(OriginsQuestState.DIM_SUKUNA, 0, 0, 0.5, 73, 0.5, 73, 100, 150, 180,
					3, "jujutsu_origins:cursed_maze", 140, 12, "quest.jujutsu_origins.forest_veil.name");
		};
	}

	public static boolean isAddonQuest(int provisional) {
		return OriginsQuestState.isAddonQuest(provisional);
	}

	public static boolean isAddonQuestNum(int questNum) {
		return OriginsQuestState.isAddonQuestNum(questNum);
	}

	/** Maps legacy quest types 10/11/12 to 101/102/103. */
	public static int migrateLegacyQuestNum(int questNum) {
		// For example 11 becomes 102 (Q_SHRINE); values outside 10..12 pass through unchanged.
		return (questNum >= 10 && questNum <= 12) ? questNum + 91 : questNum;
	}

	/** Maps legacy provisionals 1010..1012 to 1101..1103. */
	public static int migrateLegacyProvisional(int provisional) {
		// For example 1012 becomes 1103; values outside 1010..1012 are unchanged.
		return (provisional >= 1010 && provisional <= 1012) ? provisional + 91 : provisional;
	}

	/** Resets the launch tick to unset. */
	public static void clearLaunchTick() {
		OriginsQuestState.launchTick = -1L;
	}

	public static void execute(Level world, double x, double y, double z, Entity entity) {
		if (world == null || entity == null)
			return;
		// Only the host's entity advances the countdown.
		if (OriginsQuestState.phase != OriginsQuestState.Phase.COUNTDOWN)
			return;
		// Calls for any entity other than the stored host, or outside a ServerLevel, do nothing,
		// so the countdown advances once per host tick.
		if (!(world instanceof ServerLevel serverLevel) || OriginsQuestState.host == null
				|| !OriginsQuestState.host.equals(entity.m_20148_()))
			return;
		int quest = OriginsQuestState.quest;

		// The host is resolved from the server's player list by the stored id; if that player is
		// not found, the tick is skipped.
		ServerPlayer host = serverLevel.m_7654_().m_6846_().m_11259_(OriginsQuestState.host);
		if (host == null)
			return;
		// Only the host is a member, so announcements, logs and launch all act on this single
		// player.
		List<ServerPlayer> members = List.of(host);

		// Pick the site on the first countdown tick and build it gradually while counting down.
		if (OriginsQuestState.site == null) {
			OriginsQuestState.Site picked = (quest == Q_TIDE)
					? OriginsQuestState.pickTropicalSite(serverLevel.m_7654_())
					: OriginsQuestState.pickWildSite(serverLevel.m_7654_(), quest);
			OriginsQuestState.site = picked;
			// Resetting preloadIndex and starting the clear here gives the order clear, then
			// place, then preload over later ticks.
			OriginsQuestState.preloadIndex = 0;
			OriginsQuestState.beginSiteClear(picked);
			OriginsQuestDebug.log("IDLE site quest=" + quest + " dim=" + picked.dim() + " ("
					+ (int) picked.centerX() + "," + (int) picked.centerZ() + ")");
		}
		try {
			ServerLevel preArena = OriginsQuestState.level(serverLevel.m_7654_(), OriginsQuestState.site.dim());
			// Structure work waits until pumpSiteClear returns true; it is given
			// CLEAR_FILLS_PER_TICK per call, so the clear spreads across ticks.
			if (preArena != null && OriginsQuestState.pumpSiteClear(serverLevel.m_7654_(), OriginsQuestState.site, OriginsQuestState.CLEAR_FILLS_PER_TICK)) {
				// sitePlaced makes placement and mob clearing happen once; later ticks only
				// preload six more each.
				if (!OriginsQuestState.sitePlaced) {
					OriginsQuestState.placeStructure(preArena, OriginsQuestState.site);
					OriginsQuestState.sitePlaced = true;
					OriginsQuestState.clearSiteMobs(preArena, OriginsQuestState.site);
				} else {
					OriginsQuestState.preloadSome(preArena, OriginsQuestState.site, 6);
				}
			}
		} catch (Exception e) {OriginsQuestDebug.log("IDLE early-build err="+e.getMessage());}

		// 15-second countdown, one step per 20 ticks; launches at 0.
		long left = entity.getPersistentData().m_128454_("origins_cd_left");
		// A missing key reads as 0, so the first tick, or any tick after the keys were removed,
		// starts a new window and returns without counting.
		if (left <= 0) {
			left = OriginsQuestState.JOIN_WINDOW_SEC;
			entity.getPersistentData().m_128356_("origins_cd_left", left);
			entity.getPersistentData().m_128356_("origins_idle_acc", 0L);
			OriginsQuestState.cdLeft = (int) left;
			OriginsQuestDebug.log("IDLE countdown start quest=" + quest + " members=" + members.size()
					+ " window=15");
			announceCountdown(members, (int) left);
			return;
		}
		// Calls are accumulated until 20; with a window of 3 it takes 1 starting call plus 3 × 20
		// calls to reach launch.
		long acc = entity.getPersistentData().m_128454_("origins_idle_acc") + 1;
		if (acc < 20) {
			entity.getPersistentData().m_128356_("origins_idle_acc", acc);
			return;
		}
		entity.getPersistentData().m_128356_("origins_idle_acc", 0L);
		// Both the entity copy and the shared cdLeft are updated so other code sees the same
		// value.
		left--;
		entity.getPersistentData().m_128356_("origins_cd_left", left);
		OriginsQuestState.cdLeft = (int) left;
		OriginsQuestDebug.log("IDLE countdown quest=" + quest + " t=" + left + " members=" + members.size());
		world.m_5594_(null, BlockPos.m_274561_(x, y, z),
				SoundEvents.f_12490_.get(), SoundSource.PLAYERS, 1, 1);
		// Every nonzero step plays the sound and refreshes the action-bar text; zero falls through
		// to launch.
		if (left != 0) {
			announceCountdown(members, (int) left);
			return;
		}
		// The keys are removed before launching so a later countdown on this entity starts from a
		// full window.
		entity.getPersistentData().m_128473_("origins_cd_left");
		entity.getPersistentData().m_128473_("origins_idle_acc");
		launch(serverLevel, quest, members);
	}

	private static void launch(ServerLevel serverLevel, int quest, List<ServerPlayer> members) {
		MinecraftServer server = serverLevel.m_7654_();
		// Use the site built during the countdown, or build it now.
		OriginsQuestState.Site site = OriginsQuestState.site;
		// If no site was picked during the countdown, one is picked and built in a single call
		// here.
		if (site == null) {
			site = (quest == Q_TIDE)
					? OriginsQuestState.pickTropicalSite(server)
					: OriginsQuestState.pickWildSite(server, quest);
			OriginsQuestState.site = site;
			try {
				OriginsQuestState.buildSite(server, site);
			} catch (Exception e) {
				OriginsQuestDebug.log("LAUNCH build err=" + e.getMessage());
			}
			// sitePlaced is set even when building threw, so launch never retries the build.
			OriginsQuestState.sitePlaced = true;
		} else if (!OriginsQuestState.sitePlaced) {
			try {
				OriginsQuestState.buildSite(server, site);
			} catch (Exception e) {
				OriginsQuestDebug.log("LAUNCH build err=" + e.getMessage());
			}
			OriginsQuestState.sitePlaced = true;
		}
		OriginsQuestDebug.log("IDLE LAUNCH quest=" + quest + " members=" + members.size() + " dim=" + site.dim()
				+ " site=(" + (int) site.centerX() + "," + (int) site.centerZ() + ") struct=" + site.structure());

		// Without the arena level the whole quest state is reset and nobody is moved.
		ServerLevel arena = OriginsQuestState.level(server, site.dim());
		if (arena == null) {
			OriginsQuestDebug.log("LAUNCH abort: dimension missing " + site.dim());
			OriginsQuestState.reset();
			return;
		}
		OriginsQuestState.setBorder(server, site);
		OriginsQuestState.clearSiteMobs(arena, site);
		// Return points are rebuilt from scratch; each member's dimension and position are
		// recorded before the teleport below changes them.
		OriginsQuestState.members.clear();
		for (ServerPlayer sp : members) {
			OriginsQuestState.members.put(sp.m_20148_(),
					new OriginsQuestState.ReturnPoint(sp.m_9236_().m_46472_().m_135782_().toString(), sp.m_20185_(), sp.m_20186_(), sp.m_20189_()));
			// The same position, plus XP level and progress, also goes into the player's
			// persistent data alongside the saved inventory.
			sp.getPersistentData().m_128359_("origins_save_dim", sp.m_9236_().m_46472_().m_135782_().toString());
			sp.getPersistentData().m_128347_("origins_save_x", sp.m_20185_());
			sp.getPersistentData().m_128347_("origins_save_y", sp.m_20186_());
			sp.getPersistentData().m_128347_("origins_save_z", sp.m_20189_());
			sp.getPersistentData().m_128405_("origins_save_xplevel", sp.f_36078_);
			sp.getPersistentData().m_128350_("origins_save_xpprog", sp.f_36080_);
			OriginsQuestResultProcedure.saveInventory(sp);
			sp.getPersistentData().m_128379_(MEMBER_TAG, true);
			// Reset per-quest death tracking at run start.
			OriginsQuestDeathTracker.clear(sp);
		}

		// Any error from this call on the spawn position is ignored so the launch continues.
		try {
			arena.m_46865_(BlockPos.m_274561_(site.spawnX(), site.spawnY(), site.spawnZ()));
		} catch (Exception ignored) {
		}
		// The Y is computed once and shared by every member.
		double safeY = safeSpawnY(arena, site);
		if (safeY != site.spawnY())
			OriginsQuestDebug.log("SPAWN nudged feetY " + (int) site.spawnY() + " -> " + (int) safeY);
		// Each member is handled in its own try, so one failing teleport does not stop the others;
		// abilities and active effects are resent after the move.
		for (ServerPlayer sp : members) {
			try {
				sp.m_8999_(arena, site.spawnX(), safeY, site.spawnZ(), sp.m_146908_(), sp.m_146909_());
				sp.f_8906_.m_9829_(new ClientboundPlayerAbilitiesPacket(sp.m_150110_()));
				for (MobEffectInstance e : sp.m_21220_())
					sp.f_8906_.m_9829_(new ClientboundUpdateMobEffectPacket(sp.m_19879_(), e));
				sp.f_8906_.m_9829_(new ClientboundLevelEventPacket(1032, BlockPos.f_121853_, 0, false));
			} catch (Exception ignored) {
			}
		}

		// Timer totals come from the site, and every per-run counter is zeroed so values from a
		// previous run cannot carry over.
		OriginsQuestState.phase = OriginsQuestState.Phase.ACTIVE;
		OriginsQuestState.timerLeft = site.timerSec();
		OriginsQuestState.timerTotal = site.timerSec();
		OriginsQuestState.timerAcc = 0;
		OriginsQuestState.waveAge = 0;
		OriginsQuestState.wave = 0;
		OriginsQuestState.progress = 0;
		OriginsQuestState.result = 0;
		OriginsQuestState.spawnLock = 0;
		OriginsQuestState.spawnLockTick = 0;
		OriginsQuestState.endTick = 0;
		OriginsQuestState.endAcc = 0;
		OriginsQuestState.launchTick = server.m_129921_();
	}

	/**
	 * Moves the spawn Y up, at most 12 blocks, to the first spot without fluid that has free feet
	 * and head room. Falls back to the configured spawn Y on error.
	 */
	private static double safeSpawnY(ServerLevel arena, OriginsQuestState.Site site) {
		// Scans upward from the spawn block; for example with water at Y 69 and 70 and dry air at
		// 71 and 72, the result is 71.
		try {
			BlockPos pos = BlockPos.m_274561_(site.spawnX(), site.spawnY(), site.spawnZ());
			for (int i = 0; i < 12; i++) {
				var feet = arena.m_8055_(pos);
				var head = arena.m_8055_(pos.m_7494_());
				var below = arena.m_8055_(pos.m_7495_());
				// Fluid at either the feet or the head block rejects the spot.
				boolean fluid = !arena.m_6425_(pos).m_76178_() || !arena.m_6425_(pos.m_7494_()).m_76178_();
				boolean feetFree = feet.m_60795_() || !feet.m_60804_(arena, pos);
				// Standable triple: free feet, air head, non-air floor. Fall back to any dry column.
				if (!fluid && feetFree && head.m_60795_() && !below.m_60795_())
					return pos.m_123342_();
				// Either check returns the same Y, so a spot is accepted whenever it is dry with
				// free feet and an air head, floor or not.
				if (!fluid && feetFree && head.m_60795_())
					return pos.m_123342_();
				pos = pos.m_7494_();
			}
			// After 12 rejected spots this is the spawn block's Y plus 12, unchecked.
			return pos.m_123342_();
		} catch (Exception ignored) {
			return site.spawnY();
		}
	}

	/**
	 * One translatable message carrying the seconds left is built and sent to every member; a
	 * failing send is skipped.
	 */
	private static void announceCountdown(List<ServerPlayer> members, int secondsLeft) {
		MutableComponent msg = Component
				.m_237110_("msg.jujutsu_origins.quest_countdown", secondsLeft);
		for (ServerPlayer sp : members) {
			try {
				sp.m_5661_(msg, true); // action bar
			} catch (Exception ignored) {
			}
		}
	}

}
