/*
 * Runs a timed judgement on one victim and applies the soul strike at a fixed tick. begin places
 * the entity at the victim's mid-height and stores the victim id, owner UUID, damage and a random
 * roll in synced data. It then spawns the entity and stuns the victim. On each server tick the
 * victim and owner are resolved again from that data. The entity is removed if either is gone or
 * dead, or if the owner lacks DOMAINEXPANTION. Otherwise it follows the victim, calls
 * soulStrikeClean at T_SHRINK_END and removes itself at T_END.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.utils.ModuloYujiSkillsUtil;

import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Soul Judgement. Timeline:
 *   T0  sphere phase
 *   T20 invert phase
 *   T35 shrink phase
 *   T41 soul kill applied (soulStrikeClean)
 *   T51 slash phase
 *   T56 gone
 *
 * The entity is re-pinned onto the victim every tick and vanishes early if the
 * victim or owner dies or the owner's domain expansion ends.
 */
public class SoulJudgementEntity extends Entity {
    /**
     * Phase boundaries are measured in ticks of the entity's age, and each one builds on an
     * earlier one, so changing T_SPHERE_END shifts every later boundary. T_END counts from
     * T_SHRINK_END rather than T_SLASH_END, so it falls 5 ticks after the slash phase ends.
     */
    public static final int T_SPHERE_END = 20;
    public static final int T_INVERT_END = T_SPHERE_END + 15;   // 35
    public static final int T_SHRINK_END = T_INVERT_END + 6;    // 41 → soul kill
    public static final int T_SLASH_END  = T_SHRINK_END + 10;   // 51
    public static final int T_END        = T_SHRINK_END + 15;   // 56

    /**
     * The victim is stored as a runtime entity id and the owner as a UUID string, and both are
     * resolved again on every server tick.
     */
    public static final EntityDataAccessor<Integer> VICTIM = SynchedEntityData.m_135353_(SoulJudgementEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<String> OWNER = SynchedEntityData.m_135353_(SoulJudgementEntity.class, EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(SoulJudgementEntity.class, EntityDataSerializers.f_135029_);
    /** Random facing roll per judgement. */
    public static final EntityDataAccessor<Float> ROLL = SynchedEntityData.m_135353_(SoulJudgementEntity.class, EntityDataSerializers.f_135029_);

    public SoulJudgementEntity(EntityType<? extends SoulJudgementEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public SoulJudgementEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.SOUL_JUDGEMENT.get(), world);
    }

    public static SoulJudgementEntity begin(ServerLevel sl, LivingEntity owner, LivingEntity victim, float damage) {
        SoulJudgementEntity e = new SoulJudgementEntity(ModEntities.SOUL_JUDGEMENT.get(), sl);
        e.m_6034_(victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5, victim.m_20189_());
        e.f_19804_.m_135381_(VICTIM, victim.m_19879_());
        e.f_19804_.m_135381_(OWNER, owner.m_20149_());
        // Damage is floored at 1, so 0.4 becomes 1.0.
        e.f_19804_.m_135381_(DAMAGE, Math.max(1f, damage));
        // A random roll from 0 up to 360 degrees, set once here.
        e.f_19804_.m_135381_(ROLL, (float) (sl.f_46441_.m_188500_() * 360.0));
        sl.m_7967_(e);
        // Stun the victim for the whole judgement
        try {
            // The stun lasts T_END + 15 = 71 ticks, 15 beyond the entity's own end. Any failure
            // while building or applying the effect is swallowed, so the judgement still spawns.
            victim.m_7292_(new MobEffectInstance(
                    JujutsuKaisenModMobEffects.STUN.get(), T_END + 15, 0, false, false));
        } catch (Exception ignored) {
        }
        return e;
    }

    private LivingEntity victim() {
        try {
            // The victim lookup works only on a ServerLevel; any other level, an unknown id or a
            // non-living entity gives null.
            if (!(this.m_9236_() instanceof ServerLevel sl)) return null;
            Entity e = sl.m_6815_(this.f_19804_.m_135370_(VICTIM));
            return (e instanceof LivingEntity le) ? le : null;
        } catch (Exception ex) {
            return null;
        }
    }

    private LivingEntity owner(ServerLevel sl) {
        try {
            // An OWNER string that does not parse as a UUID throws into the catch, so it reads as
            // no owner and the tick removes the entity.
            Entity e = sl.m_8791_(UUID.fromString(this.f_19804_.m_135370_(OWNER)));
            return (e instanceof LivingEntity le) ? le : null;
        } catch (Exception ex) {
            return null;
        }
    }

    public float getRoll() {
        try {
            return this.f_19804_.m_135370_(ROLL);
        } catch (Exception ex) {
            return 0f;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20242_(true);
        this.m_20334_(0, 0, 0);
        // All lifecycle checks and the strike run only on the server.
        if (this.m_9236_().m_5776_()) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        LivingEntity victim = victim();
        LivingEntity owner = owner(sl);
        // A missing or dead party, or an owner without DOMAINEXPANTION, ends the judgement; if
        // this happens before tick 41, no strike is applied.
        if (victim == null || !victim.m_6084_() || owner == null
                || !owner.m_6084_() || !owner.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get())) {
            this.m_146870_();
            return;
        }
        // follow the victim
        this.m_6034_(victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5, victim.m_20189_());

        // Equality makes the strike fire on one tick only, and an exception from it does not stop
        // the countdown to T_END.
        if (this.f_19797_ == T_SHRINK_END) {
            try {
                ModuloYujiSkillsUtil.soulStrikeClean(sl, owner, victim, this.f_19804_.m_135370_(DAMAGE));
            } catch (Exception ignored) {
            }
        }
        if (this.f_19797_ >= T_END) this.m_146870_();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(VICTIM, -1);
        this.f_19804_.m_135372_(OWNER, "");
        this.f_19804_.m_135372_(DAMAGE, 1f);
        this.f_19804_.m_135372_(ROLL, 0f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Runtime entity ids are not stable across reloads; an unfinished judgement ends on load
        this.f_19804_.m_135381_(VICTIM, -1);
        this.f_19804_.m_135381_(OWNER, tag.m_128461_("Owner"));
        this.f_19804_.m_135381_(DAMAGE, tag.m_128457_("Damage"));
        this.f_19804_.m_135381_(ROLL, tag.m_128457_("Roll"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Victim is written here, but loading ignores it and sets VICTIM to -1.
        tag.m_128405_("Victim", this.f_19804_.m_135370_(VICTIM));
        tag.m_128359_("Owner", this.f_19804_.m_135370_(OWNER));
        tag.m_128350_("Damage", this.f_19804_.m_135370_(DAMAGE));
        tag.m_128350_("Roll", this.f_19804_.m_135370_(ROLL));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /** Render-cull box around the victim. */
    @Override
    public AABB m_6921_() {
        // A fixed half-width of 5 around the entity, which sits at the victim's mid-height.
        return new AABB(this.m_20185_() - 5, this.m_20186_() - 5, this.m_20189_() - 5,
                this.m_20185_() + 5, this.m_20186_() + 5, this.m_20189_() + 5);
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
