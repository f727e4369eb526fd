package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.domain.DomainEyeEntity;
import com.Lansano.jujutsu_origins.utils.DomainSureHitUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.Domain_expansion_startProcedure;
import net.mcreator.jujutsukaisen.procedures.SetdomainblockProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Dabura's domain expansion (skill id 8 / domain type 1).
 *
 * Phase 0 — charge: a sigil builds at the palms until the windup is released
 * or the channel time runs out, then the domain opens at the caster's position.
 *
 * Phase 1 — opening: the shrine blocks are placed while the shell forms, a
 * watching eye is spawned on the wall, and the caster is held at a float spot.
 *
 * Phase 2 — sure hit (t>60, if enabled for the caster): the nearest trapped
 * victim is picked at each survey interval; three sigils (one above, two at
 * the sides) charge over it and then each fires a light beam at its body.
 */
public class DaburaDomainProcedure {

    // ── Persistent-data keys and tuning ──────────────────────────────────────
    private static final String TAG_ACTIVE = "dabura_domain_active";
    private static final String TAG_TICK   = "dabura_domain_tick";
    private static final String TAG_SIGIL  = "dabura_domain_sigil";
    private static final String FLAG_OPEN  = "dabura_domain_open";

    private static final double SKILL_ID      = 8.0;
    private static final double SIZE          = 22.0;
    private static final double TYPE          = 1.0;
    private static final double SPEED         = 1.5;
    private static final int    DURATION_TICKS = 1_200;
    private static final double CHANNEL_TICKS = 40.0;

    // Phase 2 — per-caster current victim + the three staged beam sigils
    private static final String TAG_SURE_V    = "dabura_domain_sure_v";
    private static final String TAG_SURE_T    = "dabura_domain_sure_t";
    private static final String TAG_SURE_SKY   = "dabura_domain_sure_sky";
    private static final String TAG_SURE_WALL  = "dabura_domain_sure_wall";
    private static final String TAG_SURE_WALL2 = "dabura_domain_sure_wall2";

    /** Where the caster is held — a fixed point ahead of him and above his
     *  feet, set the instant the domain opens and never moved again. */
    private static final String TAG_FLOAT = "dabura_domain_float";
    private static final double SURVEY_INTERVAL = 60.0;    // Phase 2 begins at t=60
    private static final double CHARGE_TICKS    = 30.0;    // 1.5s sigil build per round
    private static final double SKY_HEIGHT       = 10.0;    // sky beam origin above target
    private static final double WALL_DIST        = 9.0;     // wall beam origin from target

    public static boolean isActive(Entity entity) {
        if (entity == null) return false;
        // A missing key reads as 0, so an entity that never cast is inactive.
        return entity.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID;
    }

    /** True once the domain has opened for a currently active cast. */
    public static boolean isOpen(Entity entity) {
        if (entity == null) return false;
        return entity.getPersistentData().m_128471_(FLAG_OPEN);
    }

