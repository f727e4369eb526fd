package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.UraumeFrostZoneEntity;
import com.Lansano.jujutsu_origins.entity.UraumeGroundSpikeEntity;
import com.Lansano.jujutsu_origins.entity.UraumeIceSpikeEntity;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Icefall.
 * Windup first; then:
 * Tick 1      : stamp pose + swing, slowness on the caster.
 * Ticks 1-36  : frost ring expands around the caster, frosting the ground, growing ground spikes
 *               and chilling foes inside the ring.
 * Tick 37     : ice spikes drop onto every foe in range and in rings around the focus target;
 *               under a domain ceiling they spawn at the roof height. Leaves a frost zone.
 * Tick 44     : skill ends, cooldown applied.
 */
public class UraumeIcefallProcedure {
	private static final String TAG_ACTIVE = "uraume_active";
	private static final String TAG_TICK = "uraume_tick";
	private static final double SKILL_ID = 3;

	private static final double CHANNEL_TICKS = 36;
	private static final double DURATION = 44;
	private static final double CHANNEL_RADIUS = 9;
	private static final double STRIKE_RANGE = 16;
	// Search radius for an active domain that puts a ceiling over the caster.
	private static final double DOMAIN_ROOF_RADIUS = 22;

	public static boolean isActive(Entity entity) {
		if (entity == null)
			return false;
		return entity.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID;
	}

