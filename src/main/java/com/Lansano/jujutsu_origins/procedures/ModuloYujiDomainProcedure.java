/*
 * Runs a player-cast domain skill as a state machine kept in the entity's persistent data: start()
 * arms it and begins a windup, execute() runs every server tick, and stop() clears the state.
 * While FLAG_OPEN is false, execute() advances the windup and calls open() once it charges. open()
 * records the centre in the DOMAINX/Y/Z attributes, starts the base domain and applies a
 * DOMAINEXPANTION effect lasting DURATION_TICKS. After that, each tick reads the stored centre and
 * drives block projection, the sphere, particles and the periodic sure-hit, until that effect is
 * gone.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.domain.DaburaDomainBlocks;
import com.Lansano.jujutsu_origins.domain.YujiDomainSphereEntity;
import com.Lansano.jujutsu_origins.entity.SoulJudgementEntity;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.utils.DomainClashUtil;
import com.Lansano.jujutsu_origins.utils.DomainSureHitUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.List;
import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.procedures.Domain_expansion_startProcedure;
import net.mcreator.jujutsukaisen.procedures.SetdomainblockProcedure;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Yuji domain.
 *
 * User-triggered: a windup, then a type 1 domain opens around the player. While
 * it lasts, domain blocks are projected for the first ticks, a caged sphere is
 * kept up, particles churn inside the canopy, and Soul Judgement fires
 * periodically when the owner's sure-hit is enabled.
 */
public class ModuloYujiDomainProcedure {
    /**
     * TAG_ACTIVE holds SKILL_ID while this skill runs and 0 when idle, TAG_TICK counts ticks since
     * the domain opened, and FLAG_OPEN separates the windup phase from the open phase.
     */
    private static final String TAG_ACTIVE = "modulo_domain_active";
    private static final String TAG_TICK = "modulo_domain_tick";
    private static final String FLAG_OPEN = "modulo_domain_open";

    private static final double SKILL_ID = 6;
    /**
     * Radius shared by the projected blocks, the sure-hit search and the particle spread.
     */
    private static final double BASE_SIZE = 22;
    private static final double TYPE = 1;
    private static final double SPEED = 1.5;
    /**
     * Length of the DOMAINEXPANTION effect that times the open domain, and also of the cooldown
     * effect applied when it ends.
     */
    private static final int DURATION_TICKS = 1200;
    /**
     * Windup progress at which the domain opens even if windupTick has not returned a negative
     * value.
     */
    private static final double CHANNEL_TICKS = 40.0;

    public static boolean isActive(Entity entity) {
        if (entity == null)
            return false;
        // Compares against SKILL_ID, so any other nonzero value in this key reads as inactive
        // here, while start() still refuses to arm.
        return entity.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID;
    }

    /** True once the domain has popped up and is projecting around the player. */
    public static boolean isOpen(Entity entity) {
        if (entity == null)
            return false;
        return entity.getPersistentData().m_128471_(FLAG_OPEN);
    }

