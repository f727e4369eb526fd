package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.events.OriginsQuestDeathTracker;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Origins quest chapter 10.
 *
 * Two curse waves spawn around the anchor player; a wave that drags on gets
 * reinforcements. Clearing wave 2 wins. All online members dead or the timer
 * running out fails the quest.
 */
public class OriginsQuest10Procedure {
	/** Scoreboard tag marking an origins-quest-spawned mob. */
	public static final String MOB_TAG = "origins_quest_mob";

	public static void execute(MinecraftServer server) {
		OriginsQuestState.Site site = OriginsQuestState.site;
		if (site == null)
			return;
		ServerLevel arena = OriginsQuestState.level(server, site.dim());
		if (arena == null)
			return;
		// A result of 1 is a win and 2 is a failure. Once either is set, nothing below runs again.
		if (OriginsQuestState.result != 0)
			return;

		// Wipe: every online member is dead, judged only after the launch grace period.
		if (serverTickGraceElapsed(server) && allMembersDead(server)) {
			OriginsQuestState.result = 2;
			OriginsQuestState.phase = OriginsQuestState.Phase.RESULT;
			OriginsQuestState.endTick = 0;
			OriginsQuestState.endAcc = 0;
			OriginsQuestDebug.log("Q" + 10 + " WIPE (all members dead)");
			return;
		}

		int alive = OriginsQuestState.countSiteMobs(arena, site);
		boolean hasCursed = alive > 0;
		ServerPlayer anchor = OriginsQuestState.anchorPlayer(server);
		// waveAge counts ticks since the last spawn of this chapter and drives reinforcements.
		OriginsQuestState.waveAge++;

		int wave = OriginsQuestState.wave;
		if (wave == 0) {
			// spawnLock is a busy lock set after each spawn, so a zero mob count in the ticks right
			// after a spawn cannot advance the wave again.
			if (!hasCursed && OriginsQuestState.spawnLock == 0) {
				OriginsQuestState.wave = 1;
				OriginsQuestState.progress = 0;
				OriginsQuestState.spawnLock = 1;
				OriginsQuestState.spawnLockTick = 0;
				OriginsQuestState.waveAge = 0;
				OriginsQuestDebug.log("Q10 spawn wave 1");
				spawnWave(arena, site, anchor, 1);
			}
		} else if (wave == 1) {
			if (!hasCursed && OriginsQuestState.spawnLock == 0) {
				OriginsQuestState.wave = 2;
				OriginsQuestState.progress = 0;
				OriginsQuestState.spawnLock = 1;
				OriginsQuestState.spawnLockTick = 0;
				OriginsQuestState.waveAge = 0;
				OriginsQuestDebug.log("Q10 spawn wave 2");
				spawnWave(arena, site, anchor, 2);
			} else if (alive > 0 && alive < 24 && OriginsQuestState.waveAge > OriginsQuestState.WAVE_TIMEOUT_MAZE_TIDE) {
				OriginsQuestState.spawnLock = 1;
				OriginsQuestState.spawnLockTick = 0;
				OriginsQuestState.waveAge = 0;
				OriginsQuestDebug.log("Q10 reinforce wave 1 (alive=" + alive + ")");
				spawnReinforcement(arena, site, anchor);
			}
		} else if (wave == 2) {
			if (!hasCursed && OriginsQuestState.spawnLock == 0) {
				OriginsQuestState.wave = 3;
				OriginsQuestState.progress = 3;
				OriginsQuestState.result = 1;
				OriginsQuestState.phase = OriginsQuestState.Phase.RESULT;
				OriginsQuestState.endTick = 0;
				OriginsQuestState.endAcc = 0;
				OriginsQuestDebug.log("Q10 WIN");
			} else if (alive < 24 && OriginsQuestState.waveAge > OriginsQuestState.WAVE_TIMEOUT_MAZE_TIDE) {
				OriginsQuestState.spawnLock = 1;
				OriginsQuestState.spawnLockTick = 0;
				OriginsQuestState.waveAge = 0;
				OriginsQuestDebug.log("Q10 reinforce wave 2 (alive=" + alive + ")");
				spawnReinforcement(arena, site, anchor);
			}
		}

		// Timer out.
		if (OriginsQuestState.timerLeft <= 0 && OriginsQuestState.result == 0) {
			OriginsQuestState.result = 2;
			OriginsQuestState.phase = OriginsQuestState.Phase.RESULT;
			OriginsQuestState.endTick = 0;
			OriginsQuestState.endAcc = 0;
			OriginsQuestDebug.log("Q10 TIMEOUT");
		}

		// Busy-lock: 2 seconds after spawning, allow the next spawn.
		if (OriginsQuestState.spawnLock == 1) {
			OriginsQuestState.spawnLockTick++;
			// spawnLockTick already reaches 1 on the spawn tick itself, so the lock clears on the 41st
			// tick counting that one.
			if (OriginsQuestState.spawnLockTick > 40)
				OriginsQuestState.spawnLock = 0;
		}
	}

