/*
 * Runs a channelled ice domain for a living caster and keeps all of its state in the caster's
 * persistent data. start marks the skill active, and execute is then called every server tick:
 * first it advances the windup until open fires, then it builds the barrier, spawns the snowflake
 * and times the frost judgements for as long as the DOMAINEXPANTION effect lasts. open writes the
 * domain centre into the DOMAINX/Y/Z attributes, and execute reads them back, so the domain stays
 * in place while the caster moves. stop clears the state; it is reached from close while still
 * channelling, and from execute when the caster dies or the effect has ended.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.domain.DaburaDomainBlocks;
import com.Lansano.jujutsu_origins.domain.UraumeIceEntity;
import com.Lansano.jujutsu_origins.entity.UraumeGroundSpikeEntity;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.utils.DaburaLightUtil;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;
import com.Lansano.jujutsu_origins.utils.DomainClashUtil;
import com.Lansano.jujutsu_origins.utils.DomainSureHitUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.List;
import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.Domain_expansion_startProcedure;
import net.mcreator.jujutsukaisen.procedures.SetdomainblockProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * UraumeDomainProcedure
 * ─────────────────────
 * Channelled ice domain. After the channel completes the domain opens,
 * builds its barrier, deploys a snowflake at the centre and periodically
 * lands a sure-hit frost judgement on the nearest valid target.
 *
 * isCastingOrOpen() reports whether the domain is channelling or open.
 */
public class UraumeDomainProcedure {
    /**
     * Holds SKILL_ID while this skill is channelling or open, and 0.0 once stop has run; start
     * refuses any non-zero value.
     */
    private static final String TAG_ACTIVE = "uraume_domain_active";
    /**
     * Counts ticks since the domain opened; execute uses it to time the barrier build, the
     * snowflake spawn and the judgements.
     */
    private static final String TAG_TICK = "uraume_domain_tick";
    /**
     * Separates the channel phase (false) from the open phase (true) inside execute.
     */
    private static final String FLAG_OPEN = "uraume_domain_open";

    /**
     * Value written to TAG_ACTIVE; isActive is true only on an exact match with it.
     */
    private static final double SKILL_ID = 5.0;
    /**
     * Serves as the barrier size passed to SetdomainblockProcedure, as the judgement search
     * radius, and as domain_size stored on opening.
     */
    private static final double SIZE = 22.0; // compact - easy to trap yourself in
    private static final double TYPE = 1.0;
    private static final double SPEED = 1.5;
    /**
     * 1200 ticks, which is 60 seconds at 20 ticks per second; this is the length of the
     * DOMAINEXPANTION effect granted in open.
     */
    private static final int DURATION_TICKS = 20 * 60;
    /**
     * Windup count at which execute opens the domain, unless SkillAnim.windupTick has already
     * returned a negative power.
     */
    private static final double CHANNEL_TICKS = 40;

    // ───────────── predicates ─────────────
    public static boolean isActive(Entity entity) {
        if (entity == null)
            return false;
        return entity.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID;
    }