	public static boolean start(LevelAccessor world, Entity entity) {
		if (entity != null && !world.m_5776_()) {
			if (entity instanceof LivingEntity living && living.m_6084_()) {
				// Any nonzero active tag blocks a new cast, not just this skill's id.
				if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0)
					return false;
				entity.getPersistentData().m_128347_(TAG_ACTIVE, SKILL_ID);
				entity.getPersistentData().m_128347_(TAG_TICK, 0);
				// Windup first; the skill itself runs in execute() once the windup is done.
				SkillAnim.beginWindup(living);
				living.m_21011_(InteractionHand.MAIN_HAND, true);
				return true;
			}
		}
		return false;
	}

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null || world.m_5776_())
			return;
		if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
			stop(entity);
			return;
		}
		if (!(world instanceof ServerLevel serverLevel))
			return;
		if (entity.getPersistentData().m_128459_("skill_phase") == 0) {
			double result = SkillAnim.windupTick(serverLevel, living, true);
			if (result < 0) {
				// Windup over: switch to the firing phase and restart the tick counter.
				SkillAnim.releaseToFire(entity);
				entity.getPersistentData().m_128347_(TAG_TICK, 0);
			}
			return;
		}
		// Counting starts only after the windup, so tick 1 is the first firing tick.
		double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1;
		entity.getPersistentData().m_128347_(TAG_TICK, tick);

		// ── tick 1: stamp hold + swing ──
		if (tick <= 1) {
			SkillAnim.playPose(serverLevel, entity, "stamp_hold", "icefall");
			living.m_21011_(InteractionHand.MAIN_HAND, true);
			living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 48, 3, false, false));
			serverLevel.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
					ModSounds.URAUME_ICE_SPEAR.get(), SoundSource.PLAYERS, 1, 0.7f);
			serverLevel.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + 0.3, entity.m_20189_(),
					10, 1.2, 0.4, 1.2, 0.05);
		}

		// ── ticks 1-36: frost ring expands around the caster ──
		if (tick <= CHANNEL_TICKS) {
			// Fires on ticks 1 and 21; each 24-tick slowness overlaps the next refresh, so the
			// caster stays slowed through the channel.
			if ((int) tick % 20 == 1) {
				living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 24, 3, false, false));
			}
			// Grows linearly from just over 2 to 9, e.g. tick 18 gives 2 + 7 × 0.5 = 5.5.
			double r = 2 + (CHANNEL_RADIUS - 2) * (tick / CHANNEL_TICKS);
			int ring = 14;
			for (int i = 0; i < ring; i++) {
				// 14 points about 25.7° apart, with the whole ring turning 4° per tick.
				double a = Math.toRadians((i * (360.0 / ring)) + tick * 4);
				double px = entity.m_20185_() + Math.sin(a) * r;
				double pz = entity.m_20189_() + Math.cos(a) * r;
				serverLevel.m_8767_(ParticleTypes.f_123796_, px, entity.m_20186_() + 0.5, pz, 1, 0.2, 0.3, 0.2, 0.0);
			}
			serverLevel.m_8767_(ParticleTypes.f_175821_, entity.m_20185_(), entity.m_20186_() + 2.5, entity.m_20189_(), 6,
					r * 0.55, 1.6, r * 0.55, 0.03);
			// Frost the ground inside the current ring radius.
			if ((int) tick % 2 == 0)
				UraumeFrostUtil.frostGround(serverLevel, new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()), r);
			// Ground spikes grow along a golden-angle spiral as the channel charges.
			if ((int) tick % 7 == 0) {
				// The counter persists across ticks and is cleared in stop(). Ticks 7, 14, 21, 28
				// and 35 each place one spike, five per cast.
				double n = entity.getPersistentData().m_128459_("uraume_fall_spiral") + 1;
				entity.getPersistentData().m_128347_("uraume_fall_spiral", n);
				double a = n * 2.399963;
				// At full radius 9 this gives 2 to 9.5, so a spike can land just past the ring.
				// Early on the 0.5 floor keeps it between 2 and 2.5.
				double rr = 2 + Math.random() * Math.max(0.5, r - 1.5);
				// The Y here is ignored; snapGround scans from the caster's Y.
				Vec3 spot = new Vec3(entity.m_20185_() + Math.sin(a) * rr, 0, entity.m_20189_() + Math.cos(a) * rr);
				Vec3 ground = snapGround(serverLevel, spot, entity.m_20186_());
				if (ground != null)
					UraumeGroundSpikeEntity.grow(serverLevel, ground);
			}
			// Periodic frost touch on foes inside the ring.
			if ((int) tick % 5 == 0) {
				float dot = UraumeFrostUtil.scaledFreeze(living, 0.4f, 2.0f);
				for (LivingEntity foe : foesAround(world, entity, r))
					UraumeFrostUtil.frostTouch(serverLevel, entity, foe, 1, dot);
			}
		}

		// ── tick 37: the icefall ──
		if (tick == CHANNEL_TICKS + 1) {
			// Outdoors the spikes fall from high above each foe; under a domain ceiling they spawn at roof height.
			double roofY = roofAbove(serverLevel, entity.m_20185_(), entity.m_20189_(), entity.m_20186_());
			// roofAbove signals open air with NaN, so this must use isNaN; a comparison against
			// NaN is always false.
			boolean indoors = !Double.isNaN(roofY);
			serverLevel.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
					ModSounds.URAUME_ICEFALL.get(), SoundSource.PLAYERS, 1, 1);
			// Spike damage, strike reach and spikes per foe scale with the skill power.
			float spikeDmg = UraumeFrostUtil.scaledFreeze(living, 0.5f, 3.0f)
					* (float) SkillAnim.power(entity);
			double power = SkillAnim.power(entity);
			// Power 1 gives 16 blocks, and power 1.25 already reaches the 20-block cap.
			double strikeRange = Math.min(20.0, STRIKE_RANGE * power);
			int spikesPerFoe = power >= 1.3 ? 6 : 4;
			List<LivingEntity> foes = foesAround(world, entity, strikeRange);
			for (LivingEntity foe : foes) {
				// Volley of spikes spread around each foe; indoors tighter and faster.
				for (int k = 0; k < spikesPerFoe; k++) {
					double ox = (Math.random() - 0.5) * (indoors ? 2.5 : 9);
					double oz = (Math.random() - 0.5) * (indoors ? 2.5 : 9);
					// Outdoors each later spike starts higher, 3 blocks per index plus up to 6 at
					// random.
					double top = indoors ? roofY : foe.m_20186_() + 32 + k * 3 + Math.random() * 6;
					// Outdoors, form is also used as formTicks, so later spikes take longer to
					// form and land staggered.
					int form = indoors ? 8 + k * 4 : 25 + k * 10 + (int) (Math.random() * 12);
					int formTicks = indoors ? 12 : form;
					float fallSpeed = indoors ? 1.9f : 1.2f;
					Vec3 spawn = new Vec3(foe.m_20185_() + ox, top, foe.m_20189_() + oz);
					UraumeIceSpikeEntity.drop(serverLevel, living, spawn, spikeDmg, formTicks, fallSpeed);
				}
				// Marker particles above the foe.
				serverLevel.m_8767_(ParticleTypes.f_175821_, foe.m_20185_(), foe.m_20186_() + 8, foe.m_20189_(), 8,
						0.8, 4, 0.8, 0.06);
				// Indoors: mark the spawn spot at the ceiling and frost the floor under the foe.
				if (indoors) {
					serverLevel.m_8767_(ParticleTypes.f_123796_, foe.m_20185_(), roofY, foe.m_20189_(), 14, 2.0, 0.4, 2.0, 0.05);
					UraumeFrostUtil.frostGround(serverLevel, new Vec3(foe.m_20185_(), foe.m_20186_(), foe.m_20189_()), 4);
				}
			}
			// Rings of spikes around the aimed target, else the first foe, else the caster.
			LivingEntity focus = UraumeIceSpearProcedure.aimTarget(world, entity, strikeRange, 28);
			if ((focus == null || !focus.m_6084_()) && !foes.isEmpty())
				focus = foes.get(0);
			// With no live focus and no foes, the rings centre on the caster.
			double  cx = entity.m_20185_(), cz = entity.m_20189_(), cy = entity.m_20186_();
			if (focus != null && focus.m_6084_()) { cx = focus.m_20185_(); cz = focus.m_20189_(); cy = focus.m_20186_(); }
			// Each entry is {spikes, radius}: 8 at 5, 10 at 9 and 12 at 13, which is 30 spikes at
			// 80% damage.
			int[][] rings = {{8, 5}, {10, 9}, {12, 13}};
			int ringIdx = 0;
			for (int[] ring : rings) {
				int count = ring[0];
				double rr = ring[1];
				for (int s = 0; s < count; s++) {
					// Up to 0.4 rad of jitter keeps the rings from looking perfectly even.
					double a = (Math.PI * 2) * s / count + Math.random() * 0.4;
					double top = indoors ? roofY : cy + 30 + Math.random() * 6;
					Vec3 spawn = new Vec3(cx + Math.sin(a) * rr, top, cz + Math.cos(a) * rr);
					// Outdoors the delay grows by ring and by position in the ring, so the rings
					// land as a ripple.
					int form = indoors ? 10 + ringIdx * 3 : 15 + ringIdx * 8 + s * 2 + (int) (Math.random() * 8);
					UraumeIceSpikeEntity.drop(serverLevel, living, spawn, spikeDmg * 0.8f, indoors ? 14 : form, indoors ? 1.9f : 1.2f);
				}
				ringIdx++;
			}
			// Lingering frost field around the caster (300 ticks).
			UraumeFrostZoneEntity.frostZone(serverLevel, living, new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
					8f, 300, UraumeFrostUtil.scaledFreeze(living, 0.4f, 2.0f));
			// Freeze nearby water.
			UraumeIceSpearProcedure.freezeWater(world, entity, 4);
		}

		// ── settle ──
		if (tick >= DURATION) {
			stop(entity);
			SkillAnim.stopAnimation(entity);
			living.m_21195_(MobEffects.f_19597_);
			// The 240-tick cooldown is skipped in creative.
			if (!SkillAnim.isCreative(entity))
				living.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 240, 0, false, false));
		}
	}

	/**
	 * Y of a domain ceiling over a point, or NaN for open air. The ceiling is 14 blocks above the
	 * DOMAINY attribute of a domain user standing at the point, capped at 14 blocks above refY.
	 */
	private static double roofAbove(ServerLevel serverLevel, double x, double z, double refY) {
		// Stays at refY unless a domain user stands within 1 block horizontally and 2 vertically;
		// a DOMAINY value of 0 counts as unset.
		double anchorY = refY;
		try {
			for (LivingEntity near : serverLevel.m_6443_(LivingEntity.class,
					new AABB(x - 1, refY - 2, z - 1, x + 1, refY + 2, z + 1),
					e -> e.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get()))) {
				AttributeInstance attr = near.m_21051_(JujutsuKaisenModAttributes.DOMAINY.get());
				if (attr != null && attr.m_22135_() != 0)
					anchorY = attr.m_22135_();
				// Only the first domain user found is read, whether or not it had a usable
				// DOMAINY.
				break;
			}
		} catch (Exception ignored) {
		}
		try {
			for (LivingEntity near : serverLevel.m_6443_(LivingEntity.class,
					new AABB(x, refY, z, x, refY, z).m_82400_(DOMAIN_ROOF_RADIUS),
					e -> e.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get()))) {
				// The loop only tests whether any domain user is within 22 blocks; the first match
				// returns. The ceiling is at most 14 blocks above refY, e.g. refY 64 with DOMAINY
				// 70 gives min(78, 84) = 78.
				return Math.min(refY + 14, anchorY + 14);
			}
		} catch (Exception ignored) {
		}
		return Double.NaN;
	}

	/** Scan down from refY + 2 to refY - 6 for an air block standing on a solid block at (x, z). */
	private static Vec3 snapGround(ServerLevel serverLevel, Vec3 spot, double refY) {
		BlockPos base = BlockPos.m_274561_(spot.f_82479_, refY, spot.f_82481_);
		// Scans 9 levels top-down, so the highest air block resting on a conductor block wins. Any
		// lookup failure gives up on the spot, and no spike grows.
		for (int dy = 2; dy >= -6; dy--) {
			BlockPos pos = base.m_7918_(0, dy, 0);
			try {
				if (serverLevel.m_8055_(pos).m_60795_()
						&& !serverLevel.m_8055_(pos.m_7495_()).m_60795_()
						&& serverLevel.m_8055_(pos.m_7495_()).m_60796_(serverLevel, pos.m_7495_())) {
					return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
				}
			} catch (Exception ignored) {
				return null;
			}
		}
		return null;
	}

	private static List<LivingEntity> foesAround(LevelAccessor world, Entity caster, double range) {
		List<LivingEntity> out = new ArrayList<>();
		Vec3 center = new Vec3(caster.m_20185_(), caster.m_20186_(), caster.m_20189_());
		// The box is a cube, so foes in its corners lie beyond range horizontally, up to range ×
		// √2.
		for (Entity e : world.m_6443_(Entity.class, new AABB(center, center).m_82400_(range),
				candidate -> true)) {
			if (!(e instanceof LivingEntity le))
				continue;
			if (e == caster || !le.m_6084_())
				continue;
			if (le instanceof Player p && (p.m_7500_() || p.m_5833_()))
				continue;
			if (le.m_7307_(caster))
				continue;
			out.add(le);
		}
		return out;
	}

	/**
	 * This also clears the spiral counter, so the next cast starts the spiral over.
	 */
	static void stop(Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128347_(TAG_ACTIVE, 0);
		entity.getPersistentData().m_128347_(TAG_TICK, 0);
		entity.getPersistentData().m_128347_("uraume_fall_spiral", 0);
		SkillAnim.resetSkillState(entity);
	}
}
