/*
 * Keeps a breath effect attached to its owner's mouth for a limited number of ticks. spawn records
 * the owner's UUID, places the entity at mouthOf(owner) with the owner's yaw and pitch, and sets
 * LENGTH to 5. Callers can resize it through setLength, which clamps the value. Each server tick
 * looks the owner up by UUID and removes the entity once its age passes life, the owner is gone or
 * dead, or uraume_active is not 2. Otherwise the tick copies the mouth position and facing again.
 * Owner, length and life are saved and restored with the entity.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Breath entity anchored to the owner's mouth and facing. It despawns after its
 * lifetime, or as soon as the owner dies or "uraume_active" is no longer 2.
 */
public class UraumeBreathEntity extends Entity {
    /**
     * Synced so the client can draw the breath at its current length; it also sizes the cull box.
     */
    public static final EntityDataAccessor<Float> LENGTH = SynchedEntityData.m_135353_(UraumeBreathEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Server-side only; while it is null, the owner lookup is skipped and the next tick removes
     * the entity.
     */
    private UUID ownerUUID;
    /**
     * Maximum age in ticks. Removal happens once the age exceeds it, so the default of 60 runs
     * through tick 60 and ends on tick 61.
     */
    private int life = 60;

    public UraumeBreathEntity(EntityType<? extends UraumeBreathEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public UraumeBreathEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.URAUME_BREATH.get(), world);
    }

    public static UraumeBreathEntity spawn(ServerLevel level, LivingEntity owner) {
        UraumeBreathEntity e = new UraumeBreathEntity(ModEntities.URAUME_BREATH.get(), level);
        e.ownerUUID = owner.m_20148_();
        Vec3 mouth = mouthOf(owner);
        e.m_6034_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_);
        e.m_146922_(owner.m_146908_());
        e.m_146926_(owner.m_146909_());
        e.f_19804_.m_135381_(LENGTH, 5f);
        level.m_7967_(e);
        return e;
    }

    /** Where the breath comes out: the owner's eye position, pushed a bit forward and down. */
    public static Vec3 mouthOf(Entity caster) {
        Vec3 eye = new Vec3(caster.m_20185_(), caster.m_20186_() + caster.m_20192_(), caster.m_20189_());
        // The caster's eye height is added to its position to get the eye point. The facing vector
        // is normalized and scaled to 0.6, so the offset is always 0.6 forward, and the point is
        // then moved 0.15 down.
        return eye.m_82549_(caster.m_20154_().m_82541_().m_82490_(0.6)).m_82520_(0, -0.15, 0);
    }

    public void setLength(float len) {
        // Clamped to 1..24, so 30 becomes 24 and 0 becomes 1.
        this.f_19804_.m_135381_(LENGTH, Math.max(1f, Math.min(24f, len)));
    }

    public float getLength() {
        return this.f_19804_.m_135370_(LENGTH);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20242_(true);
        this.m_20334_(0, 0, 0);
        if (this.m_9236_().m_5776_()) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        // Age is checked before the owner lookup, so the breath ends on time even while the owner
        // stays valid.
        if (this.f_19797_ > life) {
            this.m_146870_();
            return;
        }
        LivingEntity owner = null;
        if (ownerUUID != null) {
            Entity e = sl.m_8791_(ownerUUID);
            if (e instanceof LivingEntity le) owner = le;
        }
        // uraume_active must be exactly 2; any other value ends the breath.
        if (owner == null || !owner.m_6084_()
                || owner.getPersistentData().m_128459_("uraume_active") != 2) {
            this.m_146870_();
            return;
        }
        Vec3 mouth = mouthOf(owner);
        // Facing is copied along with position, so the breath turns with the owner.
        this.m_6021_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_);
        this.m_146922_(owner.m_146908_());
        this.m_146926_(owner.m_146909_());
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(LENGTH, 5f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Owner is read only when the tag has it, and LENGTH is set straight from the tag without
        // the clamp in setLength.
        if (tag.m_128403_("Owner")) this.ownerUUID = tag.m_128342_("Owner");
        this.f_19804_.m_135381_(LENGTH, tag.m_128457_("Length"));
        this.life = tag.m_128451_("Life");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        tag.m_128350_("Length", getLength());
        tag.m_128405_("Life", life);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public AABB m_6921_() {
        // Horizontal reach is length plus 6 and vertical reach a fixed 6, so length 5 gives
        // half-extents of 11, 6 and 11.
        float reach = getLength() + 6f;
        return new AABB(this.m_20185_() - reach, this.m_20186_() - 6, this.m_20189_() - reach,
                this.m_20185_() + reach, this.m_20186_() + 6, this.m_20189_() + reach);
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }
}