    public static boolean start(LevelAccessor world, Entity entity) {
        if (entity == null || world.m_5776_()) return false;
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) return false;
        // Any nonzero active value blocks a new cast, not only this skill's id.
        if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0) return false;

        entity.getPersistentData().m_128347_(TAG_ACTIVE, SKILL_ID);
        entity.getPersistentData().m_128347_(TAG_TICK, 0);
        entity.getPersistentData().m_128347_(TAG_SIGIL, 0);
        // -1 marks "no victim". sureVictim() treats any negative id as none, because 0 can be a
        // real entity id.
        entity.getPersistentData().m_128347_(TAG_SURE_V, -1);
        entity.getPersistentData().m_128347_(TAG_SURE_T, 0);
        entity.getPersistentData().m_128379_(FLAG_OPEN, false);

        SkillAnim.beginWindup(le);
        if (le.m_9236_() instanceof ServerLevel _sl)
            SkillAnim.playAnimation(_sl, le, "malevolent_shrine1");
        le.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
        return true;
    }

    /** Clears the domain effect; stops the skill outright if the domain never opened. */
    public static void close(LivingEntity le) {
        if (le == null) return;
        try { le.m_21195_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get()); } catch (Exception _e) {}
        // Once the domain has opened, removing the effect is enough. The next execute() sees it
        // gone, applies the cooldown and stops. Before opening there is no later tick to do that,
        // so stop runs here.
        if (!le.getPersistentData().m_128471_(FLAG_OPEN)) stop(le);
    }

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null || world.m_5776_()) return;
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) { stop(entity); return; }
        if (!(world instanceof ServerLevel sl)) return;

        // ===== Phase 0 — charge =====================================
        if (!entity.getPersistentData().m_128471_(FLAG_OPEN)) {
            com.Lansano.jujutsu_origins.utils.DaburaLightUtil.syncSigil(sl, le, TAG_SIGIL,
                    com.Lansano.jujutsu_origins.utils.DaburaLightUtil.palms(le),
                    com.Lansano.jujutsu_origins.utils.DaburaLightUtil.chargeProgress(le),
                    1, 1F);
            // Windup is read before windupTick advances it, so the pose is re-sent when the
            // pre-advance count is a multiple of 18, including 0.
            double elapsed = entity.getPersistentData().m_128459_("skill_windup");
            // Re-assert the shrine pose periodically.
            if (((int) elapsed) % 18 == 0)
                SkillAnim.playAnimation(sl, le, "malevolent_shrine1");
            double w = SkillAnim.windupTick(sl, le, false);
            double t = entity.getPersistentData().m_128459_("skill_windup");
            com.Lansano.jujutsu_origins.utils.SkillAnim.applyDomainChannelCamera(le);
            // A negative return from windupTick means the windup was released early. Otherwise the
            // domain opens once 40 windup ticks have passed.
            if (w < 0 || t >= CHANNEL_TICKS) open(sl, entity, le);
            return;
        }

        // ===== Active domain =========================================
        if (!le.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get())) {
            // Domain collapsed: apply the technique cooldown and shut down.
            if (entity.getPersistentData().m_128471_(FLAG_OPEN) && !SkillAnim.isCreative(le))
                le.m_7292_(new MobEffectInstance(
                        JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 1200, 0, false, false));
            stop(entity);
            return;
        }

        // The tick is 0 at start and is not advanced during the charge, so the first active tick
        // is 1. The timeline is: shrine blocks 1-50, eye from 42, hover to 55, sure hit after 60.
        double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1;
        entity.getPersistentData().m_128347_(TAG_TICK, tick);

        // Domain center from the anchored attributes, falling back to the caster.
        double cx = le.m_20185_(), cy = le.m_20186_(), cz = le.m_20189_();
        try {
            AttributeInstance ax = le.m_21051_(JujutsuKaisenModAttributes.DOMAINX.get());
            AttributeInstance ay = le.m_21051_(JujutsuKaisenModAttributes.DOMAINY.get());
            AttributeInstance az = le.m_21051_(JujutsuKaisenModAttributes.DOMAINZ.get());
            if (ax != null) cx = ax.m_22135_();
            if (ay != null) cy = ay.m_22135_();
            if (az != null) cz = az.m_22135_();
        } catch (Exception _e) {}

        // Place the shrine blocks only while the shell is forming (t<=50).
        if (tick <= 50.0) {
            try {
                SetdomainblockProcedure.execute(sl, cx, cy, cz, le,
                        SIZE, TYPE, le.getPersistentData().m_128459_("domain_yaw"), SPEED,
                        com.Lansano.jujutsu_origins.domain.DaburaDomainBlocks.DOMAIN_BARRIER.getId().toString(),
                        com.Lansano.jujutsu_origins.domain.DaburaDomainBlocks.DOMAIN_GROUND.getId().toString(),
                        com.Lansano.jujutsu_origins.domain.DaburaDomainBlocks.DOMAIN_IN.getId().toString());
            } catch (Exception _retro) {}
        }

        // ===== WATCHING EYE — ONE only, on the wall facing the caster ======
        // Spawned once the shell is forming, whenever no live eye is recorded.
        if (tick >= 42 && !hasWallEye(sl, le)) {
            try {
                DomainEyeEntity.spawn(sl, cx, cy, cz,
                        (float) le.getPersistentData().m_128459_("domain_yaw") + 180f, le);
                System.out.println("[Origins] Dabura wall-eye spawned at "
                        + (int) cx + "/" + (int) cy + "/" + (int) cz);
            } catch (Exception _e) {
                System.out.println("[Origins] Dabura wall-eye spawn FAILED: " + _e);
            }
        }

        // ===== HOVER ============================================================
        // Pull the caster toward the fixed float spot (no fall damage) until
        // shortly before the sure-hit phase begins.
        if (tick <= SURVEY_INTERVAL - 5) {
            try {
                Vec3 hp = new Vec3(entity.getPersistentData().m_128459_(TAG_FLOAT),
                        entity.getPersistentData().m_128459_("dabura_domain_float_Y"),
                        entity.getPersistentData().m_128459_("dabura_domain_float_Z"));
                // The pull is 12% of the remaining offset per tick, capped at 0.6 blocks/tick. For
                // example, 10 blocks away gives 1.2, which is capped to 0.6. At 2 blocks away the
                // pull is 0.24, so the caster eases in rather than overshooting.
                Vec3 pull = hp.m_82546_(le.m_20182_()).m_82490_(0.12);
                if (pull.m_82553_() > 0.6) pull = pull.m_82541_().m_82490_(0.6);
                le.m_20334_(pull.f_82479_, pull.f_82480_, pull.f_82481_);
                // Flags the motion for sending to the client and clears fall distance, so
                // releasing the hover at tick 56 causes no fall damage.
                le.f_19812_ = true;
                le.f_19864_ = true;
                le.f_19789_ = 0f;
            } catch (Exception _e) {}
        }

        // ===== PHASE 2 — SURE HIT  (t>60) ===
        // Runs the staged beam volley when sure hit is enabled for the caster;
        // otherwise any pending volley is cleared.
        if (tick > SURVEY_INTERVAL) {
            if (!DomainSureHitUtil.casterSureHitEnabled(le)) {
                discardSureOrbs(entity);
                entity.getPersistentData().m_128347_(TAG_SURE_V, -1);
                entity.getPersistentData().m_128347_(TAG_SURE_T, 0);
            } else sureHitTick(sl, entity, le, tick);
            return;
        }
    }

    /* ── Opening / close ──────────────────────────────────────────────── */

    private static void open(ServerLevel sl, Entity entity, LivingEntity le) {
        com.Lansano.jujutsu_origins.utils.SkillAnim.releaseToFire(entity);
        com.Lansano.jujutsu_origins.utils.SkillAnim.playFinisher(sl, entity, "malevolent_shrine1");
        double ax = le.m_20185_(), ay = le.m_20186_(), az = le.m_20189_();

        // Anchor the domain to the caster's current position.
        try {
            AttributeInstance dx = le.m_21051_(JujutsuKaisenModAttributes.DOMAINX.get());
            AttributeInstance dy = le.m_21051_(JujutsuKaisenModAttributes.DOMAINY.get());
            AttributeInstance dz = le.m_21051_(JujutsuKaisenModAttributes.DOMAINZ.get());
            AttributeInstance dt = le.m_21051_(JujutsuKaisenModAttributes.DOMAINTICK.get());
            if (dx != null) dx.m_22100_(ax);
            if (dy != null) dy.m_22100_(ay);
            if (dz != null) dz.m_22100_(az);
            // DOMAINTICK restarts at 0 for each new opening.
            if (dt != null) dt.m_22100_(0.0);
        } catch (Exception _e) {}

        Domain_expansion_startProcedure.execute(sl, ax, ay, az, le);

        try {
            le.getPersistentData().m_128347_("domain_size", SIZE);
            le.getPersistentData().m_128347_("domain_type", TYPE);
            // The caster's yaw at opening fixes the shrine orientation. The eye is spawned facing
            // this yaw plus 180 degrees.
            le.getPersistentData().m_128347_("domain_yaw", le.m_146908_());
        } catch (Exception _e) {}

        // The flag is set before the effect is added. From the next tick on, execute() treats a
        // missing effect as a collapse rather than still charging.
        entity.getPersistentData().m_128379_(FLAG_OPEN, true);

        // DURATION_TICKS is 1200, i.e. 60 seconds at 20 ticks/s. When the effect runs out, the
        // active branch collapses the domain.
        le.m_7292_(new MobEffectInstance(
                JujutsuKaisenModMobEffects.DOMAINEXPANTION.get(), DURATION_TICKS,
                com.Lansano.jujutsu_origins.utils.DomainClashUtil.amplifierFor(le), false, false));

        // Float spot: 6 blocks ahead along his horizontal look, 3 blocks up —
        // set once, never changed.
        net.minecraft.world.phys.Vec3 lk = le.m_20154_().m_82541_();
        // The look vector is flattened so the float spot is always 6 blocks horizontally ahead and
        // exactly 3 up, whatever the pitch.
        net.minecraft.world.phys.Vec3 hf = new net.minecraft.world.phys.Vec3(lk.f_82479_, 0.0, lk.f_82481_);
        // When looking almost straight up or down, the flattened vector is near zero and cannot be
        // normalized. +Z is used instead.
        if (hf.m_82556_() < 1.0E-6) hf = new net.minecraft.world.phys.Vec3(0, 0, 1);
        hf = hf.m_82541_();
        Vec3 floatTo = new Vec3(ax + hf.f_82479_ * 6.0, ay + 3.0, az + hf.f_82481_ * 6.0);
        entity.getPersistentData().m_128347_(TAG_FLOAT, floatTo.f_82479_);
        entity.getPersistentData().m_128347_(TAG_FLOAT + "_Y", floatTo.f_82480_);
        entity.getPersistentData().m_128347_(TAG_FLOAT + "_Z", floatTo.f_82481_);
        // The caster is teleported onto the spot and his velocity zeroed, so the hover pull starts
        // from rest.
        le.m_6021_(floatTo.f_82479_, floatTo.f_82480_, floatTo.f_82481_);
        le.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        le.f_19812_ = true;
        le.f_19864_ = true;
        le.f_19789_ = 0f;
        // Levitation runs 130 ticks, longer than the 55-tick hover. stop() removes it, so it
        // cannot outlast the domain.
        le.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 130, 0, false, false));

        com.Lansano.jujutsu_origins.utils.DaburaLightUtil.discardSigil(entity, TAG_SIGIL);
        le.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
        le.m_21011_(net.minecraft.world.InteractionHand.OFF_HAND, true);
    }

    public static void stop(Entity entity) {
        if (entity == null) return;
        discardSureOrbs(entity);
        entity.getPersistentData().m_128347_(TAG_ACTIVE, 0);
        entity.getPersistentData().m_128347_(TAG_TICK, 0);
        entity.getPersistentData().m_128347_(TAG_SURE_V, -1);
        entity.getPersistentData().m_128347_(TAG_SURE_T, 0);
        entity.getPersistentData().m_128379_(FLAG_OPEN, false);
        // Forget the eye so the next dome opens a watching eye.
        try { entity.getPersistentData().m_128473_("dabura_domaineye"); } catch (Exception _e) {}
        // Release the skill pose/state.
        com.Lansano.jujutsu_origins.utils.SkillAnim.resetSkillState(entity);
        com.Lansano.jujutsu_origins.utils.DaburaLightUtil.discardSigil(entity, TAG_SIGIL);
        // Make sure the levitation applied to hold him in place never outlives the domain.
        if (entity instanceof LivingEntity _lelv) {
            try { _lelv.m_21195_(MobEffects.f_19591_); } catch (Exception _ex) {}
        }
        com.Lansano.jujutsu_origins.utils.SkillAnim.stopAnimation(entity);
    }

    /** Whether the eye recorded for this caster still exists and is alive. */
    private static boolean hasWallEye(ServerLevel sl, LivingEntity owner) {
        try {
            // A missing or unparsable UUID string throws and reads as "no eye". Spawning is then
            // retried on every tick from 42 until a living entity is found under that key.
            Entity found = sl.m_8791_(UUID.fromString(owner.getPersistentData().m_128461_("dabura_domaineye")));
            return found != null && found.m_6084_();
        } catch (Exception _e) { return false; }
    }

    /* ── Phase 2: sure hit (staged beam volley) ──────
     *
     *  From t=60, one victim at a time: at each survey interval the nearest
     *  trapped victim is picked, three sigils (sky + two side walls) charge
     *  over it for CHARGE_TICKS, then each fires a beam at the victim's body
     *  and the round resets. A victim that dies or leaves the dome is dropped.
     */

    /** The current sure-hit victim, if it is still a valid target. */
    private static LivingEntity sureVictim(LevelAccessor world, LivingEntity le) {
        double id = le.getPersistentData().m_128459_(TAG_SURE_V);
        if (id < 0) return null;
        net.minecraft.world.entity.Entity e =
                com.Lansano.jujutsu_origins.utils.DaburaLightUtil.resolveEntityId(world, (int) id);
        if (e instanceof LivingEntity t
                && com.Lansano.jujutsu_origins.utils.DomainSureHitUtil.canLandOn(le, t)) return t;
        return null;
    }

    /** The domain center (domain attributes → caster pos). */
    private static Vec3 domainCenter(LivingEntity le) {
        try {
            AttributeInstance dx = le.m_21051_(JujutsuKaisenModAttributes.DOMAINX.get());
            AttributeInstance dy = le.m_21051_(JujutsuKaisenModAttributes.DOMAINY.get());
            AttributeInstance dz = le.m_21051_(JujutsuKaisenModAttributes.DOMAINZ.get());
            // An anchor at exactly x = 0 and z = 0 is treated as unset, and the caster's position
            // is used instead. execute() takes the attribute values whenever they exist, so the
            // two can disagree for a dome at that spot.
            if (dx != null && dy != null && dz != null
                    && (dx.m_22135_() != 0 || dz.m_22135_() != 0))
                return new Vec3(dx.m_22135_(), dy.m_22135_(), dz.m_22135_());
        } catch (Exception _e) {}
        return le.m_20182_();
    }

    private static LivingEntity trappedVictim(ServerLevel sl, LivingEntity le, Vec3 c) {
        try {
            // The cube of half-side SIZE is only a coarse query. The sphere test below is what
            // decides whether an entity is inside the dome.
            java.util.List<LivingEntity> found = sl.m_6443_(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(c.f_82479_ - SIZE, c.f_82480_ - SIZE, c.f_82481_ - SIZE,
                            c.f_82479_ + SIZE, c.f_82480_ + SIZE, c.f_82481_ + SIZE),
                    t -> com.Lansano.jujutsu_origins.utils.DomainSureHitUtil.canLandOn(le, t));
            LivingEntity best = null; double bd = Double.MAX_VALUE;
            for (LivingEntity t : found) {
                Vec3 bc = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0);
                double d = bc.m_82554_(c);
                // Distance is measured from the body center (feet + half height), not the feet.
                // Ties keep the first entity found, because the comparison is strict.
                if (d > SIZE) continue; // must be IN the dome
                if (d < bd) { bd = d; best = t; }
            }
            return best;
        } catch (Exception e) { return null; }
    }

    private static void sureHitTick(ServerLevel sl, Entity entity, LivingEntity le, double tick) {
        LivingEntity v = sureVictim(sl, le);
        // A victim that LEFT the dome is dropped; re-acquisition only happens
        // at the survey interval (every 60t).
        Vec3 c = domainCenter(le);
        if (v != null) {
            Vec3 bc = v.m_20182_().m_82520_(0, v.m_20206_() * 0.5, 0);
            // A victim whose body center has moved more than SIZE from the center is dropped at
            // once, even mid-charge.
            if (bc.m_82554_(c) > SIZE) v = null;
        }
        if (v == null) {
            discardSureOrbs(entity);
            entity.getPersistentData().m_128347_(TAG_SURE_V, -1);
            entity.getPersistentData().m_128347_(TAG_SURE_T, 0);
            // Survey only on ticks that are whole multiples of SURVEY_INTERVAL. Because this runs
            // only for tick > 60, the first victim is picked at tick 120, then at 180, 240 and so
            // on. A victim dropped between those ticks leaves the volley idle until the next
            // multiple.
            if (tick % SURVEY_INTERVAL < 1.0) {
                LivingEntity n = trappedVictim(sl, le, c);
                if (n != null) {
                    entity.getPersistentData().m_128347_(TAG_SURE_V, n.m_19879_());
                    entity.getPersistentData().m_128347_(TAG_SURE_T, 0);
                    com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil.ampStrike(le, 30, 120);
                    com.Lansano.jujutsu_origins.utils.DaburaLightUtil.playCharge(sl,
                            n.m_20185_(), n.m_20186_() + 2.0, n.m_20189_());
                }
            }
            return;
        }

        // The round counter starts at 1 on the first tick after a pick. The volley fires when it
        // reaches CHARGE_TICKS (30). A pick at tick 120 therefore fires at tick 150, and the next
        // pick cannot happen before 180, so there is at most one volley per 60 ticks.
        double st = entity.getPersistentData().m_128459_(TAG_SURE_T) + 1;
        entity.getPersistentData().m_128347_(TAG_SURE_T, st);
        double power = SkillAnim.power(entity);
        // victimBody = his body center (where the beams converge); the sky orb
        // sits above it and the two wall orbs to either side, 1.5 higher.
        Vec3 victimBody = v.m_20182_().m_82520_(0, v.m_20206_() * 0.5, 0);
        Vec3 frame = com.Lansano.jujutsu_origins.utils.DaburaLightUtil.sideVector(le);
        // Clamp every orb into the dome sphere so an offset can't push a sigil
        // outside the domain.
        Vec3 skyAt  = clampInside(c, new Vec3(victimBody.f_82479_, victimBody.f_82480_ + SKY_HEIGHT, victimBody.f_82481_));
        // The wall sigils sit WALL_DIST to either side along the caster's side vector and 1.5
        // above the body center, so their beams angle slightly downward into the victim.
        Vec3 wallAt = clampInside(c, victimBody.m_82549_(frame.m_82490_(WALL_DIST)).m_82520_(0, 1.5, 0));
        Vec3 wall2At = clampInside(c, victimBody.m_82549_(frame.m_82490_(-WALL_DIST)).m_82520_(0, 1.5, 0));
        // Charge fraction shown by the sigils, clamped to 0..1. For example, st = 15 gives 0.5,
        // and st = 30 gives 1.
        float prog = (float) Math.max(0, Math.min(1, st / CHARGE_TICKS));
        Vec3 skyFrom = com.Lansano.jujutsu_origins.utils.DaburaLightUtil.syncSigil(sl, le,
                TAG_SURE_SKY, skyAt, prog, 0, 1F);
        Vec3 wallFrom = com.Lansano.jujutsu_origins.utils.DaburaLightUtil.syncSigil(sl, le,
                TAG_SURE_WALL, wallAt, prog, 0, 1F);
        Vec3 wall2From = com.Lansano.jujutsu_origins.utils.DaburaLightUtil.syncSigil(sl, le,
                TAG_SURE_WALL2, wall2At, prog, 0, 1F);

        if (st >= CHARGE_TICKS) {
            com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil.ampStrike(le, 30, 100);
            // Each of the three beams deals 30% of the base damage times power. For example, base
            // 20 with power 1.5 gives 9 per beam, or 27 if all three land.
            float dmg = (float) (SkillAnim.baseDamageSnap(le) * 0.30 * power);
            float spd = 8.0F, rad = 1.0F, rng = 14.0F;
            // 1) sky beam from directly above
            com.Lansano.jujutsu_origins.entity.DaburaLightBeamEntity.spawnProjectile(sl, le,
                    skyFrom, new Vec3(0, -1, 0), spd, rad, rng, 0, dmg, false);
            // 2+3) the two wall beams aim at the victim's body center
            Vec3 dir1 = victimBody.m_82546_(wallFrom).m_82541_();
            com.Lansano.jujutsu_origins.entity.DaburaLightBeamEntity.spawnProjectile(sl, le,
                    wallFrom, dir1, 9.0F, rad, rng, 0, dmg, false);
            Vec3 dir2 = victimBody.m_82546_(wall2From).m_82541_();
            com.Lansano.jujutsu_origins.entity.DaburaLightBeamEntity.spawnProjectile(sl, le,
                    wall2From, dir2, 9.0F, rad, rng, 0, dmg, false);
            // Beam sound at the victim's body.
            com.Lansano.jujutsu_origins.utils.DaburaLightUtil.playBeam(sl,
                    victimBody.f_82479_, victimBody.f_82480_, victimBody.f_82481_, 1.7F, 0.6F);
            // Sigils burn off; the next round forges fresh ones.
            com.Lansano.jujutsu_origins.utils.DaburaLightUtil.discardSigil(entity, TAG_SURE_SKY);
            com.Lansano.jujutsu_origins.utils.DaburaLightUtil.discardSigil(entity, TAG_SURE_WALL);
            com.Lansano.jujutsu_origins.utils.DaburaLightUtil.discardSigil(entity, TAG_SURE_WALL2);
            // Clearing the victim ends the round. The same target can be picked again only at the
            // next survey tick.
            entity.getPersistentData().m_128347_(TAG_SURE_V, -1);
            entity.getPersistentData().m_128347_(TAG_SURE_T, 0);
        }
    }

    /** Clamp a point to within (SIZE-2) of the dome center, keeping its
     *  direction from the center. */
    private static Vec3 clampInside(Vec3 c, Vec3 p) {
        try {
            Vec3 d = p.m_82546_(c);
            double r = SIZE - 2.0;
            // The comparison uses squared lengths to avoid a square root. The radius is SIZE - 2 =
            // 20. A point 25 blocks out in some direction is pulled back to 20 blocks along that
            // same direction. Points already inside are returned unchanged.
            if (d.m_82556_() > r * r) return c.m_82549_(d.m_82541_().m_82490_(r));
        } catch (Exception _e) {}
        return p;
    }

    /** Tear down all three volley sigils. */
    private static void discardSureOrbs(Entity owner) {
        if (owner == null) return;
        com.Lansano.jujutsu_origins.utils.DaburaLightUtil.discardSigil(owner, TAG_SURE_SKY);
        com.Lansano.jujutsu_origins.utils.DaburaLightUtil.discardSigil(owner, TAG_SURE_WALL);
        com.Lansano.jujutsu_origins.utils.DaburaLightUtil.discardSigil(owner, TAG_SURE_WALL2);
    }
}