    public static boolean start(LevelAccessor world, Entity entity) {
        // Runs on the server only; on a client level nothing is armed and false is returned.
        if (entity == null || world.m_5776_())
            return false;
        if (!(entity instanceof LivingEntity le) || !le.m_6084_())
            return false;
        // Any nonzero value blocks a restart, so a second cast while winding up or open is
        // ignored.
        if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0)
            return false;
        entity.getPersistentData().m_128347_(TAG_ACTIVE, SKILL_ID);
        // Resetting the tick counter and the open flag means every fresh cast starts in the windup
        // branch of execute().
        entity.getPersistentData().m_128347_(TAG_TICK, 0);
        entity.getPersistentData().m_128379_(FLAG_OPEN, false);
        // Windup before the domain opens.
        SkillAnim.beginWindup(le);
        // Cast animation during the windup.
        if (le.m_9236_() instanceof ServerLevel sl)
            SkillAnim.playAnimation(sl, le, "malevolent_shrine1");
        le.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
        return true;
    }

    public static void close(LivingEntity le) {
        if (le == null)
            return;
        try {
            // Removing the effect makes the next execute() call on an open domain take the
            // cooldown-and-stop branch; failures here are swallowed.
            le.m_21195_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
        } catch (Exception e) {
        }
        // A domain still in windup has no effect to expire, so it is stopped directly.
        if (!le.getPersistentData().m_128471_(FLAG_OPEN))
            stop(le);
    }

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null || world.m_5776_())
            return;
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) {
            // A dead or non-living caster ends the skill at once, without the cooldown.
            stop(entity);
            return;
        }
        // Windup: hold the pose until it charges, then open + project.
        if (!entity.getPersistentData().m_128471_(FLAG_OPEN)) {
            if (!(world instanceof ServerLevel sl))
                return;
            // Re-fire the cast animation every 18 windup ticks.
            double charged = entity.getPersistentData().m_128459_("skill_windup");
            if (((int) charged) % 18 == 0)
                SkillAnim.playAnimation(sl, le, "malevolent_shrine1");
            // The windup counter is read both before and after windupTick: the earlier value paces
            // the animation, and the later one decides whether to open.
            double m = SkillAnim.windupTick(sl, le, false);
            double progress = entity.getPersistentData().m_128459_("skill_windup");
            SkillAnim.applyDomainChannelCamera(le);
            // A negative return from windupTick or progress at or above 40 opens the domain; the
            // return below skips the open-phase work for this tick either way.
            if (m < 0 || progress >= CHANNEL_TICKS)
                open(sl, entity, le);
            return;
        }
        if (!(world instanceof ServerLevel sl))
            return;
        // The effect applied in open() doubles as the domain timer; once it has expired or close()
        // has removed it, the domain ends here.
        if (!le.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get())) {
            if (!SkillAnim.isCreative(le)) // creative players skip the cooldown
                le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), DURATION_TICKS, 0, false, false));
            stop(entity)           ;
            return;
        }
            // Counts ticks since opening, starting at 1 on the first open tick.
            double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1;
            entity.getPersistentData().m_128347_(TAG_TICK, tick);

            // Defaults to the caster's current position, but the DOMAINX/Y/Z values written in
            // open() override it, so the domain stays where it opened while those attributes
            // exist.
            double cx = le.m_20185_(), cy = le.m_20186_(), cz = le.m_20189_();
            try {
                AttributeInstance ax = le.m_21051_(JujutsuKaisenModAttributes.DOMAINX.get());
                AttributeInstance ay = le.m_21051_(JujutsuKaisenModAttributes.DOMAINY.get());
                AttributeInstance az = le.m_21051_(JujutsuKaisenModAttributes.DOMAINZ.get());
                if (ax != null)
                    cx = ax.m_22135_();
                if (ay != null)
                    cy = ay.m_22135_();
                if (az != null)
                    cz = az.m_22135_();
            } catch (Exception e) {
            }

            // Project the canopy onto surfaces for the first ~2.5s, then freeze.
            if (tick <= 50) {
                try {
                    // Passes the yaw stored by open(), so the projected blocks keep the facing the
                    // caster had at opening.
                    SetdomainblockProcedure.execute(sl, cx, cy, cz, le, BASE_SIZE, TYPE,
                            le.getPersistentData().m_128459_("domain_yaw"), SPEED,
                            DaburaDomainBlocks.YUJI_BARRIER.getId().toString(),
                            DaburaDomainBlocks.YUJI_GROUND.getId().toString(),
                            DaburaDomainBlocks.YUJI_SKY.getId().toString());
                } catch (Exception ignored) {
                }
            }
            // Respawn the caged sphere if it's missing: every tick during the
            // first 50, then once a second.
            if (!hasSphere(sl, le) && (tick <= 50 || tick % 20 < 1))
                spawnSphere(sl, le, cx, cy, cz);

            // Particle storm inside the canopy every 4 ticks.
            if (tick % 4 < 1)
                inkStorm(sl, cx, cy, cz);

            // Sure-hit: owner-switchable; casterSureHitEnabled gates it.
            if (tick > 60 && (tick % 100) < 1 && DomainSureHitUtil.casterSureHitEnabled(le)) {
                // With whole-number ticks, this first passes at tick 100, then at 200, 300 and so
                // on.
                soulJudgement(sl, le, cx, cy, cz);
            }
    }

    /**
     * Yuji sure-hit: starts a SoulJudgementEntity on the single valid target
     * whose body centre is nearest to the domain centre.
     */
    private static void soulJudgement(ServerLevel sl, LivingEntity le, double cx, double cy, double cz) {
        try {
            // The search box is a cube of side 2r around the centre; the distance check below
            // trims it to a sphere of radius r.
            final double r = BASE_SIZE;
            // Pick ONE target nearest to the domain centre, measured from the
            // target's body centre, within the domain radius.
            LivingEntity best = null;
            double bestD = Double.MAX_VALUE;
            List<LivingEntity> found = sl.m_6443_(LivingEntity.class,
                    new AABB(cx - r, cy - r, cz - r, cx + r, cy + r, cz + r),
                    candidate -> DomainSureHitUtil.canLandOn(le, candidate));
            Vec3 center = new Vec3(cx, cy, cz);
            for (LivingEntity cand : found) {
                // Distance is measured from half the entity's height above its position, so tall
                // targets count from their middle.
                Vec3 body = cand.m_20182_().m_82520_(0, cand.m_20206_() * 0.5, 0);
                double d = body.m_82554_(center);
                // Using >= keeps the first of equally distant candidates in list order.
                if (d > r || d >= bestD)
                    continue;
                bestD = d;
                best = cand;
            }
            if (best == null)
                return;
            double p = SkillAnim.power(le);
            // Example: a base damage snapshot of 10 and a power of 1.5 give (10 + 6) * 1.5 = 24.
            float hit = (SkillAnim.baseDamageSnap(le) + 6f) * (float) p;
            try {
                SoulJudgementEntity.begin(sl, le, best, hit);
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }
    }

    /** Ends the windup, releases the in-windup particle charge, fires the domain. */
    private static void open(ServerLevel sl, Entity entity, LivingEntity le) {
        // Runs once per cast, on the windup tick that reaches the charge threshold.
        SkillAnim.releaseToFire(entity);
        // Finisher animation as the domain opens.
        SkillAnim.playFinisher(sl, entity, "malevolent_shrine1");
        // Centre the domain on the player.
        try {
            // Stores the caster's position as the domain centre and zeroes DOMAINTICK; execute()
            // reads the centre back every tick.
            AttributeInstance ax = le.m_21051_(JujutsuKaisenModAttributes.DOMAINX.get());
            AttributeInstance ay = le.m_21051_(JujutsuKaisenModAttributes.DOMAINY.get());
            AttributeInstance az = le.m_21051_(JujutsuKaisenModAttributes.DOMAINZ.get());
            AttributeInstance at = le.m_21051_(JujutsuKaisenModAttributes.DOMAINTICK.get());
            if (ax != null)
                ax.m_22100_(le.m_20185_());
            if (ay != null)
                ay.m_22100_(le.m_20186_());
            if (az != null)
                az.m_22100_(le.m_20189_());
            if (at != null)
                at.m_22100_(0);
        } catch (Exception e) {
        }
        // Start the domain through the base mod's procedure.
        Domain_expansion_startProcedure.execute(sl, le.m_20185_(), le.m_20186_(), le.m_20189_(), le);
        try {
            // domain_yaw written here is read later for block projection and sphere rotation.
            le.getPersistentData().m_128347_("domain_size", BASE_SIZE);
            le.getPersistentData().m_128347_("domain_type", TYPE);
            le.getPersistentData().m_128347_("domain_yaw", le.m_146908_());
        } catch (Exception e) {
        }
        // With FLAG_OPEN set, the next execute() call goes straight to the open branch.
        entity.getPersistentData().m_128379_(FLAG_OPEN, true);
        // Domain effect for the full duration; amplifier comes from the clash util.
        le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get(), DURATION_TICKS,
                DomainClashUtil.amplifierFor(le), false, false));
        le.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
        le.m_21011_(net.minecraft.world.InteractionHand.OFF_HAND, true);
    }

    private static void spawnSphere(ServerLevel sl, LivingEntity le, double cx, double cy, double cz) {
        try {
            // Links both ways: the sphere carries its owner's UUID, and the owner stores the
            // sphere's UUID under the two keys hasSphere() checks.
            YujiDomainSphereEntity sp = new YujiDomainSphereEntity(ModEntities.YUJI_DOMAIN_SPHERE.get(), sl);
            sp.m_7678_(cx, cy, cz, (float) le.getPersistentData().m_128459_("domain_yaw"), 0f);
            sp.getPersistentData().m_128359_("UUID", le.m_20149_());
            le.getPersistentData().m_128359_("yuji_domain_sphere", sp.m_20149_());
            // Also stored under the shared symbol_domain key.
            le.getPersistentData().m_128359_("symbol_domain", sp.m_20149_());
            sl.m_7967_(sp);
        } catch (Exception e) {
            // A failed spawn is only logged; execute() retries whenever hasSphere() next finds no
            // live sphere.
            System.out.println("[Origins] Yuji caged sphere spawn FAILED: " + e);
        }
    }

    /** Particle mist churning inside the canopy. */
    private static void inkStorm(ServerLevel sl, double cx, double cy, double cz) {
        try {
            RandomSource rng = sl.f_46441_;
            for (int i = 0; i < 6; i++) {
                // Each of six points gets a random angle, a ring radius from 4 to 20 blocks (4
                // plus up to BASE_SIZE - 6) and a height from 0 to 14 blocks above the centre
                // (BASE_SIZE - 8).
                double a = rng.m_188500_() * Math.PI * 2.0;
                double rr = 4.0 + rng.m_188500_() * (BASE_SIZE - 6.0);
                double px = cx + Math.cos(a) * rr;
                double pz = cz + Math.sin(a) * rr;
                double py = cy + rng.m_188500_() * (BASE_SIZE - 8.0);
                // A coin flip picks the particle type, and each burst sends two particles.
                if (rng.m_188499_())
                    sl.m_8767_(JujutsuKaisenModParticleTypes.GLASSPARTICLE_1.get(), px, py, pz,
                            2, 0.3, 0.5, 0.3, 0.05);
                else
                    sl.m_8767_(ParticleTypes.f_123762_, px, py, pz, 2, 0.4, 0.4, 0.4, 0.02);
            }
        } catch (Exception ignored) {
        }
    }

    public static void stop(Entity entity) {
        if (entity == null)
            return;
        // Clearing TAG_ACTIVE to 0 lets start() accept the next cast.
        entity.getPersistentData().m_128347_(TAG_ACTIVE, 0);
        entity.getPersistentData().m_128347_(TAG_TICK, 0);
        entity.getPersistentData().m_128379_(FLAG_OPEN, false);
        try {
            // Removing both sphere keys makes hasSphere() report no sphere until a new one is
            // spawned and recorded.
            entity.getPersistentData().m_128473_("yuji_domain_sphere");
            entity.getPersistentData().m_128473_("symbol_domain");
        } catch (Exception e) {
        }
		// Resets the shared windup state and stops any playing animation, so a later cast begins
		// from a clean pose.
		SkillAnim.resetSkillState(entity);
		SkillAnim.stopAnimation(entity);
    }

    /** Checks both sphere keys for a live sphere. */
    private static boolean hasSphere(ServerLevel sl, LivingEntity owner) {
        for (String tag : new String[] { "symbol_domain", "yuji_domain_sphere" }) {
            try {
                // A missing or unparseable id makes UUID.fromString throw; that is caught and the
                // next key is tried.
                Entity e = sl.m_8791_(UUID.fromString(owner.getPersistentData().m_128461_(tag)));
                if (e != null && e.m_6084_())
                    return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
