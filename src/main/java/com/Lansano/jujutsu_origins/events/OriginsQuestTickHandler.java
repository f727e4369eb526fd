package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.procedures.OriginsQuest10Procedure;
import com.Lansano.jujutsu_origins.procedures.OriginsQuest11Procedure;
import com.Lansano.jujutsu_origins.procedures.OriginsQuest12Procedure;
import com.Lansano.jujutsu_origins.procedures.OriginsQuest13Procedure;
import com.Lansano.jujutsu_origins.procedures.OriginsQuestBossBar;
import com.Lansano.jujutsu_origins.procedures.OriginsQuestDebug;
import com.Lansano.jujutsu_origins.procedures.OriginsQuestIdleProcedure;
import com.Lansano.jujutsu_origins.procedures.OriginsQuestResultProcedure;
import com.Lansano.jujutsu_origins.procedures.OriginsQuestState;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side quest orchestrator: session lifecycle on server start/stop and the per-tick
 * dispatch for the current quest phase.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OriginsQuestTickHandler {

	// ── Server lifecycle ────────────────────────────────────────────────────
	@SubscribeEvent
	public static void onServerStarting(ServerStartingEvent event) {
		// clean slate even if a previous run crashed mid-session
		OriginsQuestState.reset();
		// Runs before any level is loaded, so no quest logic sees a session left from an earlier
		// run.
		OriginsQuestDebug.log("QUEST session reset (server starting)");
	}

	/**
	 * Purge leftover quest dimensions once the server has started, then reset the session state.
	 */
	@SubscribeEvent
	public static void onServerStarted(ServerStartedEvent event) {
		// Purge runs before the second reset, so the session starts empty even if the purge
		// touches state.
		OriginsQuestState.purgeQuestDims(event.getServer());
		OriginsQuestState.reset();
		OriginsQuestDebug.log("QUEST dimensions purged (server started)");
	}

	@SubscribeEvent
	public static void onServerStopping(ServerStoppingEvent event) {
		MinecraftServer server = event.getServer();
		if (server == null) return;
		// if a quest was mid-flight, abort it before purging the quest dimensions
		if (OriginsQuestState.phase != OriginsQuestState.Phase.IDLE) {
			OriginsQuestDebug.log("QUEST server stopping mid-session — aborting");
			// A failing abort is swallowed so the purge and reset below still run during shutdown.
			try { OriginsQuestResultProcedure.abortEmpty(server); } catch (Exception ignored) {}
		}
		OriginsQuestState.purgeQuestDims(server);
		OriginsQuestState.reset();
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Only the END phase is handled, so the quest logic runs once per server tick.
		if (event.phase != TickEvent.Phase.END) return;
		MinecraftServer server = event.getServer();
		if (server == null) return;

		// Cleanup runs every tick, before the gamerule check, so it keeps going while quests are
		// disabled.
		OriginsQuestState.pumpCleanup(server, 8);

		// quests disabled by gamerule: abort any running session
		if (!OriginsQuestState.questsEnabled(server)) {
			if (OriginsQuestState.phase != OriginsQuestState.Phase.IDLE) {
				OriginsQuestDebug.log("QUESTS disabled by gamerule — aborting session");
				OriginsQuestResultProcedure.abortEmpty(server);
			}
			// Returning here also skips the IDLE rescue, so stranded members are only handled
			// while quests are enabled.
			return;
		}

		// boss bar update once per second
		if (server.m_129921_() % 20 == 0) {
			// A boss bar failure is swallowed so it cannot stop the phase dispatch below.
			try { OriginsQuestBossBar.update(server); } catch (Exception ignored) {}
		}

		switch (OriginsQuestState.phase) {
			case IDLE -> {
				// clear quest tags / return players left in a quest after a session ended abnormally
				rescueStrandedMembers(server);
			}
			case COUNTDOWN -> {
				// The host is looked up by UUID each tick; an offline host resolves to null and
				// aborts the countdown.
				ServerPlayer host = OriginsQuestState.host == null ? null
						: server.m_6846_().m_11259_(OriginsQuestState.host);
				if (host != null) {
					net.minecraft.server.level.ServerLevel lvl = host.m_284548_();
					OriginsQuestIdleProcedure.execute(lvl, host.m_20185_(), host.m_20186_(), host.m_20189_(), host);
				} else {
					// host vanished during countdown → abort
					OriginsQuestDebug.log("TICK countdown host vanished — aborting");
					OriginsQuestResultProcedure.abortEmpty(server);
				}
			}
			case ACTIVE -> {
				List<ServerPlayer> members = OriginsQuestState.onlineMembers(server);
				if (members.isEmpty()) {
					// A negative value marks "not yet counting". Because the non-empty branch
					// stamps the current tick, the wait normally counts from the last tick a
					// member was online.
					if (OriginsQuestState.emptySinceTick < 0) OriginsQuestState.emptySinceTick = server.m_129921_();
					// 20 * 60 = 1200 ticks, about 60 seconds; the abort fires on the first tick
					// more than 1200 ticks after the stamp.
					if (server.m_129921_() - OriginsQuestState.emptySinceTick > 20 * 60) {
						OriginsQuestResultProcedure.abortEmpty(server);
					}
					return;
				}
				// Refreshed every tick while anyone is online, so a brief empty spell never
				// reaches the abort.
				OriginsQuestState.emptySinceTick = server.m_129921_();
				// keep members inside the arena
				containMembers(server);
				// keep site mobs inside the arena
				try {
					net.minecraft.server.level.ServerLevel siteLvl = OriginsQuestState.level(server, OriginsQuestState.site.dim());
					if (siteLvl != null) OriginsQuestState.containSiteMobs(siteLvl, OriginsQuestState.site);
				} catch (Exception ignored) {}
				// session timer: one second per 20 ticks
				OriginsQuestState.timerAcc++;
				if (OriginsQuestState.timerAcc >= 20) {
					OriginsQuestState.timerAcc = 0;
					if (OriginsQuestState.timerLeft > 0) OriginsQuestState.timerLeft--;
					// Logs once a minute while counting. Once timerLeft is 0, 0 % 60 == 0, so it
					// logs every second.
					if (OriginsQuestState.timerLeft % 60 == 0)
						OriginsQuestDebug.log("TIMER quest=" + OriginsQuestState.quest
								+ " t=" + OriginsQuestState.timerLeft + " wave=" + OriginsQuestState.wave);
				}
				// result already latched?
				if (OriginsQuestState.result != 0) {
					// The end counters are zeroed on entering RESULT, and break skips the quest
					// procedure on this tick.
					OriginsQuestState.phase = OriginsQuestState.Phase.RESULT;
					OriginsQuestState.endTick = 0;
					OriginsQuestState.endAcc = 0;
					break;
				}
				// quest dispatch: 102/103/104 have their own procedures, everything else runs O10
				if (OriginsQuestState.quest == 102) {
					OriginsQuest11Procedure.execute(server);
				} else if (OriginsQuestState.quest == 103) {
					OriginsQuest12Procedure.execute(server);
				} else if (OriginsQuestState.quest == 104) {
					OriginsQuest13Procedure.execute(server);
				} else {
					OriginsQuest10Procedure.execute(server);
				}
			}
			case RESULT -> {
				List<ServerPlayer> members = OriginsQuestState.onlineMembers(server);
				if (members.isEmpty()) {
					if (OriginsQuestState.emptySinceTick < 0) OriginsQuestState.emptySinceTick = server.m_129921_();
					if (server.m_129921_() - OriginsQuestState.emptySinceTick > 20 * 60) {
						OriginsQuestResultProcedure.abortEmpty(server);
					}
					// The result procedure still runs on empty ticks, including the tick on which
					// abortEmpty fires.
					OriginsQuestResultProcedure.execute(server);
					return;
				}
				OriginsQuestState.emptySinceTick = server.m_129921_();
				OriginsQuestResultProcedure.execute(server);
			}
			default -> {}
		}
	}

	/**
	 * Arena boundary enforcement while ACTIVE. Each living, non-spectator member who is not in the
	 * arena level is teleported to the spawn point; a member inside the arena who strays beyond the
	 * leash radius (border/2 - 4, at least 24 blocks) from the arena center is moved back to spawn.
	 */
	private static void containMembers(MinecraftServer server) {
		OriginsQuestState.Site site = OriginsQuestState.site;
		if (site == null) return;
		net.minecraft.server.level.ServerLevel arena =
				OriginsQuestState.level(server, site.dim());
		if (arena == null) return;
		// Examples: border 100 gives a leash of 46 blocks; border 40 gives 16, which is raised to
		// the 24-block floor.
		double leash = Math.max(24.0, site.border() / 2.0 - 4.0);
		for (ServerPlayer p : server.m_6846_().m_11314_()) {
			// Only players whose UUID is in the session member map are contained.
			if (!OriginsQuestState.members.containsKey(p.m_20148_())) continue;
			if (p.m_21224_() || p.f_8941_.m_9290_()
					== net.minecraft.world.level.GameType.SPECTATOR) continue;
			// must be in a quest dim AND in this very arena level
			boolean inside = false;
			try {
				// If this check throws, inside stays false and the player is sent to the arena
				// spawn.
				inside = OriginsQuestState.isOurQuestDim(p.m_9236_().m_46472_().m_135782_())
						&& p.m_9236_() == arena;
			} catch (Exception ignored) {}
			if (!inside) {
				try { p.m_8999_(arena, site.spawnX(), site.spawnY(), site.spawnZ(),
						p.m_146908_(), p.m_146909_()); }
				catch (Exception ignored) {}
				continue;
			}
			// inside the arena -> leash to the center
			double dx = p.m_20185_() - site.centerX();
			double dz = p.m_20189_() - site.centerZ();
			// Squared distances avoid a sqrt. Only X and Z are compared, so height is not leashed.
			if (dx * dx + dz * dz > leash * leash) {
				// Strays are sent back to spawn, not to the edge of the leash.
				try { p.m_6021_(site.spawnX(), site.spawnY(), site.spawnZ()); }
				catch (Exception ignored) {}
			}
		}
	}

	/**
	 * Recovery while no session runs. Restores any pending inventory snapshot, returns players still
	 * tagged as quest members and standing in a quest dimension, and clears their quest tags.
	 *
	 * Return coordinates used, in priority order:
	 * <ol>
	 *   <li>session-memory {@link OriginsQuestState#members}</li>
	 *   <li>the persistent-data stash</li>
	 *   <li>the overworld spawn when no usable return point exists (never another quest dim)</li>
	 * </ol>
	 */
	private static void rescueStrandedMembers(MinecraftServer server) {
		for (ServerPlayer sp : server.m_6846_().m_11314_()) {
			boolean member = sp.getPersistentData().m_128471_("jujutsu_origins_in_quest");
			// A pending inventory snapshot is handled even for players no longer tagged as
			// members.
			boolean pending = OriginsQuestResultProcedure.hasSavedInventory(sp);
			if (!member && !pending) continue;
			// pending snapshot: always restore it, regardless of current location
			if (pending) {
				OriginsQuestResultProcedure.restoreSavedInventory(sp);
				OriginsQuestDebug.log("RESCUE restored snapshot " + sp.m_36316_().getName());
			}
			if (!member) continue;
			if (!OriginsQuestState.isOurQuestDim(sp.m_9236_().m_46472_().m_135782_())) {
				// already outside any quest dim: just clear the tags
				OriginsQuestResultProcedure.clearPlayerTags(sp);
				continue;
			}
			try {
				UUID uuid = sp.m_20148_();
				OriginsQuestState.ReturnPoint rp = OriginsQuestState.members.get(uuid);
				boolean havePoint = rp != null;
				// The overworld is the default; it is replaced only by a stored dimension that is
				// currently loaded.
				ResourceKey<Level> dim = Level.f_46428_;
				double qx;
				double qy;
				double qz;
				if (rp != null) {
					qx = rp.x();
					qy = rp.y();
					qz = rp.z();
					try {
						// If the stored dimension is not loaded, the return point is treated as
						// unusable and the spawn fallback below applies.
						var k = ResourceKey.m_135785_(Registries.f_256858_,
								new ResourceLocation(rp.dim()));
						if (server.m_129880_(k) != null)
							dim = k;
						else
							havePoint = false;
					} catch (Exception ignored) { havePoint = false; }
				} else {
					// no in-memory return point: fall back to the persistent-data stash
					qx = sp.getPersistentData().m_128459_("origins_save_x");
					qy = sp.getPersistentData().m_128459_("origins_save_y");
					qz = sp.getPersistentData().m_128459_("origins_save_z");
					havePoint = sp.getPersistentData().m_128441_("origins_save_x")
							&& sp.getPersistentData().m_128441_("origins_save_dim");
					try {
						String d = sp.getPersistentData().m_128461_("origins_save_dim");
						// A missing key reads as an empty string and leaves the overworld default.
						if (!d.isEmpty()) {
							var k = ResourceKey.m_135785_(Registries.f_256858_,
									new ResourceLocation(d));
							if (server.m_129880_(k) != null)
								dim = k;
							else
								havePoint = false;
						}
					} catch (Exception ignored) {}
				}
				// a return point inside a quest dim is not usable
				if (havePoint && OriginsQuestState.isOurQuestDim(dim.m_135782_()))
					havePoint = false;
				if (!havePoint) {
					// fallback: the overworld spawn
					net.minecraft.server.level.ServerLevel ow = server.m_129783_();
					// +0.5 puts the player in the middle of the spawn block.
					qx = ow.m_220360_().m_123341_() + 0.5;
					qy = ow.m_220360_().m_123342_();
					qz = ow.m_220360_().m_123343_() + 0.5;
					dim = Level.f_46428_;
					OriginsQuestDebug.log("RESCUE fallback to spawn (no usable return point) "
							+ sp.m_36316_().getName());
				}
				if (server.m_129880_(dim) != null)
					sp.m_8999_(server.m_129880_(dim), qx, qy, qz, sp.m_146908_(), sp.m_146909_());
				OriginsQuestDebug.log("RESCUE stranded member " + sp.m_36316_().getName());
			} catch (Exception ignored) {
			}
			// Tags are cleared even if the teleport threw, so the player is not retried on later
			// ticks.
			OriginsQuestResultProcedure.clearPlayerTags(sp);
		}
	}

	@SubscribeEvent
	public static void onWorldTick(TickEvent.LevelTickEvent event) {
		// Past the phase and server-level checks there is no further work.
		if (event.phase != TickEvent.Phase.END) return;
		if (!(event.level instanceof ServerLevel)) return;
	}
}
