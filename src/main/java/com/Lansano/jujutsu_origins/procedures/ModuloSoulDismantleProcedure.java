package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.SoulDismantleEntity;
import com.Lansano.jujutsu_origins.entity.SoulFxEntity;
import com.Lansano.jujutsu_origins.network.ModuloFxPacket;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * SOUL DISMANTLE — soul bolts fired over 5 waves.
 *
 * waves 1–4: a single tilted soul-bolt toward the aimed target (the tilt
 *            alternates side and grows each wave). wave 5: a triple-bolt spread
 *            as the finisher (see {@link SoulDismantleEntity#soulBolt}).
 *
 * Swing animation = {@code dismantle_1}, finisher = {@code dismantle_3}.
 *
 * State flags live in the entity's persistent data.
 */
public class ModuloSoulDismantleProcedure {
	/**
	 * The flags are stored as doubles in persistent data. TAG_ACTIVE is 1 while a cast runs and 0
	 * otherwise.
	 */
	private static final String TAG_ACTIVE = "modulo_dismantle_active";
	private static final String TAG_TICK = "modulo_dismantle_tick";
	private static final String TAG_WAVES = "modulo_dismantle_waves";

	private static final int PAL = 0;

	// Pacing: one bolt every 3 ticks, so a full 5-wave fan takes ~15 ticks.
	private static final int WAVE_COUNT = 5;
	/**
	 * Wave n fires once the tick reaches 2 + n * 3. With 5 waves that is ticks 2, 5, 8, 11 and 14.
	 */
	private static final double WAVE_GAP = 3.0;

	private static final double BOLT_SPEED = 2.4D;
	private static final int BOLT_LIFE = 11;
	private static final double BOLT_RANGE = 24D;

	public static boolean isActive(Entity entity) {
		if (entity == null)
			return false;
		// Only an exact 1 reads as active here, while start rejects any non-zero value.
		return entity.getPersistentData().m_128459_(TAG_ACTIVE) == 1D;
	}

	public static boolean start(LevelAccessor world, Entity entity) {
		// Server-side only. Client calls return false and leave the state untouched.
		if (entity == null || world.m_5776_())
			return false;
		if (entity instanceof LivingEntity living && living.m_6084_()) {
			// A cast already in progress rejects the new start instead of resetting its counters.
			if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0D)
				return false;
			entity.getPersistentData().m_128347_(TAG_ACTIVE, 1.0D);
			entity.getPersistentData().m_128347_(TAG_TICK, 0.0D);
			entity.getPersistentData().m_128347_(TAG_WAVES, 0.0D);
			entity.getPersistentData().m_128347_("skill_power", 1.5D);
			living.m_21011_(InteractionHand.MAIN_HAND, true);
			// There is no windup for this skill. On a server level the fire phase begins right
			// away inside start.
			if (world instanceof ServerLevel sl)
				beginFire(sl, living);
			return true;
		}
		return false;
	}

	/** Release the windup hold, reset the wave counters and play the swing, sound and ring. */
	private static void beginFire(ServerLevel sl, LivingEntity le) {
		SkillAnim.releaseToFire(le);
		le.getPersistentData().m_128347_(TAG_TICK, 0.0D);
		le.getPersistentData().m_128347_(TAG_WAVES, 0.0D);
		SkillAnim.playAnimation(sl, le, "dismantle_1");
		sl.m_6263_(null, le.m_20185_(), le.m_20186_(), le.m_20189_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F,
				0.7F);
		SoulFxEntity.ring(sl, le.m_20185_(), le.m_20186_() + 0.05D, le.m_20189_(), 3.4F, 10, PAL);
	}

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null || world.m_5776_())
			return;
		// A dead or non-living entity has its state cleared, so the cast cannot resume later.
		if (!(entity instanceof LivingEntity le) || !le.m_6084_()) {
			stop(entity);
			return;
		}
		if (!(world instanceof ServerLevel sl))
			return;

		// Windup hold, then release the wave.
		if (entity.getPersistentData().m_128459_("skill_phase") == 0D) {
			double t = SkillAnim.windupTick(sl, le, false);
			if (t < 0D)
				beginFire(sl, le);
			return;
		}
		// A released windup restarts the fire phase.
		if (SkillAnim.consumeRelease(entity)) {
			beginFire(sl, le);
			return;
		}

		// Fire-phase ticks count from 1. beginFire resets the count to 0, which restarts every
		// wave timing.
		double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1D;
		entity.getPersistentData().m_128347_(TAG_TICK, tick);
		double waves = entity.getPersistentData().m_128459_(TAG_WAVES);

		// At most one wave fires per call, so a late tick delays the remaining waves rather than
		// firing several at once.
		if (waves < WAVE_COUNT && tick >= 2.0D + waves * WAVE_GAP) {
			fireWave(sl, le, (int) waves);
			entity.getPersistentData().m_128347_(TAG_WAVES, waves + 1D);
		}
		// Allow live time for the last bolt to travel off before ending the wave.
		if (waves >= WAVE_COUNT && tick > 2.0 + (WAVE_COUNT - 1) * WAVE_GAP + (BOLT_LIFE + 4)) {
			finish(le);
		}
	}

	/**
	 * Fire one wave: a bolt toward the aimed target (or along the look direction),
	 * with a tilt that alternates side and grows with the wave index. The final
	 * wave adds two flanking bolts.
	 */
	private static void fireWave(ServerLevel sl, LivingEntity caster, int wave) {
		// Only wave index 4 is the finale.
		boolean finale = wave == WAVE_COUNT - 1;
		double power = SkillAnim.power(caster);
		// Example: a base of 4 at power 1.5 gives (4 + 6) * 1.5 = 15 damage.
		float dmg = (SkillAnim.baseDamageSnap(caster) + 6f) * (float) power;

		Vec3 look = caster.m_20154_().m_82541_();
		// The target must be within 24 blocks and 35 degrees of the look direction. With no target
		// the bolt follows the look direction.
		LivingEntity mark = aimTarget(caster.m_9236_(), caster, BOLT_RANGE, 35D);
		Vec3 dir = look;
		if (mark != null && mark.m_6084_()) {
			// The aim runs from chest height (+1.4) to the target's body (+1.0), so the path
			// starts level with the spawn height sy.
			Vec3 to = new Vec3(mark.m_20185_() - caster.m_20185_(),
					(mark.m_20186_() + 1.0D) - (caster.m_20186_() + 1.4D),
					mark.m_20189_() - caster.m_20189_());
			// A near-zero vector, such as a target standing on the caster, cannot be normalized,
			// so the look direction is kept.
			if (to.m_82556_() > 0.01D)
				dir = to.m_82541_();
		}
		// 1.2 blocks ahead so the bolt doesn't spawn inside the caster.
		double sx = caster.m_20185_() + dir.f_82479_ * 1.2D;
		double sy = caster.m_20186_() + 1.4D + dir.f_82480_ * 1.2D;
		double sz = caster.m_20189_() + dir.f_82481_ * 1.2D;

		// Yaw from the horizontal direction; fall back to the caster's yaw for a vertical aim.
		Vec3 flat = new Vec3(dir.f_82479_, 0D, dir.f_82481_);
		float faceYaw = flat.m_82556_() > 0.01D ? SoulDismantleEntity.facingYaw(flat.m_82541_())
				: caster.m_146908_();
		// Tilt per wave is 0: +22, 1: -29, 2: +36, 3: -43, 4: +50.
		float tilt = (wave % 2 == 0 ? 1.0f : -1.0f) * (22f + wave * 7f);
		Vec3 motion = dir.m_82490_(BOLT_SPEED);

		SoulDismantleEntity.soulBolt(sl, sx, sy, sz, faceYaw, motion, dmg, caster, (float) (2.6D * power), BOLT_LIFE,
				200F, tilt, PAL);

		if (finale) {
			// Two flanking bolts fanned 10 degrees to either side, with the opposite tilt.
			Vec3 left = dir.m_82524_((float) Math.toRadians(10D));
			Vec3 right = dir.m_82524_((float) Math.toRadians(-10D));
			SoulDismantleEntity.soulBolt(sl, sx, sy, sz, faceYaw - 10F, left.m_82490_(BOLT_SPEED), dmg, caster,
					(float) (2.6D * power), BOLT_LIFE, 200F, -tilt, PAL);
			SoulDismantleEntity.soulBolt(sl, sx, sy, sz, faceYaw + 10F, right.m_82490_(BOLT_SPEED), dmg, caster,
					(float) (2.6D * power), BOLT_LIFE, 200F, -tilt, PAL);
			SkillAnim.playAnimation(sl, caster, "dismantle_3");
		}

		playSlashSound(sl, caster);
		// The effect scale is 1.4 on the finale and 0.7 on the other waves.
		ModuloFxPacket.send(sl, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), 1, finale ? 1.4f : 0.7f, 40.0F);
	}

	/** Plays the mod's slash sound, falling back to a vanilla sound if it isn't registered. */
	static void playSlashSound(ServerLevel sl, LivingEntity caster) {
		try {
			// A failed lookup or an exception falls through to the vanilla sound at 0.9 volume and
			// 0.9 pitch.
			var se = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsu_kaisen:slash_sound_1"));
			if (se != null) {
				sl.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), se, SoundSource.PLAYERS, 1.0F,
						1.0F);
				return;
			}
		} catch (Exception ignored) {
		}
		sl.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_12317_,
				SoundSource.PLAYERS, 0.9F, 0.9F);
	}

	/** Nearest valid foe inside a forward cone. */
	public static LivingEntity aimTarget(LevelAccessor world, Entity caster, double range, double coneDeg) {
		Vec3 eye = new Vec3(caster.m_20185_(), caster.m_20188_(), caster.m_20189_());
		Vec3 look = caster.m_20154_().m_82541_();
		LivingEntity best = null;
		// This starts just past the largest allowed squared distance, so any in-range candidate
		// replaces it.
		double bestD = range * range + 1;
		for (Entity e : world.m_6443_(Entity.class, new AABB(eye, eye).m_82400_(range), x -> true)) {
			if (e == caster || !(e instanceof LivingEntity le) || !le.m_6084_())
				continue;
			// Creative and spectator players are never picked.
			if (le instanceof Player p && (p.m_7500_() || p.m_5833_()))
				continue;
			if (le.m_7307_(caster))
				continue;
			Vec3 to = new Vec3(le.m_20185_() - eye.f_82479_, le.m_20186_() + 1.0 - eye.f_82480_,
					le.m_20189_() - eye.f_82481_);
			double d = to.m_82556_();
			// The box corners reach beyond the range sphere, so this trims them. It also skips
			// entities sitting at the eye.
			if (d > range * range || d < 0.01)
				continue;
			// The dot product is clamped to [-1, 1] so rounding cannot make acos return NaN.
			double angle = Math
					.toDegrees(Math.acos(Math.max(-1, Math.min(1, to.m_82541_().m_82526_(look)))));
			if (angle > coneDeg)
				continue;
			if (d < bestD) {
				bestD = d;
				best = le;
			}
		}
		return best;
	}

	private static LivingEntity closestFoe(LevelAccessor world, Entity caster, double range) {
		Vec3 c = new Vec3(caster.m_20185_(), caster.m_20186_(), caster.m_20189_());
		LivingEntity best = null;
		double bestD = range * range + 1;
		for (Entity e : world.m_6443_(Entity.class, new AABB(c, c).m_82400_(range), x -> true)) {
			if (e == caster || !(e instanceof LivingEntity le) || !le.m_6084_())
				continue;
			if (le instanceof Player p && (p.m_7500_() || p.m_5833_()))
				continue;
			if (le.m_7307_(caster))
				continue;
			double d = caster.m_20280_(le);
			if (d < bestD) {
				bestD = d;
				best = le;
			}
		}
		return best;
	}

	private static void finish(LivingEntity le) {
		stop(le);
		SkillAnim.stopAfterFinisher(le, 8);
		if (!SkillAnim.isCreative(le))
			le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 120, 0, false,
					false));
	}

	static void stop(Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128347_(TAG_ACTIVE, 0.0D);
		entity.getPersistentData().m_128347_(TAG_TICK, 0.0D);
		entity.getPersistentData().m_128347_(TAG_WAVES, 0.0D);
		SkillAnim.resetSkillState(entity);
	}
}
