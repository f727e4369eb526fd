/*
 * Runs a staged melee clash between two living entities. startClash locks both through
 * persistent-data flags, freezes and faces them, blocks techniques with an effect, and sets the
 * number of exchanges from how close their strengths are. runExchange then chains scheduled
 * callbacks (wind-up, animation and sound, then hold) until the final beat, when endClash unlocks
 * both and knocks the weaker one back. Lock state lives in each entity's persistent data under
 * "jo_clash_locked" and "jo_clash_opponent". Players are told about lock changes and animations
 * through addon packets, while non-players get particles and an attack procedure instead.
 */
package com.Lansano.jujutsu_origins.utils;

import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.ClashAnimPacket;
import com.Lansano.jujutsu_origins.network.ClashLockPacket;

import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.ThirdattackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.network.PacketDistributor;

public final class PhysicalClashLogic {

	public static final double CLASH_CHANCE = 0.10;
	public static final double MAX_RANGE = 3.5;
	public static final double FACING_ANGLE_DEGREES = 60.0;
	public static final int EXCHANGE_DURATION_TICKS = 16;
	public static final double CLOSE_STRENGTH_THRESHOLD = 0.15;
	public static final int MAX_EXCHANGES = 3;

	private PhysicalClashLogic() {
	}

	public static boolean tryStartClash(LivingHurtEvent event) {
		return false;
	}

	// ============================================================
	// Clash helpers
	// ============================================================

	private static boolean isInClashRange(LivingEntity first, LivingEntity second) {
		// Inclusive bound, so entities exactly MAX_RANGE apart still count as in range.
		return first.m_20270_(second) <= MAX_RANGE;
	}

	/**
	 * Both entities must pass the check: each one's normalized look vector is dotted with the unit
	 * vector toward the other and compared to cos(60°) = 0.5, so each must look within 60 degrees
	 * of the other.
	 */
	private static boolean areFacingEachOther(LivingEntity a, LivingEntity b) {
		Vec3 aToB = b.m_20182_().m_82546_(a.m_20182_()).m_82541_();
		Vec3 bToA = aToB.m_82490_(-1.0);
		Vec3 aLook = a.m_20154_().m_82541_();
		Vec3 bLook = b.m_20154_().m_82541_();
		double aDot = aLook.m_82526_(aToB);
		double bDot = bLook.m_82526_(bToA);
		double cosThreshold = Math.cos(Math.toRadians(FACING_ANGLE_DEGREES));
		return aDot >= cosThreshold && bDot >= cosThreshold;
	}

	private static boolean isLocked(LivingEntity entity) {
		return entity.getPersistentData().m_128471_("jo_clash_locked");
	}

	/**
	 * Unlocking also drops the stored opponent UUID, so a stale opponent can never be reached
	 * after the clash ends.
	 */
	private static void setLocked(LivingEntity entity, boolean locked) {
		entity.getPersistentData().m_128379_("jo_clash_locked", locked);
		if (!locked)
			entity.getPersistentData().m_128473_("jo_clash_opponent");
	}

	/**
	 * Only player opponents get their UUID stored, so unlockByUuid can find only player opponents.
	 */
	private static void setOpponent(LivingEntity entity, LivingEntity opponent) {
		if (opponent instanceof Player p)
			entity.getPersistentData().m_128362_("jo_clash_opponent", p.m_20148_());
	}

