package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.events.OriginsQuestDeathTracker;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Quest 13 arena tick.
 * <ul>
 *   <li><b>Gate</b>: spawn the next wave once no site mobs remain (counted by
 *       {@link OriginsQuestState#countSiteMobs}).</li>
 *   <li><b>Reinforce</b>: while fewer than 24 site mobs are alive and the wave is older than
 *       {@value REINFORCE_TICKS} ticks, spawn the current wave again as a top-up.</li>
 *   <li><b>Wipe</b>: fail the quest when every online party member is dead.</li>
 * </ul>
 */
public class OriginsQuest13Procedure {

	/** Tag for quest-spawned mobs. */
	public static final String MOB_TAG = "origins_quest_mob";

	/** Ticks a thinned-out wave must age before it is topped up. */
	public static final int REINFORCE_TICKS = 600;
	/** Wave from which stat scaling stops growing. */
	public static final int SCALE_CAP_WAVE = 25;
	/** Most mobs a single wave spawn may produce. */
	public static final int WAVE_MOB_CAP = 56;
	/**
	 * Holds a single id, so any index taken modulo its length picks that id. Waves 1 and 2 spawn
	 * only this mob.
	 */
	private static final String[] GRADE4 = {
		"jujutsu_kaisen:cursedspiritflyheads_1"
	};
	private static final String[] GRADE3 = {
		"jujutsu_kaisen:cursedspiritgrade_31",
		"jujutsu_kaisen:cursedspiritgrade_32",
		"jujutsu_kaisen:cursedspiritgrade_33",
		"jujutsu_kaisen:cursedspiritgrade_34",
		"jujutsu_kaisen:cursedspiritgrade_35",
		"jujutsu_kaisen:cursedspiritgrade_36",
		"jujutsu_kaisen:cursedspiritgrade_37",
		"jujutsu_kaisen:cursedspiritgrade_39",
		"jujutsu_kaisen:cursedspiritgrade_310",
		"jujutsu_kaisen:cursedspiritgrade_311",
		"jujutsu_kaisen:cursedspiritgrade_312",
		"jujutsu_kaisen:cursedspiritgrade_313",
		"jujutsu_kaisen:cursedspiritgrade_314",
		"jujutsu_kaisen:cursedspiritgrade_315",
		"jujutsu_kaisen:cursedspiritgrade_316",
		"jujutsu_kaisen:cursedspiritgrade_317",
		"jujutsu_kaisen:cursedspiritgrade_318",
		"jujutsu_kaisen:cursedspiritgrade_319",
		"jujutsu_kaisen:cursedspiritgrade_320",
		"jujutsu_kaisen:cursedspiritgrade_3mushroom",
		"jujutsu_kaisen:cursedspiritgrade_3putonme"
	};

	/** Called every tick while the quest runs. */
	public static void execute(MinecraftServer server) {
		// The order matters: no site, no level or a set result means the quest is over or unset,
		// and nothing below runs, not even the wave timer.
		if (OriginsQuestState.site == null)
			return;
		ServerLevel level = OriginsQuestState.level(server, OriginsQuestState.site.dim());
		if (level == null)
			return;
		if (OriginsQuestState.result != 0)
			return;

		// Party wipe: every online member dead -> failure result. Skipped during the first
		// 60 ticks after launch.
		if (serverTickGraceElapsed(server) && allMembersDead(server)) {
			OriginsQuestState.result = 2;
			OriginsQuestState.phase = OriginsQuestState.Phase.RESULT;
			OriginsQuestState.endTick = 0;
			OriginsQuestState.endAcc = 0;
			OriginsQuestDebug.log("Q13 WIPE at wave " + OriginsQuestState.wave);
			return;
		}

		// waveAge counts ticks since the last spawn. Both spawn branches reset it to 0.
		int mobs = OriginsQuestState.countSiteMobs(level, OriginsQuestState.site);
		ServerPlayer anchor = OriginsQuestState.anchorPlayer(server);
		OriginsQuestState.waveAge++;

		// Gate: field cleared and no spawn cooldown running -> advance to the next wave.
		if (mobs == 0 && OriginsQuestState.spawnLock == 0) {
			// With wave starting at 0, the first gate pass spawns wave 1.
			int next = OriginsQuestState.wave + 1;
			OriginsQuestState.wave = next;
			OriginsQuestState.progress = next;              // HUD "#" == real wave
			OriginsQuestState.spawnLock = 1;
			OriginsQuestState.spawnLockTick = 0;
			OriginsQuestState.waveAge = 0;
			OriginsQuestDebug.log("Q13 spawn wave " + next);
			spawnWave(level, OriginsQuestState.site, anchor, next);
		}

		// Reinforce: a thinned-out wave that has aged long enough gets topped up.
		else if (mobs > 0 && mobs < 24 && OriginsQuestState.waveAge > REINFORCE_TICKS) {
			// Setting spawnLock here also holds the gate closed for the cooldown after a top-up.
			OriginsQuestState.spawnLock = 1;
			OriginsQuestState.spawnLockTick = 0;
			OriginsQuestState.waveAge = 0;
			OriginsQuestDebug.log("Q13 reinforce wave " + OriginsQuestState.wave + " (alive=" + mobs + ")");
			// A top-up spawns the full count for the current wave, not just the missing mobs. At
			// wave 10, 23 alive plus 28 new gives 51. Math.max(1, …) keeps the scaling at wave 1
			// or above.
			spawnWave(level, OriginsQuestState.site, anchor, Math.max(1, OriginsQuestState.wave));
		}

		// Spawn cooldown: blocks the gate for 40 ticks after a spawn.
		if (OriginsQuestState.spawnLock == 1) {
			// spawnLockTick already reaches 1 on the spawn tick, so spawnLock clears 40 ticks after the
			// spawn. If every spawn fails and mobs stays 0, the wave still advances every 41
			// ticks.
			OriginsQuestState.spawnLockTick++;
			if (OriginsQuestState.spawnLockTick > 40)
				OriginsQuestState.spawnLock = 0;
		}
	}

	// ---- waves ----------------------------------------------------------------------------------

	private static void spawnWave(ServerLevel level, OriginsQuestState.Site site, ServerPlayer anchor, int wave) {
		// Example at wave 10: hp ×2.8, damage ×2.2, speed +0.08, amp 2, count 28. At wave 30 the
		// stats stop at wave 25: hp ×5.5, damage ×4.0, speed +0.18, amp 3. The count uses the
		// uncapped wave and hits 56 from wave 24.
		int scaleWave = Math.min(wave, SCALE_CAP_WAVE);
		double hpMult = 1.0 + scaleWave * 0.18;
		double dmgMult = 1.0 + scaleWave * 0.12;
		double speedBonus = Math.min(0.008 * scaleWave, 0.18);
		int amp = Math.min(scaleWave / 5, 3);
		int count = Math.min(8 + wave * 2, WAVE_MOB_CAP);

		Consumer<Entity> custom = e -> applyScaling(e, wave, hpMult, dmgMult, speedBonus, amp);

		// Spawn around the anchor player (or the site spawn point), clamped inside the structure
		// footprint.
		double inset = site.structSize() / 2.0 - 10.0;
		double ax = anchor != null ? anchor.m_20185_() : site.spawnX();
		double az = anchor != null ? anchor.m_20189_() : site.spawnZ();
		ax = Math.max(site.centerX() - inset, Math.min(site.centerX() + inset, ax));
		az = Math.max(site.centerZ() - inset, Math.min(site.centerZ() + inset, az));

		try {
			for (int i = 0; i < count; i++) {
				// Each mob turns 137° from the one before, and each wave starts 61° further on.
				// The radius cycles through 6, 11, 16, 21, 26 and 31. Points past the footprint
				// are clamped, so they gather on its edge.
				double a = Math.toRadians((wave * 61 + i * 137) % 360);
				double r = 6 + (i % 6) * 5; // ring radius 6-31
				double x = Math.max(site.centerX() - inset, Math.min(site.centerX() + inset, ax + Math.cos(a) * r));
				double z = Math.max(site.centerZ() - inset, Math.min(site.centerZ() + inset, az + Math.sin(a) * r));
				String mobId;
				if (wave <= 2)
					mobId = GRADE4[i % GRADE4.length];
				else {
					// Over any 10 consecutive i this roll takes every value 0–9 once, so exactly 3
					// in 10 mobs are grade 4.
					int roll = (wave * 7 + i) % 10;
					mobId = roll < 3 ? GRADE4[(wave + i) % GRADE4.length]
							: GRADE3[(wave * 3 + i) % GRADE3.length];
				}
				// The try wraps the whole loop, so one spawn that throws cancels the rest of the
				// wave.
				OriginsQuestState.spawnMob(level, site, mobId, x, site.mobY(), z, anchor, custom);
			}
		} catch (Exception ignored) {
		}
	}

	private static void applyScaling(Entity e, int wave, double hpMult, double dmgMult, double speedBonus, int amp) {
		if (!(e instanceof LivingEntity le))
			return;
		try {
			// The base value is scaled, then health is set to the attribute's new value, so the
			// mob starts at full scaled health.
			AttributeInstance hp = le.m_21051_(Attributes.f_22276_);
			if (hp != null) {
				hp.m_22100_(hp.m_22115_() * hpMult);
				le.m_21153_((float) hp.m_22135_());
			}
			AttributeInstance ad = le.m_21051_(Attributes.f_22281_);
			if (ad != null)
				ad.m_22100_(ad.m_22115_() * dmgMult);
			// Speed gets an added bonus rather than a multiplier.
			AttributeInstance sp = le.m_21051_(Attributes.f_22279_);
			if (sp != null)
				sp.m_22100_(sp.m_22115_() + speedBonus);
		} catch (Exception ignored) {
		}
		// This runs outside the try, so the effects still apply when attribute scaling throws.
		applyWaveEffects(le, wave, amp);
	}

	private static void applyWaveEffects(LivingEntity le, int wave, int amp) {
		// 36000 ticks, which is 30 minutes at 20 ticks per second.
		int dur = 20 * 60 * 30;
		try {
			// floorMod keeps the case non-negative. Every wave divisible by 6 takes the default
			// branch and gets two effects.
			switch (Math.floorMod(wave, 6)) {
				case 1 -> le.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, amp, false, false));
				case 2 -> le.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, amp, false, false));
				case 3 -> le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, amp, false, false));
				case 4 -> le.m_7292_(new MobEffectInstance(MobEffects.f_19605_, dur, amp, false, false));
				case 5 -> le.m_7292_(new MobEffectInstance(MobEffects.f_19607_, dur, amp, false, false));
				default -> {
					le.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, amp, false, false));
					le.m_7292_(new MobEffectInstance(MobEffects.f_19603_, dur, amp, false, false));
				}
			}
		} catch (Exception ignored) {
		}
	}

	// ---- death mark + grace -----------------------------------------------------------------------

	/** True when every online party member is dead or marked dead; false when no party member is
	 *  online. */
	private static boolean allMembersDead(MinecraftServer server) {
		boolean anyTracked = false;
		// With no member online the result is false, so an empty party never wipes.
		for (ServerPlayer sp : OriginsQuestState.onlineMembers(server)) {
			anyTracked = true;
			boolean deadFlag = OriginsQuestDeathTracker.isMarkedDead(sp);
			if (!sp.m_21224_() && !deadFlag)
				return false; // someone's alive — no wipe
		}
		return anyTracked;
	}

	/** True once at least 60 ticks (3s) have passed since the quest launched. */
	private static boolean serverTickGraceElapsed(MinecraftServer server) {
		long launch = OriginsQuestState.launchTick;
		// A launchTick of 0 or less never passes, so no wipe can fire until launchTick is set.
		return launch > 0 && (server.m_129921_() - launch) >= 60;
	}
}
