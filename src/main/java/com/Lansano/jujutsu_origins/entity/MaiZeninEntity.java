/*
 * Defines a gun-using hostile mob: its server tick picks a target's gun by distance, keeps spacing
 * from the target and spawns bullets on a cooldown. Three synced values carry state to the
 * GeckoLib animation controllers: an animation name, a texture name and an aiming flag.
 * setAnimation writes the synced name and a local copy and arms attackAnimTimer.
 * procedurePredicate plays that name and resets it to "empty" only after the clip has stopped and
 * the timer has run out. m_6075_ copies the synced name back into animationprocedure, so a value
 * set on one side reaches the predicates on the other.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.client.GunSounds;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.init.ModItems;
import com.Lansano.jujutsu_origins.item.PistolItem;
import com.Lansano.jujutsu_origins.item.RifleItem;
import com.Lansano.jujutsu_origins.item.SniperItem;
import com.Lansano.jujutsu_origins.procedures.MaiZeninCombatProcedure;

import java.util.function.Predicate;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.NotenemyProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MaiZeninEntity extends Monster implements GeoEntity {

    /**
     * Name of the clip the "procedure" controller plays; "empty" means none, which lets the
     * movement controller run instead.
     */
    public static final EntityDataAccessor<String> ANIMATION =
            SynchedEntityData.<String>m_135353_(MaiZeninEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Texture key, defaulting to "maizenin"; it is saved and restored under "Texture".
     */
    public static final EntityDataAccessor<String> TEXTURE =
            SynchedEntityData.<String>m_135353_(MaiZeninEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Written on the server each tick to say whether a live target exists; aimPredicate uses it to
     * choose revolver_aim over revolver_ready.
     */
    public static final EntityDataAccessor<Boolean> AIMING =
            SynchedEntityData.<Boolean>m_135353_(MaiZeninEntity.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private boolean swinging;
    private boolean lastloop;
    private long lastSwing;
    /**
     * Local copy of ANIMATION that all three predicates read; setAnimation and m_6075_ keep it
     * equal to the synced value.
     */
    public String animationprocedure = "empty";
    /**
     * Last name procedurePredicate handed to its controller, so a clip is set once per change
     * instead of being restarted every frame.
     */
    String prevAnim = "empty";

    // Attack timing
    private int attackAnimTimer;

    // AI / shooting state
    private int shootCooldown;
    /**
     * Counts consecutive pistol shots; the seventh becomes a special shot and resets it, and any
     * rifle or sniper shot or losing the target also zeroes it.
     */
    private int revolverShotsFired;

    /**
     * The starting pistol matches weapon's initial value WEAPON_PISTOL (0), so chooseWeapon swaps
     * only when distance calls for another gun.
     */
    public MaiZeninEntity(EntityType<MaiZeninEntity> type, Level world) {
        super(type, world);
        this.f_21364_ = 0;
        this.m_274367_(0.6F);
        // Default weapon — pistol
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.PISTOL.get()));
        this.m_21409_(EquipmentSlot.MAINHAND, 0F);
    }

    /**
     * Client-side constructor used with the spawning packet; it ignores the packet's contents and
     * uses the registered entity type.
     */
    public MaiZeninEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.MAI_ZENIN.get(), world);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults must be registered here before any get or set of these accessors.
        this.f_19804_.m_135372_(ANIMATION, "empty");
        this.f_19804_.m_135372_(TEXTURE, "maizenin");
        this.f_19804_.m_135372_(AIMING, false);
    }

    public void setTexture(String texture) { this.f_19804_.m_135381_(TEXTURE, texture); }
    public String getTexture() { return this.f_19804_.m_135370_(TEXTURE); }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet is what lets the client build this entity through the
        // PlayMessages constructor.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_8099_() {
        // Keeps its distance (within 9 blocks, walk 1.1 and sprint 1.25 speed modifiers) from any
        // living entity passing the m_6084_ check except itself and its current target, so
        // bystanders, allies included, push it away.
        this.f_21345_.m_25352_(1, new AvoidEntityGoal<>(this, LivingEntity.class, 9f, 1.1d, 1.25d,
                (Predicate<LivingEntity>) livingentity -> livingentity != MaiZeninEntity.this && livingentity != this.m_5448_()
                        && livingentity.m_6084_()));
        // Looks up to 32 blocks for targets it must see, excluding players for whom m_7500_ or
        // m_5833_ holds and its own allied types.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 32, true, false,
                (Predicate<LivingEntity>) livingentity -> {
                    if (livingentity instanceof Player playerEntity
                            && (playerEntity.m_7500_() || playerEntity.m_5833_()))
                        return false;
                    if (livingentity instanceof MaiZeninEntity || livingentity instanceof MiwaEntity || livingentity instanceof ShokoEntity)
                        return false;
                    // A missing attribute gives null and counts as not hostile; for example,
                    // HOSTILEVALUE 1 without CURSEDSPIRIT is ignored, while HOSTILEVALUE 2 is
                    // targeted.
                    AttributeInstance cursed = livingentity.m_21051_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
                    AttributeInstance hostile = livingentity.m_21051_(JujutsuKaisenModAttributes.HOSTILEVALUE.get());
                    return (cursed != null && cursed.m_22135_() > 0)
                            || (hostile != null && hostile.m_22135_() >= 2);
                }));
        // Retaliation applies the same filter as target selection, so being hit by a player for
        // whom m_7500_ or m_5833_ holds, by an allied type, or by an attacker passing neither
        // attribute test gives no revenge target.
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this) {
            @Override
            public boolean m_8036_() {
                if (!super.m_8036_()) return false;
                LivingEntity attacker = this.f_26135_.m_21188_();
                if (attacker == null) return false;
                if (attacker instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
                if (attacker instanceof MaiZeninEntity || attacker instanceof MiwaEntity || attacker instanceof ShokoEntity) return false;
                AttributeInstance cursed = attacker.m_21051_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
                AttributeInstance hostile = attacker.m_21051_(JujutsuKaisenModAttributes.HOSTILEVALUE.get());
                return (cursed != null && cursed.m_22135_() > 0)
                        || (hostile != null && hostile.m_22135_() >= 2);
            }
        });
        // Idle wandering and looking run only while NotenemyProcedure returns true, checked when
        // they start and again on every continue check.
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.8d) {
            @Override
            public boolean m_8036_() {
                return super.m_8036_() && NotenemyProcedure.execute(MaiZeninEntity.this);
            }
            @Override
            public boolean m_8045_() {
                return super.m_8045_() && NotenemyProcedure.execute(MaiZeninEntity.this);
            }
        });
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this) {
            @Override
            public boolean m_8036_() {
                return super.m_8036_() && NotenemyProcedure.execute(MaiZeninEntity.this);
            }
            @Override
            public boolean m_8045_() {
                return super.m_8045_() && NotenemyProcedure.execute(MaiZeninEntity.this);
            }
        });
        this.f_21345_.m_25352_(7, new FloatGoal(this));
    }

    @Override
    public MobType m_6336_() { return MobType.f_21640_; }

    @Override
    public SoundEvent m_7975_(DamageSource ds) {
        return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.hurt"));
    }

    @Override
    public SoundEvent m_5592_() {
        return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.death"));
    }

    /**
     * Its own CURSEDSPIRIT 0 and HOSTILEVALUE 1 fall below the thresholds its targeting filter
     * uses, so another instance of that same filter would not pick it.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 90)
                .m_22268_(Attributes.f_22279_, 0.35)
                .m_22268_(Attributes.f_22281_, 14)
                .m_22268_(Attributes.f_22284_, 3)
                .m_22268_(Attributes.f_22285_, 0.4)
                .m_22268_(Attributes.f_22278_, 0.04)
                .m_22268_(Attributes.f_22277_, 50)
                .m_22268_(JujutsuKaisenModAttributes.ATTACK.get(), 6)
                .m_22268_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get(), 0)
                .m_22268_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get(), 10)
                .m_22268_(JujutsuKaisenModAttributes.HOSTILEVALUE.get(), 1)
                .m_22268_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get(), 18);
    }

    // ========================
    //  Animation predicates
    // ========================
    private PlayState movementPredicate(AnimationState<MaiZeninEntity> event) {
        // Any active procedure clip stops the movement layer, giving the procedure controller sole
        // control of the body.
        if (!this.animationprocedure.equals("empty")) return PlayState.STOP;
        if (event.isMoving()) {
            if (this.m_20142_())
                return event.setAndContinue(RawAnimation.begin().thenLoop("sprint"));
            return event.setAndContinue(RawAnimation.begin().thenLoop("walk"));
        }
        return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
    }

    private PlayState aimPredicate(AnimationState<MaiZeninEntity> event) {
        // The aim layer runs only with a pistol in hand and yields to the death and simple_domain
        // clips.
        if (this.animationprocedure.equals("death") || this.animationprocedure.equals("simple_domain"))
            return PlayState.STOP;
        if (!(this.m_21205_().m_41720_() instanceof PistolItem)) return PlayState.STOP;
        return event.setAndContinue(RawAnimation.begin().thenLoop(
                (boolean) this.f_19804_.m_135370_(AIMING)
                        ? "revolver_aim" : "revolver_ready"));
    }

    private PlayState procedurePredicate(AnimationState<MaiZeninEntity> event) {
        if (!this.animationprocedure.equals("empty")) {
            // Setting the animation only on a name change avoids restarting the clip every
            // animation frame.
            if (!this.animationprocedure.equals(this.prevAnim)) {
                event.getController().setAnimation(RawAnimation.begin().thenPlay(this.animationprocedure));
                this.prevAnim = this.animationprocedure;
            }
            // Death is excluded so its final pose holds instead of being reset to "empty".
            if (event.getController().getAnimationState() == AnimationController.State.STOPPED
                    && !this.animationprocedure.equals("death")) {
                // Don't reset timer-based animations until attackAnimTimer expires
                if (this.attackAnimTimer <= 0) {
                    this.setAnimation("empty");
                    event.getController().forceAnimationReset();
                }
            }
            return PlayState.CONTINUE;
        }
        // Clearing prevAnim lets the same name play again the next time it is set.
        if (!this.prevAnim.equals("empty")) {
            this.prevAnim = "empty";
            return PlayState.STOP;
        }
        return PlayState.STOP;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        // The numbers are transition lengths in ticks: 0 for movement and fire, 6 for aim, 2 for
        // procedure.
        data.add(new AnimationController<>(this, "movement", 0, this::movementPredicate));
        data.add(new AnimationController<>(this, "aim", 6, this::aimPredicate));
        data.add(new AnimationController<>(this, "procedure", 2, this::procedurePredicate));
        // Trigger-only controller for the shoot animation
        data.add(new AnimationController<>(this, "fire", 0, state -> PlayState.STOP)
                .triggerableAnim("shoot", RawAnimation.begin().then("revolver_shoot", Animation.LoopType.PLAY_ONCE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    public String getSyncedAnimation() {
        return this.f_19804_.<String>m_135370_(ANIMATION);
    }

    /**
     * Also arms attackAnimTimer, which procedurePredicate waits on before clearing the clip; for
     * example, "slash.right" gets 14 ticks, an unlisted name such as "roll" gets 20, and "empty"
     * gets 0, while 9999 for death and simple_domain holds them indefinitely in practice.
     */
    public void setAnimation(String animation) {
        this.f_19804_.m_135381_(ANIMATION, animation);
        this.animationprocedure = animation;
        switch (animation) {
            case "shoot" -> this.attackAnimTimer = 10;
            case "stun2" -> this.attackAnimTimer = 5;
            case "slash.right" -> this.attackAnimTimer = 14;
            case "simple_domain" -> this.attackAnimTimer = 9999;
            case "death" -> this.attackAnimTimer = 9999;
            default -> this.attackAnimTimer = animation.equals("empty") ? 0 : 20;
        }
    }

    // ========================
    //  Death animation handling
    // ========================
    @Override
    public void m_6667_(DamageSource source) {
        // setAnimation("death") also sets a 9999 timer, so m_6469_ won't replace the clip with a
        // stun.
        super.m_6667_(source);
        this.setAnimation("death");
        // Restarts the counter that m_6153_ counts up to 60 before removal.
        this.f_20919_ = 0;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Tick down attack animation timer
        if (this.attackAnimTimer > 0) {
            this.attackAnimTimer--;
        }

        if (!this.m_9236_().m_5776_() && this.m_6084_()) {
            // Run the combat procedure
            MaiZeninCombatProcedure.execute(this.m_9236_(), this);

            LivingEntity target = this.m_5448_();
            boolean hasTarget = target != null && target.m_6084_();

            // Writes only on change, so the flag flips once when a target is gained or lost rather
            // than on every tick.
            if ((boolean) this.f_19804_.m_135370_(AIMING) != hasTarget) {
                this.f_19804_.m_135381_(AIMING, hasTarget);
            }

            // Periodically make sure the held GeoItem has a GeckoLib ID
            if (this.f_19797_ % 20 == 1 && this.m_9236_() instanceof ServerLevel sl) {
                ItemStack held = this.m_21205_();
                if (held.m_41720_() instanceof GeoItem) {
                    GeoItem.getOrAssignId(held, sl);
                }
            }

            if (hasTarget) {
                // m_20280_ returns a squared distance, so the root gives the block distances the
                // bands below compare against.
                double dist = Math.sqrt(this.m_20280_(target));
                this.m_21563_().m_24960_(target, 30.0f, 30.0f);

                chooseWeapon(dist);

                // Pistol/rifle combat positioning: mid-range engagement. Too close → back away.
                if (dist < 10.0) {
                    double dx = this.m_20185_() - target.m_20185_();
                    double dz = this.m_20189_() - target.m_20189_();
                    double len = Math.sqrt(dx * dx + dz * dz);
                    // The push is 0.35 per tick horizontally, keeping vertical velocity; the
                    // length guard avoids dividing by almost zero when both stand at the same
                    // spot.
                    if (len > 0.01) {
                        this.m_20334_(dx / len * 0.35, this.m_20184_().f_82480_, dz / len * 0.35);
                    }
                    this.m_6858_(true);
                    this.m_21573_().m_26573_();
                } else if (dist > 22.0) {
                    this.m_21573_().m_5624_(target, 0.85);
                    this.m_6858_(false);
                } else {
                    this.m_21573_().m_26573_();
                    this.m_6858_(false);
                }

                // Fire weapon
                if (dist <= 30.0 && this.m_142582_(target) && this.shootCooldown <= 0) {
                    // The weapon chosen above this tick sets the delay; the decrement at the end
                    // of the same tick means a pistol with 15 fires exactly every 15 ticks.
                    this.shootCooldown = weaponReloadTicks();

                    if (weapon != WEAPON_PISTOL) {
                        // Rifle / sniper — no special shot counting
                        this.revolverShotsFired = 0;
                    } else {
                        this.revolverShotsFired++;
                    }

                    // Example with a pistol: shots one to six are normal; the seventh is special,
                    // resets the count and sets an 80-tick cooldown in place of 15.
                    boolean isSpecial = weapon == WEAPON_PISTOL && this.revolverShotsFired >= 7;
                    if (isSpecial) {
                        this.revolverShotsFired = 0;
                        this.shootCooldown = 80; // Extra long cooldown after special
                    }
                    this.shootArrow(target, isSpecial);
                }
            } else {
                // Clearing both means the next target is fired on at once and the special-shot
                // count starts fresh.
                this.revolverShotsFired = 0;
                this.shootCooldown = 0;
            }

            // Tick down shoot cooldown
            if (this.shootCooldown > 0) {
                this.shootCooldown--;
            }
        }
    }

    /**
     * Current gun; it is not saved, so after loading it starts again as WEAPON_PISTOL.
     */
    private int weapon = 0;

    private void chooseWeapon(double dist) {
        // Example: a sniper at 14 blocks stays a sniper (above 13) but switches to rifle at 12. A
        // rifle at 7 stays (above 6.5), at 6 becomes a pistol, and at 16 becomes a sniper because
        // the hold only covers 15 or less.
        int w = dist > 15.0 ? WEAPON_SNIPER : dist > 8.0 ? WEAPON_RIFLE : WEAPON_PISTOL;
        // Hysteresis: don't switch if already using the weapon and distance didn't clearly change
        if (w == weapon) return;
        if (weapon == WEAPON_SNIPER && dist > 13.0) return; // stay sniper until clearly close
        if (weapon == WEAPON_RIFLE && dist > 6.5 && dist <= 15.0) return; // stay rifle in range
        weapon = w;
        // A new stack replaces the held item on each switch.
        ItemStack stack = switch (w) {
            case WEAPON_SNIPER -> new ItemStack(ModItems.SNIPER.get());
            case WEAPON_RIFLE -> new ItemStack(ModItems.ZENIN_RIFLE.get());
            default -> new ItemStack(ModItems.PISTOL.get());
        };
        this.m_8061_(EquipmentSlot.MAINHAND, stack);
        // Grant GeckoLib ID server-side so client animations sync
        if (this.m_9236_() instanceof ServerLevel sl) {
            GeoItem.getOrAssignId(stack, sl);
        }
    }

    /**
     * Ticks between shots per gun; the special pistol shot overrides this with 80.
     */
    private int weaponReloadTicks() {
        return switch (weapon) {
            case WEAPON_SNIPER -> 35;
            case WEAPON_RIFLE -> 11;
            default -> 15;
        };
    }

    private static final int WEAPON_PISTOL = 0;
    private static final int WEAPON_RIFLE = 1;
    private static final int WEAPON_SNIPER = 2;

    // ========================
    //  Shooting logic
    // ========================
    private void shootArrow(LivingEntity target, boolean isCeBullet) {
        // Yaw from f_20883_, converted to radians, sets a muzzle 0.95 blocks forward, 0.28 to the
        // side and 1.4 above the feet. Example: at yaw 0, mx = x − 0.28 and mz = z + 0.95.
        float yRot = this.f_20883_ * ((float) Math.PI / 180f);
        double armX = -Mth.m_14031_(yRot);
        double armY = -Mth.m_14089_(yRot);

        double mx = this.m_20185_() + armX * 0.95 + armY * 0.28;
        double my = this.m_20186_() + 1.4;
        double mz = this.m_20189_() + Mth.m_14089_(yRot) * 0.95 + armX * 0.28;

        boolean sniper = weapon == WEAPON_SNIPER;
        boolean rifle = weapon == WEAPON_RIFLE;

        BulletPistolEntity bullet = new BulletPistolEntity(
                ModEntities.BULLET_PISTOL.get(), this, this.m_9236_());
        bullet.m_6034_(mx, my, mz);

        double dx = target.m_20185_() - mx;
        // Aims at a point 0.6 of the way up the target's height.
        double dy = target.m_20227_(0.6) - my;
        double dz = target.m_20189_() - mz;
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);

        bullet.m_36781_(0);
        bullet.setCeBullet(isCeBullet);
        bullet.setSniper(sniper);
        bullet.setRifle(rifle);
        bullet.setPowerLevel(0);
        // Only a pistol shot passes true here.
        bullet.m_36762_(!sniper && !rifle);
        bullet.m_20242_(true);
        // Speeds are 7 for sniper, 5.5 for rifle and 4.5 for pistol; spread is 0.2 for sniper and
        // 0.5 otherwise.
        float bulletSpeed = sniper ? 7.0F : rifle ? 5.5F : 4.5f + 0.0f;
        float inaccuracy = sniper ? 0.2F : rifle ? 0.5F : 0.5f;
        // Lifts aim by 1% of horizontal distance, so a target 20 blocks away is aimed 0.2 blocks
        // higher.
        bullet.m_6686_(dx, dy + horizontalDist * 0.01, dz, bulletSpeed, inaccuracy);
        this.m_9236_().m_7967_(bullet);

        // Trigger the fire controller's shoot animation
        this.triggerAnim("fire", "shoot");
        // Also play the held gun's shoot animation
        net.minecraft.world.item.ItemStack held = this.m_21205_();
        if (held.m_41720_() instanceof com.Lansano.jujutsu_origins.item.PistolItem p) {
            p.playAnim(this, held, "shoot");
        } else if (held.m_41720_() instanceof com.Lansano.jujutsu_origins.item.RifleItem r) {
            r.playAnim(this, held, "shoot");
        } else if (held.m_41720_() instanceof com.Lansano.jujutsu_origins.item.SniperItem s) {
            s.playAnim(this, held, "shoot");
        }
        // Ensure game-loop animation timer doesn't kill the animation
        this.attackAnimTimer = Math.max(this.attackAnimTimer, 6);

        // Play gunshot sound
        com.Lansano.jujutsu_origins.client.GunSounds.shot(m_9236_(), this, sniper ? 1.0 : rifle ? 0.9 : isCeBullet ? 0.95 : 0.8);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A lethal hit runs m_6667_ inside this call, setting a 9999 timer, so the stun below is
        // skipped and death stays.
        boolean hit = super.m_6469_(source, amount);
        // A stun starts only when no timed clip is running; the final state is "stun2" with a
        // 5-tick timer.
        if (hit && !this.m_9236_().m_5776_() && this.attackAnimTimer <= 0) {
            this.setAnimation("empty");
            this.setAnimation("stun2");
        }
        return hit;
    }

    @Override
    public void m_6075_() {
        // On the client this is how animationprocedure learns of names the server set through
        // setAnimation.
        super.m_6075_();
        String anim = this.getSyncedAnimation();
        if (!anim.equals(this.animationprocedure)) {
            this.animationprocedure = anim;
        }
    }

    @Override
    public boolean m_7327_(Entity entity) {
        // Contact attacks never land, so it deals no melee damage through this method.
        return false;
    }

    @Override
    protected void m_6153_() {
        // Lets the death clip play for 60 ticks, counted from the reset in m_6667_, before
        // removal.
        this.f_20919_++;
        if (this.f_20919_ >= 60) {
            this.m_142687_(Entity.RemovalReason.KILLED);
            this.m_146870_();
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Scaling by 1 leaves the dimensions unchanged.
        return super.m_6972_(pose).m_20388_(1f);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // Stores the local copy, which m_6075_ keeps equal to the synced name.
        compound.m_128359_("animation", this.animationprocedure);
        compound.m_128359_("Texture", this.getTexture());
        compound.m_128405_("revolverShotsFired", this.revolverShotsFired);
        compound.m_128405_("shootCooldown", this.shootCooldown);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        if (compound.m_128441_("animation"))
            this.setAnimation(compound.m_128461_("animation"));
        if (compound.m_128441_("Texture"))
            this.setTexture(compound.m_128461_("Texture"));
        // Absent keys read as 0, giving no count and no cooldown.
        this.revolverShotsFired = compound.m_128451_("revolverShotsFired");
        this.shootCooldown = compound.m_128451_("shootCooldown");
    }
}
