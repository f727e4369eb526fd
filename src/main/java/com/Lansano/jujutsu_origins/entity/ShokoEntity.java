/*
 * Defines an animated healer mob that stays clear of curse-type entities and looks for injured
 * non-curse allies to heal. On each server tick it chooses between keeping its distance from a
 * curse target, a burst heal followed by a timed retreat, and a slower touch heal. Timestamps and
 * flee coordinates are kept in the entity's persistent data so each phase carries over from tick
 * to tick. The current action name is stored both in a synced data field and in
 * animationprocedure. setAnimation writes both and sets attackAnimTimer, the tick loop counts that
 * timer down, and two GeckoLib controllers read the name to pick a movement loop or an action
 * clip.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;

import java.util.Comparator;
import java.util.List;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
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
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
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
import net.minecraft.world.phys.AABB;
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

public class ShokoEntity extends Monster implements GeoEntity {

    /**
     * Synced action-animation name, with "empty" as its default. The base tick copies it into
     * animationprocedure, so both sides see the same value.
     */
    public static final EntityDataAccessor<String> ANIMATION =
            SynchedEntityData.m_135353_(ShokoEntity.class,
                    EntityDataSerializers.f_135030_);

    /**
     * Synced skin name, "shoko" by default. It is saved and loaded under the "Texture" key.
     */
    public static final EntityDataAccessor<String> TEXTURE =
            SynchedEntityData.m_135353_(ShokoEntity.class,
                    EntityDataSerializers.f_135030_);

    private final AnimatableInstanceCache cache =
            GeckoLibUtil.createInstanceCache(this);

    /**
     * Current action clip; "empty" means none. The movement controller plays walk, sprint or idle
     * only while this is "empty".
     */
    public String animationprocedure = "empty";
    /**
     * Name of the last clip the procedure controller started, so a clip is only restarted when the
     * name actually changes.
     */
    String prevAnim = "empty";
    /**
     * Ticks the current action clip is held before the controller may reset it. Integer.MAX_VALUE
     * is never counted down, so the heal clips end only through clearAnimation.
     */
    private int attackAnimTimer;

    /**
     * Amplifier shared by every reverse cursed technique effect this mob applies, to itself and to
     * allies.
     */
    public static final int RCT_OUTPUT_AMPLIFIER = 3;
    private static final double ALLY_SEARCH_RADIUS = 30.0;
    private static final double TOUCH_DISTANCE = 1.8;
    private static final float INSTANT_HEAL_RATIO = 0.15f;
    /**
     * An entity counts as in combat for 200 ticks after its last recorded hurt or attack time.
     */
    private static final int FIGHT_MEMORY_TICKS = 200;
    private static final long SELF_RCT_COOLDOWN_TICKS = 300L;
    private static final long RETREAT_TICKS = 120L;
    private static final int TOUCH_HEAL_INTERVAL = 20;
    private static final float TOUCH_HEAL_AMOUNT = 2.5f;
    private static final float TOUCH_RCT_DAMAGE = 5.0f;
    private static final double TOUCH_RCT_RADIUS = 6.0;

    public ShokoEntity(EntityType<ShokoEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_274367_(0.6f);
    }

    public ShokoEntity(PlayMessages.SpawnEntity spawnEntity, Level level) {
        this(ModEntities.SHOKO.get(), level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(ANIMATION, "empty");
        this.f_19804_.m_135372_(TEXTURE, "shoko");
    }

    public void setTexture(String textureName) {
        this.f_19804_.m_135381_(TEXTURE, textureName);
    }

    public String getTexture() {
        return this.f_19804_.m_135370_(TEXTURE);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // ==== Helpers ====
    public static boolean isCurseTarget(LivingEntity entity) {
        // A curse is anything alive whose cursed spirit attribute is above 0 or whose hostile
        // value is at least 2. A missing attribute counts as not matching. Shoko's own defaults (0
        // and 1) never qualify.
        if (entity == null || !entity.m_6084_()) return false;

        var spirit = entity.m_21051_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
        if (spirit != null && spirit.m_22135_() > 0.0) return true;

        var hostile = entity.m_21051_(JujutsuKaisenModAttributes.HOSTILEVALUE.get());
        return hostile != null && hostile.m_22135_() >= 2.0;
    }

    public static boolean isSorcererAlly(LivingEntity entity, LivingEntity self) {
        // An ally is any other living entity that is not a curse, excluding creative and spectator
        // players.
        if (entity == null || !entity.m_6084_() || entity == self) return false;
        if (entity instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
        return !isCurseTarget(entity);
    }

    public static boolean isInCombat(LivingEntity entity) {
        if (entity == null || !entity.m_6084_()) return false;

        // The timestamps are read from the entity's persistent data, and absent keys read as 0.
        // For example, with now=1000 and last hurt at 850, the difference is 150, which is below
        // 200, so the entity is in combat.
        long now = entity.m_9236_().m_46467_();
        long lastHurt = entity.getPersistentData().m_128454_("shoko_last_hurt_time");
        long lastHit = entity.getPersistentData().m_128454_("shoko_last_attack_time");
        if (now - lastHurt < FIGHT_MEMORY_TICKS || now - lastHit < FIGHT_MEMORY_TICKS) return true;

        // Without recent timestamps, a mob is still in combat while it has a living target.
        // Non-mob entities are not.
        if (entity instanceof Mob mob) {
            LivingEntity target = mob.m_5448_();
            return target != null && target.m_6084_();
        }
        return false;
    }

    @Override
    protected void m_8099_() {
        // Flees from curses within 9 blocks, except the current target. Spacing from the target is
        // handled separately in the tick loop.
        this.f_21345_.m_25352_(1, new AvoidEntityGoal<LivingEntity>(this, LivingEntity.class, 9f, 1.10, 1.25,
                target -> target != this && target != this.m_5448_() && target.m_6084_() && isCurseTarget(target)));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.1, false) {
            @Override
            protected double m_6639_(LivingEntity target) {
                // Reach is own width squared plus the target's width. For example, a width of 0.6
                // against a target of width 0.6 gives 0.36 + 0.6 = 0.96.
                return this.f_25540_.m_20205_() * this.f_25540_.m_20205_() + target.m_20205_();
            }

            @Override
            public boolean m_8036_() {
                // Melee starts and continues only when the enemy check passes and no heal clip is
                // running.
                return super.m_8036_() && HaveenemyProcedure.execute(ShokoEntity.this) && !ShokoEntity.this.isBusy();
            }

            @Override
            public boolean m_8045_() {
                return super.m_8045_() && HaveenemyProcedure.execute(ShokoEntity.this) && !ShokoEntity.this.isBusy();
            }
        });
        // Targets only curses within 32 blocks that are seen. Shoko, Mai Zenin and Miwa entities
        // and creative or spectator players are never chosen.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<LivingEntity>(this, LivingEntity.class, 32, true, false, target -> {
            if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
            if (target instanceof ShokoEntity || target instanceof MaiZeninEntity || target instanceof MiwaEntity) return false;
            return isCurseTarget(target);
        }));
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this, new Class[0]) {
            @Override
            public boolean m_8036_() {
                if (!super.m_8036_()) return false;
                // Retaliation uses the same filters, so an attack from a non-curse never makes it
                // a target.
                LivingEntity attacker = this.f_26135_.m_21188_();
                if (attacker == null) return false;
                if (attacker instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
                if (attacker instanceof ShokoEntity || attacker instanceof MaiZeninEntity || attacker instanceof MiwaEntity) return false;
                return isCurseTarget(attacker);
            }
        });
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.8) {
            @Override
            public boolean m_8036_() {
                // Wandering is gated on the no-enemy check and on not healing. This keeps the heal
                // approach path from being overridden.
                return super.m_8036_() && NotenemyProcedure.execute(ShokoEntity.this) && !ShokoEntity.this.isBusy();
            }

            @Override
            public boolean m_8045_() {
                return super.m_8045_() && NotenemyProcedure.execute(ShokoEntity.this) && !ShokoEntity.this.isBusy();
            }
        });
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this) {
            @Override
            public boolean m_8036_() {
                return super.m_8036_() && NotenemyProcedure.execute(ShokoEntity.this) && !ShokoEntity.this.isBusy();
            }

            @Override
            public boolean m_8045_() {
                return super.m_8045_() && NotenemyProcedure.execute(ShokoEntity.this) && !ShokoEntity.this.isBusy();
            }
        });
        // Lowest priority. Lets the mob stay afloat in liquid while other goals are idle.
        this.f_21345_.m_25352_(7, new FloatGoal(this));
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    @Override
    public SoundEvent m_7975_(DamageSource source) {
        return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.hurt"));
    }

    @Override
    public SoundEvent m_5592_() {
        return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.death"));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The custom attributes set cursed spirit to 0 and hostile value to 1, which keeps
        // isCurseTarget false for this mob.
        AttributeSupplier.Builder builder = Mob.m_21552_();
        builder = builder.m_22268_(Attributes.f_22276_, 220.0);
        builder = builder.m_22268_(Attributes.f_22279_, 0.32);
        builder = builder.m_22268_(Attributes.f_22284_, 6.0);
        builder = builder.m_22268_(Attributes.f_22281_, 2.0);
        builder = builder.m_22268_(Attributes.f_22285_, 0.5);
        builder = builder.m_22268_(Attributes.f_22278_, 0.06);
        builder = builder.m_22268_(Attributes.f_22277_, 50.0);
        builder = builder.m_22268_(JujutsuKaisenModAttributes.ATTACK.get(), 5.0);
        builder = builder.m_22268_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get(), 0.0);
        builder = builder.m_22268_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get(), 10.0);
        builder = builder.m_22268_(JujutsuKaisenModAttributes.HOSTILEVALUE.get(), 1.0);
        builder = builder.m_22268_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get(), 20.0);
        return builder;
    }

    private PlayState movementPredicate(AnimationState<ShokoEntity> event) {
        // Yields to the procedure controller whenever an action clip is active, so the two
        // controllers never animate at the same time.
        if (!this.animationprocedure.equals("empty")) {
            return PlayState.STOP;
        }
        if (event.isMoving()) {
            if (this.m_20142_()) {
                return event.setAndContinue(RawAnimation.begin().thenLoop("sprint"));
            }
            return event.setAndContinue(RawAnimation.begin().thenLoop("walk"));
        }
        return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
    }

    private PlayState procedurePredicate(AnimationState<ShokoEntity> event) {
        // Heal clips loop and every other clip plays once. The change check keeps the clip from
        // restarting on every animation update.
        if (!this.animationprocedure.equals("empty")) {
            if (!this.animationprocedure.equals(this.prevAnim)) {
                if (this.animationprocedure.equals("heal") || this.animationprocedure.equals("heal_touch")) {
                    event.getController().setAnimation(RawAnimation.begin().thenLoop(this.animationprocedure));
                } else {
                    event.getController().setAnimation(RawAnimation.begin().thenPlay(this.animationprocedure));
                }
                this.prevAnim = this.animationprocedure;
            }
            // A stopped one-shot clip is cleared back to "empty" once its timer is spent. "death"
            // is never cleared, and heal clips never stop because they loop.
            if (event.getController().getAnimationState() == AnimationController.State.STOPPED &&
                    !this.animationprocedure.equals("death") &&
                    this.attackAnimTimer <= 0) {
                this.setAnimation("empty");
                event.getController().forceAnimationReset();
            }
            return PlayState.CONTINUE;
        }
        // Resetting prevAnim lets the same clip name start again later.
        if (!this.prevAnim.equals("empty")) {
            this.prevAnim = "empty";
            return PlayState.STOP;
        }
        return PlayState.STOP;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        data.add(new AnimationController<ShokoEntity>(this, "movement", 0, this::movementPredicate));
        // The procedure controller blends over 2 ticks, while movement switches instantly.
        data.add(new AnimationController<ShokoEntity>(this, "procedure", 2, this::procedurePredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    public String getSyncedAnimation() {
        return this.f_19804_.m_135370_(ANIMATION);
    }

    public void setAnimation(String animation) {
        // Writes the synced value and the local field together, then sets the hold time. For
        // example, "slash.right" is held 14 ticks, "stun2" 5, and other names 20.
        this.f_19804_.m_135381_(ANIMATION, animation);
        this.animationprocedure = animation;
        switch (animation) {
            case "slash.right" -> this.attackAnimTimer = 14;
            case "heal_touch" -> this.attackAnimTimer = Integer.MAX_VALUE;
            case "heal" -> this.attackAnimTimer = Integer.MAX_VALUE;
            case "stun2" -> this.attackAnimTimer = 5;
            case "simple_domain" -> this.attackAnimTimer = 9999;
            case "death" -> this.attackAnimTimer = 9999;
            // Any unlisted name holds 20 ticks, while "empty" gives 0 so the next action can start
            // at once.
            default -> this.attackAnimTimer = animation.equals("empty") ? 0 : 20;
        }
    }

    public void clearAnimation(String animation) {
        // Clears only when the named clip is the one playing, so other clips are left alone.
        if (this.animationprocedure.equals(animation)) {
            this.setAnimation("empty");
        }
    }

    public boolean isBusy() {
        // True only while a heal clip plays. Melee, wandering, looking around and the hurt stun
        // all check this.
        return this.animationprocedure.equals("heal_touch") || this.animationprocedure.equals("heal");
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Starts the death clip and resets the death counter that the removal countdown
        // increments.
        super.m_6667_(source);
        this.setAnimation("death");
        this.f_20919_ = 0;
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);
        // Client side defers to the inherited handling; equipment changes happen only on the
        // server.
        if (this.m_9236_().m_5776_()) return super.m_6071_(player, hand);

        if (!itemstack.m_41619_()) {
            // An armor item in hand is equipped one unit at a time, and any piece already in that
            // slot is dropped as an item.
            EquipmentSlot slot = Mob.m_147233_(itemstack);
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                ItemStack current = this.m_6844_(slot);
                if (!current.m_41619_()) {
                    this.m_19983_(current.m_41777_());
                }

                ItemStack next = itemstack.m_41777_();
                next.m_41764_(1);
                this.m_8061_(slot, next);
                // Creative-style players keep their stack; everyone else loses the one unit that
                // was equipped.
                if (!player.m_150110_().f_35937_) {
                    itemstack.m_41774_(1);
                }
                return InteractionResult.SUCCESS;
            }
        } else if (player.m_6144_()) {
            // Sneaking with an empty hand removes one piece per click, checking head to feet. The
            // piece goes to the player's inventory, or drops if that fails.
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                ItemStack current = this.m_6844_(slot);
                if (!current.m_41619_()) {
                    this.m_8061_(slot, ItemStack.f_41583_);
                    if (!player.m_36356_(current.m_41777_())) {
                        this.m_19983_(current.m_41777_());
                    }
                    return InteractionResult.SUCCESS;
                }
            }
        }
        return super.m_6071_(player, hand);
    }

    private LivingEntity findInjuredAlly(double radius) {
        // Picks the ally with the lowest health fraction in the box. For example, allies at 10/20
        // (0.5) and 30/40 (0.75) give the first. Returns null when none is below full health.
        AABB area = this.m_20191_().m_82400_(radius);
        List<LivingEntity> allies = this.m_9236_().m_6443_(LivingEntity.class, area,
                e -> isSorcererAlly(e, this) && e.m_21223_() < e.m_21233_());
        return allies.stream()
                .min(Comparator.comparingDouble(e -> e.m_21223_() / e.m_21233_()))
                .orElse(null);
    }

    private void doInstantBurstHeal(LivingEntity ally) {
        // Heals 15% of the ally's maximum, so an ally with 20 maximum health gains 3. It also
        // applies a 120-tick regeneration effect and removes the poison effects.
        float amount = ally.m_21233_() * INSTANT_HEAL_RATIO;
        ally.m_5634_(amount);
        ally.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get(), 120, RCT_OUTPUT_AMPLIFIER, false, false, true));
        ally.m_21195_(JujutsuKaisenModMobEffects.CURSED_POISON.get());
        ally.m_21195_(JujutsuKaisenModMobEffects.DEATH_PAINTINGS_POISON.get());
        ally.m_21195_(MobEffects.f_19614_);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            spawnHealParticles(serverLevel, ally, 30, true);
            this.m_5496_(SoundEvents.f_11862_, 0.6f, 1.3f);
        }
    }

    /**
     * A smaller heal of 2.5 health plus a 60-tick effect. It is called only once every 20 ticks by
     * the tick loop.
     */
    private void doTouchHealTick(LivingEntity ally) {
        if (ally.m_21223_() < ally.m_21233_()) {
            ally.m_5634_(TOUCH_HEAL_AMOUNT);
        }
        ally.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get(), 60, RCT_OUTPUT_AMPLIFIER, false, false, true));
        ally.m_21195_(JujutsuKaisenModMobEffects.CURSED_POISON.get());
        ally.m_21195_(JujutsuKaisenModMobEffects.DEATH_PAINTINGS_POISON.get());
        ally.m_21195_(MobEffects.f_19614_);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Curses near the touch heal take damage from the reversed energy
            AABB touchBox = this.m_20191_().m_82400_(TOUCH_RCT_RADIUS);
            // Damages every curse within 6 blocks of the healer for 5, not just those near the
            // ally.
            List<LivingEntity> enemies = this.m_9236_().m_6443_(LivingEntity.class, touchBox,
                    e -> e != this && e.m_6084_());
            for (LivingEntity enemy : enemies) {
                if (isCurseTarget(enemy)) {
                    enemy.m_6469_(this.m_269291_().m_269425_(), TOUCH_RCT_DAMAGE);
                }
            }
            spawnHealParticles(serverLevel, ally, 8, false);
        }
    }

    private void spawnHealParticles(ServerLevel serverLevel, LivingEntity target, int count, boolean burst) {
        // Burst mode doubles the count and speeds up the particles. A burst with count 30 spawns
        // 60 particles.
        double y = target.m_20186_() + 1.0;
        serverLevel.m_8767_(JujutsuKaisenModParticleTypes.CURSEDENERGYWHITE.get(),
                target.m_20185_(), y, target.m_20189_(), burst ? count * 2 : count,
                0.55, 0.2, 0.55, burst ? 0.1 : 0.04);
    }

    private void updateFleePosition(LivingEntity allyToFlee) {
        // Flee direction points from the ally to this mob, on the horizontal plane only.
        double dx = this.m_20185_() - allyToFlee.m_20185_();
        double dz = this.m_20189_() - allyToFlee.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // When standing on the ally, a random direction is used instead to avoid dividing by
        // nearly zero.
        if (len < 0.01) {
            dx = this.f_19796_.m_188500_() - 0.5;
            dz = this.f_19796_.m_188500_() - 0.5;
            len = Math.sqrt(dx * dx + dz * dz);
        }
        // Flee distance is 12 to 20 blocks. For example, a mob at x=10 with the ally at x=7 gives
        // a unit direction of +x, so with distance 16 the flee x is 26.
        double distance = 12.0 + this.f_19796_.m_188500_() * 8.0;
        double x = this.m_20185_() + (dx / len) * distance;
        double z = this.m_20189_() + (dz / len) * distance;
        this.getPersistentData().m_128347_("shoko_flee_x", x);
        this.getPersistentData().m_128347_("shoko_flee_z", z);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The timer counts down on both sides. MAX_VALUE, used by the heal clips, stays fixed.
        if (this.attackAnimTimer > 0 && this.attackAnimTimer != Integer.MAX_VALUE) {
            this.attackAnimTimer--;
        }
        // All behavior below runs on the server only.
        if (this.m_9236_().m_5776_()) return;

        long now = this.m_9236_().m_46467_();

        // Both long-lasting buffs are reapplied whenever they are missing, so they effectively
        // never lapse.
        if (!this.m_21023_(JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get())) {
            this.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get(), 99999, 40, false, false));
        }
        if (!this.m_21023_(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get())) {
            this.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get(), 99999, 15, false, false));
        }

        // Below 75% health (165 of 220 by default), it regenerates itself. The next allowed time
        // is pushed 300 ticks ahead to rate-limit this.
        if (this.m_6084_() && this.m_21223_() < this.m_21233_() * 0.75f
                && now >= this.getPersistentData().m_128454_("shoko_self_rct_next")) {
            this.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get(), 100, RCT_OUTPUT_AMPLIFIER, false, false, true));
            this.getPersistentData().m_128356_("shoko_self_rct_next", now + SELF_RCT_COOLDOWN_TICKS);
        }

        LivingEntity target = this.m_5448_();
        // A living curse target takes priority over healing. Any heal clip is dropped, and the
        // method returns before looking for allies.
        if (target != null && target.m_6084_() && isCurseTarget(target)) {
            this.clearAnimation("heal_touch");
            this.clearAnimation("heal");
            double d2 = Math.sqrt(this.m_20280_(target));
            this.m_21563_().m_24960_(target, 30, 30);
            // Within 10 blocks, it pushes itself directly away at 0.35 horizontal speed while
            // sprinting. Beyond 22 blocks it closes in, and in between it holds position.
            if (d2 < 10.0) {
                double dx = this.m_20185_() - target.m_20185_();
                double dz = this.m_20189_() - target.m_20189_();
                double l = Math.sqrt(dx * dx + dz * dz);
                if (l > 0.01) {
                    this.m_20334_((dx / l) * 0.35, this.m_20184_().f_82480_, (dz / l) * 0.35);
                }
                this.m_6858_(true);
                this.m_21573_().m_26573_();
            } else if (d2 > 22.0) {
                this.m_21573_().m_5624_(target, 0.85);
                this.m_6858_(false);
            } else {
                this.m_21573_().m_26573_();
                this.m_6858_(false);
            }
            return;
        }

        // Runs only with no curse target. Without an injured ally, any heal clip is cleared and
        // sprinting stops unless a heal clip is still busy.
        LivingEntity ally = this.findInjuredAlly(ALLY_SEARCH_RADIUS);
        if (ally == null) {
            this.clearAnimation("heal_touch");
            this.clearAnimation("heal");
            if (!this.isBusy()) this.m_6858_(false);
            return;
        }

        // Touch range is compared squared: 3.24 is 1.8 blocks.
        double distSq = this.m_20280_(ally);
        boolean ally_in_combat = isInCombat(ally);
        // Squared thresholds: 3.24 is 1.8 blocks and 25.0 below is 5 blocks.
        boolean touchHeal = distSq <= 3.24;

        // When the ally is fighting, it uses a burst heal followed by a retreat instead of the
        // slower touch heal.
        if (ally_in_combat) {
            this.clearAnimation("heal_touch");
            long lastBurstTime = this.getPersistentData().m_128454_("shoko_burst_heal_time");
            long retreatEnd = this.getPersistentData().m_128454_("shoko_retreat_end");

            // While the retreat window is open, it runs to the stored flee point and keeps looking
            // at the ally.
            if (retreatEnd > now) {
                double fx = this.getPersistentData().m_128459_("shoko_flee_x");
                double fz = this.getPersistentData().m_128459_("shoko_flee_z");
                this.m_21573_().m_26519_(fx, this.m_20186_(), fz, 1.15);
                this.m_6858_(true);
                this.m_21563_().m_24960_(ally, 30, 30);
                return;
            }

            // A burst needs touch range and at least 80 ticks since the last one. It then opens a
            // 120-tick retreat toward a freshly computed flee point.
            if (touchHeal && now - lastBurstTime >= 80L) {
                this.m_21573_().m_26573_();
                this.m_21391_(ally, 30, 30);
                this.setAnimation("heal");
                this.doInstantBurstHeal(ally);
                this.getPersistentData().m_128356_("shoko_burst_heal_time", now);
                this.updateFleePosition(ally);
                this.getPersistentData().m_128356_("shoko_retreat_end", now + RETREAT_TICKS);
                return;
            }

            // Out of range or on burst cooldown, it sprints toward the ally with the looping heal
            // clip.
            this.m_21573_().m_5624_(ally, 1.1);
            this.m_6858_(true);
            this.setAnimation("heal");
        } else {
            // A calm ally cancels any pending retreat.
            this.getPersistentData().m_128356_("shoko_retreat_end", 0L);
            if (touchHeal) {
                this.m_21573_().m_26573_();
                this.m_21391_(ally, 30, 30);
                this.setAnimation("heal_touch");
                // Heals only on world ticks divisible by 20, so about once per second, while the
                // heal_touch clip loops.
                if (now % TOUCH_HEAL_INTERVAL == 0) {
                    this.doTouchHealTick(ally);
                }
            } else {
                this.clearAnimation("heal_touch");
                this.setAnimation("heal");
                this.m_21573_().m_5624_(ally, 0.95);
                // Sprints only beyond 5 blocks (25 squared).
                this.m_6858_(distSq > 25.0);
            }
        }
    }

    @Override
    public void m_6075_() {
        // Runs on both sides and copies the synced name into the local field, which the animation
        // predicates read.
        super.m_6075_();
        String current = this.getSyncedAnimation();
        if (!current.equals(this.animationprocedure)) {
            this.animationprocedure = current;
        }
    }

    @Override
    public boolean m_7327_(Entity entity) {
        this.setAnimation("empty");
        this.setAnimation("slash.right");
        if (!this.m_9236_().m_5776_()) {
            StrongattackentityProcedure.execute(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), this);
        }
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A successful hit plays the short stun clip only if no heal clip is running and the
        // current clip's timer has run out.
        boolean attacked = super.m_6469_(source, amount);
        if (attacked && !this.m_9236_().m_5776_() && !this.isBusy() && this.attackAnimTimer <= 0) {
            this.setAnimation("empty");
            this.setAnimation("stun2");
        }
        return attacked;
    }

    @Override
    protected void m_6153_() {
        // The entity is removed once the counter reaches 60, about three seconds after death.
        this.f_20919_++;
        if (this.f_20919_ >= 60) {
            this.m_142687_(Entity.RemovalReason.KILLED);
            this.m_146870_();
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return super.m_6972_(pose).m_20388_(1f);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128359_("animation", this.animationprocedure);
        compound.m_128359_("Texture", this.getTexture());
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // Loading goes through the setters, so the hold timer is set again from the saved name.
        // For example, a saved "heal" loads with MAX_VALUE again.
        if (compound.m_128441_("animation")) this.setAnimation(compound.m_128461_("animation"));
        if (compound.m_128441_("Texture")) this.setTexture(compound.m_128461_("Texture"));
    }
}
