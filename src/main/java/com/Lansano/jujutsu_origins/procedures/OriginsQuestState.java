package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.init.ModGameRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * All session state is static, so the server runs one quest session at a time.
 */
public final class OriginsQuestState {

	// ===== quest ids & join window =====
	public static final int Q_MAZE = 101;
	public static final int Q_SHRINE = 102;
	public static final int Q_TIDE = 103;
	public static final int Q_HORDE = 104;
	public static final int JOIN_WINDOW_SEC = 15;

	/**
	 * world setting {@link ModGameRules#ORIGINS_QUESTS_ENABLED}: whether the addon
	 * quest system is on. Treated as on when the overworld or the rule can't be
	 * read.
	 */
	public static boolean questsEnabled(net.minecraft.server.MinecraftServer server) {
		// A null server, missing overworld or any failure reading the rule leaves quests enabled.
		try {
			if (server == null)
				return true;
			ServerLevel ow = server.m_129880_(
					Level.f_46428_);
			if (ow == null)
				return true;
			return ow.m_46469_().m_46207_(ModGameRules.ORIGINS_QUESTS_ENABLED);
		} catch (Exception ignored) {
			return true;
		}
	}

	/** provisional numbers 1101..1104 belong to the addon quests. */
	public static boolean isAddonQuest(int provisional) {
		// Provisional numbers are quest numbers plus 1000; see questFromProvisional.
		return provisional >= 1101 && provisional <= 1104;
	}

	/** true for the addon's own quest numbers (101..104). */
	public static boolean isAddonQuestNum(int questNum) {
		return questNum >= 101 && questNum <= 104;
	}

	public static int questFromProvisional(int provisional) {
		return provisional - 1000; // 1101 -> 101 ... 1104 -> 104
	}

	/** true for our two quest dimensions. */
	public static boolean isOurQuestDim(ResourceLocation dim) {
		return DIM_SUKUNA.equals(dim) || DIM_TROPICAL.equals(dim);
	}

	private OriginsQuestState() {
	}

	// ===== phase machine =====
	public enum Phase {
		/** no quest running. */
		IDLE,
		COUNTDOWN,
		ACTIVE,
		RESULT
	}

	// ===== site =====
	/**
	 * everything about one generated arena.
	 */
	public record Site(ResourceLocation dim, // quest dimension this site lives in
			double centerX, double centerZ, // structure footprint center (origin = center - size/2)
			double spawnX, double spawnY, double spawnZ, // player spawn point
			double mobY, // height where wave mobs spawn
			int mobBoxHalf, // half-extent of the wave-spawn box around center
			int border, // vanilla worldborder size
			int timerSec, // active-phase clock length
			int maxWave, // waves to clear (0 for the horde)
			String structure, // structure template id
			int structSize, // footprint edge length
			int floorLocal, // floor y (arena-local)
			String questNameKey // quest name key (quest.jujutsu_origins.*)
	) {
	}

	/** position a member came from. */
	public record ReturnPoint(String dim, double x, double y, double z) {
	}

	// ===== canonical shared state (seams) =====
	public static Phase phase = Phase.IDLE;
	/** 101 maze / 102 shrine / 103 tide / 104 horde; 0 = none. */
	public static int quest = 0;
	/** host UUID; null when no quest. */
	public static UUID host = null;
	/** the generated site this run (null until picked). */
	public static Site site = null;
	/** participants: uuid -> where they came from. */
	public static final Map<UUID, ReturnPoint> members = new LinkedHashMap<>();

	/** join-window seconds remaining. */
	public static int cdLeft = 0;
	/** clock-accumulator for cdLeft. */
	public static int cdAcc = 0;
	/** active-phase timer remaining seconds. */
	public static int timerLeft = 0;
	/** clock-accumulator for timerLeft. */
	public static int timerAcc = 0;
	/** current wave. */
	public static int wave = 0;
	/** progress within the current wave. */
	public static int progress = 0;
	/** RESULT phase outcome. */
	public static int result = 0;
	/** spawn lock: 1 from a spawn until 40 ticks later, so a count taken just after a spawn moves no wave. */
	public static int spawnLock = 0;
	public static int spawnLockTick = 0;
	/** ticks into the current wave. */
	public static int waveAge = 0;
	/** initial active-phase duration. */
	public static int timerTotal = 0;
	/** chunks already loaded around {@link #site} by {@link #preloadSome}. */
	public static int preloadIndex = 0;
	/** site-clear fills already issued. */
	public static int clearIndex = 0;
	/** arena structure already placed. */
	public static boolean sitePlaced = false;
	/** clear fills per tick. */
	public static final int CLEAR_FILLS_PER_TICK = 8;
	/** RESULT phase: ticks left before the session ends. */
	public static int endTick = 0;
	/** RESULT phase: clock accumulator for endTick. */
	public static int endAcc = 0;

	/** launch tick; -1 = unset. */
	public static long launchTick = -1L;
	/** tick since the session was empty; -1 = unset. */
	public static long emptySinceTick = -1L;

	/** site queued for the delayed arena wipe (null = none). */
	public static Site cleanupSite = null;
	/** staggered fill index for the cleanup wipe. */
	public static int cleanupIndex = 0;