    /**
     * Also reports true for a caster that holds the DOMAINEXPANTION effect without this skill's
     * tags.
     */
    public static boolean isCastingOrOpen(Entity entity) {
        if (entity == null)
            return false;
        if (isActive(entity) || isOpen(entity))
            return true;
        // An exception while checking the effect is treated as not casting.
        try {
            return entity instanceof LivingEntity le
                    && le.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isOpen(Entity entity) {
        if (entity == null)
            return false;
        return entity.getPersistentData().m_128471_(FLAG_OPEN);
    }

    // ───────────── start ─────────────
    public static boolean start(LevelAccessor world, Entity entity) {
        // Works only server side on a living caster; the false return tells the caller that the
        // cast did not begin.
        if (entity == null || world.m_5776_() || !(entity instanceof LivingEntity le) || !le.m_6084_())
            return false;
        // Blocks a new cast while any channel or open domain is still recorded under TAG_ACTIVE.
        if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0)
            return false;
        // Resetting the tick and the open flag keeps a fresh channel from inheriting a previous
        // domain's timing.
        entity.getPersistentData().m_128347_(TAG_ACTIVE, SKILL_ID);
        entity.getPersistentData().m_128347_(TAG_TICK, 0.0);
        entity.getPersistentData().m_128379_(FLAG_OPEN, false);
        SkillAnim.beginWindup(le);
        if (world instanceof ServerLevel startLevel)
            SkillAnim.playPose(startLevel, le, "malevolent_shrine1", "open");
        le.m_21011_(InteractionHand.MAIN_HAND, true);
        return true;
    }

    /**
     * For an open domain, removing the effect is enough, because the next execute sees it missing,
     * applies the cooldown and stops. A domain still channelling has no effect to lose, so it is
     * stopped here directly.
     */
    public static void close(LivingEntity le) {
        if (le == null)
            return;
        try {
            le.m_21195_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
        } catch (Exception ignored) {
        }
        if (!le.getPersistentData().m_128471_(FLAG_OPEN))
            stop(le);
    }

    // ───────────── per-tick ─────────────
    public static void execute(LevelAccessor world, Entity entity) {
        // On the server, a dead or non-living caster has its state cleared; stop returns at once
        // on null, so a null entity changes nothing.
        if (entity == null || world.m_5776_() || !(entity instanceof LivingEntity le) || !le.m_6084_()) {
            if (!world.m_5776_())
                stop(entity);
            return;
        }
        if (!(world instanceof ServerLevel sl))
            return;

        if (!entity.getPersistentData().m_128471_(FLAG_OPEN)) {
            // Example: the pose repeats at windup 0, 18 and 36 (36 % 18 == 0), and the frost layer
            // plays at 0, 20 and 40.
            double windup = entity.getPersistentData().m_128459_("skill_windup");
            // re-issue the opening pose periodically while channelling
            if ((int) windup % 18 == 0)
                SkillAnim.playPose(sl, le, "malevolent_shrine1", "open");
            if ((int) windup % 20 == 0) {
                try {
                    UraumeFrostUtil.playFrostLayer(sl, le.m_20185_(), le.m_20186_() + 1, le.m_20189_(), 0.5f);
                } catch (Exception ignored) {
                }
            }
            double power = SkillAnim.windupTick(sl, le, false);
            // Read again after windupTick, so the open check sees the value that windupTick left
            // rather than the earlier one.
            double held = entity.getPersistentData().m_128459_("skill_windup");
            if (le instanceof Player)
                SkillAnim.applyDomainChannelCamera(le);
            // A negative power or 40 held ticks ends the channel; the return keeps the open-phase
            // logic from running on the same tick.
            if (power < 0 || held >= CHANNEL_TICKS)
                open(sl, entity, le);
            return;
        }

        // Once open, losing the effect, whether through expiry after DURATION_TICKS, close or
        // anything else, ends the domain; non-creative casters first get a 1200-tick technique
        // cooldown.
        if (!le.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get())) {
            if (!SkillAnim.isCreative(le))
                le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 20 * 60, 0,
                        false, false));
            stop(entity);
            return;
        }

        // The first open tick gives 1, because start left TAG_TICK at 0.
        double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1;
        entity.getPersistentData().m_128347_(TAG_TICK, tick);

        // Defaults to the caster's current position; the DOMAINX/Y/Z attributes written in open
        // override it, so the centre stays where the domain opened.
        double cx = le.m_20185_(), cy = le.m_20186_(), cz = le.m_20189_();
        try {
            var xa = le.m_21051_(JujutsuKaisenModAttributes.DOMAINX.get());
            var ya = le.m_21051_(JujutsuKaisenModAttributes.DOMAINY.get());
            var za = le.m_21051_(JujutsuKaisenModAttributes.DOMAINZ.get());
            if (xa != null)
                cx = xa.m_22135_();
            if (ya != null)
                cy = ya.m_22135_();
            if (za != null)
                cz = za.m_22135_();
        } catch (Exception ignored) {
        }

        // ── build the barrier during the first 50 ticks ──
        if (tick <= 50) {
            try {
                // Called on every tick from 1 to 50; the block is oriented by the domain_yaw
                // stored in open and receives SPEED and the three block ids.
                SetdomainblockProcedure.execute(sl, cx, cy, cz, le,
                        SIZE, TYPE, le.getPersistentData().m_128459_("domain_yaw"),
                        SPEED,
                        DaburaDomainBlocks.URAUME_BARRIER.getId().toString(),
                        DaburaDomainBlocks.URAUME_GROUND.getId().toString(),
                        DaburaDomainBlocks.URAUME_IN.getId().toString());
            } catch (Exception ignored) {
            }
            // ── the snowflake deploys near the end of the build if none is alive ──
            if (tick >= 42 && !hasIce(sl, le)) {
                // Checked on each tick from 42 through 50, so a snowflake lost inside that window
                // is replaced, but none is spawned after tick 50. The ice stores the caster's id
                // under UUID, and the caster stores the ice's id under uraume_ice, which hasIce
                // uses to find it.
                try {
                    UraumeIceEntity ice = new UraumeIceEntity(ModEntities.URAUME_ICE.get(), sl);
                    ice.m_7678_(cx, cy, cz, (float) le.getPersistentData().m_128459_("domain_yaw"), 0f);
                    ice.getPersistentData().m_128359_("UUID", le.m_20149_());
                    le.getPersistentData().m_128359_("uraume_ice", ice.m_20149_());
                    sl.m_7967_(ice);
                    System.out.println("[Origins] Uraume snowflake spawned at " + (int) cx + "/" + (int) cy + "/"
                            + (int) cz);
                } catch (Exception e) {
                    System.out.println("[Origins] Uraume snowflake spawn FAILED: " + e);
                }
            }
        }
        // sure-hit frost judgement every 80 ticks
        if (tick > 60 && tick % 80 < 1 && DomainSureHitUtil.casterSureHitEnabled(le))
            frostJudgement(sl, le, cx, cy, cz);
    }

    /**
     * Ice sure hit: a domain-only sure hit on the nearest valid target, every 4s.
     */
    private static void frostJudgement(ServerLevel sl, LivingEntity le, double cx, double cy, double cz) {
        // Any exception drops this judgement; the next attempt comes 80 ticks later, for example
        // at tick 160 after 80.
        try {
            LivingEntity best = null;
            double bestD = Double.MAX_VALUE;
            // The cube query is narrowed below to a sphere of radius SIZE. Distance is measured
            // from mid-body, at half the entity's height.
            List<LivingEntity> found = sl.m_6443_(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(cx - SIZE, cy - SIZE, cz - SIZE, cx + SIZE, cy + SIZE, cz + SIZE),
                    candidate -> DomainSureHitUtil.canLandOn(le, candidate));
            Vec3 center = new Vec3(cx, cy, cz);
            // Example: a target at distance 15 replaces a current best at 18. A second target at
            // exactly 15 fails d >= bestD, so the first one listed wins ties. One at 23 is skipped
            // even inside the query cube, since it lies outside the 22-block sphere.
            for (LivingEntity cand : found) {
                Vec3 body = cand.m_20182_().m_82520_(0, cand.m_20206_() * 0.5, 0);
                double d = body.m_82554_(center);
                if (d > SIZE || d >= bestD)
                    continue;
                best = cand;
                bestD = d;
            }
            // With no target in range, no spikes grow and no damage is dealt.
            if (best == null)
                return;
            double power = SkillAnim.power(le);
            // ice judgement rises directly under the target
            Vec3 ground = new Vec3(best.m_20185_(),
                    DaburaLightUtil.groundBelow(sl, best.m_20185_(), best.m_20189_(), best.m_20186_() + 1), best.m_20189_());
            // Six spikes ring the target at 60-degree steps and a radius of 2.2; for example, i =
            // 1 sits at (1.1, 0, about 1.91) from the ground point. A seventh, given 1.6f, grows
            // on the ground point itself.
            for (int i = 0; i < 6; i++) {
                double angle = 2 * Math.PI * i / 6;
                UraumeGroundSpikeEntity.grow(sl,
                        ground.m_82549_(new Vec3(Math.cos(angle) * 2.2, 0, Math.sin(angle) * 2.2)));
            }
            UraumeGroundSpikeEntity.grow(sl, ground, 1.6f);
            // Example: a baseDamageSnap of 20 with power 1.0 gives 20 * 0.45 * 1.0 = 9 damage.
            float dmg = (float) (SkillAnim.baseDamageSnap(le) * 0.45 * power);
            UraumeFrostUtil.freezeHit(sl, le, best, dmg);
            UraumeFrostUtil.applyFreeze(sl, best, 60);
            UraumeFrostUtil.playShatter(sl, best.m_20185_(), best.m_20186_() + 1, best.m_20189_(), 1.0f);
        } catch (Exception ignored) {
        }
    }

    // ───────────── opening ─────────────
    private static void open(ServerLevel sl, Entity entity, LivingEntity le) {
        // fire the held cast as the domain opens
        SkillAnim.releaseToFire(entity);
        DaburaSkillsUtil.castSubtitle(le, "subtitles.jujutsu_origins.uraume_domain");
        SkillAnim.playPose(sl, entity, "malevolent_shrine1", "open");
        // Anchor the domain origin at the caster's position
        try {
            // Writes the caster's position into the domain attributes and resets DOMAINTICK to 0
            // before Domain_expansion_startProcedure runs; execute reads these back as the fixed
            // centre.
            var xa = le.m_21051_(JujutsuKaisenModAttributes.DOMAINX.get());
            var ya = le.m_21051_(JujutsuKaisenModAttributes.DOMAINY.get());
            var za = le.m_21051_(JujutsuKaisenModAttributes.DOMAINZ.get());
            var ta = le.m_21051_(JujutsuKaisenModAttributes.DOMAINTICK.get());
            if (xa != null)
                xa.m_22100_(le.m_20185_());
            if (ya != null)
                ya.m_22100_(le.m_20186_());
            if (za != null)
                za.m_22100_(le.m_20189_());
            if (ta != null)
                ta.m_22100_(0.0);
        } catch (Exception ignored) {
        }

        Domain_expansion_startProcedure.execute(sl, le.m_20185_(), le.m_20186_(), le.m_20189_(), le);

        // store this domain's size, type and facing
        try {
            // The domain_yaw written here is what execute later passes to SetdomainblockProcedure
            // and uses to face the snowflake.
            le.getPersistentData().m_128347_("domain_size", SIZE);
            le.getPersistentData().m_128347_("domain_type", TYPE);
            le.getPersistentData().m_128347_("domain_yaw", le.m_146908_());
        } catch (Exception ignored) {
        }
        // From the next execute onward the open phase runs, and it lasts until the effect added
        // below is gone.
        entity.getPersistentData().m_128379_(FLAG_OPEN, true);
        // The amplifier comes from DomainClashUtil.amplifierFor for this caster.
        le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get(), DURATION_TICKS,
                DomainClashUtil.amplifierFor(le), false, false));

        // opening shatter effect
        try {
            UraumeFrostUtil.playShatter(sl, le.m_20185_(), le.m_20186_() + 1, le.m_20189_(), 1.0f);
        } catch (Exception ignored) {
        }

        // swing both hands
        le.m_21011_(InteractionHand.MAIN_HAND, true);
        le.m_21011_(InteractionHand.OFF_HAND, true);
    }

    /**
     * Clears the three keys that start wrote, which makes isActive and isOpen false and lets start
     * accept a new cast.
     */
    public static void stop(Entity entity) {
        if (entity == null)
            return;
        entity.getPersistentData().m_128347_(TAG_ACTIVE, 0.0);
        entity.getPersistentData().m_128347_(TAG_TICK, 0.0);
        entity.getPersistentData().m_128379_(FLAG_OPEN, false);
        try {
            // Removing the stored snowflake id makes hasIce report false for the next domain.
            entity.getPersistentData().m_128473_("uraume_ice");
        } catch (Exception ignored) {
        }

        SkillAnim.resetSkillState(entity);
        // Clear slowness from the caster
        if (entity instanceof LivingEntity slowed) {
            try {
                slowed.m_21195_(net.minecraft.world.effect.MobEffects.f_19597_);
            } catch (Exception ignored) {
            }
        }
        SkillAnim.stopAnimation(entity);

    }

    /**
     * An id that does not parse as a UUID throws inside fromString and counts as no ice, as does
     * an entity that is no longer alive.
     */
    private static boolean hasIce(ServerLevel sl, LivingEntity owner) {
        try {
            Entity found = sl
                    .m_8791_(java.util.UUID.fromString(owner.getPersistentData().m_128461_("uraume_ice")));
            return found != null && found.m_6084_();
        } catch (Exception ignored) {
            return false;
        }
    }
}
