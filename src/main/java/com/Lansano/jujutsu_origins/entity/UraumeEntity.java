/*
 * A hostile mob that picks targets, moves and fights, with its animations driven through GeckoLib.
 * On the server it runs these steps each tick: it counts down cooldowns, keeps its passive buffs,
 * heals, regains cursed energy and tries a frost touch. It then takes one branch: a running
 * domain, an open simple domain, a staged technique cast, or free combat. Skills form a small
 * state machine: beginCast sets casting, tickCast advances castTick and dispatches to a cast
 * method, and that method telegraphs, acts and then ends with finishCast and a shared cooldown
 * effect. Clip names go through setAnimation into a synced value, which the client copies back
 * into animationprocedure for both controllers. Persistent data holds retaliation and defend
 * targets, the touch and simple-domain timestamps, and the simple-domain flags.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.procedures.UraumeDomainProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeFrostUtil;
import com.Lansano.jujutsu_origins.utils.NpcPoseTarget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.procedures.EntityjumpattackProcedure;
import net.mcreator.jujutsukaisen.procedures.EntitythirdattackProcedure;
import net.mcreator.jujutsukaisen.procedures.HaveenemyProcedure;
import net.mcreator.jujutsukaisen.procedures.NotenemyProcedure;
import net.mcreator.jujutsukaisen.procedures.StrongattackentityProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class UraumeEntity extends Monster implements GeoEntity, NpcPoseTarget {

	/**
	 * Synced string holding the current one-shot clip name; setAnimation writes it and m_6075_
	 * copies it back into animationprocedure on each side.
	 */
	public static final EntityDataAccessor<String> ANIMATION = SynchedEntityData.m_135353_(UraumeEntity.class,
			EntityDataSerializers.f_135030_);
	/**
	 * Synced texture key, defaulting to "uraume" and saved under the "Texture" key.
	 */
	public static final EntityDataAccessor<String> TEXTURE = SynchedEntityData.m_135353_(UraumeEntity.class,
			EntityDataSerializers.f_135030_);
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Local copy of the clip name that both controllers read; "empty" means no one-shot clip,
	 * which lets the movement controller play.
	 */
	public String animationprocedure = "empty";
	/**
	 * Last clip handed to the procedure controller, so the same name is not restarted on every
	 * animation frame.
	 */
	private String prevAnim = "empty";
	/**
	 * Ticks the current clip is held. While it is above zero, procedurePredicate won't clear a
	 * stopped clip, the server won't reset to "empty", and a hit won't start "stun2".
	 */
	private int attackAnimTimer;

	/**
	 * Which staged technique is in progress; NONE means no cast, so the tick skips tickCast.
	 */
	private enum Skill {
		NONE, SPEAR, CALM, FALL, METEOR
	}

	private Skill casting = Skill.NONE;
	/**
	 * Ticks since beginCast, also mirrored into the TECHNIQUETICK attribute.
	 */
	private int castTick = 0;
	/**
	 * Per-skill counters in ticks, each counted down once per server tick; the starting values
	 * delay each skill after spawn, so for example the meteor can't be cast in the first 240
	 * ticks.
	 */
	private int spearCd = 40;
	private int calmCd = 80;
	private int fallCd = 140;
	private int meteorCd = 240;
	/**
	 * Consecutive ticks with a live target, reset to 0 when it is lost; icefall is forced once
	 * this reaches 160 and meteor once it reaches 320.
	 */
	private int combatTicks = 0;
	/**
	 * Reverse cursed technique heals for 60 ticks at amplifier 2 and then sets 1200 ticks of
	 * cooldown. The 0.002 chance is rolled once per eligible tick, about once per 500 ticks on
	 * average.
	 */
	private static final int RCT_HEAL_TICKS = 60;
	private static final int RCT_OUTPUT_AMPLIFIER = 2;
	private static final int RCT_COOLDOWN_TICKS = 1200;
	private static final double RCT_MIN_CE = 200.0;
	private static final float RCT_TRIGGER_RATIO = 0.8f;
	private static final double RCT_TRIGGER_CHANCE = 0.002;
	/**
	 * At 10 per tick, an empty 3000 pool refills in 300 ticks.
	 */
	private static final double CE_REGEN_PER_TICK = 10.0;
	/**
	 * The simple domain stays up for 100 ticks, counted by sdTick. It can't reopen within 200
	 * ticks of opening, so at least 100 ticks pass between one closing and the next opening.
	 */
	private static final int SD_DURATION_TICKS = 100;
	private static final long SD_MIN_INTERVAL_TICKS = 200L;
	private int sdTick = 0;
	/**
	 * domainCd starts at 200, so no domain opens in the first 200 ticks; it is set to
	 * DOMAIN_COOLDOWN when a domain ends normally. DOMAIN_CAST_TIMEOUT caps how many ticks
	 * tickDomain runs.
	 */
	private static final int DOMAIN_COOLDOWN = 400;
	private static final int DOMAIN_CAST_TIMEOUT = 1400;
	private int domainCd = 200;
	private int domainCastTicks = 0;
	/**
	 * These go into the per-skill counters and into the shared technique cooldown effect when a
	 * cast finishes, so both gates open at the same time.
	 */
	private static final int SPEAR_COOLDOWN = 100;
	private static final int CALM_COOLDOWN = 160;
	private static final int FALL_COOLDOWN = 360;
	private static final int METEOR_COOLDOWN = 700;
	/**
	 * Cast ticks up to and including the telegraph value only show effects; the action phase
	 * counts t = castTick minus the telegraph.
	 */
	private static final int SPEAR_TELEGRAPH = 14;
	private static final int CALM_TELEGRAPH = 18;
	private static final int FALL_TELEGRAPH = 30;
	private static final int METEOR_TELEGRAPH = 40;
	private static final int METEOR_TOTAL = 110;
	/**
	 * At or under this distance in blocks, the tick uses melee or frost calm instead of ranged
	 * casts.
	 */
	private static final double MELEE_RANGE = 4.0;
	/**
	 * Written to TECHNIQUENUMBER while the matching skill is being cast; 0 means no technique.
	 */
	private static final double TECH_SPEAR = 241;
	private static final double TECH_CALM = 242;
	private static final double TECH_FALL = 243;
	private static final double TECH_METEOR = 244;

	public UraumeEntity(EntityType<UraumeEntity> type, Level level) {
		super(type, level);
		f_21364_ = 0;
		m_274367_(0.6f);
	}

	/**
	 * Client-side constructor for the spawn message; it ignores the message and uses the
	 * registered type.
	 */
	public UraumeEntity(PlayMessages.SpawnEntity spawnEntity, Level level) {
		this(ModEntities.URAUME.get(), level);
	}

	/**
	 * Adds the two synced strings after the parent's entries, with defaults "empty" and "uraume";
	 * setAnimation, getTexture and m_6075_ read these entries.
	 */
	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(ANIMATION, "empty");
		this.f_19804_.m_135372_(TEXTURE, "uraume");
	}

	public void setTexture(String texture) {
		this.f_19804_.m_135381_(TEXTURE, texture);
	}

	public String getTexture() {
		return this.f_19804_.m_135370_(TEXTURE);
	}
	/**
	 * Uses Forge's entity spawning packet rather than the parent's.
	 */
	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}
	/**
	 * The curse side means a CURSEDSPIRIT above 0 or a HOSTILEVALUE of at least 2. A missing
	 * attribute or any exception gives false. This entity has 0 and 1, so it does not count as a
	 * curse.
	 */
	public static boolean isCurseFaction(LivingEntity target) {
		if (target == null)
			return false;
		try {
			AttributeInstance curse = target.m_21051_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
			if (curse != null && curse.m_22135_() > 0.0)
				return true;
			AttributeInstance hostile = target.m_21051_(JujutsuKaisenModAttributes.HOSTILEVALUE.get());
			return hostile != null && hostile.m_22135_() >= 2.0;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Matches any type whose registry key contains "sukuna" in any case. A null key turns into the
	 * text "null", which does not match.
	 */
	public static boolean isSukuna(Entity entity) {
		if (entity == null)
			return false;
		try {
			String key = String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
			return key.toLowerCase(Locale.ROOT).contains("sukuna");
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * True only if the target's UUID text equals sukuna_defend_id and game time has not passed
	 * sukuna_defend_until. When the window has expired, the id is removed, so later calls fail at
	 * the first test. A missing id reads as an empty string and fails.
	 */
	private boolean isDefendTarget(LivingEntity target) {
		if (target == null || !target.m_6084_())
			return false;
		try {
			String id = getPersistentData().m_128461_("sukuna_defend_id");
			if (id.isEmpty() || !target.m_20149_().equals(id))
				return false;
			long until = getPersistentData().m_128454_("sukuna_defend_until");
			if (m_9236_().m_46467_() <= until)
				return true;
			getPersistentData().m_128473_("sukuna_defend_id");
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same test as isDefendTarget, against the retaliate keys that m_6469_ writes with a 400-tick
	 * window.
	 */
	private boolean isRetaliateTarget(LivingEntity target) {
		if (target == null || !target.m_6084_())
			return false;
		try {
			String id = getPersistentData().m_128461_("retaliate_id");
			if (id.isEmpty() || !target.m_20149_().equals(id))
				return false;
			long until = getPersistentData().m_128454_("retaliate_until");
			if (m_9236_().m_46467_() <= until)
				return true;
			getPersistentData().m_128473_("retaliate_id");
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Order matters. Creative and spectator players, other Uraume and Sukuna are excluded first.
	 * Retaliation and defend targets then win over the curse-side exclusion, so a curse that hit
	 * this entity is fought for 400 ticks. After that any player counts, and other mobs count only
	 * with a nonzero CHARACTERNUMBER or HOSTILEVALUE.
	 */
	private boolean isValidHostileFor(LivingEntity target) {
		if (target == null || !target.m_6084_() || target == this)
			return false;
		if (target instanceof Player p && (p.m_7500_() || p.m_5833_()))
			return false;
		if (target instanceof UraumeEntity)
			return false;
		if (isSukuna(target))
			return false;
		if (isRetaliateTarget(target))
			return true;
		if (isDefendTarget(target))
			return true;
		if (isCurseFaction(target))
			return false;
		if (target instanceof Player)
			return true;
		try {
			AttributeInstance cn = target.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
			AttributeInstance hostile = target.m_21051_(JujutsuKaisenModAttributes.HOSTILEVALUE.get());
			return (cn != null && cn.m_22135_() != 0.0) || (hostile != null && hostile.m_22135_() != 0.0);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Both target selectors and the melee goal share isValidHostileFor; a lower priority number is
	 * tried first.
	 */
	@Override
	protected void m_8099_() {

		f_21346_.m_25352_(1, new NearestAttackableTargetGoal<LivingEntity>(this, LivingEntity.class, 32, true,
				false, target -> isValidHostileFor(target)));
		// The retaliation goal is filtered as well, so a hit from Sukuna, another Uraume or an
		// excluded player does not make it the target here.
		f_21346_.m_25352_(2, new HurtByTargetGoal(this) {
			@Override
			public boolean m_8036_() {
				if (!super.m_8036_())
					return false;
				LivingEntity attacker = f_26135_.m_21188_();
				return attacker != null && isValidHostileFor(attacker);
			}
		});

		// The reach override is this entity's width squared plus the target's width; for example,
		// widths 1.0 and 0.6 give 1.6. The goal starts within 7 blocks but keeps going up to 9, so
		// it does not flicker on and off at one distance. It yields while a cast or simple domain
		// runs.
		f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.1, false) {
			@Override
			protected double m_6639_(LivingEntity target) {
				return f_25540_.m_20205_() * f_25540_.m_20205_() + target.m_20205_();
			}

			@Override
			public boolean m_8036_() {
				return super.m_8036_() && HaveenemyProcedure.execute(UraumeEntity.this) && !isCasting()
						&& !isSimpleDomainActive() && UraumeEntity.this.m_5448_() != null
						&& UraumeEntity.this.m_20270_(UraumeEntity.this.m_5448_()) <= 7;
			}

			@Override
			public boolean m_8045_() {
				return super.m_8045_() && HaveenemyProcedure.execute(UraumeEntity.this) && !isCasting()
						&& !isSimpleDomainActive() && UraumeEntity.this.m_5448_() != null
						&& UraumeEntity.this.m_20270_(UraumeEntity.this.m_5448_()) <= 9;
			}
		});

		// Follows a nearby Sukuna while there is nothing to fight
		f_21345_.m_25352_(2, new Goal() {
			private LivingEntity sukuna;
			// Limits findSukuna to one 48-block search per 20 calls of m_8036_.
			private int cooldown = 0;

			{
				// Claims the move and look flags, so the stroll and look-around goals don't run
				// alongside it.
				this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
			}

			// Starts only with no target and no cast, and only when the nearest Sukuna is over 6
			// blocks away. m_8045_ keeps it going until within 4 blocks, so it ends up close
			// without crowding.
			@Override
			public boolean m_8036_() {
				if (UraumeEntity.this.m_5448_() != null)
					return false;
				if (isCasting())
					return false;
				if (--cooldown > 0)
					return false;
				cooldown = 20;
				sukuna = findSukuna();
				return sukuna != null && UraumeEntity.this.m_20270_(sukuna) > 6.0;
			}

			@Override
			public boolean m_8045_() {
				return UraumeEntity.this.m_5448_() == null && sukuna != null && sukuna.m_6084_() && !isCasting()
						&& UraumeEntity.this.m_20270_(sukuna) > 4.0;
			}

			@Override
			public void m_8056_() {
				UraumeEntity.this.m_21573_().m_5624_(sukuna, 1.0);
			}

			// Re-paths every tick while farther than 4 blocks and halts the navigation once within
			// 4.
			@Override
			public void m_8037_() {
				UraumeEntity.this.m_21563_().m_24960_(sukuna, 30, 30);
				if (UraumeEntity.this.m_20270_(sukuna) > 4.0)
					UraumeEntity.this.m_21573_().m_5624_(sukuna, 1.0);
				else
					UraumeEntity.this.m_21573_().m_26573_();
			}

			@Override
			public void m_8041_() {
				UraumeEntity.this.m_21573_().m_26573_();
				sukuna = null;
			}

			// Nearest living Sukuna within 48 blocks of this entity's box, or null when there is
			// none or the query throws.
			private LivingEntity findSukuna() {
				try {
					return UraumeEntity.this.m_9236_()
							.m_6443_(LivingEntity.class,
									UraumeEntity.this.m_20191_().m_82400_(48.0),
									e -> e != UraumeEntity.this && e.m_6084_() && UraumeEntity.isSukuna(e))
							.stream().min(Comparator.comparingDouble(UraumeEntity.this::m_20270_)).orElse(null);
				} catch (Exception e) {
					return null;
				}
			}
		});
		// Wandering and looking around run only while NotenemyProcedure allows them.
		f_21345_.m_25352_(3, new RandomStrollGoal(this, 0.7) {
			@Override
			public boolean m_8036_() {
				return super.m_8036_() && NotenemyProcedure.execute(UraumeEntity.this);
			}

			@Override
			public boolean m_8045_() {
				return super.m_8045_() && NotenemyProcedure.execute(UraumeEntity.this);
			}
		});
		f_21345_.m_25352_(4, new RandomLookAroundGoal(this) {
			@Override
			public boolean m_8036_() {
				return super.m_8036_() && NotenemyProcedure.execute(UraumeEntity.this);
			}

			@Override
			public boolean m_8045_() {
				return super.m_8045_() && NotenemyProcedure.execute(UraumeEntity.this);
			}
		});
		f_21345_.m_25352_(5, new FloatGoal(this));
	}
	private boolean isCasting() {
		return casting != Skill.NONE;
	}

	@Override
	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	/**
	 * Both sounds are looked up by id in the Forge sound registry on each call.
	 */
	@Override
	public SoundEvent m_7975_(DamageSource ds) {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.hurt"));
	}

	@Override
	public SoundEvent m_5592_() {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.death"));
	}

	/**
	 * Besides the base values, this sets 3000 of 3000 cursed energy, which regen and the heal
	 * check read. It also sets CHARACTERNUMBER 102 and HOSTILEVALUE 1, and starts TECHINQUECHARGE
	 * at 40, which tickMeleeCombo raises.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_().m_22268_(Attributes.f_22276_, 260).m_22268_(Attributes.f_22279_, 0.3)
				.m_22268_(Attributes.f_22281_, 3).m_22268_(Attributes.f_22284_, 0)
				.m_22268_(Attributes.f_22285_, 0).m_22268_(Attributes.f_22278_, 0)
				.m_22268_(Attributes.f_22277_, 84)
				.m_22268_(JujutsuKaisenModAttributes.ATTACK.get(), 11)
				.m_22268_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get(), 0)
				.m_22268_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get(), 102)
				.m_22268_(JujutsuKaisenModAttributes.HOSTILEVALUE.get(), 1)
				.m_22268_(JujutsuKaisenModAttributes.SIMPLEDOMAINHP.get(), 50)
				.m_22268_(JujutsuKaisenModAttributes.SCALL.get(), 1)
				.m_22268_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get(), 3000)
				.m_22268_(JujutsuKaisenModAttributes.MAXCURSEDENERGY.get(), 3000)
				.m_22268_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get(), 40);
	}

	/**
	 * Stops whenever a one-shot clip is set, so the loops don't play over attacks. Otherwise it
	 * picks a sprint, walk or idle loop from motion and the sprint flag.
	 */
	private PlayState movementPredicate(AnimationState<UraumeEntity> event) {
		if (!animationprocedure.equals("empty"))
			return PlayState.STOP;
		if (event.isMoving()) {
			if (this.m_20142_())
				return event.setAndContinue(RawAnimation.begin().thenLoop("sprint"));
			return event.setAndContinue(RawAnimation.begin().thenLoop("walk"));
		}
		return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
	}

	/**
	 * Starts a clip only when the name differs from prevAnim. Once the clip has stopped, the hold
	 * timer is out and the clip isn't "death", it resets to "empty" so the movement controller
	 * takes over. The death clip is never cleared here.
	 */
	private PlayState procedurePredicate(AnimationState<UraumeEntity> event) {
		if (!animationprocedure.equals("empty")) {
			if (!animationprocedure.equals(prevAnim)) {
				event.getController().setAnimation(RawAnimation.begin().thenPlay(animationprocedure));
				prevAnim = animationprocedure;
			}
			if (event.getController().getAnimationState() == AnimationController.State.STOPPED
					&& !animationprocedure.equals("death") && attackAnimTimer <= 0) {
				setAnimation("empty");
				event.getController().forceAnimationReset();
			}
			return PlayState.CONTINUE;
		}
		if (!prevAnim.equals("empty")) {
			prevAnim = "empty";
			return PlayState.STOP;
		}
		return PlayState.STOP;
	}

	/**
	 * The procedure controller blends over 2 ticks; the movement controller switches at once.
	 */
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
		data.add(new AnimationController<>(this, "movement", 0, this::movementPredicate));
		data.add(new AnimationController<>(this, "procedure", 2, this::procedurePredicate));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	public String getSyncedAnimation() {
		return this.f_19804_.m_135370_(ANIMATION);
	}

	/**
	 * Only the listed names are accepted; any other string returns without changing state.
	 * "slash.horizon" is first turned into a random right or left slash. The name then goes into
	 * the synced value, the local copy and the hold timer. For example, "ice_spear" holds 24
	 * ticks, "death" 9999, "empty" 0, and "open", which has no case of its own, 20.
	 */
	@Override
	public void setAnimation(String animation) {
		switch (animation) {
		case "slash.horizon" -> animation = f_19796_.m_188499_() ? "slash.right" : "slash.left";
		case "punch.right", "punch.left", "slash.right", "slash.left", "kick.right", "kick.left", "ice_spear",
				"frost_calm", "icefall", "glacial_meteor", "stun2", "open", "death", "empty" -> {
		}
		default -> {
			return;
		}
		}
		this.f_19804_.m_135381_(ANIMATION, animation);
		this.animationprocedure = animation;
		switch (animation) {
		case "slash.right" -> this.attackAnimTimer = 12;
		case "slash.left" -> this.attackAnimTimer = 12;
		case "punch.right" -> this.attackAnimTimer = 8;
		case "punch.left" -> this.attackAnimTimer = 8;
		case "kick.right" -> this.attackAnimTimer = 8;
		case "kick.left" -> this.attackAnimTimer = 8;
		case "ice_spear" -> this.attackAnimTimer = 24;
		case "frost_calm" -> this.attackAnimTimer = 60;
		case "icefall" -> this.attackAnimTimer = 50;
		case "glacial_meteor" -> this.attackAnimTimer = 110;
		case "stun2" -> this.attackAnimTimer = 5;
		case "death" -> this.attackAnimTimer = 9999;
		default -> this.attackAnimTimer = animation.equals("empty") ? 0 : 20;
		}
	}

	/**
	 * Per-tick update. The parent runs first, then the shared hold timer. Everything after the
	 * early returns runs only on the server and only while alive.
	 */
	@Override
	public void m_8119_() {
		super.m_8119_();
		// This is decremented before the early returns, so the lock also counts down where the
		// rest of the method is skipped. procedurePredicate waits for it to reach zero before
		// clearing the animation, and the server clears its own value here once it has run out.
		if (this.attackAnimTimer > 0)
			this.attackAnimTimer--;
		else if (!m_9236_().m_5776_() && !animationprocedure.equals("empty") && !animationprocedure.equals("death"))
			setAnimation("empty");

		if (m_9236_().m_5776_())
			return;
		if (!(m_9236_() instanceof ServerLevel sl))
			return;
		if (!m_6084_())
			return;

		// A counter at 0 or below means the skill is ready; counting stops at 0.
		if (spearCd > 0)
			spearCd--;
		if (calmCd > 0)
			calmCd--;
		if (fallCd > 0)
			fallCd--;
		if (meteorCd > 0)
			meteorCd--;
		if (domainCd > 0)
			domainCd--;

		// These four come before any branch returns, so they run even during domains and casts.
		tickPassiveBuffs();
		tickReverseCursedTechnique(sl);
		tickCursedEnergyRegen();
		tickFrostTouch(sl);
		// Ambient particles appear every 6th tick.
		if (f_19797_ % 6 == 0) {
			sl.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 0.3, m_20189_(), 1, 0.5, 0.2, 0.5, 0.005);
		}

		LivingEntity target = m_5448_();
		boolean hasTarget = target != null && target.m_6084_();
		if (hasTarget)
			combatTicks++;
		else
			combatTicks = 0;
		if (UraumeDomainProcedure.isActive(this)) {
			tickDomain(sl, target);
			return;
		}

		// While the simple domain is open, the entity stands still with no horizontal motion and
		// faces the target. It shows "open" unless a hit reaction or another timed clip is
		// playing, and closes after 100 ticks.
		if (isSimpleDomainActive()) {
			m_21573_().m_26573_();
			m_20334_(0, m_20184_().f_82480_, 0);
			if (target != null && target.m_6084_())
				m_21563_().m_24960_(target, 60, 60);
			if (!animationprocedure.equals("stun2") && attackAnimTimer <= 0)
				setAnimation("open");
			if (++sdTick >= SD_DURATION_TICKS)
				closeSimpleDomain(sl);
			return;
		}
		if (isCasting()) {
			tickCast(sl, target);
			return;
		}

		// Clears sprinting each tick; the branches below turn it back on where needed.
		m_6858_(false);

		if (!hasTarget)
			return;
		double dist = Math.sqrt(m_20280_(target));
		boolean canSee = m_21574_().m_148306_(target);
		boolean hurt = m_21223_() < m_21233_() * 0.5f;
		// The full domain is tried before the simple domain, and both come before any technique,
		// so a defensive option can take priority over a ranged cast.
		if (domainCd <= 0) {
			if (tryDomain(sl, target, dist)) {
				return;
			}
		}
		if (trySimpleDomain(sl, target, dist)) {
			return;
		}
		// Every finished cast applies the shared cooldown effect, so this gate blocks all
		// techniques until it wears off, whatever the per-skill counters show.
		boolean techniquesReady = !onSkillCooldown();
		long nowT = m_9236_().m_46467_();
		// Uses the same key as tickFrostTouch, which fires the touch by itself once the target is
		// within reach.
		boolean touchReady = nowT >= getPersistentData().m_128454_("uraume_npc_touch_next");
		// In melee range, frost calm is chosen only while the touch is on cooldown, so a ready
		// touch goes first. Otherwise the combo procedures run and it keeps closing in, sprinting
		// only beyond 3 blocks.
		if (dist <= MELEE_RANGE) {
			m_21563_().m_24960_(target, 60, 60);
			if (techniquesReady && calmCd <= 0 && !touchReady) {
				beginCast(Skill.CALM, "frost_calm");
				return;
			}
			tickMeleeCombo(sl);
			m_21573_().m_5624_(target, 1.15);
			m_6858_(dist > 3);
			return;
		}
		// Close in while the frost touch is ready
		if (touchReady && dist <= 16) {
			m_21563_().m_24960_(target, 60, 60);
			m_21573_().m_5624_(target, 1.3);
			m_6858_(true);
			return;
		}
		// Ranged choices in order: meteor at 7 to 32 blocks, icefall under 26, spear under 30,
		// each needing line of sight. Meteor and icefall fire at once under half health or after
		// long fights; otherwise they roll 1 in 25 or 1 in 30 per tick. Spear fires whenever it is
		// ready. If nothing fits and the target is over 20 blocks away, it runs toward it.
		m_6858_(dist > 10);
		boolean forceFall = fallCd <= 0 && combatTicks >= 160;
		boolean forceMeteor = meteorCd <= 0 && combatTicks >= 320;
		if (techniquesReady && meteorCd <= 0 && canSee && dist > 7 && dist < 32 && (hurt || forceMeteor || f_19796_.m_188503_(25) == 0)) {
			beginCast(Skill.METEOR, "glacial_meteor");
		} else if (techniquesReady && fallCd <= 0 && canSee && dist < 26 && (hurt || forceFall || f_19796_.m_188503_(30) == 0)) {
			beginCast(Skill.FALL, "icefall");
		} else if (techniquesReady && spearCd <= 0 && canSee && dist < 30) {
			beginCast(Skill.SPEAR, "ice_spear");
		} else if (dist > 20) {
			m_21573_().m_5624_(target, 1.2);
			m_6858_(true);
		}
	}
	/**
	 * Starts a cast. It resets the counter, publishes the technique id with tick and done set to
	 * 0, stores the current yaw in TECHNIQUEYAW, starts the clip and stops moving. Attribute
	 * failures are ignored, so the cast still starts.
	 */
	private void beginCast(Skill skill, String anim) {
		this.casting = skill;
		this.castTick = 0;
		setTechniqueNumber(techIdFor(skill));
		setTechniqueTick(0);
		setTechniqueDone(0);
		try {
			AttributeInstance yaw = this.m_21051_(JujutsuKaisenModAttributes.TECHNIQUEYAW.get());
			if (yaw != null)
				yaw.m_22100_(m_146908_());
		} catch (Exception e) {
		}
		setAnimation(anim);
		m_21573_().m_26573_();
		m_6858_(false);
	}

	/**
	 * Leaves the cast state and zeroes the technique attributes without applying any cooldown;
	 * timeouts, death and the default case use it directly.
	 */
	private void endCast() {
		this.casting = Skill.NONE;
		this.castTick = 0;
		setTechniqueNumber(0);
		setTechniqueTick(0);
		setTechniqueDone(0);
	}
	/**
	 * TECHNIQUEDONE is set to 1 and then reset to 0 by endCast within the same call.
	 */
	private void finishCast() {
		setTechniqueDone(1);
		endCast();
	}

	/**
	 * Lasts at least 20 ticks; for the spear it is 100, matching spearCd.
	 */
	private void applySkillCooldown(int ticks) {
		try {
			this.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(),
					Math.max(20, ticks), 0, false, false));
		} catch (Exception e) {
		}
	}

	/**
	 * Any exception counts as not on cooldown.
	 */
	private boolean onSkillCooldown() {
		try {
			return this.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get());
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Advances the cast and mirrors the tick, then dispatches to the skill. A cast past 130 ticks
	 * is dropped with no cooldown. The casts end at castTick 25 (spear), 58 (calm), 50 (fall) and
	 * 80 (meteor), so each ends before that limit.
	 */
	private void tickCast(ServerLevel sl, LivingEntity target) {
		castTick++;
		setTechniqueTick(castTick);
		// Safety timeout for a cast that never finishes
		if (castTick > 110 + 20) {
			endCast();
			return;
		}
		// The entity stays in place and faces the target during every cast phase.
		m_21573_().m_26573_();
		m_20334_(0, m_20184_().f_82480_, 0);
		if (target != null && target.m_6084_())
			m_21563_().m_24960_(target, 60, 60);
		switch (casting) {
		case SPEAR -> castSpear(sl, target);
		case CALM -> castCalm(sl);
		case FALL -> castFall(sl, target);
		case METEOR -> castMeteor(sl, target);
		default -> endCast();
		}
	}

	private static double techIdFor(Skill s) {
		return switch (s) {
		case SPEAR -> TECH_SPEAR;
		case CALM -> TECH_CALM;
		case FALL -> TECH_FALL;
		case METEOR -> TECH_METEOR;
		default -> 0;
		};
	}

	/**
	 * These three setters publish the technique state as attributes, and each does nothing if its
	 * attribute is missing.
	 */
	private void setTechniqueNumber(double v) {
		try {
			AttributeInstance a = this.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
			if (a != null)
				a.m_22100_(v);
		} catch (Exception e) {
		}
	}

	private void setTechniqueTick(double v) {
		try {
			AttributeInstance a = this.m_21051_(JujutsuKaisenModAttributes.TECHNIQUETICK.get());
			if (a != null)
				a.m_22100_(v);
		} catch (Exception e) {
		}
	}

	private void setTechniqueDone(double v) {
		try {
			AttributeInstance a = this.m_21051_(JujutsuKaisenModAttributes.TECHNIQUEDONE.get());
			if (a != null)
				a.m_22100_(v);
		} catch (Exception e) {
		}
	}

	/**
	 * For castTick 1 to 14, six particles circle the hand at a radius of 1.8 minus 0.11 per tick
	 * (0.26 at tick 14, never below 0.2), with a sound at tick 14. Fans then fire at t = 1, 3, 5
	 * and 7 while the target lives, up to twelve shards, and the cast finishes at t = 11.
	 */
	private void castSpear(ServerLevel sl, LivingEntity target) {
		Vec3 hand = new Vec3(m_20185_(), m_20186_() + 1.3, m_20189_());
		if (castTick <= SPEAR_TELEGRAPH) {
			for (int i = 0; i < 6; i++) {
				double a = Math.toRadians((castTick * 47 + i * 60) % 360);
				double r = Math.max(0.2, 1.8 - castTick * 0.11);
				sl.m_8767_(ParticleTypes.f_175821_, hand.f_82479_ + Math.cos(a) * r,
						hand.f_82480_ + (f_19796_.m_188500_() - 0.5) * 0.8, hand.f_82481_ + Math.sin(a) * r, 1, 0, 0, 0, 0);
			}
			if (castTick == SPEAR_TELEGRAPH) {
				sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11983_, SoundSource.HOSTILE, 0.7F,
						1.4F);
			}
			return;
		}
		int t = castTick - SPEAR_TELEGRAPH;
		if ((t == 1 || t == 3 || t == 5 || t == 7) && target != null && target.m_6084_()) {
			fireFan(sl, hand, target);
		}
		if (t >= 11) {
			spearCd = SPEAR_COOLDOWN;
			applySkillCooldown(SPEAR_COOLDOWN);
			finishCast();
		}
	}
	// Fires three shards in a narrow horizontal fan toward the target
	private void fireFan(ServerLevel sl, Vec3 hand, LivingEntity target) {
		// Aims at 55% of the target's height; a near-zero aim vector falls back to the look
		// direction so normalising stays defined.
		Vec3 aim = new Vec3(target.m_20185_() - hand.f_82479_, (target.m_20186_() + target.m_20206_() * 0.55) - hand.f_82480_,
				target.m_20189_() - hand.f_82481_);
		Vec3 base = aim.m_82556_() > 1.0e-6 ? aim.m_82541_() : m_20154_().m_82541_();

		// Damage grows with the ATTACK attribute; at 11 it is 4 + 11 × 0.35 = 7.85.
		float dmg = 4.0f + (float) m_21133_(JujutsuKaisenModAttributes.ATTACK.get()) * 0.35f;
		for (double off : new double[] { -3.5, 0.0, 3.5 }) {
			double rad = Math.toRadians(off);
			double cos = Math.cos(rad), sin = Math.sin(rad);
			// Rotates the aim about the vertical axis by -3.5, 0 or 3.5 degrees, keeping its
			// vertical part, then normalises it again.
			Vec3 dir = new Vec3(base.f_82479_ * cos - base.f_82481_ * sin, base.f_82480_,
					base.f_82479_ * sin + base.f_82481_ * cos).m_82541_();
			UraumeIceShardEntity.spawn(sl, this, hand, dir, dmg, target, 1.6f);
		}

		sl.m_8767_(ParticleTypes.f_175821_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 6, 0.3, 0.3, 0.3, 0.05);
		sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12474_, SoundSource.HOSTILE, 0.9F, 1.1F);
		sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.URAUME_ICE_SPEAR.get(), SoundSource.HOSTILE, 0.9F, 1.0F);
	}

	/**
	 * After an 18-tick telegraph, a 24-degree breath cone sweeps for 40 ticks. It freezes foes
	 * inside, frosts the ground along its line and grows spikes near the tip. It then leaves a
	 * 5-radius frost zone and finishes at castTick 58.
	 */
	private void castCalm(ServerLevel sl) {
		final double CALM_ANGLE = 24.0;
		final double CALM_RANGE_MIN = 8.0;
		final double CALM_RANGE_MAX = 22.0;
		final int SWEEP_TICKS = 40;
		if (castTick <= CALM_TELEGRAPH) {
			for (int i = 0; i < 10; i++) {
				double a = Math.toRadians(i * 36.0 + castTick * 10.0);
				double r = Math.max(0.25, 1.6 - castTick * 0.08);
				sl.m_8767_(ParticleTypes.f_175821_, m_20185_() + Math.sin(a) * r, m_20186_() + 1.3,
						m_20189_() + Math.cos(a) * r, 1, 0, 0, 0, 0);
			}
			if (castTick == CALM_TELEGRAPH) {
				sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.URAUME_FROST_CALM.get(), SoundSource.HOSTILE, 1.0F,
						1.0F);
			}
			return;
		}
		int t = castTick - CALM_TELEGRAPH;
		// The breath cone grows from the minimum to the maximum range over the sweep
		double ease = smoothstep(0, 1, Math.min(1.0, t / (double) SWEEP_TICKS));
		// Example: at t = 20 the eased value is 0.5, so the cone is 8 + 14 × 0.5 = 15 blocks long.
		double length = CALM_RANGE_MIN + (CALM_RANGE_MAX - CALM_RANGE_MIN) * ease;
		Vec3 look = m_20154_().m_82541_();
		// The mouth sits at eye height, 0.6 blocks forward along the look and 0.15 down.
		Vec3 mouth = new Vec3(m_20185_(), m_20186_() + m_20192_(), m_20189_()).m_82549_(look.m_82490_(0.6)).m_82520_(0, -0.15, 0);
		// Two mist puffs every other tick, at a random distance within the current length; farther
		// puffs spread wider, drift faster, live longer and are larger.
		if (t % 2 == 0) {
			for (int k = 0; k < 2; k++) {
				double d = 1.0 + f_19796_.m_188500_() * Math.max(1.0, length - 1.0);
				Vec3 p = mouth.m_82549_(look.m_82490_(d));
				double spread = 0.35 + d * 0.16;
				double driftSpeed = 0.55 + 0.35 * (d / Math.max(1.0, length));
				Vec3 drift = look.m_82490_(driftSpeed).m_82520_(0, 0.02, 0);
				int life = (int) (26 + d * 0.7);
				float size = (float) (2.6 + d * 0.22);
				FrostMistEntity.puff(sl, this,
						new Vec3(p.f_82479_ + (f_19796_.m_188500_() - 0.5) * spread,
								p.f_82480_ + (f_19796_.m_188500_() - 0.5) * spread * 0.5,
								p.f_82481_ + (f_19796_.m_188500_() - 0.5) * spread),
						drift, size, life);
			}
		}

		float freezeDmg = UraumeFrostUtil.scaledFreeze(this, 0.5f, 3.0f);
		// The search box is 1.5 blocks larger than the length so that foes near the tip reach the
		// exact distance and angle tests; anything under 0.4 blocks from the mouth is skipped.
		for (LivingEntity foe : foesAround(length + 1.5)) {
			Vec3 to = new Vec3(foe.m_20185_() - mouth.f_82479_, foe.m_20186_() + foe.m_20206_() * 0.5 - mouth.f_82480_,
					foe.m_20189_() - mouth.f_82481_);
			double fd = to.m_82553_();
			if (fd > length || fd < 0.4)
				continue;
			// The dot product is clamped to -1..1 before acos so rounding can't yield NaN.
			double angle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, to.m_82541_().m_82526_(look)))));
			if (angle > CALM_ANGLE)
				continue;
			UraumeFrostUtil.frostTouchLong(sl, this, foe, 2, freezeDmg, 100);
		}
		// Ground frost goes down every third tick at 3-block steps from 2 blocks out. Spikes go
		// down every sixth tick near the tip, only where snapGround finds a floor.
		if (t % 3 == 0 && length >= 2) {
			for (double d = 2.0; d <= length; d += 3.0) {
				Vec3 foot = mouth.m_82549_(look.m_82490_(d));
				UraumeFrostUtil.frostGround(sl, new Vec3(foot.f_82479_, m_20186_(), foot.f_82481_), 1.6);
			}
		}
		if (t % 6 == 0 && length >= 3) {
			for (int k = 0; k < 2; k++) {
				double d = Math.max(1.0, length - 1.5 + f_19796_.m_188500_() * 3.0);
				Vec3 spot = mouth.m_82549_(look.m_82490_(d));
				Vec3 ground = snapGround(sl, spot.f_82479_ + (f_19796_.m_188500_() - 0.5) * 2.2,
						spot.f_82481_ + (f_19796_.m_188500_() - 0.5) * 2.2);
				if (ground != null)
					UraumeGroundSpikeEntity.grow(sl, ground);
			}
		}
		if (t >= SWEEP_TICKS) {
			UraumeFrostZoneEntity.frostZone(sl, this, m_20182_(), 5.0f, 200,
					UraumeFrostUtil.scaledFreeze(this, 0.4f, 2.0f));
			calmCd = CALM_COOLDOWN;
			applySkillCooldown(CALM_COOLDOWN);
			finishCast();
		}
	}

	/**
	 * Clamps x into 0..1 between a and b, then returns 3t² − 2t³; for example, t = 0.25 gives
	 * 0.15625.
	 */
	private static double smoothstep(double a, double b, double x) {
		double t = Math.max(0, Math.min(1, (x - a) / (b - a)));
		return t * t * (3 - 2 * t);
	}

	/**
	 * For 30 ticks, mist gathers above both entities and the ground frost widens by 0.12 per tick.
	 * At t = 1, four spikes drop near the target from over 32 blocks up. Rings of 6 and 8 spikes
	 * at radii 6 and 10 surround the target, or this entity if the target is gone, and a 7-radius
	 * frost zone forms. The cast ends at t = 20.
	 */
	private void castFall(ServerLevel sl, LivingEntity target) {
		if (castTick <= FALL_TELEGRAPH) {
			sl.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 3.0, m_20189_(), 6, 2.0, 1.4, 2.0, 0.03);
			if (target != null)
				sl.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + 6.0, target.m_20189_(), 8, 1.4, 3.0,
						1.4, 0.05);
			if (castTick == 1) {
				sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.URAUME_ICEFALL.get(), SoundSource.HOSTILE, 1.0F,
						1.0F);
			}
			if (castTick % 3 == 0)
				UraumeFrostUtil.frostGround(sl, m_20182_(), 2.0 + castTick * 0.12);
			return;
		}
		int t = castTick - FALL_TELEGRAPH;
		if (t == 1) {
			// With ATTACK 11, the four spikes deal 14.6 and the ring spikes 80% of that, 11.68.
			final float dmg = 8.0f + (float) m_21133_(JujutsuKaisenModAttributes.ATTACK.get()) * 0.6f;
			if (target != null && target.m_6084_()) {
				for (int k = 0; k < 4; k++) {
					double ox = (f_19796_.m_188500_() - 0.5) * 9;
					double oz = (f_19796_.m_188500_() - 0.5) * 9;
					Vec3 top = new Vec3(target.m_20185_() + ox, target.m_20186_() + 32.0 + k * 3.0 + f_19796_.m_188500_() * 6.0,
							target.m_20189_() + oz);
					// The form value rises with k, so later spikes get larger values.
					int form = 25 + k * 10 + f_19796_.m_188503_(12);
					UraumeIceSpikeEntity.drop(sl, this, top, dmg, form, 1.2f);
				}
			}
			double cx = m_20185_(), cz = m_20189_(), cy = m_20186_();
			if (target != null && target.m_6084_()) {
				cx = target.m_20185_();
				cz = target.m_20189_();
				cy = target.m_20186_();
			}
			// Each ring: {spike count, radius}
			int[][] rings = { { 6, 6 }, { 8, 10 } };
			int ringIdx = 0;
			for (int[] ring : rings) {
				for (int s = 0; s < ring[0]; s++) {
					// Spikes are evenly spaced around the ring, each with up to 0.4 radians of
					// random extra angle.
					double a = Math.PI * 2.0 * s / ring[0] + f_19796_.m_188500_() * 0.4;
					Vec3 top = new Vec3(cx + Math.sin(a) * ring[1], cy + 30.0 + f_19796_.m_188500_() * 6.0,
							cz + Math.cos(a) * ring[1]);
					int form = 15 + ringIdx * 8 + s * 2 + f_19796_.m_188503_(8);
					UraumeIceSpikeEntity.drop(sl, this, top, dmg * 0.8f, form, 1.2f);
				}
				ringIdx++;
			}
			UraumeFrostZoneEntity.frostZone(sl, this, m_20182_(), 7.0f, 200,
					UraumeFrostUtil.scaledFreeze(this, 0.4f, 2.0f));
		}
		if (t >= 20) {
			fallCd = FALL_COOLDOWN;
			applySkillCooldown(FALL_COOLDOWN);
			finishCast();
		}
	}

	/**
	 * During the 40-tick telegraph, particles spiral 8 blocks above the target at a radius
	 * shrinking from 3.5 by 0.07 per tick (0.7 at tick 40). At t = 1 the meteor forms at the
	 * target's mid height, or at this entity's feet with no live target. The cast ends at t = 40.
	 */
	private void castMeteor(ServerLevel sl, LivingEntity target) {
		if (castTick <= METEOR_TELEGRAPH) {
			double cx = (target != null && target.m_6084_()) ? target.m_20185_() : m_20185_();
			double cz = (target != null && target.m_6084_()) ? target.m_20189_() : m_20189_();
			double cy = (target != null && target.m_6084_()) ? target.m_20186_() : m_20186_();
			for (int i = 0; i < 6; i++) {
				double a = Math.toRadians((castTick * 53 + i * 60) % 360);
				double r = Math.max(0.4, 3.5 - castTick * 0.07);
				sl.m_8767_(ParticleTypes.f_175821_, cx + Math.cos(a) * r,
						cy + 8.0 + (f_19796_.m_188500_() - 0.5) * 2.0, cz + Math.sin(a) * r, 1, 0, 0, 0, 0);
			}
			sl.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 3.0, m_20189_(), 8, 2.0, 2.0, 2.0, 0.04);
			if (castTick == 1) {
				sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.URAUME_ICEFALL.get(), SoundSource.HOSTILE, 1.0F,
						0.8F);
			}
			if (castTick % 3 == 0)
				UraumeFrostUtil.frostGround(sl, m_20182_(), 2.5 + castTick * 0.1);
			return;
		}
		int t = castTick - METEOR_TELEGRAPH;
		if (t == 1) {
			float dmg = UraumeFrostUtil.scaledFreeze(this, 2.0f, 20.0f);
			float maxScale = 3.5f;
			Vec3 mark;
			if (target != null && target.m_6084_())
				mark = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
			else
				mark = m_20182_();
			UraumeIceMeteorEntity.form(sl, this, mark, dmg, maxScale);
			sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.URAUME_ICE_SPEAR.get(), SoundSource.HOSTILE, 1.0F,
					0.6F);
			sl.m_8767_(ParticleTypes.f_175821_, mark.f_82479_, mark.f_82480_ + 6.0, mark.f_82481_, 40, 2.0, 3.0, 2.0, 0.1);
			sl.m_8767_(ParticleTypes.f_123747_, mark.f_82479_, mark.f_82480_, mark.f_82481_, 1, 0, 0, 0, 0);
		}
		if (t >= 40) {
			meteorCd = METEOR_COOLDOWN;
			applySkillCooldown(METEOR_COOLDOWN);
			finishCast();
		}
	}

	/**
	 * Each long effect is added only while missing, so the simple domain's versions with other
	 * amplifiers stay until closeSimpleDomain removes them; the next tick then restores 45 and 40.
	 * The f_19605_ effect is removed every tick.
	 */
	private void tickPassiveBuffs() {
		if (!this.m_21023_(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get()))
			this.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get(), 99999, 45,
					false, false));
		if (!this.m_21023_(JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get()))
			this.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get(), 99999, 40,
					false, false));
		if (!this.m_21023_(MobEffects.f_19600_))
			this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 99999, 2, false, false));
		if (!this.m_21023_(MobEffects.f_19606_))
			this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 99999, 2, false, false));
		try {
			this.m_21195_(MobEffects.f_19605_);
		} catch (Exception e) {
		}
		if (!this.m_21023_(MobEffects.f_19596_))
			this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 99999, 1, false, false));
	}

	// Close-range touch that freezes the target and leaves it brittle, on an 80-tick cooldown
	private void tickFrostTouch(ServerLevel sl) {
		// Skipped while a domain is casting or open. It needs a live target within 3.2 blocks
		// (10.24 squared) that still passes isValidHostileFor.
		if (UraumeDomainProcedure.isCastingOrOpen(this))
			return;
		long now = m_9236_().m_46467_();
		if (now < getPersistentData().m_128454_("uraume_npc_touch_next"))
			return;
		LivingEntity target = m_5448_();
		if (target == null || !target.m_6084_())
			return;
		double distSq = m_20280_(target);
		if (distSq > 3.2 * 3.2)
			return;
		if (!isValidHostileFor(target))
			return;
		// The next-allowed time is kept in persistent data, and the combat tick reads the same key
		// to choose between closing in and frost calm.
		getPersistentData().m_128356_("uraume_npc_touch_next", now + 80L);
		UraumeFrostUtil.applyFreeze(sl, target, 40);
		// Marks the target brittle until 60 ticks from now, in the target's own persistent data.
		target.getPersistentData().m_128356_("uraume_brittle_until", now + 60L);
		m_21563_().m_24960_(target, 60, 60);
		// The slash clip plays only when nothing else is shown, so a cast or domain clip is not
		// cut short.
		if (!isCasting() && !isSimpleDomainActive() && animationprocedure.equals("empty"))
			setAnimation("slash.left");
		sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.URAUME_FROST_CALM.get(), SoundSource.HOSTILE, 0.7F, 1.3F);
	}
	/**
	 * Adds 2 to TECHINQUECHARGE per tick up to 100, so from the starting 40 it is full after 30
	 * melee ticks. Then it runs the three attack procedures in this order each tick.
	 */
	private void tickMeleeCombo(ServerLevel sl) {
		try {
			AttributeInstance charge = this.m_21051_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get());
			if (charge != null && charge.m_22135_() < 100.0)
				charge.m_22100_(Math.min(100.0, charge.m_22135_() + 2.0));
		} catch (Exception e) {
		}
		StrongattackentityProcedure.execute(sl, m_20185_(), m_20186_(), m_20189_(), this);
		EntitythirdattackProcedure.execute(sl, m_20185_(), m_20186_(), m_20189_(), this);
		EntityjumpattackProcedure.execute(sl, m_20185_(), m_20186_(), m_20189_(), this);
	}

	/**
	 * Runs only with no RCT cooldown or stun and health below 80%, for example under 208 of 260.
	 * It also needs at least 200 cursed energy and a winning roll. The cooldown effect is applied
	 * together with the heal.
	 */
	private void tickReverseCursedTechnique(ServerLevel sl) {
		if (this.m_21023_(JujutsuKaisenModMobEffects.RCTCOOLTIME.get()))
			return;
		if (this.m_21023_(JujutsuKaisenModMobEffects.STUN.get()))
			return;
		if (m_21223_() >= m_21233_() * RCT_TRIGGER_RATIO)
			return;
		double ce;
		try {
			ce = this.m_21133_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
		} catch (Exception e) {
			return;
		}
		if (ce < RCT_MIN_CE)
			return;
		if (Math.random() > RCT_TRIGGER_CHANCE)
			return;
		this.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get(),
				RCT_HEAL_TICKS, RCT_OUTPUT_AMPLIFIER, false, false, true));
		this.m_7292_(
				new MobEffectInstance(JujutsuKaisenModMobEffects.RCTCOOLTIME.get(), RCT_COOLDOWN_TICKS, 1, false, false));
		spawnRctParticles(sl, this, 20);
		sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11862_, SoundSource.HOSTILE, 0.6F, 1.3F);
	}

	/**
	 * Regen pauses while the heal effect runs; a missing max attribute leaves the value uncapped.
	 */
	private void tickCursedEnergyRegen() {
		if (this.m_21023_(JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get()))
			return;
		try {
			AttributeInstance ceAttr = this.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
			AttributeInstance maxAttr = this.m_21051_(JujutsuKaisenModAttributes.MAXCURSEDENERGY.get());
			if (ceAttr == null)
				return;
			double max = maxAttr != null ? maxAttr.m_22135_() : Double.MAX_VALUE;
			if (ceAttr.m_22135_() >= max)
				return;
			ceAttr.m_22100_(Math.min(max, ceAttr.m_22135_() + CE_REGEN_PER_TICK));
		} catch (Exception e) {
		}
	}

	/**
	 * Particles appear at 60% of the given entity's height.
	 */
	private void spawnRctParticles(ServerLevel sl, LivingEntity target, int count) {
		try {
			sl.m_8767_(JujutsuKaisenModParticleTypes.CURSEDENERGYWHITE.get(), target.m_20185_(),
					target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(), count, 0.5, 0.4, 0.5, 0.05);
		} catch (Exception e) {
		}
	}
	/**
	 * Either the persistent flag or the effect counts as active, so the state holds while only one
	 * of them is set.
	 */
	private boolean isSimpleDomainActive() {
		try {
			return this.getPersistentData().m_128471_("use_simple_domain")
					|| this.m_21023_(JujutsuKaisenModMobEffects.SIMPLEDOMAINEFFECT.get());
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * With no rival domain nearby, it opens only below 40% health (104 of 260) and with a foe
	 * within 7 blocks or the target under 12 blocks away. With a rival domain, it opens once the
	 * timing and cooldown checks pass. On opening it records the next allowed time, sets the
	 * flags, resets the counters and hit list, and applies its effects.
	 */
	private boolean trySimpleDomain(ServerLevel sl, LivingEntity target, double dist) {
		if (isSimpleDomainActive() || isCasting())
			return false;
		if (UraumeDomainProcedure.isCastingOrOpen(this))
			return false;
		long now = m_9236_().m_46467_();
		if (now < getPersistentData().m_128454_("uraume_sd_next"))
			return false;
		if (this.m_21023_(JujutsuKaisenModMobEffects.SIMPLEDOMAINCOOLTIME.get()))
			return false;
		if (onSkillCooldown())
			return false;
		boolean rivalDomain = rivalDomainOpen(sl);
		int threats = foesAround(7.0).size();
		boolean low = m_21223_() < m_21233_() * 0.4f;
		// Without a rival domain nearby, only when low on health and under pressure
		if (!rivalDomain) {
			if (!low)
				return false;
			if (threats < 1 && !(dist < 12))
				return false;
		}
		getPersistentData().m_128356_("uraume_sd_next", now + SD_MIN_INTERVAL_TICKS);
		getPersistentData().m_128379_("use_simple_domain", true);
		getPersistentData().m_128379_("charge_simple_domain", true);
		getPersistentData().m_128347_("Simple_dm_tick", 0);
		getPersistentData().m_128359_("domain_hit_list", "");
		sdTick = 0;
		// These replace the passive buffs with other amplifiers until closeSimpleDomain removes
		// them.
		this.m_7292_(
				new MobEffectInstance(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get(), 99999, 25, false, false));
		this.m_7292_(
				new MobEffectInstance(JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get(), 99999, 1, false, false));
		this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 2, false, false));
		this.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 200, 1, false, false));
		this.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.SIMPLEDOMAINEFFECT.get(), 99999, 0, false,
				false));
		setAnimation("open");
		m_21573_().m_26573_();
		sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.URAUME_FROST_CALM.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
		sl.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 1.0, m_20189_(), 40, 2.5, 0.8, 2.5, 0.1);
		if (target != null && target.m_6084_())
			m_21563_().m_24960_(target, 60, 60);
		return true;
	}

	/**
	 * True if any other living entity within 32 blocks has the domain expansion effect, whichever
	 * side it is on; query failures give false.
	 */
	private boolean rivalDomainOpen(ServerLevel sl) {
		try {
			for (LivingEntity le : sl.m_6443_(LivingEntity.class, m_20191_().m_82400_(32.0),
					e -> e != this && e.m_6084_()))
				if (le.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get()))
					return true;
		} catch (Exception ignored) {
		}
		return false;
	}
	/**
	 * Holds still and faces the target while the domain procedure steps. The domain is stopped
	 * once domainCastTicks passes 1400. When the procedure reports inactive after its step,
	 * domainCd is set to 400 and an "open" clip is cleared.
	 */
	private void tickDomain(ServerLevel sl, LivingEntity target) {
		if (!UraumeDomainProcedure.isActive(this))
			return;

		m_21573_().m_26573_();
		m_20334_(0, m_20184_().f_82480_, 0);
		if (target != null && target.m_6084_())
			m_21563_().m_24960_(target, 60, 60);
		if (domainCastTicks > DOMAIN_CAST_TIMEOUT) {
			UraumeDomainProcedure.stop(this);
			domainCastTicks = 0;
			return;
		}
		domainCastTicks++;
		if (!UraumeDomainProcedure.isOpen(this) && animationprocedure.equals("empty"))
			setAnimation("open");

		UraumeDomainProcedure.execute(sl, this);
		if (!UraumeDomainProcedure.isActive(this)) {
			domainCastTicks = 0;
			domainCd = DOMAIN_COOLDOWN;
			if (animationprocedure.equals("open"))
				setAnimation("empty");
		}
	}

	/**
	 * Opens when a rival domain is up or two foes are within 8 blocks. Otherwise it opens only
	 * under half health, with a foe within 8 blocks or the target under 10 blocks away. Burnout
	 * blocks it, and if start refuses, the tick goes on to the simple domain.
	 */
	private boolean tryDomain(ServerLevel sl, LivingEntity target, double dist) {
		if (isCasting() || isSimpleDomainActive())
			return false;
		if (UraumeDomainProcedure.isActive(this))
			return false;
		if (this.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get()))
			return false;

		int threats = foesAround(8.0).size();
		boolean low = m_21223_() < m_21233_() * 0.5f;
		boolean rivalDomain = rivalDomainOpen(sl);

		if (!(rivalDomain || threats >= 2)) {
			if (!low)
				return false;
			if (!(threats >= 1 || dist < 10))
				return false;
		}
		if (!UraumeDomainProcedure.start(sl, this))
			return false;
		domainCastTicks = 0;
		setAnimation("open");
		m_21573_().m_26573_();
		return true;
	}

	/**
	 * Exceptions from stop are swallowed so that death handling can go on to set the death clip.
	 */
	private void clearDomain() {
		try {
			UraumeDomainProcedure.stop(this);
		} catch (Exception e) {
		}
		domainCastTicks = 0;
	}

	/**
	 * Collects living entities in range that are not Uraume, not excluded players and not allied.
	 * Each must pass isValidHostileFor or be the current target, so the target is kept even if the
	 * filter would reject it.
	 */
	private List<LivingEntity> foesAround(double range) {
		List<LivingEntity> out = new ArrayList<>();
		for (Entity e : m_9236_().m_6443_(Entity.class, m_20191_().m_82400_(range), x -> true)) {
			if (e instanceof LivingEntity le && e != this && le.m_6084_() && !(le instanceof UraumeEntity)) {
				if (le instanceof Player p && (p.m_7500_() || p.m_5833_()))
					continue;
				if (le.m_7307_(this))
					continue;
				if (isValidHostileFor(le) || le == m_5448_())
					out.add(le);
			}
		}
		return out;
	}

	// Finds an air block resting on solid ground near the given column
	private Vec3 snapGround(ServerLevel sl, double x, double z) {
		// Scans from 2 blocks above to 6 below this entity's height, top first, so a higher ledge
		// is picked over a lower floor. It returns the block centre at floor level, or null.
		BlockPos base = BlockPos.m_274561_(x, m_20186_(), z);
		for (int dy = 2; dy >= -6; dy--) {
			BlockPos p = base.m_7918_(0, dy, 0);
			try {
				if (sl.m_8055_(p).m_60795_() && !sl.m_8055_(p.m_7495_()).m_60795_()
						&& sl.m_8055_(p.m_7495_()).m_60804_(sl, p.m_7495_()))
					return new Vec3(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5);
			} catch (Exception ignored) {
				return null;
			}
		}
		return null;
	}
	/**
	 * Sets the right-slash clip, then lets the parent apply the melee hit.
	 */
	@Override
	public boolean m_7327_(Entity target) {
		setAnimation("slash.right");
		return super.m_7327_(target);
	}

	/**
	 * On the server, a hit from a living attacker that isn't this entity, Sukuna or an excluded
	 * player is stored as the retaliation target for 400 ticks and targeted before damage is
	 * applied. If damage lands with no cast, domain or timed clip running, the short stun clip
	 * plays.
	 */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		if (!m_9236_().m_5776_()) {
			try {
				Entity raw = source.m_7639_();
				if (raw instanceof LivingEntity attacker && attacker != this && attacker.m_6084_()
						&& !isSukuna(attacker) && !(attacker instanceof Player p && (p.m_7500_() || p.m_5833_()))) {
					long now = m_9236_().m_46467_();
					getPersistentData().m_128359_("retaliate_id", attacker.m_20149_());
					getPersistentData().m_128356_("retaliate_until", now + 400L);
					m_6710_(attacker);
				}
			} catch (Exception ignored) {
			}
		}
		boolean hurt = super.m_6469_(source, amount);
		if (hurt && !m_9236_().m_5776_() && !isCasting() && !isSimpleDomainActive()
				&& !UraumeDomainProcedure.isCastingOrOpen(this) && attackAnimTimer <= 0) {
			setAnimation("stun2");
		}
		return hurt;
	}

	/**
	 * Cancels any cast without cooldown, clears the simple domain and the domain, and starts the
	 * death clip. The death counter is set to 0 so that m_6153_ counts from there.
	 */
	@Override
	public void m_6667_(DamageSource source) {
		super.m_6667_(source);
		endCast();
		clearSimpleDomain();
		clearDomain();
		setAnimation("death");
		f_20919_ = 0;
	}
	/**
	 * Normal end after 100 ticks: clears both flags, removes five effects and drops an "open"
	 * clip; the passive buffs return the next tick.
	 */
	private void closeSimpleDomain(ServerLevel sl) {
		try {
			getPersistentData().m_128379_("use_simple_domain", false);
			getPersistentData().m_128379_("charge_simple_domain", false);
			this.m_21195_(JujutsuKaisenModMobEffects.SIMPLEDOMAINEFFECT.get());
			this.m_21195_(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get());
			this.m_21195_(JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get());
			this.m_21195_(MobEffects.f_19606_);
			this.m_21195_(MobEffects.f_19591_);
			if (animationprocedure.equals("open"))
				setAnimation("empty");
			sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11983_, SoundSource.HOSTILE, 0.9F, 1.2F);
			sl.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 1.0, m_20189_(), 20, 2.0, 0.8, 2.0, 0.08);
		} catch (Exception e) {
		}
	}

	/**
	 * Death-time cleanup that clears both flags and removes three effects, without sound or
	 * particles.
	 */
	private void clearSimpleDomain() {
		try {
			getPersistentData().m_128379_("use_simple_domain", false);
			getPersistentData().m_128379_("charge_simple_domain", false);
			this.m_21195_(JujutsuKaisenModMobEffects.SIMPLEDOMAINEFFECT.get());
			this.m_21195_(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get());
			this.m_21195_(JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get());
		} catch (Exception e) {
		}
	}
	/**
	 * Removes the entity once the counter reaches 60, which gives the death clip 60 ticks.
	 */
	@Override
	protected void m_6153_() {
		++f_20919_;
		if (f_20919_ >= 60) {
			this.m_142687_(Entity.RemovalReason.KILLED);
			this.m_146870_();
		}
	}
	/**
	 * Copies the synced clip name into animationprocedure each tick; this is how the client sees
	 * clips set on the server.
	 */
	@Override
	public void m_6075_() {
		super.m_6075_();
		String sync = getSyncedAnimation();
		if (!sync.equals(animationprocedure))
			animationprocedure = sync;
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		return super.m_6972_(pose).m_20388_(1.0f);
	}

	/**
	 * Saves the current clip name and texture key with the entity.
	 */
	@Override
	public void m_7380_(CompoundTag compound) {
		super.m_7380_(compound);
		compound.m_128359_("animation", this.animationprocedure);
		compound.m_128359_("Texture", this.getTexture());
	}

	/**
	 * The saved animation is restored through setAnimation, so the synced ANIMATION value holds it
	 * too and m_6075_ does not overwrite it.
	 */
	@Override
	public void m_7378_(CompoundTag compound) {
		super.m_7378_(compound);
		if (compound.m_128441_("animation"))
			this.setAnimation(compound.m_128461_("animation"));
		if (compound.m_128441_("Texture"))
			this.setTexture(compound.m_128461_("Texture"));
	}
}
