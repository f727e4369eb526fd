/*
 * Runs a two-mode sword skill whose state lives in the caster's persistent data. start chooses
 * guard or assault from m_6144_ and seeds that state, and execute must then be called every tick
 * to advance a shared counter and dispatch to guardTick or assaultTick. Guard holds a growing blue
 * ring for 70 ticks and periodically cuts the nearest enemy through counter. Assault first goes
 * through SkillAnim's windup, then flashes a ring for 12 ticks and dashes for 10 more, hitting
 * each target at most once via the TAG_HITS list. Both modes end through stop, followed by removal
 * of the granted effects and a cooldown.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.SimpleDomainRingEntity;
import com.Lansano.jujutsu_origins.entity.SlashArcEntity;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.utils.KusakabeSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class KusakabeEveningMoonProcedure {

    /**
     * Holds SKILL_ID while this skill runs and 0 when idle; start refuses any nonzero value, so
     * another skill writing the same key blocks this one.
     */
    private static final String TAG_ACTIVE = "kusakabe_skill";
    /**
     * Counts execute calls; it is reset to 0 at assault release so the flash and dash timings
     * count from there.
     */
    private static final String TAG_TICK = "kusakabe_tick";
    private static final String TAG_MODE = "kusakabe_evening_mode";   // 1=guard 2=assault
    /**
     * Semicolon-separated m_20149_ strings of entities already hit this dash; start and stop empty
     * it.
     */
    private static final String TAG_HITS = "kusakabe_evening_hits";

    private static final double SKILL_ID = 3;
    private static final double GUARD_DURATION = 70;
    /**
     * In assault, ticks 1 to 12 only grow the ring; in guard, it is the first tick on which
     * counters may fire.
     */
    private static final double ASSAULT_FLASH = 12;
    /**
     * Dash frames after the flash: ticks 13 through 22.
     */
    private static final double ASSAULT_DURATION = 10;
    /**
     * Final assault ring radius, and also the starting search distance in counter, so only targets
     * closer than 6 blocks qualify there.
     */
    private static final double ASSAULT_RADIUS = 6.0;
    /**
     * Half-width of the hit box swept around the caster on each dash frame.
     */
    private static final double PATH_RADIUS = 2.6;

    /**
     * True only while kusakabe_skill holds this skill's id 3; a different nonzero id reads as
     * inactive here, though start would still refuse.
     */
    public static boolean isActive(Entity entity) {
        if (entity == null) return false;
        return entity.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID;
    }

    /**
     * Start. Crouching => guard + counter-slash; otherwise the evening-moon
     * assault dash. Returns false if another skill is running.
     */
    public static boolean start(LevelAccessor world, Entity entity) {
        // Refuses when m_5776_ is true, and for non-living entities or ones failing m_6084_,
        // before any state is written.
        if (entity == null || world.m_5776_()) return false;
        if (!(entity instanceof LivingEntity le) || !le.m_6084_())
            return false;
        if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0)
            return false;
        // Mode is read once and latched in TAG_MODE, so a later posture change does not switch
        // modes mid-skill.
        boolean guard = entity.m_6144_();

        entity.getPersistentData().m_128347_(TAG_ACTIVE, SKILL_ID);
        entity.getPersistentData().m_128347_(TAG_TICK, 0);
        entity.getPersistentData().m_128347_(TAG_MODE, guard ? 1 : 2);
        entity.getPersistentData().m_128359_(TAG_HITS, "");
        entity.getPersistentData().m_128347_("evening_slash_idx", 0);

        if (guard) {
            // Guard skips the windup, writing phase 1 and power 1.0 directly before
            // snapshotCharge.
            entity.getPersistentData().m_128347_("skill_phase", 1);
            entity.getPersistentData().m_128347_("skill_power", 1.0);
            SkillAnim.snapshotCharge(le);
            // Both effects last exactly GUARD_DURATION ticks at amplifier 1, and guardTick also
            // removes them when guard ends.
            le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, (int) GUARD_DURATION, 1, false, false)); // resistance
            le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, (int) GUARD_DURATION, 1, false, false)); // slowness
            KusakabeSkillsUtil.giveTempKatana(le);
            if (world instanceof ServerLevel gsl)
                gsl.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                        ModSounds.KUSAKABE_SIMPLE.get(), SoundSource.PLAYERS, 0.9f, 1.0f);
        } else {
            // Assault leaves skill_phase at 0 here, so execute keeps calling windupTick until it
            // reports a negative power.
            SkillAnim.beginWindup(le);
        }

        le.m_21011_(InteractionHand.MAIN_HAND, true);
        if (world instanceof ServerLevel sl)
            SkillAnim.playFinisher(sl, entity, "simple_domain");
        return true;
    }

    /** Per-tick: routes to guard / assault handlers. */
    public static void execute(LevelAccessor world, Entity entity) {
        // Any non-living caster, or one failing m_6084_, has its state cleared so the skill cannot
        // stay latched.
        if (entity == null || world.m_5776_()) return;
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) {
            stop(entity);
            return;
        }
        // Only a ServerLevel advances the counter; other levels leave it untouched.
        if (!(world instanceof ServerLevel sl)) return;

        // The counter is advanced before dispatch, so the first handled call sees tick 1.
        double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1;
        entity.getPersistentData().m_128347_(TAG_TICK, tick);
        boolean guard = entity.getPersistentData().m_128459_(TAG_MODE) == 1;

        if (guard) guardTick(sl, entity, le, tick);
        else {
            // Assault mode: charge first (skill_phase 0), then the dash.
            if (entity.getPersistentData().m_128459_("skill_phase") == 0) {
                // While charging, tick keeps climbing but is reset at release, so the next call
                // enters assaultTick at tick 1 once skill_phase is no longer 0.
                double power = SkillAnim.windupTick(sl, le, false);
                if (power < 0) {
                    SkillAnim.releaseToFire(entity);
                    entity.getPersistentData().m_128347_(TAG_TICK, 0); // dash timing starts at release
                }
                // While charging nothing moves — no blue field yet.
            } else assaultTick(sl, entity, le, tick);
        }
    }

    // ===== GUARD MODE =================================================

    private static void guardTick(ServerLevel sl, Entity entity, LivingEntity le, double tick) {
        double radius = 5.0;
        // The ring grows linearly from 1 to 5 blocks over the first 20 ticks, then stays at 5; for
        // example, tick 10 gives 1 + 4 * 0.5 = 3.
        float ringR = (float) Math.min(radius, 1.0 + (radius - 1.0) * (tick / 20.0));
        SimpleDomainRingEntity.refresh(sl, entity,
                entity.m_20185_(), entity.m_20186_() + 0.1, entity.m_20189_(), ringR);

        // Blue particles around the ring.
        tintBlue(entity.m_9236_(), () -> {
            double h = entity.m_20206_();
            // Eight random points on the ring's circle each tick, at random heights up to
            // m_20206_, using sin for x and cos for z.
            for (int i = 0; i < 8; i++) {
                double a = Math.toRadians(Math.random() * 360);
                sl.m_8767_(JujutsuKaisenModParticleTypes.PARTICLECOLOR.get(),
                        entity.m_20185_() + Math.sin(a) * ringR, entity.m_20186_() + Math.random() * h,
                        entity.m_20189_() + Math.cos(a) * ringR, 1, 0, 0, 0, 0);
            }
        });

        // Counter every 8 ticks once the ring has opened.
        if (tick >= ASSAULT_FLASH && (int) tick % 8 == 0)
            counter(sl, entity);

        // Guard ends at tick 70; because counters fire on multiples of 8 from 16, that allows
        // seven counters, at ticks 16 through 64.
        if (tick >= GUARD_DURATION) {
            stop(entity);
            le.m_21195_(MobEffects.f_19606_);
            le.m_21195_(MobEffects.f_19597_);
            applyCooldown(le);
        }
    }

    /** Slashes the closest valid enemy inside the dome. */
    private static void counter(ServerLevel sl, Entity caster) {
        LivingEntity best = null;
        // Starting at 6 means the nearest entity closer than 6 blocks wins; the box's far corners
        // lie beyond 6 blocks and are never chosen.
        double bestDist = ASSAULT_RADIUS;
        for (Entity e : caster.m_9236_().m_6443_(Entity.class,
                new AABB(caster.m_20185_() - 5, caster.m_20186_() - 2, caster.m_20189_() - 5,
                        caster.m_20185_() + 5, caster.m_20186_() + 3, caster.m_20189_() + 5), x -> true)) {
            // Skips non-living entities, the caster, dead targets, afterimages, players for whom
            // m_7500_ or m_5833_ is true, and targets m_7307_ to the caster.
            if (!(e instanceof LivingEntity target) || e == caster || !target.m_6084_()) continue;
            if (KusakabeSkillsUtil.isAfterimage(e)) continue;
            if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            if (target.m_7307_(caster)) continue;
            // Strict less-than keeps the first-found entity when distances tie.
            double d = caster.m_20270_(target);
            if (d < bestDist) {
                bestDist = d;
                best = target;
            }
        }
        if (best == null) return;
        // Example: a base snapshot of 10 gives 10 * 1.30 + 8 = 21 damage.
        float dmg = SkillAnim.baseDamageSnap(caster) * 1.30f + 8f;
        LivingEntity target = best;
        // Slash damage type with i-frames cleared; plain melee attack as fallback.
        try {
            // If the damage-type key is not present, ifPresent skips the hit; the melee fallback
            // runs only when this chain throws.
            caster.m_9236_().m_9598_().m_6632_(net.minecraft.core.registries.Registries.f_268580_)
                    .flatMap(r -> r.m_203636_(net.minecraft.resources.ResourceKey.m_135785_(
                            net.minecraft.core.registries.Registries.f_268580_,
                            new net.minecraft.resources.ResourceLocation("jujutsu_kaisen:slash_1"))))
                    .ifPresent(holder -> {
                        target.f_19802_ = 0;
                        target.m_6469_(new net.minecraft.world.damagesource.DamageSource(holder, caster), dmg);
                    });
        } catch (Exception ex) {
            ((LivingEntity) caster).m_7327_(target);
        }
        // Bleed, afterimage and finisher run after the damage attempt whatever its outcome.
        KusakabeSkillsUtil.applyBleed(sl, caster, target);
        KusakabeSkillsUtil.spawnAfterimage(sl, caster, new Vec3(caster.m_20185_(), caster.m_20186_(), caster.m_20189_()));
        SkillAnim.playFinisher(sl, caster, "slash.left");

        // Slash arc facing the target, with a little random yaw jitter.
        Vec3 toT = new Vec3(target.m_20185_() - caster.m_20185_(), 0,
                target.m_20189_() - caster.m_20189_());
        // A horizontal offset whose squared length is under 0.01 falls back to the caster's
        // m_146908_ yaw.
        float faceYaw = toT.m_82556_() > 0.01 ? SlashArcEntity.facingYaw(toT.m_82541_()) : caster.m_146908_();
        // Jitter is (random - 0.5) * 16, which keeps it within 8 degrees either side of the facing
        // yaw.
        SlashArcEntity.slash(sl, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                faceYaw + (float) ((Math.random() - 0.5) * 16), 6f, 28, 145f, 2, -32f);
        sl.m_8767_(ParticleTypes.f_123747_, target.m_20185_(), target.m_20186_() + 1,
                target.m_20189_(), 1, 0, 0, 0, 0);
        sl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                ModSounds.YUTA_KATANA_SLASH.get(), SoundSource.PLAYERS, 0.9f, 1.1f);
    }

    // ===== ASSAULT MODE ===============================================

    private static void assaultTick(ServerLevel sl, Entity entity, LivingEntity le, double tick) {
        // First frame: short resistance, temp katana and the cast sound.
        if (tick <= 1) {
            // Resistance lasts 26 ticks, covering the 12 flash ticks and 10 dash ticks with 4 to
            // spare.
            le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 26, 1, false, false));
            KusakabeSkillsUtil.giveTempKatana(le);
            sl.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    ModSounds.KUSAKABE_SIMPLE.get(), SoundSource.PLAYERS, 0.9f, 1.0f);
        }
        // During the flash nothing moves or takes damage, because the early return skips all dash
        // logic.
        if (tick <= ASSAULT_FLASH) {
            // Short anticipation flash before the draw.
            float ringR = (float) (1.0 + (ASSAULT_RADIUS - 1.0) * (tick / ASSAULT_FLASH));
            // The radius grows from 1 to 6 across the flash: tick 6 gives 1 + 5 * 0.5 = 3.5, and
            // tick 12 gives 6.
            SimpleDomainRingEntity.refresh(sl, entity,
                    entity.m_20185_(), entity.m_20186_() + 0.1, entity.m_20189_(), ringR);
            tintBlue(entity.m_9236_(), () -> {
                double h = entity.m_20206_();
                for (int i = 0; i < 12; i++) {
                    double a = Math.toRadians(Math.random() * 360);
                    sl.m_8767_(JujutsuKaisenModParticleTypes.PARTICLECOLOR.get(),
                            entity.m_20185_() + Math.sin(a) * ringR, entity.m_20186_() + Math.random() * h,
                            entity.m_20189_() + Math.cos(a) * ringR, 1, 0, 0, 0, 0);
                }
            });
            return;
        }

        // First dash frame: latch the flat look direction and play the slash hold.
        if (tick == ASSAULT_FLASH + 1) {
            // The direction is taken once, at tick 13, so turning mid-dash does not steer.
            Vec3 look0 = entity.m_20154_();
            Vec3 flat0 = new Vec3(look0.f_82479_, 0, look0.f_82481_);
            // A near-vertical look leaves almost no horizontal part; defaulting to +z avoids
            // normalizing a zero vector.
            if (flat0.m_82556_() < 1.0E-3) flat0 = new Vec3(0, 0, 1);
            flat0 = flat0.m_82541_();
            entity.getPersistentData().m_128347_("evening_dx", flat0.f_82479_);
            entity.getPersistentData().m_128347_("evening_dz", flat0.f_82481_);
            SkillAnim.playFinisher(sl, entity, "slash_hold");
            sl.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    ModSounds.YUTA_KATANA_SLASH.get(), SoundSource.PLAYERS, 1.0f, 1.1f);
        }

        // Every assault frame advances along the LATCHED flat direction.
        double dx = entity.getPersistentData().m_128459_("evening_dx");
        double dz = entity.getPersistentData().m_128459_("evening_dz");
        // When both stored components are 0, the current look is flattened and normalized each
        // frame instead, with its length floored at 0.001 to avoid dividing by zero.
        if (dx == 0 && dz == 0) {
            Vec3 look = entity.m_20154_();
            dx = look.f_82479_;
            dz = look.f_82481_;
            double l = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
            dx /= l;
            dz /= l;
        }
        // Horizontal speed is 3 blocks per tick along the direction, while vertical velocity keeps
        // 20% of its current value.
        entity.m_20334_(dx * 3.0, entity.m_20184_().f_82480_ * 0.2, dz * 3.0);
        // f_19864_ is set after changing velocity, just as for knocked-back targets below.
        entity.f_19864_ = true;
        entity.f_19789_ = 0;

        // Afterimages appear on even ticks only: 14, 16, 18, 20 and 22.
        if ((int) tick % 2 == 0)
            KusakabeSkillsUtil.spawnAfterimage(sl, entity, new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));

        // Example: a base of 10 with a SkillAnim power of 1.5 gives 10 * 1.5 + 16 = 31.
        float dmg = SkillAnim.baseDamageSnap(entity) * 1.00f * (float) SkillAnim.power(entity) + 16f;
        // The box spans PATH_RADIUS either side horizontally and 1.5 below to 2.5 above the
        // caster, and is rebuilt each frame at the new position.
        for (Entity e : entity.m_9236_().m_6443_(Entity.class,
                new AABB(entity.m_20185_() - PATH_RADIUS, entity.m_20186_() - 1.5, entity.m_20189_() - PATH_RADIUS,
                        entity.m_20185_() + PATH_RADIUS, entity.m_20186_() + 2.5, entity.m_20189_() + PATH_RADIUS), x -> true)) {
            if (!(e instanceof LivingEntity target) || e == entity || !target.m_6084_()) continue;
            if (KusakabeSkillsUtil.isAfterimage(e)) continue;
            if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            // Because the box sweeps a target across several frames, hasHit limits each target to
            // one hit per dash; markHit records it before damage.
            if (target.m_7307_(entity) || hasHit(entity, target)) continue;
            markHit(entity, target);
            // Clear i-frames and the attack cooldown so the hit lands.
            target.f_19802_ = 0;
            target.getPersistentData().m_128379_("attack_cool", true);
            target.getPersistentData().m_128347_("attack_cool_time", 0.0);
            // Slash damage type if registered, otherwise mob attack damage.
            var holder = sl.m_9598_().m_6632_(net.minecraft.core.registries.Registries.f_268580_)
                            .flatMap(r -> r.m_203636_(net.minecraft.resources.ResourceKey.m_135785_(
                                    net.minecraft.core.registries.Registries.f_268580_,
                                    new net.minecraft.resources.ResourceLocation("jujutsu_kaisen:slash_1"))))
                            .orElse(null);
            net.minecraft.world.damagesource.DamageSource src = holder != null
                    ? new net.minecraft.world.damagesource.DamageSource(holder, entity)
                    : sl.m_269111_().m_269333_(le);
            target.m_6469_(src, dmg);
            KusakabeSkillsUtil.applyBleed(sl, entity, target);
            KusakabeSkillsUtil.spawnAfterimage(sl, entity,
                    new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_()));
            // Alternate the slash's tilt per hit so successive cuts look
            // distinct instead of one repeated stroke.
            int idx = 0;
            // The index is read back as a double and truncated; it keeps counting across hits in
            // one dash and is reset by start and stop.
            try { idx = (int) entity.getPersistentData().m_128459_("evening_slash_idx"); } catch (Exception ignored) {}
            float[] cycle = {28f, -28f, 55f, -55f};
            // Example: idx 0, 1, 2, 3 and 4 give tilts 28, -28, 55, -55 and 28; Math.abs keeps a
            // negative stored value in range.
            float tilt = cycle[Math.abs(idx) % cycle.length];
            entity.getPersistentData().m_128347_("evening_slash_idx", idx + 1);
            // Slash along the dash direction for consistent streaks.
            Vec3 dashDir = new Vec3(dx, 0, dz);
            float faceYaw = dashDir.m_82556_() > 0.01 ? SlashArcEntity.facingYaw(dashDir.m_82541_()) : entity.m_146908_();
            // Slightly wider, alternating-tilt crescent per hit.
            SlashArcEntity.slash(sl, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                    faceYaw, 6f, 30, 170f, 2, tilt);
            // About 35% of hits add a needle cut with the mirrored tilt.
            if (Math.random() < 0.35)
                KusakabeSkillsUtil.needleCut(sl, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                        faceYaw, 5.4f, 30, 170f, -tilt);
            sl.m_8767_(ParticleTypes.f_123747_, target.m_20185_(), target.m_20186_() + 1,
                    target.m_20189_(), 1, 0, 0, 0, 0);

            // Knock them away from the caster.
            Vec3 push = new Vec3(target.m_20185_() - entity.m_20185_(), 0.3,
                    target.m_20189_() - entity.m_20189_());
            // Example: a target 2 blocks ahead on x gives (2, 0.3, 0), normalized to about (0.99,
            // 0.15, 0); x gains about 0.79 and y a flat 0.3, since the normalized y is not used.
            if (push.m_82556_() > 0.01) {
                push = push.m_82541_();
                target.m_20256_(target.m_20184_().m_82520_(push.f_82479_ * 0.8, 0.3, push.f_82481_ * 0.8));
                target.f_19864_ = true;
            }
        }

        // Lingering slash trail along the path so the dash reads as a
        // slashing dash even in empty space.
        if ((int) tick % 3 == 0) {
            // Trail pieces appear every third tick, which during the dash means ticks 15, 18 and
            // 21.
            Vec3 dashDir2 = new Vec3(dx, 0, dz);
            float trailYaw = dashDir2.m_82556_() > 0.01 ? SlashArcEntity.facingYaw(dashDir2.m_82541_()) : entity.m_146908_();
            SlashArcEntity.slash(sl, entity.m_20185_(), entity.m_20186_() + 0.3, entity.m_20189_(),
                    trailYaw, 3f, 8, 200f, 1);
            sl.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + 0.4,
                    entity.m_20189_(), 2, 0.3, 0.2, 0.3, 0);
        }

        // Ends on tick 22, the last of the ten dash frames, after that frame's movement and hits.
        if (tick >= ASSAULT_DURATION + ASSAULT_FLASH) {
            stop(entity);
            le.m_21195_(MobEffects.f_19606_);
            le.m_21195_(MobEffects.f_19597_);
            applyCooldown(le);
        }
    }

    // ===== helpers ====================================================

    private static boolean hasHit(Entity caster, LivingEntity target) {
        // A substring match against the semicolon list; a null or empty list reads as no hits.
        String s = caster.getPersistentData().m_128461_(TAG_HITS);
        return s != null && s.contains(target.m_20149_());
    }

    private static void markHit(Entity caster, LivingEntity target) {
        String s = caster.getPersistentData().m_128461_(TAG_HITS);
        if (s == null) s = "";
        // Entries are only appended, so the list grows until start or stop empties it.
        caster.getPersistentData().m_128359_(TAG_HITS, s + target.m_20149_() + ";");
    }

    private static void applyCooldown(LivingEntity le) {
        // Adds 200 ticks of the cooldown effect, skipped when SkillAnim.isCreative is true.
        if (!SkillAnim.isCreative(le))
            le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(),
                    200, 0, false, false));
    }

    /** Tints particles blue while running the supplied spawner, then
        restores the previous colours. */
    private static void tintBlue(LevelAccessor world, Runnable particles) {
        // Blue is written into the shared map variables one channel at a time, each followed by
        // syncData, and the saved values are restored in finally even if the spawner throws.
        try {
            net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables.MapVariables map =
                    net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables.MapVariables.get(world);
            double dr = map.ParticleR, dg = map.ParticleG, db = map.ParticleB;
            map.ParticleR = 86;
            map.syncData(world);
            map.ParticleG = 151;
            map.syncData(world);
            map.ParticleB = 206;
            map.syncData(world);
            try {
                particles.run();
            } finally {
                map.ParticleR = dr;
                map.syncData(world);
                map.ParticleG = dg;
                map.syncData(world);
                map.ParticleB = db;
                map.syncData(world);
            }
        } catch (Exception e) {
            // If any step throws, the spawner runs untinted.
            particles.run();
        }
    }

    /**
     * Package-private so other procedures can end this skill; it does not write the skill_phase
     * and skill_power keys that start set for guard.
     */
    static void stop(Entity entity) {
        if (entity == null) return;
        if (entity instanceof LivingEntity le)
            KusakabeSkillsUtil.takeTempKatana(le);
        entity.getPersistentData().m_128347_(TAG_ACTIVE, 0);
        entity.getPersistentData().m_128347_(TAG_TICK, 0);
        entity.getPersistentData().m_128347_(TAG_MODE, 0);
        entity.getPersistentData().m_128359_(TAG_HITS, "");
        entity.getPersistentData().m_128347_("evening_slash_idx", 0);
        entity.getPersistentData().m_128347_("evening_dx", 0);
        entity.getPersistentData().m_128347_("evening_dz", 0);
        SkillAnim.stopAfterFinisher(entity, 8);
        SkillAnim.resetSkillState(entity);
    }
}
