/*
 * A Monster subclass that fights with a katana and is animated by GeckoLib, with the current
 * animation name held in a synced data field and mirrored in the local animationprocedure string.
 * Each server tick runs the simple-domain combat procedure, keeps five effects applied, equips or
 * clears the katana depending on the target, and picks animations through setAnimation, which also
 * sets attackAnimTimer. baseTick copies the synced name into animationprocedure on each side. The
 * movement controller loops walk, sprint or idle only while that name is "empty", and the
 * procedure controller plays any other name, then resets it to "empty" once the clip has stopped
 * and the timer has run out.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.init.ModItems;
import com.Lansano.jujutsu_origins.procedures.MiwaSimpleDomainCombatProcedure;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.HaveenemyProcedure;
import net.mcreator.jujutsukaisen.procedures.NotenemyProcedure;
import net.mcreator.jujutsukaisen.procedures.StrongattackentityProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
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

public class MiwaEntity extends Monster implements GeoEntity {
	
	
	/**
	 * Synced animation name so clients see the server's choice; "empty" means no procedure clip is
	 * playing, which leaves the movement loops free to run.
	 */
	public static final EntityDataAccessor<String> ANIMATION = SynchedEntityData.m_135353_(MiwaEntity.class, EntityDataSerializers.f_135030_);
	/**
	 * Texture name, "miwa" by default, saved and loaded under the "Texture" tag; MiwaModel does
	 * not read it.
	 */
	public static final EntityDataAccessor<String> TEXTURE = SynchedEntityData.m_135353_(MiwaEntity.class, EntityDataSerializers.f_135030_);
	
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private boolean swinging;
	private boolean lastloop;
	private long lastSwing;
	/**
	 * Local copy of the animation name read by both predicates; it is kept in step with ANIMATION
	 * by setAnimation and baseTick.
	 */
	public String animationprocedure = "empty";
	/**
	 * Last name the procedure controller started, so the same clip is not restarted on every
	 * frame.
	 */
	String prevAnim = "empty";
	
	/**
	 * Counts down once per tick; a procedure clip can end itself, or be replaced by a hurt stun,
	 * only at 0, and setAnimation loads it with 14, 20 or 9999.
	 */
	private int attackAnimTimer = 0;
	
	public MiwaEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(ModEntities.MIWA.get(), world);
	}
	
	public MiwaEntity(EntityType<MiwaEntity> type, Level world) {
		super(type, world);
		f_21364_ = 0;
		this.m_274367_(0.6f);
	}
	
	@Override
	protected void m_8097_() {
		super.m_8097_();
		// Defaults registered here are what a fresh entity reports before setAnimation or
		// setTexture is ever called.
		this.f_19804_.m_135372_(ANIMATION, "empty");
		this.f_19804_.m_135372_(TEXTURE, "miwa");
	}
	
	public void setTexture(final String texture) {
		this.f_19804_.m_135381_(TEXTURE, texture);
	}
	
	public String getTexture() {
		return this.f_19804_.m_135370_(TEXTURE);
    }
	
	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}
	
	@Override
	protected void m_8099_() {
		// Targets living things within 32 blocks, skipping players for whom either player check
		// holds and the three allied entity types, and accepting only those with CURSEDSPIRIT
		// above 0 or HOSTILEVALUE of at least 2; a mob with CURSEDSPIRIT 0 and HOSTILEVALUE 1,
		// like this one, is ignored.
		this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 32, true, false, (target) -> {
        		if (target instanceof Player pl && (pl.m_7500_() || pl.m_5833_())) return false;
        		if (target instanceof MiwaEntity || target instanceof ShokoEntity || target instanceof MaiZeninEntity) return false;

        		AttributeInstance csAttr = target.m_21051_(net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
        		AttributeInstance hoAttr = target.m_21051_(net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes.HOSTILEVALUE.get());
        		boolean hasCS = csAttr != null && csAttr.m_22135_() > 0;
        		boolean isHo = hoAttr != null && hoAttr.m_22135_() >= 2.0;
        		return hasCS || isHo;
        	}));
		
		// Retaliation uses the same filter on the last attacker, so being hit by an entity that
		// fails it does not make it the target.
		this.f_21346_.m_25352_(2, new HurtByTargetGoal(this, new Class[0]) {
        	@Override
        	public boolean m_8036_() {
        		if (!super.m_8036_()) return false;
        		LivingEntity attacker = this.f_26135_.m_21188_();
        		if (attacker == null) return false;

        		if (attacker instanceof Player pl && (pl.m_7500_() || pl.m_5833_())) return false;
        		if (attacker instanceof MiwaEntity || attacker instanceof ShokoEntity || attacker instanceof MaiZeninEntity) return false;

        		AttributeInstance csAttr = attacker.m_21051_(net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
        		AttributeInstance hoAttr = attacker.m_21051_(net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes.HOSTILEVALUE.get());
        		boolean hasCS = csAttr != null && csAttr.m_22135_() > 0;
        		boolean isHo = hoAttr != null && hoAttr.m_22135_() >= 2.0;
        		return hasCS || isHo;
        	}
        });
		
		this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2, false) {
			@Override
			protected double m_6639_(LivingEntity entity) {
				return this.f_25540_.m_20205_() * this.f_25540_.m_20205_() + entity.m_20205_();
			}

			@Override
			public boolean m_8036_() {
				// Both the start and continue checks require an enemy and no simple-domain cast,
				// so starting a cast mid-chase ends the goal.
				return super.m_8036_() && HaveenemyProcedure.execute(MiwaEntity.this) && !isCastingSimpleDomain();
			}

			@Override
			public boolean m_8045_() {
				return super.m_8045_() && HaveenemyProcedure.execute(MiwaEntity.this) && !isCastingSimpleDomain();
			}
		});
		this.f_21345_.m_25352_(3, new RandomStrollGoal(this, 0.8) {
			@Override
			public boolean m_8036_() {
				// Wandering and looking around run only while NotenemyProcedure reports no enemy.
				return super.m_8036_() && NotenemyProcedure.execute(MiwaEntity.this);
			}

			@Override
			public boolean m_8045_() {
				return super.m_8045_() && NotenemyProcedure.execute(MiwaEntity.this);
			}
		});
		this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this) {
			@Override
			public boolean m_8036_() {
				return super.m_8036_() && NotenemyProcedure.execute(MiwaEntity.this);
			}

			@Override
			public boolean m_8045_() {
				return super.m_8045_() && NotenemyProcedure.execute(MiwaEntity.this);
			}
		});
		this.f_21345_.m_25352_(5, new FloatGoal(this));
	}
	
	@Override
	public MobType m_6336_() {
		return MobType.f_21640_;
	}
	
	
	public SoundEvent m_7975_(DamageSource ds) {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.hurt"));
	}

	public SoundEvent m_5592_() {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.death"));
	}


	/**
	 * HOSTILEVALUE 1 stays below the threshold of 2 that the targeting filter uses, and
	 * CURSEDSPIRIT 0 fails the other test, so these mobs do not pick each other as targets.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.m_21552_();
		builder = builder.m_22268_(Attributes.f_22276_, 132);
		builder = builder.m_22268_(Attributes.f_22279_, 0.3);
		builder = builder.m_22268_(Attributes.f_22281_, 2);
		builder = builder.m_22268_(Attributes.f_22284_, 4.2);
		builder = builder.m_22268_(Attributes.f_22285_, 0.6);
		builder = builder.m_22268_(Attributes.f_22278_, 0.06);
		builder = builder.m_22268_(Attributes.f_22277_, 120);
		builder = builder.m_22268_(JujutsuKaisenModAttributes.ATTACK.get(), 8.0);
		builder = builder.m_22268_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get(), 0);
		builder = builder.m_22268_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get(), 10);
		builder = builder.m_22268_(JujutsuKaisenModAttributes.HOSTILEVALUE.get(), 1);
		builder = builder.m_22268_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get(), 20);
		return builder;
	}
	
	
	@SuppressWarnings("removal")
	private PlayState movementPredicate(AnimationState<MiwaEntity> event ) {
		// Stopping here while a procedure clip plays keeps the walk and idle loops from blending
		// over it.
		if (!this.animationprocedure.equals("empty")) {
			return PlayState.STOP;
		}
		if (event.isMoving() ) {
			if(this.m_20142_()){
				return event.setAndContinue(RawAnimation.begin().thenLoop("sprint"));
			}
			return event.setAndContinue(RawAnimation.begin().thenLoop("walk"));
		}
		return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
	}
	
	@SuppressWarnings("removal")
	private PlayState procedurePredicate(AnimationState<MiwaEntity> event) {
		if (!(animationprocedure).equals("empty")) {
			// A clip is started only when the name changes, since this runs every frame.
			if (!animationprocedure.equals(prevAnim))
				event.getController().setAnimation(RawAnimation.begin().thenPlay(animationprocedure));
			prevAnim = animationprocedure;
			// Clears the name once the clip has finished and the timer has reached 0; "death" is
			// never cleared, so it holds until the body is removed.
			if (event.getController().getAnimationState() == AnimationController.State.STOPPED && !(animationprocedure.equals("death")) && attackAnimTimer <= 0) {
				setAnimation("empty");
				event.getController().forceAnimationReset();
			}
			return PlayState.CONTINUE;
		}else{
			// After a clear, prevAnim is reset so that the same clip can be started again later.
			if (!(prevAnim).equals("empty")) {
				prevAnim = "empty";
				return PlayState.STOP;
			}
		}
		return PlayState.STOP;
	}
	
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
		// Transition lengths are 0 ticks for movement loops and 2 for procedure clips.
		data.add(new AnimationController<>(this,  "movement", 0, this::movementPredicate));
		data.add(new AnimationController<>(this,  "procedure", 2, this::procedurePredicate));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
	
	public String getSyncedAnimation() {
		return this.f_19804_.m_135370_(ANIMATION);
	}

	public void setAnimation(String animation) {
	    // Setting "empty" first for these two names marks the synced value as changed even when
	    // the same name is set again.
	    if (animation.equals("slash.right") || animation.equals("stun2"))
	        this.f_19804_.m_135381_(ANIMATION, "empty");
	    this.f_19804_.m_135381_(ANIMATION, animation);
	    this.animationprocedure = animation;

	    // Sets how long the clip holds before it may end: 14 ticks for a slash, 9999 for the
	    // domain cast and death, 0 for "empty" and 20 for anything else.
	    switch (animation) {
	        case "slash.right" -> this.attackAnimTimer = 14;
        	case "simple_domain" -> this.attackAnimTimer = 9999;
	        case "death" -> this.attackAnimTimer = 9999;
	        default -> this.attackAnimTimer = animation.equals("empty") ? 0 : 20;
	    }
	}
	
	public boolean isCastingSimpleDomain() {
	    // Read from persistent data; a missing key reads as false.
	    return this.getPersistentData().m_128471_("use_simple_domain");
	}
	
	@Override
	public void m_6667_(DamageSource source) {
		super.m_6667_(source);
		this.setAnimation("death");
        // Restarting the death counter gives the death clip the full 60 ticks that m_6153_ waits
        // before removal.
        this.f_20919_ = 0;
	}
	
	@Override
	public void m_8119_() {
	    super.m_8119_();
	    
	    if (attackAnimTimer > 0) {
	        attackAnimTimer--;
	    }
	    
	    if (!this.m_9236_().m_5776_()) {
	    	// Runs first on each server tick, ahead of the flag reads below.
	    	MiwaSimpleDomainCombatProcedure.execute(this.m_9236_(), this);
	        // Each effect is added only when absent, lasting 99999 ticks with its ambient and
	        // visible flags off, so an existing instance is not replaced every tick.
	        if (!this.m_21023_(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get()))
	            this.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get(), 99999, 25, false, false));
	        if (!this.m_21023_(JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get()))
	            this.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get(), 99999, 1, false, false));
	        if (!this.m_21023_(MobEffects.f_19600_))
	        	this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 99999, 25, false, false));
	        if (!this.m_21023_(MobEffects.f_19596_))
	        	this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 99999, 1, false, false));
	        if (!this.m_21023_(MobEffects.f_19606_))
	        	this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 99999, 1, false, false));

	        boolean shouldBeCasting = this.isCastingSimpleDomain();

	        // The domain_slashed flag is used up once: it plays a slash, then it is set back to
	        // false.
	        if (this.getPersistentData().m_128471_("domain_slashed")) {
	            this.setAnimation("slash.right");
	            this.getPersistentData().m_128379_("domain_slashed", false);
	        }
	        
	        // While casting, pathing stops and horizontal velocity is zeroed but vertical velocity
	        // is kept; setting the clip each tick keeps its timer at 9999. It is set back to
	        // "empty" only if the cast clip is still the current one.
	        if (shouldBeCasting) {
	            this.m_21573_().m_26573_();
	            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
	            this.setAnimation("simple_domain");
	        } else if (this.animationprocedure.equals("simple_domain")) {
	            this.setAnimation("empty");
	        }

	        // The katana is only held while there is a living target
	        LivingEntity target = this.m_5448_();
	        // A target counts only when it is present and alive.
	        boolean hasValidTarget = target != null && target.m_6084_();
	        ItemStack mainHand = this.m_21205_();
	        boolean hasKatana = mainHand.m_150930_(ModItems.MIWA_KATANA.get());

	        // The hand is changed only on a mismatch, so the stack is not recreated each tick.
	        if (hasValidTarget && !hasKatana) {
	            this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.MIWA_KATANA.get()));
	        } else if (!hasValidTarget && hasKatana) {
	            this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
	        }

	        // A squared distance below 400 means within 20 blocks; casting turns this off.
	        this.m_6858_(!shouldBeCasting && hasValidTarget && this.m_20280_(target) < 400);
	    }
	}
	
	@Override
	public void m_6075_() {
	    super.m_6075_();
	    // Keep the local animation name in step with the synced one
	    String syncedAnim = this.getSyncedAnimation();

	    // Assigns the name directly rather than through setAnimation, so the timer on this side is
	    // left unchanged.
	    if (!syncedAnim.equals(this.animationprocedure)) {
	        this.animationprocedure = syncedAnim;
	    }
	}
	
	@Override
	public boolean m_7327_(Entity entityIn) {
		// The slash is set on every call, and the strong attack procedure runs at this entity's
		// own position on the server only; true is returned whatever that procedure does.
		this.setAnimation("slash.right");
		if (!this.m_9236_().m_5776_()) {
			double x = this.m_20185_();
			double y = this.m_20186_();
			double z = this.m_20189_();

			StrongattackentityProcedure.execute(this.m_9236_(), x, y, z, this);
		}
		return true;
	}

	
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		boolean hurt = super.m_6469_(source, amount);

        // A stun starts only after the hit landed, on the server, outside a cast and once the
        // timer is at 0, so it never cuts off a slash (14 ticks) or another clip (20).
        if (hurt && !this.m_9236_().m_5776_() && !isCastingSimpleDomain() && attackAnimTimer <= 0) {
            this.setAnimation("stun2");
        }

        return hurt;
	}
	
	protected void m_6153_() {
		// The body stays for 60 ticks of death time before it is removed.
		++this.f_20919_;
		if (this.f_20919_ >= 60) {
			this.m_142687_(Entity.RemovalReason.KILLED);
			this.m_146870_();
		}
	}
	
	@Override
	public EntityDimensions m_6972_(Pose pPose) {
		// Scaling by 1 keeps the size given by the parent class.
		return super.m_6972_(pPose).m_20388_(1f);
	}
	
	@Override
	public void m_7380_(CompoundTag compound) {
		super.m_7380_(compound);
		// The animation name is saved so that a reload resumes the same clip.
		compound.m_128359_("animation", this.animationprocedure);
		compound.m_128359_("Texture", this.getTexture());
	}
	
	@Override
	public void m_7378_(CompoundTag compound) {
		super.m_7378_(compound);
		// Loading goes through setAnimation so the timer is restored too, for example a saved
		// "death" gets 9999 again.
		if (compound.m_128441_("animation"))
			this.setAnimation(compound.m_128461_("animation"));
		if(compound.m_128441_("Texture"))
			this.setTexture(compound.m_128461_("Texture"));
	}
}
