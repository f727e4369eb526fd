/*
 * A hostile flying mob, drawn with GeckoLib, that holds itself in the cursed spirit category and
 * hunts living prey from the air. Its one movement goal, HoverShootGoal, runs every server tick.
 * When no live target is held it picks the nearest creature that passes isPrey. It then circles 12
 * blocks out from the target and 12 above it, firing quick needles and a sniper beam that it
 * charges for 25 ticks first. The tick override pushes the two curse attributes back up to their
 * floors, and the damage override cuts hits from cursed-spirit attackers to a tenth.
 */
package com.Lansano.jujutsu_origins.domain;

import com.Lansano.jujutsu_origins.entity.DaburaLightBeamEntity;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.utils.DaburaLightUtil;

import java.util.EnumSet;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.EXPProcedure;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Flying eye curse. Hovers above its target rather than standing on the
 * ground and fires Dabura's Light needles and charged sniper beams.
 * 190 max HP.
 */
public class EyeCurseEntity extends Monster implements GeoEntity {

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public EyeCurseEntity(EntityType<? extends Monster> type, Level level) {
		super(type, level);
		m_20242_(true);
		// FlyingMoveControl replaces the ground mover, so the move targets HoverShootGoal sets are
		// flown to in all three axes; the flying path navigation below matches it.
		this.f_21342_ = new FlyingMoveControl(this, 10, true);
	}