	// ===== tuning =====
	/** wave timeouts in ticks. */
	public static final int WAVE_TIMEOUT_MAZE_TIDE = 1200;
	/**
	 * 900 ticks is 45 seconds at 20 ticks per second, against 60 seconds for maze and tide.
	 */
	public static final int WAVE_TIMEOUT_SHRINE = 900;
	/** cap on live quest mobs during the ACTIVE phase. */
	public static final int MAX_ALIVE = 24;

	// ===== site generation =====
	/** per-quest last picked site center: retries avoid landing close to a prior run. */
	private static final Map<Integer, double[]> LAST_SITE = new HashMap<>();

	public static final ResourceLocation DIM_SUKUNA =
			new ResourceLocation("jujutsu_origins", "sukuna_innate_domain");
	public static final ResourceLocation DIM_TROPICAL =
			new ResourceLocation("jujutsu_origins", "tropical_paradise");

	private static final double MIN_WILD_DIST = 2500.0;
	private static final double MAX_WILD_DIST = 6000.0;
	private static final double MIN_REUSE_DIST = 800.0;

	/** full reset to IDLE. */
	public static void reset() {
		// Also drops a pending cleanup wipe and rewinds preloadIndex and clearIndex; LAST_SITE is
		// kept.
		phase = Phase.IDLE;
		quest = 0;
		host = null;
		site = null;
		members.clear();
		cdLeft = 0;
		cdAcc = 0;
		timerLeft = 0;
		timerAcc = 0;
		wave = 0;
		progress = 0;
		result = 0;
		spawnLock = 0;
		spawnLockTick = 0;
		waveAge = 0;
		timerTotal = 0;
		preloadIndex = 0;
		clearIndex = 0;
		sitePlaced = false;
		endTick = 0;
		endAcc = 0;
		launchTick = -1L;
		emptySinceTick = -1L;
		cleanupSite = null;
		cleanupIndex = 0;
	}

	/** one-line dump (phase/quest/cd/timer/wave/progress/result) for debug. */
	public static String summary() {
		return "phase=" + phase + " quest=" + quest + " cd=" + cdLeft + " timer=" + timerLeft + " wave=" + wave
				+ " prog=" + progress + " result=" + result + " end=" + endTick + " members=" + members.size()
				+ (site == null ? " site=none"
						: " site=" + site.dim() + " (" + (int) site.centerX() + "," + (int) site.centerZ() + ")");
	}

	/** loaded level for a dim id, or null. */
	public static ServerLevel level(MinecraftServer server, ResourceLocation dim) {
		try {
			// Returns null instead of throwing, so callers must check for null.
			return server.m_129880_(
					ResourceKey.m_135785_(Registries.f_256858_, dim));
		} catch (Exception e) {
			return null;
		}
	}

	/** the quest world currently in play (site dim resolved), or null. */
	public static ServerLevel sessionLevel(MinecraftServer server) {
		if (site == null)
			return null;
		return level(server, site.dim());
	}

