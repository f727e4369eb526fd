package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.utils.DaburaLightUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
 * Dabura's solid light: a column rising from the ground (mode 0), a glowing platform (mode 1) or a
 * flat light blade (mode 2, from spawnBlade).
 *
 * <p>Timeline (server): it grows in over formTicks, holds, and fades over the last fade ticks of its
 * life, then despawns. Until the fade starts, every valid victim it touches takes its damage once
 * (a damage of 0 makes it a visual only). Grow, fade and the shape are synced for the renderer.
 */
public class DaburaLightPillarEntity extends Entity {

    public static final int MODE_PILLAR = 0;
    public static final int MODE_PLATFORM = 1;
    public static final int MODE_BLADE = 2;

    /** Grow-in time unless setFormTicks gives another. */
    public static final int FORM_TICKS = 6;
    /** Longest fade; a short life fades over its last third instead. */
    public static final int FADE_TICKS = 10;

    private static final EntityDataAccessor<Float>   DATA_GROW   =
            SynchedEntityData.m_135353_(DaburaLightPillarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float>   DATA_FADE   =
            SynchedEntityData.m_135353_(DaburaLightPillarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_MODE   =
            SynchedEntityData.m_135353_(DaburaLightPillarEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float>   DATA_HEIGHT =
            SynchedEntityData.m_135353_(DaburaLightPillarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float>   DATA_RADIUS =
            SynchedEntityData.m_135353_(DaburaLightPillarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float>   DATA_YAW    =
            SynchedEntityData.m_135353_(DaburaLightPillarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float>   DATA_ROLL   =
            SynchedEntityData.m_135353_(DaburaLightPillarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float>   DATA_LENGTH =
            SynchedEntityData.m_135353_(DaburaLightPillarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_TINT   =
            SynchedEntityData.m_135353_(DaburaLightPillarEntity.class, EntityDataSerializers.f_135028_);

    private UUID ownerUUID;
    private transient LivingEntity resolvedOwner;
    /**
     * Only spawn and spawnBlade set these. Only the owner is saved, so a reloaded pillar keeps the
     * defaults and despawns after 40 ticks.
     */
    private float damage = 0F;
    private int life = 40;
    private int formTicks = FORM_TICKS;
    private int age = 0;
    /** Victims already hit; each is hit once per pillar. */
    private final Set<UUID> struck = new HashSet<>();

    public DaburaLightPillarEntity(EntityType<? extends DaburaLightPillarEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    /** Forge spawn-packet ctor. */
    public DaburaLightPillarEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.DABURA_LIGHT_PILLAR.get(), world);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_GROW, 0F);
        this.f_19804_.m_135372_(DATA_FADE, 1F);
        this.f_19804_.m_135372_(DATA_MODE, MODE_PILLAR);
        this.f_19804_.m_135372_(DATA_HEIGHT, 0F);
        this.f_19804_.m_135372_(DATA_RADIUS, 0F);
        this.f_19804_.m_135372_(DATA_YAW, 0F);
        this.f_19804_.m_135372_(DATA_ROLL, 0F);
        this.f_19804_.m_135372_(DATA_LENGTH, 0F);
        this.f_19804_.m_135372_(DATA_TINT, 0);
    }

    /** Spawn a pillar (mode 0) or platform (mode 1) standing at {@code pos}. */
    public static DaburaLightPillarEntity spawn(ServerLevel level, LivingEntity owner, Vec3 pos, int mode,
                                                float height, float radius, float damage, int lifeTicks) {
        DaburaLightPillarEntity pillar = create(level, owner, pos, damage, lifeTicks);
        SynchedEntityData data = pillar.m_20088_();
        data.m_135381_(DATA_MODE, mode);
        data.m_135381_(DATA_HEIGHT, Math.max(0F, height));
        data.m_135381_(DATA_RADIUS, Math.max(0F, radius));
        level.m_7967_(pillar);
        return pillar;
    }

    /**
     * Spawn a light blade centred on {@code at}: a plate {@code length} long and {@code height}
     * high, turned to {@code yawDeg}. Tint 1 is gold, anything else white-hot.
     */
    public static DaburaLightPillarEntity spawnBlade(ServerLevel level, LivingEntity owner, Vec3 at, float yawDeg,
                                                     float length, float height, float thickness, int life,
                                                     float damage, int tint) {
        DaburaLightPillarEntity blade = create(level, owner, at, damage, life);
        SynchedEntityData data = blade.m_20088_();
        data.m_135381_(DATA_MODE, MODE_BLADE);
        data.m_135381_(DATA_YAW, yawDeg);
        data.m_135381_(DATA_LENGTH, Math.max(0F, length));
        data.m_135381_(DATA_HEIGHT, Math.max(0F, height));
        data.m_135381_(DATA_RADIUS, Math.max(0F, thickness));
        data.m_135381_(DATA_TINT, tint);
        level.m_7967_(blade);
        return blade;
    }

    private static DaburaLightPillarEntity create(ServerLevel level, LivingEntity owner, Vec3 pos, float damage, int life) {
        DaburaLightPillarEntity e = new DaburaLightPillarEntity(ModEntities.DABURA_LIGHT_PILLAR.get(), level);
        e.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        if (owner != null) {
            e.ownerUUID = owner.m_20148_();
            e.resolvedOwner = owner;
        }
        e.damage = Math.max(0F, damage);
        e.life = Math.max(1, life);
        return e;
    }

    /** Blade tilt about its own thickness axis, in degrees. */
    public void setRoll(float rollDeg) {
        this.m_20088_().m_135381_(DATA_ROLL, rollDeg);
    }

    public void setFormTicks(int ticks) {
        this.formTicks = Math.max(1, ticks);
    }

    private LivingEntity resolveOwner(ServerLevel sl) {
        if (resolvedOwner != null && resolvedOwner.m_6084_()) return resolvedOwner;
        if (ownerUUID != null && sl.m_8791_(ownerUUID) instanceof LivingEntity le) resolvedOwner = le;
        return resolvedOwner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client only reads the synced values.
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        age++;
        if (age >= life) {
            this.m_146870_();
            return;
        }

        // Ease-out grow: with formTicks 14, age 7 gives 0.75.
        float t = Math.min(1F, age / (float) formTicks);
        float grow = 1F - (1F - t) * (1F - t);
        // A life of 14 fades over its last 4 ticks, a life of 150 over its last 10.
        int fadeTicks = Math.max(1, Math.min(FADE_TICKS, life / 3));
        float fade = Math.min(1F, (life - age) / (float) fadeTicks);
        SynchedEntityData data = this.m_20088_();
        data.m_135381_(DATA_GROW, grow);
        data.m_135381_(DATA_FADE, fade);

        if (damage > 0F && fade >= 1F) strike(sl, grow);
    }

    /** Hit every valid victim the grown shape touches that it has not hit yet. */
    private void strike(ServerLevel sl, float grow) {
        LivingEntity owner = resolveOwner(sl);
        int mode = mode();
        List<LivingEntity> found = sl.m_6443_(LivingEntity.class, touchBox(mode, grow),
                le -> DaburaLightUtil.isValidVictim(owner, le) && !struck.contains(le.m_20148_()));
        for (LivingEntity victim : found) {
            if (mode == MODE_BLADE && !touchesBlade(victim, grow)) continue;
            struck.add(victim.m_20148_());
            // Without an owner the pillar itself is the source.
            DaburaLightUtil.hit(sl, victim, owner != null ? owner : this, damage);
        }
    }

    /**
     * The zone boxes: the column with at least half a block of reach around its core, the disc at
     * the platform's height, or (for the blade) a loose box around it, narrowed by touchesBlade.
     */
    private AABB touchBox(int mode, float grow) {
        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        float h = height() * grow;
        if (mode == MODE_BLADE) {
            double r = length() * grow * 0.5 + h * 0.5 + 1.0;
            return new AABB(x - r, y - r, z - r, x + r, y + r, z + r);
        }
        if (mode == MODE_PLATFORM) {
            double r = Math.max(0.5, radius() * grow);
            return new AABB(x - r, y + h - 0.3, z - r, x + r, y + h + 0.3, z + r);
        }
        double r = Math.max(0.5, radius() * 3.0);
        return new AABB(x - r, y, z - r, x + r, y + Math.max(0.5, h), z + r);
    }

    /**
     * The blade lies along its local X, turned by yaw about Y and then by roll about its local Z,
     * as the renderer draws it. The victim's centre is taken into that frame and compared with the
     * plate's half sizes, widened by the victim's own half width and half height.
     */
    private boolean touchesBlade(LivingEntity victim, float grow) {
        AABB bb = victim.m_20191_();
        double w = (bb.f_82291_ - bb.f_82288_) * 0.5;
        double hh = (bb.f_82292_ - bb.f_82289_) * 0.5;
        double dx = (bb.f_82288_ + bb.f_82291_) * 0.5 - m_20185_();
        double dy = (bb.f_82289_ + bb.f_82292_) * 0.5 - m_20186_();
        double dz = (bb.f_82290_ + bb.f_82293_) * 0.5 - m_20189_();
        double a = Math.toRadians(yaw()), r = Math.toRadians(roll());
        double ca = Math.cos(a), sa = Math.sin(a), cr = Math.cos(r), sr = Math.sin(r);
        // along the blade, across it (its height) and through it (its thickness)
        double u = dx * cr * ca + dy * sr - dz * cr * sa;
        double v = -dx * sr * ca + dy * cr + dz * sr * sa;
        double n = dx * sa + dz * ca;
        return Math.abs(u) <= length() * grow * 0.5 + w
                && Math.abs(v) <= height() * grow * 0.5 + hh
                && Math.abs(n) <= Math.max(0.05, radius()) + w;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    // -------- Synced accessors for the renderer --------

    public float grow()   { return this.m_20088_().m_135370_(DATA_GROW); }
    public float fade()   { return this.m_20088_().m_135370_(DATA_FADE); }
    public int   mode()   { return this.m_20088_().m_135370_(DATA_MODE); }
    public float height() { return this.m_20088_().m_135370_(DATA_HEIGHT); }
    /** Pillar or platform radius; the blade's thickness in mode 2. */
    public float radius() { return this.m_20088_().m_135370_(DATA_RADIUS); }
    public float yaw()    { return this.m_20088_().m_135370_(DATA_YAW); }
    public float roll()   { return this.m_20088_().m_135370_(DATA_ROLL); }
    public float length() { return this.m_20088_().m_135370_(DATA_LENGTH); }
    public int   tint()   { return this.m_20088_().m_135370_(DATA_TINT); }

    @Override
    public AABB m_6921_() {
        // Built from the full sizes, so the bounds stay fixed while it grows.
        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        if (mode() == MODE_BLADE) {
            double r = length() * 0.5 + height() + 1.0;
            return new AABB(x - r, y - r, z - r, x + r, y + r, z + r);
        }
        // The pillar's ground disc and rays reach about 3.5 radii.
        double r = Math.max(1.5, radius() * 4.0) + 1.0;
        return new AABB(x - r, y - 1, z - r, x + r, y + height() + 2.5, z + r);
    }

    // -------- Save/load --------

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) this.ownerUUID = tag.m_128342_("Owner");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
}