	/** Whether any live quest mob is inside the site's mob box. */
	private static boolean hasQuestMob(ServerLevel arena, OriginsQuestState.Site site) {
		try {
			double cx = site.centerX(), cz = site.centerZ(), half = site.mobBoxHalf();
			AABB box = new AABB(cx - half, arena.m_141937_(), cz - half, cx + half, arena.m_151558_(), cz + half);
			List<LivingEntity> list = arena.m_6443_(LivingEntity.class, box,
					e -> e.m_19880_().contains(MOB_TAG) && e.m_6084_());
			return !list.isEmpty();
		} catch (Exception ignored) {
			return false;
		}
	}

	/**
	 * True when at least one online member exists and every one of them is
	 * dying or marked dead by the death tracker.
	 */
	private static boolean allMembersDead(MinecraftServer server) {
		boolean anyTracked = false;
		for (ServerPlayer sp : OriginsQuestState.onlineMembers(server)) {
			anyTracked = true;
			boolean deadFlag = OriginsQuestDeathTracker.isMarkedDead(sp);
			// A member who is dying and a member marked dead by the tracker both count as dead.
			if (!(sp.m_21224_() || deadFlag))
				return false; // a member is alive — no wipe
		}
		// With no online members this returns false, so an empty member list never counts as a
		// wipe.
		return anyTracked;
	}

	/** Grace period: never judge the first 60 ticks after the quest launches. */
	private static boolean serverTickGraceElapsed(MinecraftServer server) {
		long launch = OriginsQuestState.launchTick;
		// This uses the server tick count, so a quest launched at tick 1000 is first judged at
		// tick 1060.
		return launch > 0L && server.m_129921_() - launch >= 60L;
	}

	private static void spawnWave(ServerLevel arena, OriginsQuestState.Site site, ServerPlayer anchor, int wave) {
		try {
			if (wave == 1) {
				OriginsQuestState.spawnNearPlayer(arena, site, anchor, "jujutsu_kaisen:cursedspiritgrade_35", 6, 14);
				OriginsQuestState.spawnNearPlayer(arena, site, anchor, "jujutsu_kaisen:cursedspiritgrade_36", 6, 14);
				OriginsQuestState.spawnNearPlayer(arena, site, anchor, "jujutsu_kaisen:cursedspiritgrade_31", 6, 14);
				OriginsQuestState.spawnNearPlayer(arena, site, anchor, "jujutsu_kaisen:cursedspiritgrade_32", 6, 14);
			} else if (wave == 2) {
				OriginsQuestState.spawnNearPlayer(arena, site, anchor, "jujutsu_kaisen:cursedspiritgrade_35", 8, 16);
				OriginsQuestState.spawnNearPlayer(arena, site, anchor, "jujutsu_kaisen:cursedspiritgrade_33", 8, 16);
				OriginsQuestState.spawnNearPlayer(arena, site, anchor, "jujutsu_origins:jurei_kuchisake_onna", 6, 10);
			}
		} catch (Exception ignored) {
		}
	}

	private static void spawnReinforcement(ServerLevel arena, OriginsQuestState.Site site, ServerPlayer anchor) {
		try {
			OriginsQuestState.spawnNearPlayer(arena, site, anchor, "jujutsu_kaisen:cursedspiritgrade_35", 6, 14);
			OriginsQuestState.spawnNearPlayer(arena, site, anchor, "jujutsu_kaisen:cursedspiritgrade_32", 6, 14);
		} catch (Exception ignored) {
		}
	}

	/** Scoreboard-tag a freshly-spawned quest mob. */
	public static void tagQuestMob(Entity e) {
		// hasQuestMob() filters on MOB_TAG together with being alive.
		e.m_20049_(MOB_TAG);
		// Also tag it as a cursed spirit.
		try {
			e.m_20049_("cursed_spirit");
		} catch (Exception ignored) {
		}
	}

	@SuppressWarnings("unused")
	private static void spawnEntity(ServerLevel lvl, String id, double x, double y, double z) {
		// Spawns a mob at the site, anchored to the current anchor player.
		OriginsQuestState.spawnMob(lvl, OriginsQuestState.site, id, x, y, z,
				OriginsQuestState.anchorPlayer(lvl.m_7654_()));
	}
}