	/** maze / endless shrine / horde in the Sukuna domain; tide in tropical. */
	public static Site pickWildSite(MinecraftServer server, int questNum) {
		ServerLevel lvl = level(server, DIM_SUKUNA);
		// per-quest site profile: the endless shrine + horde share the Sukuna domain
		// arena (161); the 3-wave maze keeps its compact structure/border.
		String structure;
		int size; // footprint edge length -> center - size/2 is the origin
		int floorLocal;
		int half; // wave-spawn box half-extent
		int border; // vanilla worldborder size
		int timerSec;
		int maxWave;
		String nameKey;
		// Any number other than Q_SHRINE and Q_HORDE, Q_TIDE included, gets the maze profile;
		// every site built here is in the Sukuna dimension.
		switch (questNum) {
		case Q_SHRINE: // endless shrine
			structure = "jujutsu_origins:sukuna_domain_arena";
			size = 161;
			floorLocal = 8;
			half = 110;
			border = 190;
			timerSec = 1800;
			maxWave = 100;
			nameKey = "quest.jujutsu_origins.shrine_endless.name";
			break;
		case Q_HORDE: // endless horde
			structure = "jujutsu_origins:sukuna_domain_arena";
			size = 161;
			floorLocal = 8;
			half = 120;
			border = 190;
			timerSec = 0; // no timer, no wave cap
			maxWave = 0;
			nameKey = "quest.jujutsu_origins.endless_horde.name";
			break;
		default: // Q_MAZE: three waves
			structure = "jujutsu_origins:cursed_maze";
			size = 140;
			floorLocal = 12;
			half = 100;
			border = 150;
			timerSec = 180;
			maxWave = 3;
			nameKey = "quest.jujutsu_origins.forest_veil.name";
			break;
		}
		double cx = 0, cz = 0, ground = 0;
		double[] last = LAST_SITE.get(questNum);
		boolean ok = false;
		int fails = 0;
		int lastGy = Integer.MIN_VALUE;
		// The level's own random source when the level exists; otherwise a fresh one so the
		// fallback still varies.
		RandomSource rng = lvl != null ? lvl.f_46441_ : RandomSource.m_216327_();
		if (lvl == null) {
			OriginsQuestDebug.log("SITE dim missing " + DIM_SUKUNA + " — randomized fallback");
		} else {
			// At most 10 candidates; every rejection (too close, heightmap error, no land) adds to
			// fails for the fallback log.
			for (int tries = 0; tries < 10 && !ok; tries++) {
				double ang = rng.m_188500_() * Math.PI * 2.0;
				double dist = MIN_WILD_DIST + (rng.m_188500_() * (MAX_WILD_DIST - MIN_WILD_DIST));
				double tx = Math.cos(ang) * dist;
				double tz = Math.sin(ang) * dist;
				if (last != null) {
					double dx = tx - last[0], dz = tz - last[1];
					// Compared squared to skip a square root: a candidate within 800 blocks
					// (640000 squared) of this quest's previous center is a failed try.
					if (dx * dx + dz * dz < MIN_REUSE_DIST * MIN_REUSE_DIST) {
						fails++;
						continue;
					}
				}
				int gy;
				try {
					gy = lvl.m_6924_(
							Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
							(int) tx, (int) tz);
				} catch (Exception e) {
					fails++;
					// Cleared so the log never reports a height from an earlier candidate after a
					// failed lookup.
					lastGy = Integer.MIN_VALUE;
					continue;
				}
				lastGy = gy;
				// a heightmap at (or just above) the minimum build height means "no land"
				if (gy <= lvl.m_141937_() + 2) {
					fails++;
					continue;
				}
				cx = tx; cz = tz; ground = gy;
				ok = true;
			}
		}
		if (!ok) {
			// randomized fallback position
			OriginsQuestDebug.log("SITE random failed (" + fails + " tries, lastGy=" + lastGy + ") — randomized fallback");
			double ang = rng.m_188500_() * Math.PI * 2.0;
			// Fallback distances run 2500..8000, wider than the 2500..6000 of the retries, and no
			// distance-from-last-site check applies here.
			double dist = MIN_WILD_DIST + (rng.m_188500_() * 5500.0);
			cx = Math.cos(ang) * dist;
			cz = Math.sin(ang) * dist;
			// 68 stays only when the level is missing or the heightmap at the chosen spot reads as
			// no land.
			ground = 68.0;
			if (lvl != null) {
				try {
					int gy = lvl.m_6924_(
							Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
							(int) cx, (int) cz);
					if (gy > lvl.m_141937_() + 2)
						ground = gy;
				} catch (Exception ignored) {
				}
			}
		}
		// Recorded for fallback picks too; reset() leaves LAST_SITE alone, so later runs keep
		// avoiding this center.
		LAST_SITE.put(questNum, new double[] { cx, cz });
		// originY and spawnY cancel out: spawnY = ground - floorLocal - 1 + floorLocal + 1 =
		// ground, so players stand at the sampled surface height. With ground 70 and floorLocal 12
		// the template origin is y 57 and the spawn is y 70.
		double originY = ground - floorLocal - 1.0;
		// spawn at the floor center; the shrine + horde spawn 8 blocks further toward +X.
		double spawnX = cx + 0.5;
		double spawnZ = cz + 0.5;
		double spawnY = originY + floorLocal + 1.0; // 1 above floor
		// Shrine and horde spawn 8 blocks toward +X; the .5 centers players on a block.
		if (questNum == Q_SHRINE || questNum == Q_HORDE) {
			spawnX = cx + 8.5;
		}
		// mobY receives the same value as spawnY, so wave mobs start at the floor line.
		return new Site(DIM_SUKUNA, cx, cz, spawnX, spawnY, spawnZ, spawnY, half, border, timerSec, maxWave,
				structure, size, floorLocal, nameKey);
	}

	/** tide site in the tropical dimension. */
	public static Site pickTropicalSite(MinecraftServer server) {
		ServerLevel lvl = level(server, DIM_TROPICAL);
		double cx = 0, cz = 0, ground = 0;
		double[] last = LAST_SITE.get(Q_TIDE);
		boolean ok = false;
		int fails = 0;
		RandomSource rng = lvl != null ? lvl.f_46441_ : RandomSource.m_216327_();
		if (lvl == null) {
			OriginsQuestDebug.log("SITE dim missing " + DIM_TROPICAL + " — randomized fallback");
		} else {
			for (int tries = 0; tries < 10 && !ok; tries++) {
				double ang = rng.m_188500_() * Math.PI * 2.0;
				// Tropical candidates lie 1500..4000 blocks from the origin; the fallback below
				// widens this to 1500..5000.
				double dist = 1500.0 + (rng.m_188500_() * 2500.0);
				double tx = Math.cos(ang) * dist;
				double tz = Math.sin(ang) * dist;
				if (last != null) {
					double dx = tx - last[0], dz = tz - last[1];
					if (dx * dx + dz * dz < MIN_REUSE_DIST * MIN_REUSE_DIST) {
						fails++;
						continue;
					}
				}
				int gy;
				try {
					gy = lvl.m_6924_(
							Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
							(int) tx, (int) tz);
				} catch (Exception e) {
					fails++;
					continue;
				}
				if (gy <= lvl.m_141937_() + 2) {
					fails++;
					continue;
				}
				cx = tx;
				cz = tz;
				ground = gy;
				ok = true;
			}
		}
		if (!ok) {
			OriginsQuestDebug.log("SITE tropical random failed (" + fails + " tries) — randomized fallback");
			double ang = rng.m_188500_() * Math.PI * 2.0;
			double dist = 1500.0 + (rng.m_188500_() * 3500.0);
			cx = Math.cos(ang) * dist;
			cz = Math.sin(ang) * dist;
			ground = 68.0;
			if (lvl != null) {
				try {
					int gy = lvl.m_6924_(
							Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
							(int) cx, (int) cz);
					if (gy > lvl.m_141937_() + 2)
						ground = gy;
				} catch (Exception ignored) {
				}
			}
		}
		LAST_SITE.put(Q_TIDE, new double[] { cx, cz });
		int floorLocal = 6;
		double originY = ground - floorLocal - 1.0;
		double spawnY = originY + floorLocal + 1.0;
		// Fixed tide profile: mobBoxHalf 110, border 200, 420-second timer, 7 waves, 181-block
		// footprint.
		return new Site(DIM_TROPICAL, cx, cz, cx + 0.5, spawnY, cz + 0.5,
				spawnY, 110, 200, 420, 7,
				"jujutsu_origins:tropical_beach_arena", 181,
				floorLocal, "quest.jujutsu_origins.tropical_tide.name");
	}

