/*
 * A hostile monster whose server tick runs a skill state machine: skill 0 is idle, skills 1 to 10
 * are single hits gated by "cd_" counters, and skill 10054 is a field that runs a judgment phase
 * through tickJudgment while the Kani_Ryoiki value is positive. State is split between synced data
 * (SKILL, TICK, JUDGE_TARGET_ID, JUDGE_TICKS) and persistent-data keys for cooldowns, timers,
 * combat_mode, cnt_target, cnt1 and Kani_Ryoiki. Each server tick of m_8119_ counts timers down,
 * finds a target, switches combat mode, keeps buffs up, may teleport, rolls a skill every 10 ticks
 * and then runs it. The client side only draws a particle ring while the KANI effect is present.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEffects;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.google.common.base.Supplier;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.EXPProcedure;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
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
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GeoEntity with no animation controllers registered; the cache below is the only GeckoLib state
 * it holds.
 */
public class Jurei_KuchisakeOnna extends Monster implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Skill selector: 0 means idle, 1 to 10 are one-hit attacks, and 10054 is the field; it is the
     * only value written to NBT.
     */
    private static final EntityDataAccessor<Integer> SKILL =
            SynchedEntityData.m_135353_(Jurei_KuchisakeOnna.class, EntityDataSerializers.f_135028_);
    /**
     * Set to -7 at every skill roll; within this class it is read only through getTick.
     */
    private static final EntityDataAccessor<Integer> TICK =
            SynchedEntityData.m_135353_(Jurei_KuchisakeOnna.class, EntityDataSerializers.f_135028_);
    /// 현재 심판이 고정된 대상(엔티티 ID). 없으면 0
    private static final EntityDataAccessor<Integer> JUDGE_TARGET_ID =
            SynchedEntityData.m_135353_(Jurei_KuchisakeOnna.class, EntityDataSerializers.f_135028_);
    /// 심판 진행 틱(0~80). -1이면 심판 중 아님
    private static final EntityDataAccessor<Integer> JUDGE_TICKS =
            SynchedEntityData.m_135353_(Jurei_KuchisakeOnna.class, EntityDataSerializers.f_135028_);
    /**
     * jt is incremented before this comparison and starts at 0, so the judgment completes on the
     * 80th call of tickJudgment, which is 4 s at 20 ticks per second.
     */
    private static final int JUDGE_DURATION_TICKS = 80; // 4초 * 20틱

    public Jurei_KuchisakeOnna(EntityType<Jurei_KuchisakeOnna> type, Level world) {
        super(type, world);
        f_21364_ = 50;
        m_274367_(0.6f);
    }

    /**
     * The packet's contents are not read; the entity is built from the registered type as if
     * spawned on the server.
     */
    public Jurei_KuchisakeOnna(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.JUREI_KUCHISAKE_ONNA.get(), world);
    }

    /**
     * CURSEDSPIRIT is set to 1, so two of these mobs exclude each other in the targeting predicate
     * and the judgment filters, and take only 10% of each other's damage in m_6469_. The f_22277_
     * value of 64 is the distance limit used for target acquisition and for combat mode in
     * m_8119_.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 200).m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22284_, 12).m_22268_(Attributes.f_22285_, 6)
                .m_22268_(Attributes.f_22281_, 20).m_22268_(Attributes.f_22277_, 64).m_22268_(Attributes.f_22278_,
                        0.7)
                .m_22268_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get(), 1)
                .m_22268_(JujutsuKaisenModAttributes.ATTACK.get(), 20).m_22268_(JujutsuKaisenModAttributes.HOSTILEVALUE.get(), 3);
    }

    /**
     * JUDGE_TICKS starts at -1, the "not judging" value that tickJudgment checks for before it
     * plays the start sound.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(SKILL, 0);
        this.f_19804_.m_135372_(TICK, 0);
        this.f_19804_.m_135372_(JUDGE_TARGET_ID, 0);
        this.f_19804_.m_135372_(JUDGE_TICKS, -1);
    }

    public int getJudgeTargetId() { return this.f_19804_.m_135370_(JUDGE_TARGET_ID); }

    public void setJudgeTargetId(int id) { this.f_19804_.m_135381_(JUDGE_TARGET_ID, id); }

    public int getJudgeTicks() { return this.f_19804_.m_135370_(JUDGE_TICKS); }

    public void setJudgeTicks(int t) { this.f_19804_.m_135381_(JUDGE_TICKS, t); }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    /**
     * Four damage types are rejected outright. Any other damage is cut to 10% when the attacker
     * has a positive CURSEDSPIRIT value, and super then applies the remaining amount.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268671_) ||
            source.m_276093_(DamageTypes.f_268722_) || source.m_276093_(DamageTypes.f_268659_))
            return false;
        // 저주령의 공격: 데미지 10%만 통과
        Entity attacker = source.m_7639_();
        // Only living attackers are checked. For example, 40 damage from a cursed spirit is
        // reduced to 4 before super sees it, while projectiles or environmental sources with no
        // living attacker pass at full value.
        if (attacker instanceof LivingEntity living) {
            AttributeInstance cursedSpirit = living.m_21051_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
            if (cursedSpirit != null && cursedSpirit.m_22135_() > 0)
                amount *= 0.1f; // 10%만 통과
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Any ServerPlayer credited as the source gets 50 through EXPProcedure before the superclass
     * handles the death.
     */
    @Override
    public void m_6667_(DamageSource source) {
        if (source.m_7639_() instanceof ServerPlayer p) {
            EXPProcedure.execute(p.m_9236_(), p, 50);
        }
        super.m_6667_(source);
    }

    /**
     * Three effect types are refused by returning false without calling super; every other effect
     * goes through normally.
     */
    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        MobEffect e = effect.m_19544_();
        if (e == MobEffects.f_19614_ || e == MobEffects.f_19615_ ||
                e == MobEffects.f_19612_)
            return false;
        return super.m_7301_(effect);
    }

    /**
     * Goal priority 1 picks the nearest LivingEntity that passes the predicate. Priority 2 reacts
     * to whatever last hurt the mob, and FloatGoal runs in the movement goal selector.
     */
    @Override
    protected void m_8099_() {
        // 저주령이 아닌 대상만 타겟 (마이, 미와, 크리에이티브/관전 플레이어 제외)
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, (target) -> {
            // 플레이어 관전모드/크리에이티브 제외
            if (target instanceof Player p && (p.m_5833_() || p.m_7500_()))
                return false;
            // 마이, 미와 제외
            if (target instanceof MaiZeninEntity || target instanceof MiwaEntity)
                return false;
            // 저주령(CURSEDSPIRIT > 0)은 타겟 제외
            AttributeInstance cs = target.m_21051_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
            // A positive CURSEDSPIRIT value excludes the entity, which covers other instances of
            // this mob as well.
            if (cs != null && cs.m_22135_() > 0) return false;
            return true;
        }));
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
        this.f_21345_.m_25352_(5, new FloatGoal(this));
    }

    public int getSkill() {
        return this.f_19804_.m_135370_(SKILL);
    }

    public void setSkill(int value) {
        this.f_19804_.m_135381_(SKILL, value);
    }

    public int getTick() {
        return this.f_19804_.m_135370_(TICK);
    }

    public void setTick(int value) {
        this.f_19804_.m_135381_(TICK, value);
    }

    /**
     * Returns true for every entity without checking anything.
     */
    @Override
    public boolean m_7327_(Entity target) {
        return true;
    }

    /**
     * Builds a DamageSource from the jujutsu_kaisen damage type with the given name, with this mob
     * as the source entity. Every hit in this class uses slash_1.
     */
    private DamageSource jjkDamage(String name) {
        Registry<DamageType> dr = m_9236_().m_9598_().m_175515_(Registries.f_268580_);
        Holder.Reference<DamageType> holder = dr.m_246971_(
                ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("jujutsu_kaisen", name)));
        return new DamageSource(holder, this);
    }

    // ── 체술: 50% 데미지의 베기 공격 ──
    private void doTaijutsuAttack(LivingEntity target) {
        // Half of f_22281_: with the base value of 20 and no modifiers, this deals 10 damage,
        // against the full 20 dealt by the skill 1 and 2 hits in m_8119_.
        float dmg = (float) m_21133_(Attributes.f_22281_);
        target.m_6469_(jjkDamage("slash_1"), dmg * 0.5f);
        // The knockback has strength 0.3 and is computed from the horizontal offset between this
        // mob and the target.
        target.m_147240_(0.3, m_20185_() - target.m_20185_(), m_20189_() - target.m_20189_());
        m_5496_(SoundEvents.f_12317_, 1f, 1f);
        if (m_9236_() instanceof ServerLevel server)
            server.m_8767_(ParticleTypes.f_123766_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                    1, 0.2, 0.2, 0.2, 0);
    }

    // ── 쿨타임 틱 ──
    private static final String[] COOLDOWN_KEYS = {"cd_1","cd_2","cd_3","cd_10054"};
    /**
     * Called once per server tick, including idle ticks. Each counter drops by 1 and stops at 0; a
     * key that is missing reads as 0 and is never written.
     */
    private void tickCooldowns() {
        for (String k : COOLDOWN_KEYS) {
            int v = getPersistentData().m_128451_(k);
            if (v > 0) getPersistentData().m_128405_(k, v - 1);
        }
    }


    // ── 심판(斬): 4초(80틱) 동안 대상 무방비 ──
    private void tickJudgment(ServerLevel server, double ryoiki) {

        // 심판 틱 초기화
        int jt = getJudgeTicks();
        // The first call after a reset (-1) sets jt to 0 and plays the start sound. Because of the
        // increment below, the first processed judgment tick is 1.
        if (jt < 0) {
            setJudgeTicks(0);
            // 심판 시작 사운드
            m_5496_(SoundEvents.f_12558_, 1f, 1.4f);
        }
        jt++;
        setJudgeTicks(jt);

        // The box is the bounding box grown by the radius. The distance check further down then
        // trims the box corners, so only entities within the true radius are affected.
        AABB judgeBox = m_20191_().m_82400_(ryoiki);
        for (Entity e : server.m_6249_(this, judgeBox, ent -> ent.m_6084_() && ent != this)) {
            if (!(e instanceof LivingEntity le)) continue;
            if (le instanceof Player p && (p.m_5833_() || p.m_7500_())) continue;
            AttributeInstance acs = le.m_21051_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
            // Entities with a positive CURSEDSPIRIT value are spared unless they are this mob's
            // current target. This matches the targeting goal's exclusion in m_8099_, except for
            // that one case.
            if (acs != null && acs.m_22135_() > 0 && le != m_5448_()) continue;
            // Uses the same radius as the box. An entity inside the box but outside this distance
            // is skipped for both stun and scissors.
            if (le.m_20270_(this) > ryoiki) continue;

            // ① 매 5틱마다 기절 갱신 (80 / 5 = 16번 갱신 → 4초 내내 기절 유지)
            if (jt % 5 == 0) {
                // The stun effects last 10 ticks and are refreshed every 5, so they never lapse.
                // The first refresh comes at jt 5, so entities caught on ticks 1 to 4 are not yet
                // stunned.
                stunPlayer(le);
            }

            // ② 공기 가위 파편 (고정된 대상, 없으면 첫 대상에게만)
            if (le.m_19879_() == getJudgeTargetId() || getJudgeTargetId() == 0) {
                spawnScissorsAtPlayer(server, le, jt);
                setJudgeTargetId(le.m_19879_()); // 타겟 고정
            }
        }

        // ③ 4초 후 심판 완료 → 피해 + 기절 해제 + 베기 연출
        if (jt >= JUDGE_DURATION_TICKS) {
            for (Entity e : server.m_6249_(this, judgeBox, ent -> ent.m_6084_() && ent != this)) {
                if (!(e instanceof LivingEntity le)) continue;
                if (le instanceof Player p && (p.m_5833_() || p.m_7500_())) continue;
                AttributeInstance acs = le.m_21051_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
                if (acs != null && acs.m_22135_() > 0 && le != m_5448_()) continue;
                if (le.m_20270_(this) > ryoiki) continue;

                // 기절 해제 + 베기
                unstunPlayer(le);
                // The stun removal comes first, then three 40-, 10- and 20-tick effects are
                // applied before the damage lands.
                le.m_7292_(new MobEffectInstance(
                        JujutsuKaisenModMobEffects.NEUTRALIZATIONEFFECT.get(), 40, 1, false, false));
                le.m_7292_(new MobEffectInstance(
                        JujutsuKaisenModMobEffects.SYSTEMCOOLTIME.get(), 10, 1, false, false));
                le.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 20, 5, false, false));
                // 플레이어 레벨별 데미지
                float damage = 80.0f;
                if (le instanceof ServerPlayer sp) {
                    try {
                        double playerLevel = sp.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                                .orElse(new JujutsuKaisenModVariables.PlayerVariables()).Player_Level;
                        if (playerLevel >= 70) damage = 15.0f;
                        else if (playerLevel >= 60) damage = 25.0f;
                        else if (playerLevel >= 50) damage = 35.0f;
                        else if (playerLevel >= 40) damage = 50.0f;
                    } catch (Exception ignored) {}
                }
                le.m_6469_(jjkDamage("slash_1"), damage);

                // 베기 연출
                server.m_8767_(ParticleTypes.f_123766_,
                        le.m_20185_(), le.m_20186_() + le.m_20206_() * 0.5, le.m_20189_(), 50, 0.5, 0.8, 0.5, 0.1);
                server.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.1f, 0.1f), 3.0f),
                        le.m_20185_(), le.m_20186_() + le.m_20206_() * 0.5, le.m_20189_(), 40, 0.5, 0.8, 0.5, 0.05);
            }

            // 심판 종료 사운드 + 상태 초기화
            m_5496_(SoundEvents.f_12313_, 1f, 0.6f);
            m_5496_(SoundEvents.f_12317_, 1f, 0.3f);
            // Clearing the lock lets the next judgment pick its first target again.
            setJudgeTargetId(0);
            // Setting -1 and skill 0 together ends the field as soon as the judgment completes,
            // even before the field's 240-tick limit; the next tick goes back to normal skill
            // selection.
            setJudgeTicks(-1);
            setSkill(0); // 스킬 완전 종료 → IDLE 복귀

            m_21195_(ModEffects.KANI.get());
            getPersistentData().m_128405_("kani_cooldown", 160);
            getPersistentData().m_128405_("cd_10054", 0);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // m_5776_ is true on the client, where only visuals are produced. The return below keeps
        // every state change on the server.
        if (m_9236_().m_5776_() && m_21023_(ModEffects.KANI.get())) {
            spawnKaniParticles();
            // 거대 가위 시각 파티클
            spawnJudgmentScissors();
        }

        // Everything below runs only on the server and only while the mob is alive.
        if (m_9236_().m_5776_() || !m_6084_()) return;

        // ── 항상 야간 투시: 지속 적용 방식 ──
        if (!m_21023_(MobEffects.f_19611_))
            m_7292_(new MobEffectInstance(MobEffects.f_19611_, Integer.MAX_VALUE, 0, false, false));

        // ── 사운드 타이머 ──
        int st = getPersistentData().m_128451_("kani_sound_timer");
        // Set to 20 when the field starts. It counts down each tick and plays the KUCHISAKE sound
        // on the tick it reads 1, which is 20 ticks after the field began.
        if (st > 0) {
            getPersistentData().m_128405_("kani_sound_timer", st - 1);
            if (st == 1)
                m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.KUCHISAKE.get(), SoundSource.HOSTILE, 1, 1);
        }

        // ── 카니 쿨타임 틱다운 ──
        int kani = getPersistentData().m_128451_("kani_cooldown");
        // Counts down the 160 ticks written when a judgment completes; while it is above 0, no
        // skill can be rolled.
        if (kani > 0) getPersistentData().m_128405_("kani_cooldown", kani - 1);
        tickCooldowns();
        // ── 타겟 없거나 거리 초과 시 가장 가까운 플레이어 타겟 잡기 ──
        LivingEntity target = m_5448_();
        // Reacquires a target when there is none, it is dead, or it is farther than f_22277_ (64
        // base). The loop takes the closest living, non-spectator, non-creative player within that
        // range. If none qualifies, the old target is kept.
        if ((target == null || !target.m_6084_() || m_20270_(target) > m_21133_(Attributes.f_22277_))
                && m_9236_() instanceof ServerLevel sl) {
            double maxDist = m_21133_(Attributes.f_22277_);
            Player nearest = null;
            double minD = Double.MAX_VALUE;
            for (ServerPlayer p : sl.m_6907_()) {
                if (!p.m_6084_() || p.m_5833_() || p.m_7500_()) continue;
                double d = m_20270_(p);
                if (d <= maxDist && d < minD) { minD = d; nearest = p; }
            }
            if (nearest != null) m_6710_(nearest);
            target = m_5448_();
        }

        // ── 전투 모드 / 비전투 모드 ──
        boolean inCombat = getPersistentData().m_128471_("combat_mode");
        // While skill 10054 is active, the idle branch is skipped even without a target, so the
        // field keeps ticking to its end.
        boolean hasTarget = target != null && target.m_6084_() && m_20270_(target) <= m_21133_(Attributes.f_22277_);
        if (!hasTarget && getSkill() != 10054) {
            // ── 비전투 모드 ──
            if (inCombat) {
                // 전투→비전투 전환
                getPersistentData().m_128379_("combat_mode", false);
            }
            // 10초(200틱) 동안 파티클, 이후 중지
            int idleTick = getPersistentData().m_128451_("idle_timer");
            // For the first 200 idle ticks it emits 3 particles on every fourth tick, which makes
            // 50 bursts. Afterwards it switches to invisibility.
            if (idleTick < 200) {
                getPersistentData().m_128405_("idle_timer", idleTick + 1);
                if (idleTick % 4 == 0 && m_9236_() instanceof ServerLevel sl) {
                    for (int i = 0; i < 3; i++) {
                        double a = f_19796_.m_188500_() * Math.PI * 2;
                        double dd = f_19796_.m_188500_() * 2.0;
                        sl.m_8767_(JujutsuKaisenModParticleTypes.WATERBLACKPARTICLE.get(),
                                m_20185_() + Math.cos(a) * dd, m_20186_() + f_19796_.m_188500_() * m_20206_(),
                                m_20189_() + Math.sin(a) * dd, 1, 0, 0, 0, 0);
                    }
                }
            } else {
                // 200틱 후 투명화 유지 + 파티클 중지
                if (!m_21023_(MobEffects.f_19609_) || m_21124_(MobEffects.f_19609_).m_19572_()) {
                    // Reapplied when the effect is missing or when the current instance's m_19572_
                    // is true.
                    m_7292_(new MobEffectInstance(MobEffects.f_19609_, Integer.MAX_VALUE, 0, false, false, false));
                }
            }
            // Resetting the counter here means the first roll after re-engaging comes only after
            // 10 more combat ticks.
            getPersistentData().m_128347_("cnt_target", 0.0);
            return;
        } else if (!inCombat) {
            // ── 비전투→전투 전환 ──
            getPersistentData().m_128379_("combat_mode", true);
            getPersistentData().m_128405_("idle_timer", 0);
            m_21195_(MobEffects.f_19609_);
            if (m_9236_() instanceof ServerLevel sl2) {
                for (int i = 0; i < 30; i++) {
                    double a = f_19796_.m_188500_() * Math.PI * 2;
                    double dd = f_19796_.m_188500_() * 2.0;
                    sl2.m_8767_(JujutsuKaisenModParticleTypes.WATERBLACKPARTICLE.get(),
                            m_20185_() + Math.cos(a) * dd, m_20186_() + f_19796_.m_188500_() * m_20206_(),
                            m_20189_() + Math.sin(a) * dd, 1, 0, 0, 0, 0);
                }
            }
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.HORRORSCARE.get(), SoundSource.HOSTILE, 1f, 1f);
        }

        // ── 전투 중 버프 유지 ──
        if (target != null && target.m_6084_()) {
            if (!m_21023_(MobEffects.f_19606_))
                m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 0, false, false));
            if (!m_21023_(JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get()))
                m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get(), 40, 2, false, false));
            if (!m_21023_(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get()) && getSkill() != 10054)
                m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get(), 40, 59, false, false));
        }

        // ── 텔레포트 패턴 ──
        boolean hasTgt = target != null && target.m_6084_();
        // 타겟 방향 바라보기
        if (hasTgt) {
            m_21563_().m_24960_(target, 30f, 30f);
            // The cooldown counts down only on ticks with a live target. At 0, a target within 4
            // blocks leaves it at 0, so the check repeats every tick.
            int tpCd = getPersistentData().m_128451_("teleport_cooldown");
            if (tpCd > 0) {
                getPersistentData().m_128405_("teleport_cooldown", tpCd - 1);
            } else {
                // 타겟과 4블록보다 멀면 타겟 주변 8~15블록 위치로 텔레포트
                double dist = m_20270_(target);
                if (dist > 4.0) {
                    // The destination is a random angle at 8 to 15 blocks from the target, at the
                    // target's height. For example, a random draw of 0.5 gives 11.5 blocks.
                    double angle = f_19796_.m_188500_() * Math.PI * 2;
                    double tpDist = 8.0 + f_19796_.m_188500_() * 7.0;
                    double tx = target.m_20185_() + Math.cos(angle) * tpDist;
                    double tz = target.m_20189_() + Math.sin(angle) * tpDist;
                    m_20984_(tx, target.m_20186_(), tz, true);
                    // 텔레포트 효과
                    if (m_9236_() instanceof ServerLevel sl2) {
                        sl2.m_8767_(JujutsuKaisenModParticleTypes.WATERBLACKPARTICLE.get(),
                                m_20185_(), m_20186_() + m_20206_() * 0.5, m_20189_(), 15, 0.2, 0.2, 0.2, 0.05);
                    }
                    // The next teleport waits 40 to 60 ticks. The result of the teleport call is
                    // not checked, so the particles and the cooldown happen either way.
                    getPersistentData().m_128405_("teleport_cooldown", 40 + f_19796_.m_188503_(21));
                }
            }
        }
        // ── 스킬 선택 시퀀스 ──
        if (getSkill() == 0 && target != null && target.m_6084_()) {
            double cnt = getPersistentData().m_128459_("cnt_target");
            // The incremented value is both stored and used below, so the roll happens on the
            // tenth qualifying tick.
            getPersistentData().m_128347_("cnt_target", cnt += 1);

            // 짧은 이동 속도 버프
            m_7292_(new MobEffectInstance(MobEffects.f_19596_, 4, 6, false, false));

            // cnt_target counts ticks spent at skill 0 with a live target, so a roll happens once
            // every 10 ticks. The count is reset here and on every non-combat tick.
            if (cnt >= 10) {
                // cnt1 starts at 0 here so a field chosen on this roll counts its ticks from 1.
                getPersistentData().m_128405_("cnt1", 0);
                setTick(-7);
                getPersistentData().m_128347_("cnt_target", 0);

                // Rolls only when KANI is absent and the cooldown has run out. Odds: 50% field;
                // otherwise 90% for skill 1 or 2 (each half) if the target is within 8 blocks.
                // Overall that is 0.5 field, 0.45 attack, 0.05 nothing.
                if (!m_21023_(ModEffects.KANI.get()) && getPersistentData().m_128451_("kani_cooldown") <= 0) {
                    boolean useKani = f_19796_.m_188501_() < 0.5f;
                    if (useKani) {
                        getPersistentData().m_128405_("ID", 0);
                        setSkill(10054);
                    } else if (f_19796_.m_188501_() < 0.9f && m_20270_(target) <= 8f) {
                        // 일반 공격 스킬 1~2 중 무작위
                        setSkill(1 + f_19796_.m_188503_(2));
                        if (getSkill() == 1 && f_19796_.m_188501_() < 0.4f)
                            setSkill(1);
                    }
                }
                // 쿨타임 통과 안된 스킬은 IDLE로
                if (getSkill() > 0 && getSkill() <= 10) {
                    String key = "cd_" + getSkill();
                    if (getPersistentData().m_128441_(key) && getPersistentData().m_128451_(key) > 0)
                        setSkill(0);
                }
            }
        }

        // A skill set on the roll above runs in this same tick.
        if (getSkill() > 0) {
            if (getSkill() <= 10) {
                // ── 일반 공격: 한 방 후 30틱 쿨타임 ──
                if (target != null) {
                    // One full-strength hit lands as soon as the skill is chosen, from as far as
                    // the 8 blocks allowed at the roll. The 30-tick cooldown means a repeat roll
                    // 10 or 20 ticks later is cancelled, while one at 30 ticks passes.
                    float dmg = (float) m_21133_(Attributes.f_22281_);
                    target.m_6469_(jjkDamage("slash_1"), dmg);
                    target.m_147240_(0.3, m_20185_() - target.m_20185_(), m_20189_() - target.m_20189_());
                    m_5496_(SoundEvents.f_12317_, 1f, 1f);
                }
                getPersistentData().m_128405_("cd_" + getSkill(), 30);
                setSkill(0); // 1타 후 IDLE 복귀

            } else if (getSkill() == 10054) {
                // ── 결계 유지 중 (스킬 재선택 불가) ──
                getPersistentData().m_128405_("cd_10054", 10);
                // cnt1 counts field ticks from the 0 written at the roll that chose the skill; 240
                // ticks is 12 s at 20 ticks per second. cd_10054 is rewritten to 10 on every field
                // tick.
                int cnt1 = getPersistentData().m_128451_("cnt1") + 1;
                getPersistentData().m_128405_("cnt1", cnt1);
                getPersistentData().m_128379_("Simple", true);

                // 결계 효과 유지 (1회만 적용)
                if (!m_21023_(ModEffects.KANI.get())) {
                    // KANI is given unlimited duration and applied only when absent, so the setup
                    // below (Kani_Ryoiki at 0, 20-tick sound timer, start sound) runs once per
                    // field. It is removed only when the judgment completes and at the 240-tick
                    // timeout.
                    m_7292_(new MobEffectInstance(ModEffects.KANI.get(), Integer.MAX_VALUE, 100, false, false));
                    getPersistentData().m_128347_("Kani_Ryoiki", 0); // 심판 시작 전 0
                    getPersistentData().m_128405_("kani_sound_timer", 20);
                    m_5496_(SoundEvents.f_12558_, 1f, 0.5f);
                }
                // 저항 버프
                if (!m_21023_(MobEffects.f_19606_))
                    m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 1, false, false));
                // 자기 데미지 경감 (결계 중 받는 피해 경감)
                if (!m_21023_(JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get()))
                    m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get(), 40, 50, false, false));
                // 결계 중 유효 피해 증가
                if (!m_21023_(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get()))
                    m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get(), 40, 50, false, false));
                // 힘 버프
                if (!m_21023_(MobEffects.f_19600_))
                    m_7292_(new MobEffectInstance(MobEffects.f_19600_, 40, 4, false, false));

                // 심판 처리 (Kani_Ryoiki > 0일 때 시작)
                double kaniRange = getPersistentData().m_128459_("Kani_Ryoiki");
                // Kani_Ryoiki is written only as 0 within this class. The judgment runs on ticks
                // where it reads positive, and that value is used as the radius.
                if (kaniRange > 0 && m_9236_() instanceof ServerLevel sl) {
                    tickJudgment(sl, kaniRange);
                }

                // 12초 후 결계 해제
                if (cnt1 >= 240) {
                    // The timeout check runs after tickJudgment in the same tick, so a judgment
                    // that did not complete is cut off here.
                    double radius = getPersistentData().m_128459_("Kani_Ryoiki");
                    if (radius > 0 && m_9236_() instanceof ServerLevel sl) {
                        // 남은 범위 내 대상 전부 심판 해제
                        AABB endBox = m_20191_().m_82400_(radius);
                        for (Entity e : sl.m_6249_(this, endBox, ent -> ent.m_6084_() && ent != this)) {
                            if (!(e instanceof LivingEntity le)) continue;
                            if (le.m_20270_(this) > radius) continue;
                            unstunPlayer(le);
                        }
                    }
                    // Timeout path: stun effects are removed for everything within Kani_Ryoiki,
                    // without the damage or the player and cursed-spirit filters used at
                    // completion. The same judgment state as at completion is then cleared.
                    setSkill(0);
                    m_21195_(ModEffects.KANI.get());
                    // 심판 상태 초기화
                    setJudgeTargetId(0);
                    setJudgeTicks(-1);
                    // Unlike completion, no kani_cooldown is written, so the field can be rolled
                    // again at the next roll 10 ticks later.
                    getPersistentData().m_128405_("cd_10054", 0); // 쿨타임 없음 → 바로 재사용 가능
                    getPersistentData().m_128347_("cnt_target", 0);
                }
            }
        }
    }

    // ── 가위 파편 오프셋 (중심 기준 상대 좌표) [x, y, z]
    // 날끝1, 날끝2, 날끝3, 고리1_상, 고리1_하, 고리2_상, 고리2_하
    private static final double[][] SCISSOR_PARTS = {
        {0.0, 0.90, 0.0},   // 날끝 중심
        {0.3, 0.75, 0.0},   // 날끝 우
        {-0.3, 0.75, 0.0},  // 날끝 좌
        {0.25, 0.45, 0.0},  // 고리1 상
        {-0.25, 0.45, 0.0}, // 고리1 하
        {0.15, 0.20, 0.0},  // 고리2 상
        {-0.15, 0.20, 0.0}, // 고리2 하
    };

    // 대상 기절 효과 적용
    private void stunPlayer(LivingEntity player) {
        // Each of the five effects lasts 10 ticks with no particles or icon, and four of them use
        // amplifier 254; tickJudgment refreshes them every 5 ticks.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 254, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 10, 0, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 10, 254, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 10, 254, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 10, -1, false, false, false));
    }

    // 대상 기절 효과 해제
    private void unstunPlayer(LivingEntity player) {
        // Removes only the first four effects from stunPlayer; the f_19603_ instance runs out its
        // remaining ticks of at most 10. Dead or null entities are skipped.
        if (player != null && player.m_6084_()) {
            player.m_21195_(MobEffects.f_19597_);
            player.m_21195_(MobEffects.f_19610_);
            player.m_21195_(MobEffects.f_19599_);
            player.m_21195_(MobEffects.f_19613_);
        }
    }

    // 상대 스펙 기준 강도 팩터 계산 (1.0 = 상대와 동급, 수치↑ = 보스 강함)
    private float getStrengthFactor(LivingEntity player) {
        // Average of three square-root ratios of this mob's value to the player's value, each
        // falling back to 3.0 when the player's value is at most 0.01. Example: attack 20 vs 5
        // gives 2, health 200 vs 20 gives about 3.16, armor 12 vs 0 gives 3.0, for an average of
        // about 2.72.
        double myAtk = m_21133_(Attributes.f_22281_);
        double pAtk  = player.m_21133_(Attributes.f_22281_);
        double atkRatio = pAtk > 0.01 ? Math.sqrt(myAtk / pAtk) : 3.0;

        double myHp = m_21133_(Attributes.f_22276_);
        double pHp  = player.m_21133_(Attributes.f_22276_);
        double hpRatio = pHp > 0.01 ? Math.sqrt(myHp / pHp) : 3.0;

        double myArmor = m_21133_(Attributes.f_22284_);
        double pArmor  = player.m_21133_(Attributes.f_22284_);
        double armorRatio = pArmor > 0.01 ? Math.sqrt(myArmor / pArmor) : 3.0;

        return (float)((atkRatio + hpRatio + armorRatio) / 3.0);
    }

    /// 대상 주위 공기 가위 파편 소환
    private void spawnScissorsAtPlayer(ServerLevel server, LivingEntity player, int ticks) {
        // Scissors are placed at the target's feet, just above the ground, and rotate with
        // f_19797_, so they move even though the target is fixed.
        double px = player.m_20185_(), py = player.m_20186_(), pz = player.m_20189_();

        // 틱 진행에 따라 파편 개수도 증가 (11틱마다 1개, 최대 7개)
        int visiblePieces = Math.min((ticks / 11) + 1, SCISSOR_PARTS.length);
        // Piece count: ticks 1 to 10 give 1 piece, 11 to 21 give 2, and from 66 on all 7 appear.
        // The pieces appear in the order of SCISSOR_PARTS.
        Vector3f scissorRed = new Vector3f(0.9f, 0.1f, 0.1f);
        double sy = py + 0.1;   // 지면 스침
        for (int i = 0; i < visiblePieces; i++) {
            // 회전 (tickCount 기반 0.04 rad/tick, 파편마다 0.8 rad 위상차)
            double angle = f_19797_ * 0.04 + i * 0.8;
            // Only x and z are used. With z always 0, the rotation reduces to cos and sin of the
            // angle times offX, and the y column is ignored.
            double offX = SCISSOR_PARTS[i][0];
            double offZ = SCISSOR_PARTS[i][2];
            // Y축 회전
            double rx = Math.cos(angle) * offX - Math.sin(angle) * offZ;
            double rz = Math.sin(angle) * offX + Math.cos(angle) * offZ;
            double sx = px + rx;
            double sz = pz + rz;

            // 가위 윤곽선 (X 형태: 두 날)
            double ex1 = Math.cos(angle + 0.5);
            double ez1 = Math.sin(angle + 0.5);
            double ex2 = Math.cos(angle - 0.5);
            double ez2 = Math.sin(angle - 0.5);
            // Each blade is seven dots spaced 0.1 apart, spanning ±0.3, along directions 0.5 rad
            // on either side of the piece angle, which gives the X shape.
            for (int s = -3; s <= 3; s++) {
                double ds = s * 0.1;
                server.m_8767_(new DustParticleOptions(scissorRed, 0.4f),
                        sx + ex1 * ds, sy, sz + ez1 * ds, 1, 0, 0, 0, 0);
                server.m_8767_(new DustParticleOptions(scissorRed, 0.4f),
                        sx + ex2 * ds, sy, sz + ez2 * ds, 1, 0, 0, 0, 0);
            }
            // 중심 핵 (흰색)
            server.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 0.3f),
                    sx, sy, sz, 1, 0, 0, 0, 0);
        }

        // 68틱 이후부터 심판 직전 경고 파티클 증가
        if (ticks >= 68) {
            // Progress rises from 0 at tick 68 to 1 at tick 80. For example, at tick 74 progress
            // is 0.5, giving 10 ground particles and 4 red ones of size 0.75.
            float progress = (float)(ticks - 68) / 12f;
            // 지면 표시 파티클
            server.m_8767_(ParticleTypes.f_123766_,
                    px, sy, pz, (int)(3 + progress * 15), 0.3, 0.1, 0.3, 0.05);
            // 빨간 잔상
            server.m_8767_(new DustParticleOptions(scissorRed, 0.5f + progress * 0.5f),
                    px, sy, pz, (int)(progress * 8), 0.2, 0.1, 0.2, 0);
        }
    }

    // 클라이언트 시각 처리 자리 (비어 있음); 실제 로직은 tickJudgment(ServerLevel)에서 처리
    private void spawnJudgmentScissors() {
    }

    /**
     * Draws a client-side ring of evenly spaced particles that rotates 0.02 rad per f_19797_.
     */
    private void spawnKaniParticles() {
        double range = getPersistentData().m_128459_("Kani_Ryoiki");
        // A non-positive Kani_Ryoiki draws the ring at radius 8, which gives 48 particles; a
        // radius of 12 would give 72.
        if (range <= 0) range = 8.0;
        int count = (int)(range * 6);
        for (int i = 0; i < count; i++) {
            double a = (Math.PI * 2 * i / count) + f_19797_ * 0.02;
            double px = m_20185_() + Math.cos(a) * range;
            double pz = m_20189_() + Math.sin(a) * range;
            m_9236_().m_7106_(JujutsuKaisenModParticleTypes.WATERBLACKPARTICLE.get(),
                    px, m_20186_() + 0.1, pz, 0.1, 0.1, 0.1);
        }
    }

    // ── GeckoLib ──
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the single cache created when the entity was constructed.
        return this.cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        // 애니메이션 컨트롤러 추가 시 여기에 등록
    }

    @Override
    public SoundEvent m_7975_(DamageSource ds) {
        return SoundEvents.f_11915_;
    }

    @Override
    public SoundEvent m_5592_() {
        return SoundEvents.f_11910_;
    }

    /**
     * Returns a fixed 1.62 whatever the pose or size passed in.
     */
    protected float getStandingEyeHeight(Supplier<Pose> poseIn, EntityDimensions sizeIn) {
        return 1.62f;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Scaling by 1.0 leaves the superclass dimensions unchanged.
        return super.m_6972_(pose).m_20388_(1.0f);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // Only skill is written here. JUDGE_TICKS, JUDGE_TARGET_ID and TICK restart at their
        // defaults (-1, 0, 0) after loading, even when skill comes back as 10054.
        compound.m_128405_("skill", getSkill());
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        if (compound.m_128441_("skill"))
            setSkill(compound.m_128451_("skill"));
    }
}
