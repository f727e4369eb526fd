package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.client.renderer.PoseSnapshot;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * Whip Crack after-image. Extends LivingEntity so that it can show armour pieces, but
 * every mechanic that would make it behave like a real mob is disabled:
 *
 *   - No movement: velocity is wiped every tick
 *   - No collision, no gravity, no push, no damage
 *   - The owner's pose and size are stored in synced data (see {@link #capturePose})
 *
 * Despawns after {@link #LIFETIME_TICKS} (~0.8 s) of existing.
 */
public class NaobitoAfterimageEntity extends LivingEntity {

    /** How long the afterimage exists before despawning. ~0.8 s. */
    private static final int LIFETIME_TICKS = 16;

    // Synced pose data — copied from the owner.
    private static final EntityDataAccessor<Float> DATA_GHOST_Y_ROT          = SynchedEntityData.m_135353_(NaobitoAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_X_ROT          = SynchedEntityData.m_135353_(NaobitoAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_Y_BODY_ROT     = SynchedEntityData.m_135353_(NaobitoAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_Y_HEAD_ROT     = SynchedEntityData.m_135353_(NaobitoAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_LIMB_SWING     = SynchedEntityData.m_135353_(NaobitoAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_LIMB_SWING_AMOUNT = SynchedEntityData.m_135353_(NaobitoAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<UUID>> DATA_GHOST_OWNER  = SynchedEntityData.m_135353_(NaobitoAfterimageEntity.class, EntityDataSerializers.f_135041_);

    // Synced size info: the owner's bounding-box dimensions, captured with the pose.
    private static final EntityDataAccessor<Float> DATA_GHOST_BB_WIDTH  = SynchedEntityData.m_135353_(NaobitoAfterimageEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GHOST_BB_HEIGHT = SynchedEntityData.m_135353_(NaobitoAfterimageEntity.class, EntityDataSerializers.f_135029_);

    /** Cached owner reference — lazily resolved on first access, never persisted. */
    private LivingEntity cachedOwner;
    /** Cached pose snapshot. Stored as Object and cast to PoseSnapshot in the accessor. */
    private Object poseSnapshot;
    /** Extra render scale (not synced, not persisted). 1.0 means no extra scaling. */
    private float clientSize = 1.0f;
    /** Armour snapshot (head, chest, legs, feet) read by the equipment getters. */
    private ItemStack[] clientArmor = new ItemStack[]{ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};

    /**
     * Constructor flags are set before any tick runs. Health is written only on the logical
     * server, never on the client side.
     */
    public NaobitoAfterimageEntity(EntityType<? extends NaobitoAfterimageEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;           // never touches terrain
        this.f_19811_ = true;
        this.m_20242_(true);            // ghosts float in place
        this.m_20225_(true);
        if (!level.m_5776_()) this.m_21153_(20.0f);
    }

    /**
     * The 20.0 here is the same amount the constructor sets as health.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.0D);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * These defaults hold until capturePose runs: zero rotation and limb swing, no owner, and a
     * 0.6 × 1.8 box. Anything reading the ghost before capture sees these values.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_GHOST_Y_ROT,          0.0f);
        this.f_19804_.m_135372_(DATA_GHOST_X_ROT,          0.0f);
        this.f_19804_.m_135372_(DATA_GHOST_Y_BODY_ROT,     0.0f);
        this.f_19804_.m_135372_(DATA_GHOST_Y_HEAD_ROT,     0.0f);
        this.f_19804_.m_135372_(DATA_GHOST_LIMB_SWING,     0.0f);
        this.f_19804_.m_135372_(DATA_GHOST_LIMB_SWING_AMOUNT, 0.0f);
        this.f_19804_.m_135372_(DATA_GHOST_OWNER,          Optional.empty());
        this.f_19804_.m_135372_(DATA_GHOST_BB_WIDTH,       0.6f);
        this.f_19804_.m_135372_(DATA_GHOST_BB_HEIGHT,      1.8f);
    }

    /* ---------------------------------------------------------------------- */
    /*  Server-side pose capture                                                */
    /* ---------------------------------------------------------------------- */

    /** Snapshots the owner's current pose + size into synced data. */
    public void capturePose(LivingEntity owner) {
        // Every synced field is overwritten on each call, so calling again simply re-captures the
        // owner's current state.
        this.f_19804_.m_135381_(DATA_GHOST_Y_ROT,            owner.m_146908_());
        this.f_19804_.m_135381_(DATA_GHOST_X_ROT,            owner.m_146909_());
        this.f_19804_.m_135381_(DATA_GHOST_Y_BODY_ROT,       owner.f_20883_);
        this.f_19804_.m_135381_(DATA_GHOST_Y_HEAD_ROT,       owner.f_20885_);
        this.f_19804_.m_135381_(DATA_GHOST_LIMB_SWING,       owner.f_19787_);
        this.f_19804_.m_135381_(DATA_GHOST_LIMB_SWING_AMOUNT, owner.f_19867_);
        this.f_19804_.m_135381_(DATA_GHOST_OWNER,            Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(DATA_GHOST_BB_WIDTH,         owner.m_20205_());
        this.f_19804_.m_135381_(DATA_GHOST_BB_HEIGHT,        owner.m_20206_());
        // Setting the cache here lets getOwner return the owner at once, without the 32-block
        // search.
        this.cachedOwner = owner;
    }

    /** Getters for the synced pose data. */
    public float getGhostYRot()            { return this.f_19804_.m_135370_(DATA_GHOST_Y_ROT); }
    public float getGhostXRot()            { return this.f_19804_.m_135370_(DATA_GHOST_X_ROT); }
    public float getGhostYBodyRot()        { return this.f_19804_.m_135370_(DATA_GHOST_Y_BODY_ROT); }
    public float getGhostYHeadRot()        { return this.f_19804_.m_135370_(DATA_GHOST_Y_HEAD_ROT); }
    public float getGhostLimbSwing()       { return this.f_19804_.m_135370_(DATA_GHOST_LIMB_SWING); }
    public float getGhostLimbSwingAmount() { return this.f_19804_.m_135370_(DATA_GHOST_LIMB_SWING_AMOUNT); }
    public float getGhostBbWidth()         { return this.f_19804_.m_135370_(DATA_GHOST_BB_WIDTH); }
    public float getGhostBbHeight()        { return this.f_19804_.m_135370_(DATA_GHOST_BB_HEIGHT); }

    /** Extra render scale multiplier. Non-positive values fall back to 1.0. Not persisted. */
    public float getClientSize() { return this.clientSize; }
    /**
     * NaN also fails s > 0, so it falls back to 1.0 as well.
     */
    public void setClientSize(float s) { this.clientSize = s > 0 ? s : 1.0f; }

    /** Copies up to four armour stacks; missing or null entries become empty. */
    public void setClientArmor(ItemStack[] stacks) {
        // Always fills all four slots. A null array, a short array or null entries leave the empty
        // stack, and entries past index 3 are ignored, so the array never holds null.
        for (int i = 0; i < 4; i++) {
            this.clientArmor[i] = (stacks != null && i < stacks.length && stacks[i] != null)
                    ? stacks[i].m_41777_() : ItemStack.f_41583_;
        }
    }
    /**
     * Returns the live array, not a copy; writes through it change what the equipment getters
     * return.
     */
    public ItemStack[] getClientArmor() { return this.clientArmor; }

    /** Pose snapshot stored via {@link #setPoseSnapshot}, or null if none was set. */
    @Nullable
    public PoseSnapshot getPoseSnapshot() {
        // The cast cannot fail, since setPoseSnapshot is the only writer and it accepts only
        // PoseSnapshot.
        return (PoseSnapshot) this.poseSnapshot;
    }
    public void setPoseSnapshot(PoseSnapshot snap) {
        this.poseSnapshot = snap;
    }

    /** Resolve the owner entity, or null if UUID is unset / owner cannot be found. */
    @Nullable
    public LivingEntity getOwner() {
        // An unset owner UUID yields null even when a cached reference exists.
        Optional<UUID> ownerId = this.f_19804_.m_135370_(DATA_GHOST_OWNER);
        if (ownerId.isEmpty()) return null;
        // The cached reference is reused while m_213877_() is false; otherwise the area is
        // searched.
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        // Re-resolve by searching living entities within 32 blocks for the owner's UUID.
        List<LivingEntity> found = this.m_9236_().m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82400_(32.0),
                e -> e.m_20148_().equals(ownerId.get()));
        // If several entities match, the first in the search result is kept.
        if (!found.isEmpty()) cachedOwner = found.get(0);
        return cachedOwner;
    }

    /* ---------------------------------------------------------------------- */
    /*  Lifecycle — single-shot despawn after LIFETIME_TICKS                   */
    /* ---------------------------------------------------------------------- */

    @Override
    public void m_8119_() {
        // This override does not call super, so the age counter is advanced here by hand.
        this.f_19797_++;
        // Freeze position: any residual velocity is wiped.
        this.m_20334_(0, 0, 0);
        // Removal is server-side and the comparison is strict: with LIFETIME_TICKS = 16 the ghost
        // goes once the counter reaches 17.
        if (!this.m_9236_().m_5776_() && this.f_19797_ > LIFETIME_TICKS) {
            this.m_146870_();
        }
    }

    /* ---------------------------------------------------------------------- */
    /*  Immunity — nothing can hurt / push / shove them                        */
    /* ---------------------------------------------------------------------- */

    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6087_() { return false; }

    /* ---------------------------------------------------------------------- */
    /*  Equipment — armour slots come from clientArmor; hands stay empty.      */
    /* ---------------------------------------------------------------------- */

    @Override public Iterable<ItemStack> m_6168_() {
        // List.of rejects null elements, so clientArmor must stay null-free. setClientArmor
        // ensures that; writes through getClientArmor must as well.
        return List.of(clientArmor);
    }
    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        // The switch expression has no default branch, so it must name every EquipmentSlot
        // constant to compile. Hands always report the empty stack.
        return switch (slot) {
            case HEAD      -> clientArmor[0];
            case CHEST     -> clientArmor[1];
            case LEGS      -> clientArmor[2];
            case FEET      -> clientArmor[3];
            case MAINHAND  -> ItemStack.f_41583_;
            case OFFHAND   -> ItemStack.f_41583_;
        };
    }
    /**
     * Ignoring writes keeps setClientArmor as the only way armour gets onto the ghost.
     */
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { /* read-only ghost */ }
    @Override public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    @Override public void m_7378_(CompoundTag compound) { /* ghosts are not saved */ }
    @Override public void m_7380_(CompoundTag compound) { /* ghosts are not saved */ }
}