	/**
	 * loads every chunk around the site footprint in one pass.
	 */
	public static void preloadSite(ServerLevel lvl, Site s) {
		try {
			// Chunk radius from the footprint half: 161 / 2 / 16 + 1 = 6, so 13 x 13 = 169 chunks
			// load in this one call.
			int r = s.structSize() / 2 / 16 + 1;
			// floor rather than an int cast keeps negative coordinates in the right chunk: x -5 is
			// chunk -1, not 0.
			int ccx = (int) Math.floor(s.centerX() / 16.0);
			int ccz = (int) Math.floor(s.centerZ() / 16.0);
			for (int cx = ccx - r; cx <= ccx + r; cx++) {
				for (int cz = ccz - r; cz <= ccz + r; cz++) {
					try {
						lvl.m_6325_(cx, cz);
					} catch (Exception ignored) {
					}
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Incremental preload ({@code budget} chunk loads per call) of the chunks around
	 * the site footprint. Returns true once every chunk has been visited.
	 */
	public static boolean preloadSome(ServerLevel lvl, Site s, int budget) {
		try {
			// One ring wider than preloadSite: 161 gives r = 7, a 15 x 15 grid of 225 chunks.
			int r = s.structSize() / 2 / 16 + 2;
			int side = r * 2 + 1;
			int total = side * side;
			// preloadIndex is shared state that reset() zeroes and this method never rewinds, so
			// it must be 0 before preloading a new site.
			if (preloadIndex >= total)
				return true;
			int ccx = (int) Math.floor(s.centerX() / 16.0);
			int ccz = (int) Math.floor(s.centerZ() / 16.0);
			for (int i = 0; i < budget && preloadIndex < total; i++, preloadIndex++) {
				// Row-major walk: with side 15 and r 7, index 0 is offset (-7, -7) and index 224
				// is (7, 7).
				int dx = (preloadIndex % side) - r;
				int dz = (preloadIndex / side) - r;
				try {
					lvl.m_6325_(ccx + dx, ccz + dz);
				} catch (Exception ignored) {
				}
			}
			return preloadIndex >= total;
		} catch (Exception ignored) {
			// Any failure counts as done, so callers move on instead of retrying every tick.
			return true; // never wedge on a level hiccup
		}
	}

	// ===== mobs =====
	/**
	 * live quest mobs inside the wave-spawn box.
	 */
	public static int countSiteMobs(ServerLevel lvl, Site s) {
		try {
			// The box spans the full build height, so mobs above or below the arena still count.
			AABB box = new AABB(s.centerX() - s.mobBoxHalf(), lvl.m_141937_(), s.centerZ() - s.mobBoxHalf(),
					s.centerX() + s.mobBoxHalf(), lvl.m_151558_(), s.centerZ() + s.mobBoxHalf());
			int n = 0;
			for (LivingEntity e : lvl.m_6443_(
					LivingEntity.class,
					box, mob -> mob.m_19880_().contains("origins_quest_mob") && mob.m_6084_())) {
				n++;
			}
			return n;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * first spot at or above (x, y, z), checking up to 12 blocks, with no fluid,
	 * non-solid feet and air at the head; otherwise the requested spot.
	 */
	public static double[] safeMobSpot(ServerLevel lvl, Site s, double x, double y, double z) {
		try {
			BlockPos p = BlockPos.m_274561_(x,
					y, z);
			// Climbs at most 12 blocks; a spot needs no fluid at feet or head, a non-solid feet
			// block and air at the head.
			for (int i = 0; i < 12; i++) {
				BlockState feet = lvl.m_8055_(p);
				BlockState head = lvl.m_8055_(p.m_7494_());
				boolean fluid = !lvl.m_6425_(p).m_76178_()
						|| !lvl.m_6425_(p.m_7494_()).m_76178_();
				boolean solid = feet.m_60804_(lvl, p);
				if (!fluid && !solid && head.m_60795_())
					return new double[] { p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5 };
				p = p.m_7494_();
			}
		} catch (Exception ignored) {
			/* use requested spot */ }
		return new double[] { x, y, z };
	}

	/** spawns a quest mob without a customizer. */
	public static void spawnMob(ServerLevel lvl, Site s, String id, double x, double y, double z, ServerPlayer target) {
		spawnMob(lvl, s, id, x, y, z, target, null);
	}

	public static void spawnMob(ServerLevel lvl, Site s, String id, double x, double y, double z, ServerPlayer target,
			Consumer<Entity> customizer) {
		try {
			// The adjusted spot feeds both the direct spawn and the summon fallback.
			double[] safe = safeMobSpot(lvl, s, x, y, z);
			x = safe[0];
			y = safe[1];
			z = safe[2];
			// create the entity directly; unknown ids fall back to the summon command
			ResourceLocation typeId = new ResourceLocation(id);
			EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(typeId)
					? ForgeRegistries.ENTITY_TYPES.getValue(typeId)
					: null;
			if (type != null) {
				// A known type that yields no entity also falls through to the summon command.
				Entity e = type.m_20615_(lvl);
				if (e != null) {
					e.m_7678_(x, y, z, lvl.m_213780_().m_188501_() * 360.0F, 0.0F);
					OriginsQuest10Procedure.tagQuestMob(e);
					try {
						Attribute qAttr = ForgeRegistries.ATTRIBUTES
								.getValue(new ResourceLocation("jujutsu_kaisen:questentity"));
						// Set only when that attribute is registered and the entity is living;
						// anything else spawns without it.
						if (qAttr != null && e instanceof LivingEntity le) {
							AttributeInstance inst = le.m_21051_(qAttr);
							if (inst != null)
								inst.m_22100_(1.0);
						}
					} catch (Exception ignored) {
						/* mod id absent — skip */ }
					if (e instanceof Mob mob) {
						try {
							mob.m_21530_();
						} catch (Exception ignored) {
						}
						// Without a target the mob keeps its default targeting.
						if (target != null) {
							try {
								mob.m_6710_(target);
							} catch (Exception ignored) {
							}
							try {
								mob.m_21561_(true);
							} catch (Exception ignored) {
							}
						}
					}
					// Runs after targeting and just before the entity is added, so it can override
					// anything set above; its exceptions are swallowed and the mob still spawns.
					if (customizer != null) {
						try {
							customizer.accept(e);
						} catch (Exception ignored) {
						}
					}
					lvl.m_7967_(e);
					return;
				}
			}
			// unknown entity type id: fall back to the summon command
			CommandSourceStack src = lvl.m_7654_().m_129893_().m_81327_(lvl).m_81324_();
			// Coordinates are truncated to ints, and the tags go into the summon data so
			// command-spawned mobs still match the origins_quest_mob filter.
			int res = lvl.m_7654_().m_129892_().m_230957_(
					src, "summon " + id + " " + (int) x + " " + (int) y + " " + (int) z
							+ " {Tags:[\"cursed_spirit\",\"origins_quest_mob\"]}");
			// A result of 0 or less means the command reported no success; only a log line records
			// it.
			if (res <= 0)
				OriginsQuestDebug.log("SPAWN-FAIL id=" + id + " @ " + (int) x + "," + (int) y + "," + (int) z);
		} catch (Exception e) {
			OriginsQuestDebug.log("SPAWN-ERR id=" + id + " err=" + e.getMessage());
		}
	}

	/**
	 * spawns a mob at a random distance around the anchor (or the site spawn),
	 * clamped inside the structure footprint.
	 */
	public static void spawnNearPlayer(ServerLevel lvl, Site s, ServerPlayer anchor, String id, double minD,
			double maxD) {
		double ax = anchor != null ? anchor.m_20185_() : s.spawnX();
		double az = anchor != null ? anchor.m_20189_() : s.spawnZ();
		double ang = lvl.m_213780_().m_188500_() * Math.PI * 2.0;
		// Math.max guards an inverted range: with maxD below minD every mob lands exactly minD
		// away.
		double dist = minD + lvl.m_213780_().m_188500_() * Math.max(0.0, maxD - minD);
		double x = ax + Math.cos(ang) * dist;
		double z = az + Math.sin(ang) * dist;
		// keep inside the structure footprint
		double inset = s.structSize() / 2.0 - 8.0;
		x = Math.max(s.centerX() - inset, Math.min(s.centerX() + inset, x));
		z = Math.max(s.centerZ() - inset, Math.min(s.centerZ() + inset, z));
		spawnMob(lvl, s, id, x, s.mobY(), z, anchor);
	}

	// ===== site structure =====
	/**
	 * place the arena structure template directly at the site; falls back to the
	 * withered shrine arena when the template is missing.
	 */
	public static void placeStructure(ServerLevel lvl, Site s) {
		try {
			ResourceLocation rl = new ResourceLocation(s.structure());
			StructureTemplate tmpl = lvl.m_215082_().m_230407_(rl)
					.orElse(null);
			if (tmpl == null) {
				// last-resort geometry so the player is never dropped into a void
				tmpl = lvl.m_215082_().m_230407_(new ResourceLocation("jujutsu_origins",
						"withered_shrine_arena")).orElse(null);
			}
			if (tmpl == null) {
				OriginsQuestDebug.log("ARENA missing structure " + s.structure());
				return;
			}
			// template origin: footprint corner, one block below the floor line
			double originX = s.centerX() - s.structSize() / 2.0;
			// This inverts the pickers' spawnY = originY + floorLocal + 1, so the template lands
			// where the picker measured; changing either formula alone shifts the arena against
			// the spawn point.
			double originY = s.spawnY() - s.floorLocal() - 1.0;
			double originZ = s.centerZ() - s.structSize() / 2.0;
			// BlockPos rounds the half-block corner down: center 1000 with size 161 gives 919.5,
			// placed at 919.
			BlockPos pos = BlockPos.m_274561_(originX,
					originY, originZ);
			tmpl.m_230328_(
					lvl, pos, pos, new StructurePlaceSettings()
							.m_74379_(Rotation.NONE).m_74377_(Mirror.NONE)
							.m_74392_(false),
					lvl.m_213780_(), 2);
			OriginsQuestDebug.log("ARENA placed " + s.structure() + " @ " + (int) originX + "," + (int) originY + ","
					+ (int) originZ);
		} catch (Exception e) {
			OriginsQuestDebug.log("ARENA place-err " + s.structure() + " err=" + e.getMessage());
		}
	}

	// clear heights for each arena structure
	private static final Map<String, Integer> STRUCT_HEIGHTS = Map.of(
			"jujutsu_origins:cursed_maze", 22,
			"jujutsu_origins:sukuna_domain_arena", 65,
			"jujutsu_origins:tropical_beach_arena", 65,
			"jujutsu_origins:withered_shrine_arena", 50
	);

	/** clear the site, place the arena and remove leftover quest mobs. */
	public static void buildSite(MinecraftServer server, Site s) {
		ServerLevel lvl = level(server, s.dim());
		if (lvl == null)
			return;
		// Clearing comes before placement so blocks from an earlier run cannot mix with the new
		// template; leftover mobs are removed after placement.
		clearSiteBlocks(server, s);
		placeStructure(lvl, s);
		clearSiteMobs(lvl, s);
	}

	// clear volume: {x0, y0, z0, x1, y1, z1}, height per structure (70 if unknown)
	private static int[] clearBounds(Site s) {
		int h = STRUCT_HEIGHTS.getOrDefault(s.structure(), 70);
		int x0 = (int) Math.floor(s.centerX() - s.structSize() / 2.0);
		int z0 = (int) Math.floor(s.centerZ() - s.structSize() / 2.0);
		// Same origin formula as placeStructure, so the wiped box starts at the template's bottom
		// layer.
		int y0 = (int) Math.floor(s.spawnY() - s.floorLocal() - 1.0);
		// End coordinates are inclusive, so each horizontal span is structSize + 1 blocks and the
		// vertical span is h + 1.
		return new int[] { x0, y0, z0, x0 + s.structSize(), y0 + h, z0 + s.structSize() };
	}

	// /fill is limited to 32768 blocks = 32^3 per command, so the volume is split
	// into boxes of at most 32^3
	private static int clearAxisSteps(int from, int to) {
		// Spans are inclusive, so a 161-block footprint gives 161 / 32 + 1 = 6 boxes per axis, and
		// a 65 height gives 3 layers: 6*6*3 = 108 fills. The 140 maze with height 22 needs 5*5*1 =
		// 25.
		return (to - from) / 32 + 1;
	}

	/** total fill commands needed to clear a site. */
	public static int clearTotalFills(Site s) {
		int[] b = clearBounds(s);
		return clearAxisSteps(b[0], b[3]) * clearAxisSteps(b[2], b[5]) * clearAxisSteps(b[1], b[4]);
	}

	/** restart the streamed site clear. */
	public static void beginSiteClear(Site s) {
		// Only the index and the placed flag reset; the site is passed again to each pumpSiteClear
		// call.
		clearIndex = 0;
		sitePlaced = false;
	}

	/** one 32^3 fill (index-addressed box); shared by instant + streamed paths. */
	private static void runClearFill(MinecraftServer server, ServerLevel lvl, CommandSourceStack src, int[] b,
			int index) {
		int nx = clearAxisSteps(b[0], b[3]);
		int nz = clearAxisSteps(b[2], b[5]);
		// The index walks x fastest, then z, then y. With nx = nz = 6, index 40 maps to x box 4, z
		// box 0, y layer 1.
		int bx = b[0] + (index % nx) * 32;
		int bz = b[2] + ((index / nx) % nz) * 32;
		int by = b[1] + (index / (nx * nz)) * 32;
		// Clamping to the inclusive end keeps each box at most 32 blocks per side, so no fill
		// exceeds 32768 blocks.
		int ex = Math.min(bx + 31, b[3]);
		int ey = Math.min(by + 31, b[4]);
		int ez = Math.min(bz + 31, b[5]);
		try {
			server.m_129892_().m_230957_(
					src, "fill " + bx + " " + by + " " + bz + " " + ex + " " + ey + " " + ez + " air");
		} catch (Exception ignored) {
		}
	}

	/**
	 * streamed clear: issues up to {@code fillsPerTick} fills per call. Returns true
	 * once finished (or on error).
	 */
	public static boolean pumpSiteClear(MinecraftServer server, Site s, int fillsPerTick) {
		try {
			ServerLevel lvl = level(server, s.dim());
			// A missing level, like an error below, reports the clear as finished rather than
			// blocking the quest.
			if (lvl == null)
				return true;
			int total = clearTotalFills(s);
			if (clearIndex >= total)
				return true;
			CommandSourceStack src = server.m_129893_().m_81327_(lvl).m_81324_();
			int[] b = clearBounds(s);
			int n = 0;
			while (n < fillsPerTick && clearIndex < total) {
				runClearFill(server, lvl, src, b, clearIndex);
				n++;
				clearIndex++;
			}
			if (clearIndex < total)
				return false;
			OriginsQuestDebug.log("ARENA cleared " + s.structure() + " (" + total + " fills, streamed)");
			return true;
		} catch (Exception e) {
			OriginsQuestDebug.log("ARENA clear-err " + e.getMessage());
			return true; // never wedge on a level hiccup
		}
	}

	/** instant clear of the whole site volume. */
	public static void clearSiteBlocks(MinecraftServer server, Site s) {
		try {
			ServerLevel lvl = level(server, s.dim());
			if (lvl == null)
				return;
			int[] b = clearBounds(s);
			int total = clearTotalFills(s);
			CommandSourceStack src = server.m_129893_().m_81327_(lvl).m_81324_();
			// Every fill in one call, 108 for the 161 arenas; pumpSiteClear spreads the same boxes
			// over ticks.
			for (int i = 0; i < total; i++)
				runClearFill(server, lvl, src, b, i);
			OriginsQuestDebug.log("ARENA cleared " + s.structure() + " (" + total + " fills)");
		} catch (Exception e) {
			OriginsQuestDebug.log("ARENA clear-err " + e.getMessage());
		}
	}

	/**
	 * discard every mob tagged origins_quest_mob around the site.
	 */
	public static void clearSiteMobs(ServerLevel lvl, Site s) {
		try {
			// border is the worldborder's full width but is used here as a half-extent plus 40, so
			// a 190 border gives half 230, a 460-block square.
			double half = Math.max(s.mobBoxHalf(), s.border() + 40);
			AABB box = new AABB(s.centerX() - half, lvl.m_141937_(), s.centerZ() - half,
					s.centerX() + half, lvl.m_151558_(), s.centerZ() + half);
			for (LivingEntity e : lvl.m_6443_(
					LivingEntity.class,
					box,
					living -> living.m_19880_().contains("origins_quest_mob"))) {
				try {
					e.m_146870_();
				} catch (Exception ignored) {
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * containment sweep: any live quest mob outside the arena footprint (or below
	 * the floor / above the ceiling) is moved to a random safe in-arena spot.
	 */
	public static void containSiteMobs(ServerLevel lvl, Site s) {
		try {
			// Footprint inset by 2 blocks: a 161 footprint allows ±78.5 around the center.
			double half = s.structSize() / 2.0 - 2.0; // footprint bounds
			double minX = s.centerX() - half, maxX = s.centerX() + half;
			double minZ = s.centerZ() - half, maxZ = s.centerZ() + half;
			double floorY = s.spawnY() - s.floorLocal() - 1.0;
			double ceilingY = floorY + 120;
			// Same search square as clearSiteMobs; the narrower footprint test below decides who
			// is moved.
			double search = Math.max(s.mobBoxHalf(), s.border() + 40);
			AABB box = new AABB(s.centerX() - search, lvl.m_141937_(), s.centerZ() - search,
					s.centerX() + search, lvl.m_151558_(), s.centerZ() + search);
			for (LivingEntity e : lvl.m_6443_(
					LivingEntity.class,
					box,
					living -> living.m_19880_().contains("origins_quest_mob") && living.m_6084_())) {
				// Mobs may sit up to 3 blocks below the floor line before being moved; the ceiling
				// is a fixed 120 above the floor.
				boolean outside = e.m_20185_() < minX || e.m_20185_() > maxX
						|| e.m_20189_() < minZ || e.m_20189_() > maxZ
						|| e.m_20186_() < floorY - 3 || e.m_20186_() > ceilingY;
				if (!outside)
					continue;
				// random in-arena spot
				double tx = s.centerX() + (lvl.m_213780_().m_188500_() - 0.5) * (s.structSize() - 20);
				double tz = s.centerZ() + (lvl.m_213780_().m_188500_() - 0.5) * (s.structSize() - 20);
				double[] spot = safeMobSpot(lvl, s, tx, s.mobY(), tz);
				try {
					e.m_6021_(spot[0], spot[1], spot[2]);
				} catch (Exception ignored) {
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * center the vanilla worldborder on the site and set its size.
	 */
	public static void setBorder(MinecraftServer server, Site s) {
		try {
			ServerLevel lvl = level(server, s.dim());
			if (lvl == null)
				return;
			// The center is truncated to whole blocks; the size is a full width, so 190 leaves 95
			// blocks each side.
			lvl.m_6857_().m_61949_((int) s.centerX(), (int) s.centerZ());
			lvl.m_6857_().m_61917_(s.border());
		} catch (Exception ignored) {
		}
	}

	/** reset a quest world's border to the vanilla default. */
	public static void resetBorder(MinecraftServer server, ResourceLocation dim) {
		try {
			ServerLevel lvl = level(server, dim);
			if (lvl == null)
				return;
			lvl.m_6857_().m_61949_(0.0, 0.0);
			// 59999968 is the vanilla default worldborder width.
			lvl.m_6857_().m_61917_(59999968.0);
		} catch (Exception ignored) {
		}
	}

	/**
	 * arm the delayed arena wipe for the given site.
	 */
	public static void beginCleanup(Site s) {
		if (s == null)
			return;
		// A new wipe replaces any pending one; the earlier site's remaining fills are dropped.
		cleanupSite = s;
		cleanupIndex = 0;
	}

	/**
	 * pump the delayed arena wipe, {@code fillsPerTick} fills per call.
	 */
	public static void pumpCleanup(MinecraftServer server, int fillsPerTick) {
		if (cleanupSite == null)
			return;
		try {
			ServerLevel lvl = level(server, cleanupSite.dim());
			// A missing level, like an error below, drops the queued wipe instead of retrying.
			if (lvl == null) {
				cleanupSite = null;
				cleanupIndex = 0;
				return;
			}
			int total = clearTotalFills(cleanupSite);
			// The last batch does not end the wipe; the following call sees the index at total,
			// logs and clears the queue.
			if (cleanupIndex >= total) {
				OriginsQuestDebug.log("ARENA cleanup done " + cleanupSite.structure());
				cleanupSite = null;
				cleanupIndex = 0;
				return;
			}
			CommandSourceStack src = server.m_129893_().m_81327_(lvl).m_81324_();
			int[] b = clearBounds(cleanupSite);
			int n = 0;
			while (n < fillsPerTick && cleanupIndex < total) {
				runClearFill(server, lvl, src, b, cleanupIndex);
				n++;
				cleanupIndex++;
			}
		} catch (Exception e) {
			OriginsQuestDebug.log("ARENA cleanup-err " + e.getMessage());
			cleanupSite = null;
			cleanupIndex = 0;
		}
	}

	/**
	 * in both quest dimensions: reset the worldborder and discard every quest mob
	 * within 8000 blocks of the origin.
	 */
	public static void purgeQuestDims(MinecraftServer server) {
		if (server == null)
			return;
		for (ResourceLocation dim : new ResourceLocation[] { DIM_SUKUNA, DIM_TROPICAL }) {
			try {
				ServerLevel lvl = level(server, dim);
				if (lvl == null)
					continue;
				resetBorder(server, dim);
				// The ±8000 square reaches the furthest centers the pickers produce: 8000 from the
				// Sukuna fallback, 5000 from the tropical one.
				AABB all = new AABB(-8000, lvl.m_141937_(), -8000, 8000, lvl.m_151558_(), 8000);
				for (LivingEntity e : lvl.m_6443_(
						LivingEntity.class,
						all, living -> living.m_19880_().contains("origins_quest_mob"))) {
					try {
						e.m_146870_();
					} catch (Exception ignored) {
					}
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * first online member in the site's dimension, else the first online member.
	 */
	public static ServerPlayer anchorPlayer(MinecraftServer server) {
		if (site == null)
			return null;
		ServerPlayer fallback = null;
		// Follows the server's player-list order, not members' insertion order.
		for (ServerPlayer sp : onlineMembers(server)) {
			if (fallback == null)
				fallback = sp;
			try {
				if (site.dim().equals(sp.m_9236_().m_46472_().m_135782_()))
					return sp;
			} catch (Exception ignored) {
			}
		}
		return fallback;
	}

	/** currently-online session members. */
	public static List<ServerPlayer> onlineMembers(MinecraftServer server) {
		List<ServerPlayer> out = new ArrayList<>();
		// Offline members are skipped; a new list is built on each call.
		for (ServerPlayer sp : server.m_6846_().m_11314_()) {
			if (members.containsKey(sp.m_20148_()))
				out.add(sp);
		}
		return out;
	}

	/**
	 * any online member currently in one of our two quest dims.
	 */
	public static boolean hasMembersInside(MinecraftServer server) {
		for (ServerPlayer sp : server.m_6846_().m_11314_()) {
			// Counts members in either quest dimension, whatever the current site's dimension.
			if (members.containsKey(sp.m_20148_())
					&& sp.m_9236_().m_46472_().m_135782_() != null && isOurQuestDim(sp.m_9236_().m_46472_().m_135782_()))
				return true;
		}
		return false;
	}

	/** the level a player is currently in (or null). */
	public static ServerLevel memberLevel(MinecraftServer server, ServerPlayer sp) {
		return sp.m_20194_().m_129880_(sp.m_9236_().m_46472_());
	}
}
