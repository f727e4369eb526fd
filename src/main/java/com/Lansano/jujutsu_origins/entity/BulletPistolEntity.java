/*
 * Bullet projectile built on AbstractArrow in three kinds: pistol, rifle and sniper. The kind
 * comes from two synced flags, and the sniper flag is checked first everywhere. On the server,
 * hitting a living entity deals damage computed by JujutsuSkillMath, with a 1.5× headshot bonus
 * for sniper shots. It also plays a sound, sends particles and removes the bullet. Hitting a block
 * or any other entity, landing, or outliving its tick limit also removes it. The kind, ceBullet
 * and powerLevel are saved to and loaded from NBT.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.init.ModItems;
import com.Lansano.jujutsu_origins.utils.JujutsuSkillMath;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * 銃弾エンティティ (BULLET_PISTOL)
 * - 通常弾・ライフル弾・スナイパー弾
 * - 着弾でダメージを与えて消滅
 */
public class BulletPistolEntity extends AbstractArrow {

    /**
     * Synced so clients know the kind. If both flags are set, damage, sound pitch and lifetime all
     * follow the sniper values.
     */
    private static final EntityDataAccessor<Boolean> SNIPER =
        SynchedEntityData.m_135353_(BulletPistolEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> RIFLE =
        SynchedEntityData.m_135353_(BulletPistolEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Both this and powerLevel exist only on the server copy; they travel through NBT and are not
     * synced.
     */
    private boolean ceBullet = false;
    private int powerLevel = 0;

    public BulletPistolEntity(EntityType<? extends BulletPistolEntity> type, Level level) {
        super(type, level);
    }

    public BulletPistolEntity(EntityType<? extends BulletPistolEntity> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    public BulletPistolEntity(PlayMessages.SpawnEntity spawnEntity, Level level) {
        // Forge spawn-packet constructor. It uses the registered BULLET_PISTOL type, and the kind
        // arrives afterwards through the synced data.
        this(ModEntities.BULLET_PISTOL.get(), level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(SNIPER, false);
        this.f_19804_.m_135372_(RIFLE, false);
    }

    public void setSniper(boolean sniper) {
        this.f_19804_.m_135381_(SNIPER, sniper);
    }

    public boolean isSniper() {
        return this.f_19804_.m_135370_(SNIPER);
    }

    public void setRifle(boolean rifle) {
        this.f_19804_.m_135381_(RIFLE, rifle);
    }

    public boolean isRifle() {
        return this.f_19804_.m_135370_(RIFLE);
    }

    public void setCeBullet(boolean ceBullet) { this.ceBullet = ceBullet; }

    /** 発射者の弾威力レベル（0未満は0） */
    public void setPowerLevel(int powerLevel) { this.powerLevel = Math.max(0, powerLevel); }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected ItemStack m_7941_() {
        return new ItemStack(ModItems.BULLET_ITEM.get());
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (!this.m_9236_().m_5776_() && result.m_82443_() instanceof LivingEntity living) {
            // With no owner, the bullet itself becomes the damage source's entity.
            Entity owner = this.m_19749_() != null ? this.m_19749_() : this;

            // Null is passed to the damage math when the owner is not a living entity.
            LivingEntity shooter = owner instanceof LivingEntity ol ? ol : null;
            boolean headshot = false;
            Vec3 impact = result.m_82450_();
            float dmg;
            if (this.isSniper()) {
                // スナイパー: ヘッドショットボーナスあり
                dmg = com.Lansano.jujutsu_origins.utils.JujutsuSkillMath.getSniperDamage(shooter, powerLevel);
                Vec3 from = this.m_20182_();
                // Clips the segment from the bullet's position along one tick of velocity against
                // the target's box grown by 0.5. If it misses, the bullet's own position is used
                // as the impact point.
                impact = living.m_20191_().m_82400_(0.5)
                    .m_82371_(from, from.m_82549_(this.m_20184_()))
                    .orElse(from);
                // Example: for a target at y=64 with height 1.8, a headshot needs an impact at y ≥
                // 65.35, and the damage is then multiplied by 1.5.
                headshot = impact.f_82480_ >= living.m_20186_() + living.m_20206_() * 0.75;
                if (headshot) dmg *= 1.5f;
            } else if (this.isRifle()) {
                // ライフル弾
                dmg = com.Lansano.jujutsu_origins.utils.JujutsuSkillMath.getRifleDamage(shooter, powerLevel);
            } else {
                dmg = com.Lansano.jujutsu_origins.utils.JujutsuSkillMath.getBulletDamage(shooter, ceBullet, powerLevel);
            }
            var holder = this.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("jujutsu_kaisen", "curseddamage_1")));
            DamageSource src = new DamageSource(holder, owner);
            // Zeroing the hurt cooldown lets back-to-back bullets each deal damage instead of
            // being absorbed.
            living.f_19802_ = 0;
            // 攻撃クールダウン状態を設定
            living.getPersistentData().m_128379_("attack_cool", true);
            living.getPersistentData().m_128347_("attack_cool_time", 0.0);
            // The sound plays only when the hurt call accepts the hit. Volume is 1 for rifle or
            // sniper and 0.8 for pistol; pitch is 0.75, 0.9 or 1.2.
            if (living.m_6469_(src, dmg)) {
                this.m_5496_(SoundEvents.f_11685_,
                    isRifle() || isSniper() ? 1f : 0.8f,
                    isSniper() ? 0.75f : isRifle() ? 0.9f : 1.2f);
            }
            if (this.m_9236_() instanceof ServerLevel s) {
                s.m_8767_(ParticleTypes.f_123797_, living.m_20185_(),
                    living.m_20186_() + living.m_20206_() * 0.5, living.m_20189_(),
                    ceBullet || headshot ? 12 : 6, 0.25, 0.25, 0.25, 0.05);
                if (headshot) {
                    s.m_8767_(ParticleTypes.f_123808_, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                        10, 0.15, 0.15, 0.15, 0.2);
                }
            }
            this.m_146870_();
            // Returning here skips AbstractArrow's own entity-hit handling for living targets.
            return;
        }

        // Non-living targets get the default handling, then the bullet is removed on the server.
        super.m_5790_(result);
        if (!this.m_9236_().m_5776_()) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // Removing the bullet on any block hit keeps it from staying stuck in the block.
        super.m_8060_(result);
        if (!this.m_9236_().m_5776_()) {
            this.m_146870_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The bullet is removed once it lands or passes 100 ticks as sniper, 80 as rifle or 60 as
        // pistol.
        if (!this.m_9236_().m_5776_() && (this.f_36703_ || this.f_19797_ > (isSniper() ? 100 : isRifle() ? 80 : 60))) {
            this.m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag nbt) {
        super.m_7380_(nbt);
        nbt.m_128379_("ceBullet", this.ceBullet);
        nbt.m_128405_("powerLevel", this.powerLevel);
        nbt.m_128379_("sniper", this.isSniper());
        nbt.m_128379_("rifle", this.isRifle());
    }

    @Override
    public void m_7378_(CompoundTag nbt) {
        super.m_7378_(nbt);
        ceBullet = nbt.m_128471_("ceBullet");
        powerLevel = nbt.m_128451_("powerLevel");
        // The setters write the loaded flags back into synced data so clients see the restored
        // kind.
        this.setSniper(nbt.m_128471_("sniper"));
        this.setRifle(nbt.m_128471_("rifle"));
    }
}