	/**
	 * Releases a player from a clash from their side alone by resolving the stored opponent UUID
	 * in the same level. If that opponent is found, it is unlocked, its technique-block effect is
	 * removed, and it gets the unlock packet plus an anim packet with opponent id -1. The player's
	 * own flag is cleared last, whether or not the opponent was found.
	 */
	private static void unlockByUuid(LivingEntity entity) {
		if (!(entity instanceof Player p))
			return;
		CompoundTag data = p.getPersistentData();
		if (!data.m_128471_("jo_clash_locked"))
			return;

		if (data.m_128403_("jo_clash_opponent")) {
			UUID uuid = data.m_128342_("jo_clash_opponent");
			Player opponent = p.m_9236_().m_46003_(uuid);
			if (opponent != null) {
				setLocked(opponent, false);
				MobEffect techBlock = JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get();
				opponent.m_21195_(techBlock);
				if (opponent instanceof ServerPlayer sp) {
					broadcastLock(sp, entity, false);
					AddonNetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new ClashAnimPacket(1, 1, -1));
				}
			}
		}
		setLocked(entity, false);
	}

	public static void cleanupPlayer(ServerPlayer player) {
		unlockByUuid(player);
	}

	// ============================================================
	// Clash strength calculation
	// ============================================================

	private static double strengthOf(LivingEntity entity) {
		AttributeInstance attr = entity.m_21051_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get());
		double charge = attr != null ? attr.m_22135_() : 0.0;

		double levelBonus = 0.0;
		JujutsuKaisenModVariables.PlayerVariables cap = entity.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (cap != null)
			levelBonus = cap.Player_Level;

		return charge + levelBonus;
	}

	// ============================================================
	// Exchange loop
	// ============================================================

	private static void startClash(LivingEntity attacker, LivingEntity defender) {
		setLocked(attacker, true);
		setLocked(defender, true);
		setOpponent(attacker, defender);
		setOpponent(defender, attacker);

		faceEachOther(attacker, defender);
		snapToClashDistance(attacker, defender);
		attacker.m_20256_(Vec3.f_82478_);
		defender.m_20256_(Vec3.f_82478_);

		broadcastLock(attacker, defender, true);
		broadcastLock(defender, attacker, true);

		// The 200-tick effect is longer than the longest clash (3+16+3+16+5+16 = 59 ticks), so
		// techniques stay blocked until endClash removes the effect.
		MobEffect techBlock = JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get();
		attacker.m_7292_(new MobEffectInstance(techBlock, 200, 0, false, false));
		defender.m_7292_(new MobEffectInstance(techBlock, 200, 0, false, false));

		// Velocity is zeroed again one tick later, so any push applied during the current tick
		// does not slide them out of position.
		DelayedTaskScheduler.schedule(1, () -> {
			if (attacker.m_6084_())
				attacker.m_20256_(Vec3.f_82478_);
			if (defender.m_6084_())
				defender.m_20256_(Vec3.f_82478_);
		});

		double strAttacker = strengthOf(attacker);
		double strDefender = strengthOf(defender);
		double maxStr = Math.max(strAttacker, strDefender);
		// Relative gap, for example strengths 10 and 9 give 1/10 = 0.1, and two zero strengths
		// give 0.
		double diffRatio = (maxStr <= 0) ? 0.0 : Math.abs(strAttacker - strDefender) / maxStr;
		// The closer the two strengths, the more exchanges the clash lasts
		int exchanges = 1;
		// Each extra exchange adds 0.075 to the ratio. A ratio of 0.1 gives 2 exchanges (0.175
		// then fails), 0.05 gives 3 (0.125 still passes), and anything above 0.15 stays at 1.
		for (int i = 1; i < MAX_EXCHANGES; i++) {
			if (diffRatio > CLOSE_STRENGTH_THRESHOLD)
				break;
			exchanges++;
			diffRatio += 0.075;
		}

		runExchange(attacker, defender, 0, exchanges, strAttacker, strDefender);
	}

	private static void faceEachOther(LivingEntity a, LivingEntity b) {
		lookAt(a, b);
		lookAt(b, a);
	}

	/**
	 * Moves both entities to 1 unit either side of their midpoint along the horizontal parts of
	 * the normalized direction, and sets both to the midpoint height. Nearly coincident entities
	 * (squared distance under 0.01) fall back to the +x axis so normalizing never divides by zero.
	 */
	private static void snapToClashDistance(LivingEntity a, LivingEntity b) {
		Vec3 dir = b.m_20182_().m_82546_(a.m_20182_());
		if (dir.m_82556_() < 0.01)
			dir = new Vec3(1.0, 0.0, 0.0);
		dir = dir.m_82541_();
		Vec3 midpoint = a.m_20182_().m_82549_(b.m_20182_()).m_82490_(0.5);
		a.m_6034_(midpoint.f_82479_ - dir.f_82479_, midpoint.f_82480_, midpoint.f_82481_ - dir.f_82481_);
		b.m_6034_(midpoint.f_82479_ + dir.f_82479_, midpoint.f_82480_, midpoint.f_82481_ + dir.f_82481_);
	}

	private static void lookAt(LivingEntity self, LivingEntity target) {
		double dx = target.m_20185_() - self.m_20185_();
		double dz = target.m_20189_() - self.m_20189_();
		// atan2 measures from +x, so 90 is subtracted. For example, a target straight along +z (dx
		// 0, dz 1) gives yaw 0.
		float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
		self.m_146922_(yaw);
		self.m_5616_(yaw);
		// The previous and head/body yaw fields are set too, so clients don't interpolate a turn.
		self.f_19859_ = yaw;
		self.f_20883_ = yaw;
		self.f_20884_ = yaw;
	}

	/**
	 * The strengths are the ones captured when the clash started, so the winner is fixed by those
	 * values even if the attributes change mid-clash. Each exchange waits 3 ticks (5 on the final
	 * beat), plays, then holds for 16 ticks before recursing or ending.
	 */
	private static void runExchange(LivingEntity attacker, LivingEntity defender, int exchangeIndex, int totalExchanges, double strAttacker, double strDefender) {
		if (attacker.m_21224_() || defender.m_21224_() || !attacker.m_6084_() || !defender.m_6084_()) {
			endClash(attacker, defender, null);
			return;
		}

		faceEachOther(attacker, defender);
		attacker.m_20256_(Vec3.f_82478_);
		defender.m_20256_(Vec3.f_82478_);

		boolean isFinalExchange = exchangeIndex >= totalExchanges - 1;
		int anticipationTicks = isFinalExchange ? 5 : 3;

		DelayedTaskScheduler.schedule(anticipationTicks, () -> {
			if (!attacker.m_6084_() || !defender.m_6084_()) {
				endClash(attacker, defender, null);
				return;
			}

			faceEachOther(attacker, defender);
			snapToClashDistance(attacker, defender);

			playExchangeAnim(attacker, defender.m_19879_(), exchangeIndex, totalExchanges);
			playExchangeAnim(defender, attacker.m_19879_(), exchangeIndex, totalExchanges);
			playClashSound(attacker, exchangeIndex, totalExchanges);

			scheduleHoldFacing(attacker, defender, EXCHANGE_DURATION_TICKS);

			DelayedTaskScheduler.schedule(EXCHANGE_DURATION_TICKS, () -> {
				if (!attacker.m_6084_() || !defender.m_6084_()) {
					endClash(attacker, defender, null);
					return;
				}
				if (isFinalExchange) {
					// Equal strengths give no winner, so endClash only unlocks and no knockback
					// happens.
					LivingEntity winner = (strAttacker == strDefender) ? null : (strAttacker > strDefender ? attacker : defender);
					endClash(attacker, defender, winner);
				} else {
					runExchange(attacker, defender, exchangeIndex + 1, totalExchanges, strAttacker, strDefender);
				}
			});
		});
	}

	private static void scheduleHoldFacing(LivingEntity attacker, LivingEntity defender, int totalTicks) {
		// Re-snaps at ticks 2, 5, 8, 11 and 14 of a 16-tick hold, so movement during the animation
		// is corrected about every 3 ticks.
		for (int t = 2; t < totalTicks; t += 3) {
			DelayedTaskScheduler.schedule(t, () -> {
				if (attacker.m_6084_() && defender.m_6084_()) {
					faceEachOther(attacker, defender);
					snapToClashDistance(attacker, defender);
					attacker.m_20256_(Vec3.f_82478_);
					defender.m_20256_(Vec3.f_82478_);
				}
			});
		}
	}

	private static void playExchangeAnim(LivingEntity entity, int opponentId, int exchangeIndex, int totalExchanges) {
		boolean isFinalBeat = exchangeIndex >= totalExchanges - 1;
		// Players animate client-side from the packet. Non-players run the attack procedure on the
		// last beat and always get server-side particles.
		if (entity instanceof ServerPlayer sp) {
			AddonNetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new ClashAnimPacket(exchangeIndex, totalExchanges, opponentId));
		} else {
			if (isFinalBeat) {
				ThirdattackProcedure.execute(entity);
			}
			spawnNpcImpact(entity, exchangeIndex, totalExchanges);
		}
	}

	private static void spawnNpcImpact(LivingEntity entity, int exchangeIndex, int totalExchanges) {
		if (!(entity.m_9236_() instanceof ServerLevel server))
			return;
		// Progress runs from 0 to 1 across exchanges. With 3 exchanges, sparks are 4, then 6, then
		// 10 on the final beat. A single exchange counts as progress 1 and as the final beat.
		float progress = totalExchanges <= 1 ? 1.0f : (float) exchangeIndex / (float) (totalExchanges - 1);
		boolean isFinalBeat = exchangeIndex >= totalExchanges - 1;
		// Spark count grows with each exchange and peaks on the final beat
		int count = isFinalBeat ? 10 : 4 + Math.round(progress * 4.0f);

		double px = entity.m_20185_();
		double py = entity.m_20188_() - 0.2;
		double pz = entity.m_20189_();

		server.m_8767_(JujutsuKaisenModParticleTypes.ATTACKPARTICLE.get(), px, py, pz, 1, 0.2, 0.2, 0.2, 0.0);
		server.m_8767_(JujutsuKaisenModParticleTypes.SPARK_PARTICLE.get(), px, py, pz, count, 0.25, 0.25, 0.25, 0.05);
		if (isFinalBeat)
			server.m_8767_(JujutsuKaisenModParticleTypes.HIT_PARTICLE_2.get(), px, py, pz, 1, 0.1, 0.1, 0.1, 0.0);
	}

	private static void playClashSound(LivingEntity entity, int exchangeIndex, int totalExchanges) {
		if (!(entity.m_9236_() instanceof ServerLevel server))
			return;
		float progress = totalExchanges <= 1 ? 1.0f : (float) exchangeIndex / (float) (totalExchanges - 1);
		// Volume rises from 0.9 to 1.2 and base pitch falls from 0.9 to 0.8 across exchanges, with
		// up to 0.15 of random pitch added.
		float volume = 0.9f + (progress * 0.3f);
		float pitch = 0.9f - (progress * 0.1f) + (float) Math.random() * 0.15f;
		server.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
				ModSounds.CLASH_IMPACT.get(), SoundSource.PLAYERS, volume, pitch);
	}

	/**
	 * Both sides are unlocked and their technique block is removed before the winner is checked,
	 * so a null winner or dead loser still leaves nobody locked.
	 */
	private static void endClash(LivingEntity attacker, LivingEntity defender, LivingEntity winner) {
		setLocked(attacker, false);
		setLocked(defender, false);
		broadcastLock(attacker, defender, false);
		broadcastLock(defender, attacker, false);

		MobEffect techBlock = JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get();
		attacker.m_21195_(techBlock);
		defender.m_21195_(techBlock);

		if (winner == null)
			return;

		LivingEntity loser = (winner == attacker) ? defender : attacker;
		if (!loser.m_6084_())
			return;

		double strWinner = strengthOf(winner);
		double strLoser = strengthOf(loser);
		// Strengths are read again here, so the margin can differ from the start-of-clash values.
		// For example, winner 10 and loser 6 give a margin of 0.4, which is capped at 1. A
		// non-positive winner strength falls back to 0.3.
		double margin = (strWinner <= 0) ? 0.3 : Math.min(1.0, Math.abs(strWinner - strLoser) / strWinner);

		// With margin 0.4, horizontal push is 0.5+0.44 = 0.94 along the winner-to-loser direction
		// and vertical is 0.35+0.1 = 0.45.
		double knockStrength = 0.5 + margin * 1.1;
		Vec3 away = loser.m_20182_().m_82546_(winner.m_20182_()).m_82541_();
		loser.m_20334_(away.f_82479_ * knockStrength, 0.35 + margin * 0.25, away.f_82481_ * knockStrength);
		loser.f_19789_ = 0.0f;

		playFinisherSting(winner, loser);
	}

	/**
	 * The sting plays at the loser's position, louder and lower in pitch than exchange sounds, and
	 * a winning player is sent an anim packet carrying the loser's entity id.
	 */
	private static void playFinisherSting(LivingEntity winner, LivingEntity loser) {
		if (winner.m_9236_() instanceof ServerLevel server) {
			server.m_6263_(null, loser.m_20185_(), loser.m_20186_(), loser.m_20189_(),
					ModSounds.CLASH_IMPACT.get(), SoundSource.PLAYERS, 1.3f, 0.75f);
		}
		if (winner instanceof ServerPlayer wsp) {
			AddonNetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> wsp), new ClashAnimPacket(1, 1, loser.m_19879_()));
		}
	}

	/**
	 * Non-players get no packet. The packet carries the opponent's entity id so the player's
	 * client knows whom it is locked against.
	 */
	private static void broadcastLock(LivingEntity entity, LivingEntity opponent, boolean locked) {
		if (!(entity instanceof ServerPlayer sp))
			return;
		AddonNetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new ClashLockPacket(locked, opponent.m_19879_()));
	}
}