	/**
	 * Built from a Forge spawn message; the message itself is ignored and the entity is made from
	 * the registered EYE_CURSE type.
	 */
	public EyeCurseEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(ModEntities.EYE_CURSE.get(), world);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// HoverShootGoal reads the value of 64 back as its search radius, and the CURSEDSPIRIT 1
		// and HOSTILEVALUE 3 values are the same floors the tick override restores.
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 190)
				.m_22268_(Attributes.f_22281_, 8)
				.m_22268_(Attributes.f_22279_, 0.3)
				.m_22268_(Attributes.f_22280_, 0.55)
				.m_22268_(Attributes.f_22277_, 64)
				.m_22268_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get(), 1)
				.m_22268_(JujutsuKaisenModAttributes.HOSTILEVALUE.get(), 3);
	}

	@Override
	protected PathNavigation m_6037_(Level level) {
		return new FlyingPathNavigation(this, level);
	}

	@Override
	protected void m_8099_() {
		// HoverShootGoal is the only movement goal; the two target goals below feed the target it
		// reads, and it also picks one itself when none is held.
		this.f_21345_.m_25352_(1, new HoverShootGoal(this));
		this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		// isPrey is the target predicate here. The anonymous subclass grows the search box by the
		// follow distance equally on all three axes, so prey a full follow distance below the
		// hovering eye still falls inside it.
		this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<LivingEntity>(this, LivingEntity.class, 10,
				true, false, EyeCurseEntity::isPrey) {
			@Override
			protected AABB m_7255_(double followDistance) {
				return this.f_26135_.m_20191_().m_82377_(followDistance, followDistance, followDistance);
			}
		});
	}

	/**
	 * Shared filter for both target searches. It rejects null entities, those failing m_6084_,
	 * players passing m_7500_ or m_5833_, armor stands, other eyes, and any type in the
	 * jujutsu_kaisen cursed_spirit tag. If building or checking the tag throws, the error is
	 * swallowed and the victim counts as prey.
	 */
	static boolean isPrey(LivingEntity victim) {
		if (victim == null || !victim.m_6084_())
			return false;
		if (victim instanceof Player p && (p.m_7500_() || p.m_5833_()))
			return false;
		if (victim instanceof ArmorStand)
			return false;
		if (victim instanceof EyeCurseEntity)
			return false;
		try {
			// cursed spirits are never prey
			if (victim.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_,
					new ResourceLocation("jujutsu_kaisen", "cursed_spirit"))))
				return false;
		} catch (Exception ignored) {
		}
		return true;
	}

	@Override
	public void m_8119_() {
		// The normal tick runs first; everything after the client check is server only.
		super.m_8119_();
		if (this.m_9236_().m_5776_())
			return;
		// hovering never builds up fall distance
		this.f_19789_ = 0;
		// Each server tick, CURSEDSPIRIT is raised back to 1 and HOSTILEVALUE back to 3 only if
		// they have dropped below those values. A missing attribute instance is skipped, and any
		// exception is swallowed so the tick still completes.
		try {
			AttributeInstance spirit = this.m_21051_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
			if (spirit != null && spirit.m_22135_() < 1) {
				spirit.m_22100_(1);
			}
			AttributeInstance hostile = this.m_21051_(JujutsuKaisenModAttributes.HOSTILEVALUE.get());
			if (hostile != null && hostile.m_22135_() < 3) {
				hostile.m_22100_(3);
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	/** Immune to a few damage types; attackers with the cursed spirit attribute deal only a tenth of their damage. */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		if (source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268671_)
				|| source.m_276093_(DamageTypes.f_268722_) || source.m_276093_(DamageTypes.f_268659_))
			return false;
		// The attacker is the source's causing entity. If it has a CURSEDSPIRIT value above 0, the
		// amount is cut before the normal damage path, so a 20 damage hit lands as 2.
		try {
			Entity attacker = source.m_7639_();
			if (attacker instanceof LivingEntity living) {
				AttributeInstance attr = living.m_21051_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
				if (attr != null && attr.m_22135_() > 0)
					amount *= 0.1F;
			}
		} catch (Exception ignored) {
		}
		return super.m_6469_(source, amount);
	}

	/** A player who kills the eye is granted EXP. */
	@Override
	public void m_6667_(DamageSource source) {
		// The grant of 50 through EXPProcedure runs before normal death handling and only for a
		// ServerPlayer killer; a failure in it is swallowed, so the death itself still goes
		// through.
		try {
			Entity killer = source.m_7639_();
			if (killer instanceof ServerPlayer sp) {
				EXPProcedure.execute(sp.m_9236_(), sp, 50);
			}
		} catch (Exception ignored) {
		}
		super.m_6667_(source);
	}

	@Override
	public boolean m_7301_(MobEffectInstance effectInstance) {
		var effect = effectInstance.m_19544_();
		// These three effects are refused outright; every other effect falls through to the
		// default check.
		if (effect == MobEffects.f_19614_ || effect == MobEffects.f_19615_ || effect == MobEffects.f_19612_)
			return false;
		return super.m_7301_(effectInstance);
	}

	/** Idle: hang 10 blocks over its anchor point. Combat: orbit 12 blocks around and above the target, firing needles and charged sniper beams. */
	static class HoverShootGoal extends Goal {
		private final EyeCurseEntity eye;
		/**
		 * Idle hover point. It is set when the goal starts and moved to the eye's own position
		 * once the eye has drifted more than 32 blocks from it.
		 */
		private Vec3 anchor;
		/**
		 * Radians around the target, with a random start. It advances 0.055 per orbiting tick, so
		 * a full lap takes about 114 ticks.
		 */
		private double orbitAngle;
		/**
		 * Ticks until a needle may fire. It counts down every tick and is reset to 80 to 109 after
		 * each shot.
		 */
		private int needleCooldown;
		/**
		 * Ticks until a beam charge may begin. It is 60 while charging and 200 to 259 after the
		 * shot, and at least 100 if the target is lost mid-charge.
		 */
		private int beamCooldown;
		/**
		 * Ticks left in the current charge; while this is above zero, the tick hands control to
		 * chargeBeam.
		 */
		private int chargeTicks;

		HoverShootGoal(EyeCurseEntity eye) {
			this.eye = eye;
			// Claiming MOVE and LOOK keeps any other goal that uses those flags from running
			// alongside it.
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		/**
		 * Always eligible and never asks to stop, so nothing inside the goal ends it.
		 */
		@Override
		public boolean m_8036_() {
			return true;
		}

		@Override
		public boolean m_8045_() {
			return true;
		}

		@Override
		public void m_8056_() {
			// Anchors at the current spot and staggers the orbit with a random phase; the first
			// needle waits 40 ticks and the first beam charge waits 140.
			this.anchor = eye.m_20182_();
			this.orbitAngle = eye.m_217043_().m_188500_() * Math.PI * 2;
			this.needleCooldown = 40;
			this.beamCooldown = 140;
			this.chargeTicks = 0;
		}

		@Override
		public void m_8037_() {
			// The ServerLevel cast supplies the level needed for the entity search and for
			// spawning projectiles.
			if (!(eye.m_9236_() instanceof ServerLevel sl))
				return;
			// Both cooldowns tick down every call, including while charging or idling.
			if (needleCooldown > 0)
				needleCooldown--;
			if (beamCooldown > 0)
				beamCooldown--;

			LivingEntity target = eye.m_5448_();
			// periodically (re)pick the nearest prey
			if (target == null || !target.m_6084_()) {
				// The search runs only on every 10th tick. The box is grown by the follow range,
				// and candidates must also be within that range by true distance, so entities in
				// the box's corners are dropped.
				if (eye.f_19797_ % 10 == 0) {
					double range = eye.m_21133_(Attributes.f_22277_);
					LivingEntity best = null;
					double bestDist = Double.MAX_VALUE;
					for (LivingEntity living : sl.m_45976_(LivingEntity.class, eye.m_20191_().m_82400_(range))) {
						if (living == eye || !living.m_6084_() || !isPrey(living))
							continue;
						double d = eye.m_20270_(living);
						if (d <= range && d < bestDist) {
							bestDist = d;
							best = living;
						}
					}
					if (best != null)
						eye.m_6710_(best);
				}
				// Re-read so that a target chosen by this scan, or by the target goals, is used in
				// this same tick.
				target = eye.m_5448_();
			}

			// gentle bob so it never looks welded to the air
			double bob = Math.sin(eye.f_19797_ * 0.08) * 1.2;

			if (target != null && target.m_6084_()) {
				// Aims at the target's mid-height rather than its feet, so a 1.8 block tall target
				// is aimed 0.9 above its position.
				Vec3 tpos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
				Vec3 epos = eye.m_146892_();
				// always keep the eye turned to the target
				aimAt(tpos);
				if (chargeTicks > 0) {
					// stand still and charge the sniper beam (readable tell)
					chargeBeam(sl, tpos, epos);
					// Returning here means no orbit move and no new shot is queued while charging.
					return;
				}
				// orbit above the target
				orbitAngle += 0.055;
				// Orbit point: 12 blocks out on a circle around the target, plus 12 up and the
				// bob. At angle 0 the eye heads for target x+12, the same z, and y+12 ± 1.2.
				double ox = Math.cos(orbitAngle) * 12;
				double oz = Math.sin(orbitAngle) * 12;
				Vec3 want = new Vec3(tpos.f_82479_ + ox, tpos.f_82480_ + 12 + bob, tpos.f_82481_ + oz);
				// Speed factor 1.0 in combat, against 0.6 when idle.
				eye.m_21566_().m_6849_(want.f_82479_, want.f_82480_, want.f_82481_, 1.0);
				// The beam is tried first: with its cooldown clear, the target under 46 blocks
				// away and in sight, a 25 tick charge begins instead of a shot, and that tick's
				// needle branch is skipped.
				if (beamCooldown <= 0 && epos.m_82554_(tpos) < 46 && eye.m_142582_(target)) {
					chargeTicks = 25; // 1.25s tell before the sniper beam
					beamCooldown = 60;
				} else if (needleCooldown <= 0 && epos.m_82554_(tpos) < 42 && eye.m_142582_(target)) {
					needleCooldown = 80 + eye.m_217043_().m_188503_(30);
					Vec3 dir = tpos.m_82546_(epos).m_82541_();
					DaburaLightBeamEntity.spawnProjectile(sl, eye, epos, dir, 7.0F, 0.25F, 8.0F, 1, 10.0F, false);
					DaburaLightUtil.playBeam(sl, epos.f_82479_, epos.f_82480_, epos.f_82481_, 0.9F, 1.1F);
				}
			} else {
				// no target — hang over the anchor point
				if (chargeTicks > 0) {
					// Losing the target drops the charge in progress, and the next charge waits at
					// least 100 ticks.
					chargeTicks = 0;
					beamCooldown = Math.max(beamCooldown, 100);
				}
				if (anchor == null)
					anchor = eye.m_20182_();
				// An eye pushed away, or one that chased a target more than 32 blocks off, adopts
				// its current spot as the new anchor instead of flying back.
				if (anchor.m_82554_(eye.m_20182_()) > 32) {
					anchor = eye.m_20182_();
				}
				// Hangs 10 blocks above the anchor, bobbing between 8.8 and 11.2.
				Vec3 want = anchor.m_82520_(0, 10 + bob, 0);
				eye.m_21566_().m_6849_(want.f_82479_, want.f_82480_, want.f_82481_, 0.6);
			}
		}

		/**
		 * Turns toward the point in two ways: through the look control, and by passing atan2
		 * angles straight to m_146922_ and m_146926_, where 57.29578 converts radians to degrees.
		 * Within 0.5 blocks horizontally the first angle is left alone, since atan2 of near-zero
		 * offsets swings wildly, and the second is pinned to 89 when the target is below or -89
		 * when it is above.
		 */
		private void aimAt(Vec3 tpos) {
			Vec3 epos = eye.m_146892_();
			eye.m_21563_().m_24946_(tpos.f_82479_, tpos.f_82480_, tpos.f_82481_);
			double dx = tpos.f_82479_ - epos.f_82479_;
			double dy = tpos.f_82480_ - epos.f_82480_;
			double dz = tpos.f_82481_ - epos.f_82481_;
			double horiz = Math.sqrt(dx * dx + dz * dz);
			if (horiz > 0.5) {
				eye.m_146922_((float) (Math.atan2(-dx, dz) * 57.29578));
				eye.m_146926_((float) (Math.atan2(-dy, horiz) * 57.29578));
			} else {
				eye.m_146926_(dy < 0 ? 89F : -89F);
			}
		}

		/** Charge tell: hold position and trace line-of-sight visuals every other tick, then fire the sniper beam. */
		private void chargeBeam(ServerLevel sl, Vec3 tpos, Vec3 epos) {
			// Setting the wanted position to its own point at speed 0.3 holds the eye in place
			// during the tell.
			eye.m_21566_().m_6849_(epos.f_82479_, epos.f_82480_, epos.f_82481_, 0.3);
			// The count drops before the check: entered at 25, it draws visuals on ticks 24 down
			// to 1 and fires on the call that reaches 0, the 25th.
			chargeTicks--;
			if (chargeTicks > 0) {
				// On even counts (24, 22 … 2) a visual line is drawn if the target is between 0.5
				// and 60 blocks away, and the sound pitch rises 0.03 a tick, from 0.63 at 24 to
				// 1.29 at 2.
				if (chargeTicks % 2 == 0) {
					Vec3 dir = tpos.m_82546_(epos);
					double len = dir.m_82553_();
					if (len > 0.5 && len < 60) {
						DaburaLightBeamEntity.spawnVisual(sl, eye, epos, dir.m_82541_(), (float) len, 0.1F, 8, 1);
					}
					DaburaLightUtil.playBeam(sl, epos.f_82479_, epos.f_82480_, epos.f_82481_, 0.5F, 0.6F + (25 - chargeTicks) * 0.03F);
				}
				return;
			}
			// tpos is read fresh each tick, so a target that moves during the charge is still
			// aimed at when the shot fires.
			Vec3 dir = tpos.m_82546_(epos).m_82541_();
			DaburaLightBeamEntity.spawnProjectile(sl, eye, epos, dir, 6.0F, 2.0F, 24.0F, 1, 26.0F, false);
			DaburaLightUtil.playBeam(sl, epos.f_82479_, epos.f_82480_, epos.f_82481_, 1.8F, 0.55F);
			// This long cooldown replaces the 60 set when the charge began.
			beamCooldown = 200 + eye.m_217043_().m_188503_(60);
		}
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Evaluated each animation frame. While EyeSpawnDone is unset in persistent data, the
		// spawn clip plays; once the tick count reaches 32 the flag is stored and idle loops from
		// then on, so the spawn clip does not come back.
		controllers.add(new AnimationController<>(this, "main", 0, state -> {
			boolean done = this.getPersistentData().m_128471_("EyeSpawnDone");
			if (!done) {
				if (this.f_19797_ >= 32) {
					this.getPersistentData().m_128379_("EyeSpawnDone", true);
					return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
				}
				return state.setAndContinue(RawAnimation.begin().thenPlay("spawn"));
			}
			return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}
}
