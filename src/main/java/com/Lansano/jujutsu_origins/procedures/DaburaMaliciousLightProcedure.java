package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.DaburaLightBeamEntity;
import com.Lansano.jujutsu_origins.entity.DaburaLightPillarEntity;
import com.Lansano.jujutsu_origins.entity.DaburaSigilEntity;
import com.Lansano.jujutsu_origins.utils.DaburaLightUtil;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Dabura — Malicious Light (skill index 2).
 *
 * <ul>
 *   <li>Windup: hand sigils and small gates gather at the palms until release.</li>
 *   <li>Free flight: the caster steers while micro beams fire along the look;
 *       enough beam hits on one target lock onto it.</li>
 *   <li>Locked: ascend over the target (or, under an open domain, reveal it with a
 *       ground pillar), rain micro beams from gates, then finish with a kick or a
 *       pillar judgement.</li>
 * </ul>
 */
public class DaburaMaliciousLightProcedure {

  // ── per-player state tags ────────────────────────────────────────────────────
  private static final String TAG_ACTIVE       = "dabura_malicious_active";
  private static final String TAG_TICK          = "dabura_malicious_tick";
  private static final String TAG_AIM           = "dabura_malicious_aim";      // locked entity id, or -1
  private static final String TAG_SIGIL         = "dabura_malicious_sigil";
  private static final String TAG_SKY           = "dabura_malicious_sky";      // hover point X (Y/Z in _Y/_Z)
  private static final String TAG_SLAM          = "dabura_malicious_slam";     // 1 once the ground slam landed
  private static final String TAG_SLAM_TICK     = "dabura_malicious_slam_tick"; // tick of the slam
  private static final String TAG_NOVICTIM      = "dabura_malicious_novictim";  // no target was found
  private static final String TAG_GATES         = "dabura_malicious_gates";    // ListTag of gate sigil ids
  private static final String TAG_FREE          = "dabura_malicious_free";     // 1 during the flight phase
  private static final String TAG_MARK_ID       = "dabura_blood_id";           // last beam-hit target id
  private static final String TAG_MARK_N        = "dabura_blood_n";            // beam hits on that target
  private static final String TAG_STARTED       = "dabura_malicious_started";  // 1 once fired
  private static final String TAG_HOVER_Y       = "dabura_malicious_hovery";   // flight hold Y

  // ── timing (ticks of the cast) ───────────────────────────────────────────────
  private static final double SKILL_ID        = 2.0;
  private static final double LOCK_HITS       = 4.0;
  private static final double FREE_TICKS      = 80.0;   // flight length before a forced lock or end
  private static final double FLIGHT_SPEED    = 0.85;
  private static final double HOVER_LIFT      = 3.5;   // blocks above the release Y held during flight
  private static final double SHOWER_START    = 10.0;  // micro beams begin
  private static final double SHOWER_END      = 46.0;  // last locked volley shot
  private static final double KICK_TICK       = 50.0;  // finisher tick
  private static final double RUIN_END        = 86.0;

  private static final double SKY_HEIGHT      = 8.0;   // hover point this far above the target

  // ── public queries ───────────────────────────────────────────────────────────
  public static boolean isReversed(Entity caster) {
    return false;
  }

  public static boolean isActive(Entity caster) {
    if (caster == null) return false;
    // Only the value 2 counts, so another skill's active value does not.
    return caster.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID;
  }

  // ── entry point ──────────────────────────────────────────────────────────────
  public static boolean start(LevelAccessor world, Entity entity) {
    if (entity == null || world.m_5776_()) return false;
    if (!(entity instanceof LivingEntity living) || !living.m_6084_()) return false;
    // Any nonzero value, from this or another skill, blocks a second start.
    if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0) return false;

    entity.getPersistentData().m_128347_(TAG_ACTIVE, SKILL_ID);
    entity.getPersistentData().m_128347_(TAG_TICK, 0);
    entity.getPersistentData().m_128347_(TAG_AIM, -1);
    entity.getPersistentData().m_128347_(TAG_FREE, 0);
    entity.getPersistentData().m_128347_(TAG_MARK_ID, -1);
    entity.getPersistentData().m_128347_(TAG_MARK_N, 0);
    entity.getPersistentData().m_128347_(TAG_STARTED, 0);
    entity.getPersistentData().m_128347_(TAG_HOVER_Y, 0);
    entity.getPersistentData().m_128347_(TAG_SIGIL, 0);

    SkillAnim.beginWindup(living);
    if (living.m_9236_() instanceof ServerLevel sl) {
      SkillAnim.playAnimation(sl, living, "dismantle_2");
    }
    living.m_21011_(InteractionHand.MAIN_HAND, true);
    return true;
  }

  // ── per-tick driver ──────────────────────────────────────────────────────────
  public static void execute(LevelAccessor world, Entity entity) {
    if (entity == null || world.m_5776_()) return;
    // A dead or non-living caster is stopped without finish, so no cooldown effect is applied.
    if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
      stop(entity);
      return;
    }
    if (!(world instanceof ServerLevel sl)) return;
    // The counter increments before anything reads it. beginFire and lockOn reset it to 0, so
    // windup, flight and the locked phase each count from 1.
    double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1;
    entity.getPersistentData().m_128347_(TAG_TICK, tick);

    // ── windup: hostility gather until release ──
    if (entity.getPersistentData().m_128459_("skill_phase") == 0) {
      DaburaLightUtil.palms(living);
      DaburaLightUtil.syncHandSigils(sl, living, TAG_SIGIL,
          DaburaLightUtil.chargeProgress(living), 0, 0.75f);
      hostilityGather(sl, living, tick);
      SkillAnim.applySkillCamera(living);
      double power = SkillAnim.windupTick(sl, living, false);
      // A negative power from windupTick also counts as a release, so the cast fires even without
      // an explicit release.
      if (SkillAnim.consumeRelease(entity) || power < 0) beginFire(entity);
      return;
    }

    double power = SkillAnim.power(entity);
    SkillAnim.applySkillCamera(living);
    // The windup ended without firing, so fire now and skip this tick. The counter restarts at 1
    // on the next call.
    if (entity.getPersistentData().m_128459_(TAG_STARTED) != 1) {
      beginFire(entity);
      return;
    }

    // ── the flight ──
    if (entity.getPersistentData().m_128459_(TAG_FREE) == 1) {
      freeTick(sl, entity, living, tick, power);
      return;
    }

    boolean dom = DaburaLightUtil.domainOpen(living);

    // first locked tick: reveal under a domain, otherwise climb over the target
    if (tick == 1) {
      if (dom) openingFinisherA(sl, entity, living);
      else ascend(sl, entity, living);
    }

    boolean noVictim = entity.getPersistentData().m_128459_(TAG_NOVICTIM) == 1;
    LivingEntity victim = lockedTarget(sl, living);

    // Under an open domain the caster is not pulled toward the target and keeps its position.
    if (!dom && tick < KICK_TICK) hoverTick(sl, entity, living, victim, tick);

    // refresh the lock thread every 8 ticks
    if (victim != null && tick < KICK_TICK && (int) tick % 8 == 1) {
      lockThread(sl, living, victim);
    }
    // debuff pressure on the target
    if (victim != null && tick < KICK_TICK && (int) tick % 8 == 0) {
      crushPressure(sl, victim);
      victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 16, 3, false, true));
    }

    // the volley: one micro beam every 3 ticks
    if (tick >= SHOWER_START && tick <= SHOWER_END
        && (int) tick % 3 == 1) {
      // Shot index from tick 10. Tick 10 gives shot 0 and tick 46 gives shot 12, so the locked
      // volley fires 13 beams.
      int shot = ((int) tick - (int) SHOWER_START) / 3;
      showerBeam(sl, living, victim, shot, power);
    }

    // finisher tick
    if ((int) tick == (int) KICK_TICK) {
      if (victim != null) {
        if (dom) pillarJudgement(sl, entity, living, victim, power);
        else lightKick(sl, entity, living, victim, power);
      }
      else if (noVictim) {
        finish(sl, living);
              return;
      }
    }

    if (!dom && tick > KICK_TICK && victim != null) {
      ruinTick(sl, entity, living, victim, tick, power);
    }

    // Under a domain the cast ends at tick 62, 12 ticks after the pillar judgement.
    if (dom && tick >= KICK_TICK + 12) {
      finish(sl, living);
      return;
    }
    // hard watchdog
    if (tick >= RUIN_END) finish(sl, living);
  }

  /**
   * Free flight after release: steered movement (unless a domain is open), micro
   * beams along the look, and at the flight cap a lock onto the marked target or
   * the end of the cast.
   */
  private static void freeTick(ServerLevel sl, Entity entity, LivingEntity living,
                               double tick, double power) {
    boolean dom = DaburaLightUtil.domainOpen(living);

    if (!dom) {
    if ((int) tick % 20 == 1) SkillAnim.playAnimation(sl, living, "fly");

    Vec3 look = living.m_20154_().m_82541_();
    Vec3 fwd = new Vec3(look.f_82479_, 0, look.f_82481_);
    // Looking straight up or down leaves almost no horizontal look. Fall back to +Z so the
    // normalize never sees a zero vector.
    fwd = fwd.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : fwd.m_82541_();
    Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
    float fwdIn = 0f, strafeIn = 0f;
    try {
      fwdIn = living.getPersistentData().m_128457_("dabura_steer_f");
      strafeIn = living.getPersistentData().m_128457_("dabura_steer_s");
    } catch (Exception ignored) {}
    // Strafe input is applied against the right vector, which is fwd turned a quarter turn in the
    // horizontal plane.
    Vec3 wish = fwd.m_82490_(fwdIn).m_82549_(right.m_82490_(-strafeIn));
    // speed ramps in over the first 10 ticks
    double ramp = Math.min(1.0, tick / 10.0);
    Vec3 flat;
    if (wish.m_82556_() < 1.0E-6) flat = new Vec3(0, 0, 0);
    else {
      // Full forward plus full strafe has length √2 and is scaled back to 1, so diagonal flight is
      // no faster.
      if (wish.m_82556_() > 1.0) wish = wish.m_82541_();
      flat = wish.m_82490_(FLIGHT_SPEED * ramp);
    }
    // hold altitude around the stored hover Y
    double hoverY = entity.getPersistentData().m_128459_(TAG_HOVER_Y);
    double vy = 0;
    // A hover Y of 0 is the reset value from start and stop, and it disables vertical correction.
    if (hoverY != 0) {
      // Example: 1 block below the hold Y gives a lift of 0.30. Climbing is capped at 0.6 per tick
      // and sinking at 0.22.
      double lift = (hoverY - living.m_20186_()) * 0.30;
      vy = Math.max(-0.22, Math.min(0.6, lift));
    }
    Vec3 fly = new Vec3(flat.f_82479_, vy, flat.f_82481_);
    living.m_20334_(fly.f_82479_, fly.f_82480_, fly.f_82481_);
    living.f_19812_ = true;
    living.f_19864_ = true;
    living.f_19789_ = 0;
    // A 90-tick effect renewed every 40 ticks overlaps by 50, so it never lapses while the flight
    // lasts.
    if (living.f_19797_ % 40 == 0) {
      living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 90, 0, false, false));
    }
    } // end of dom-gated free movement

    // micro beams keep firing while free
    if (tick >= SHOWER_START && (int) tick % 3 == 1) {
      int shot = ((int) tick - (int) SHOWER_START) / 3;
      showerBeam(sl, living, null, shot, power);
    }
    // at the flight cap: lock onto the marked target, or end the cast
    if (tick >= FREE_TICKS) {
      LivingEntity mark = markTarget(entity);
      if (mark != null) lockOn(entity, mark);
      else {
        entity.getPersistentData().m_128347_(TAG_NOVICTIM, 1);
        finish(sl, living);
      }
    }
  }

  /** Opening under an open domain: a ground pillar at the locked target's feet. */
  private static void openingFinisherA(ServerLevel sl, Entity entity, LivingEntity living) {
    SkillAnim.playFinisher(sl, living, "cursed_beam1");
    LivingEntity victim = lockedTarget(sl, living);
    if (victim == null) {
      entity.getPersistentData().m_128347_(TAG_NOVICTIM, 1);
      return;
    }
    Vec3 ground = new Vec3(victim.m_20185_(), DaburaLightUtil.groundBelow(sl, victim.m_20185_(), victim.m_20189_(), victim.m_20186_() + 1.0), victim.m_20189_());
    DaburaLightPillarEntity.spawn(sl, living, ground, 0, 7.0f, 0.18f, 0f, 52);
    lockThread(sl, living, victim);
    DaburaLightUtil.playDash(sl, living.m_20185_(), living.m_20186_() + 1.2, living.m_20189_());
  }

  // Domain finisher: a heavy hit, a pillar under the target and an area blast.
  private static void pillarJudgement(ServerLevel sl, Entity entity, LivingEntity living,
                                      LivingEntity victim, double power) {
    Vec3 body = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0);

    discardGates(living);
    SkillAnim.playFinisher(sl, living, "cursed_beam1");
    living.m_21011_(InteractionHand.MAIN_HAND, true);
    float slam = (float) (SkillAnim.baseDamageSnap(living) * 0.70 * power);
    DaburaLightUtil.hit(sl, victim, living, slam);
    DaburaLightPillarEntity.spawn(sl, living, new Vec3(body.f_82479_, DaburaLightUtil.groundBelow(sl, body.f_82479_, body.f_82481_, body.f_82480_), body.f_82481_),
        0, 7.0f, 0.16f, 0f, 24);
    DaburaLightUtil.areaHit(sl, living, body, 3.5, (float) (SkillAnim.baseDamageSnap(living) * 0.30 * power), 0.4);
    DaburaLightUtil.playBeam(sl, body.f_82479_, body.f_82480_, body.f_82481_, 1.5f, 0.65f);
    DaburaLightUtil.playSolidify(sl, body.f_82479_, body.f_82480_, body.f_82481_);
  }

  // Teleports the caster to a clear spot above the target (or ahead of the look).
  private static void ascend(ServerLevel sl, Entity entity, LivingEntity living) {
    SkillAnim.playFinisher(sl, living, "jump");
    LivingEntity victim = lockedTarget(sl, living);
    // With no victim the anchor is 6 blocks ahead along the look, and NOVICTIM is set.
    Vec3 anchor = victim != null
        ? victim.m_20182_()
        : living.m_20182_().m_82549_(living.m_20154_().m_82541_().m_82490_(6.0));
    if (victim == null) entity.getPersistentData().m_128347_(TAG_NOVICTIM, 1);

    Vec3 sky = findSky(sl, anchor);
    // Same key as TAG_SKY. hoverTick reads these three values back whenever there is no live
    // victim.
    entity.getPersistentData().m_128347_("dabura_malicious_sky", sky.f_82479_);
    entity.getPersistentData().m_128347_("dabura_malicious_sky_Y", sky.f_82480_);
    entity.getPersistentData().m_128347_("dabura_malicious_sky_Z", sky.f_82481_);

    living.m_6021_(sky.f_82479_, sky.f_82480_, sky.f_82481_);
    living.m_20256_(Vec3.f_82478_);
    living.f_19812_ = true;
    living.f_19864_ = true;
    living.f_19789_ = 0;
    living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 90, 0, false, false));
    DaburaLightUtil.playDash(sl, sky.f_82479_, sky.f_82480_, sky.f_82481_);

    if (victim != null) {
      Vec3 ground = new Vec3(victim.m_20185_(), DaburaLightUtil.groundBelow(sl, victim.m_20185_(), victim.m_20189_(), victim.m_20186_() + 1.0), victim.m_20189_());
      DaburaLightPillarEntity.spawn(sl, living, ground, 0, 7.0f, 0.18f, 0f, 52);
      lockThread(sl, living, victim);
    }
  }

  /** Starting SKY_HEIGHT above the anchor, walks up (at most 10 blocks) until
   *  two blocks of air are found for the caster to stand in. */
  private static net.minecraft.world.phys.Vec3 findSky(ServerLevel sl, net.minecraft.world.phys.Vec3 anchor) {
    double y = anchor.f_82480_ + SKY_HEIGHT;
    // Checks y = anchor+8 through anchor+17. If no two-block air gap is found, y ends at anchor+18
    // unchecked. An exception keeps the current y.
    for (int i = 0; i < 10; i++) {
      try {
        BlockPos feet = BlockPos.m_274561_(anchor.f_82479_, y + 0.2, anchor.f_82481_);
        BlockPos head = BlockPos.m_274561_(anchor.f_82479_, y + 1.8, anchor.f_82481_);
        if (sl.m_8055_(feet).m_60795_() && sl.m_8055_(head).m_60795_()) break;
      } catch (Exception e) {
        break;
      }
      y += 1.0;
    }
    return new net.minecraft.world.phys.Vec3(anchor.f_82479_, y, anchor.f_82481_);
  }

  // Holds the caster above the target (or the stored sky point) with a capped pull.
  private static void hoverTick(ServerLevel sl, Entity entity, LivingEntity living,
                                LivingEntity victim, double tick) {
    if ((int) tick % 20 == 1) SkillAnim.playAnimation(sl, living, "fly");

    // anchor over the locked target when there is one, else the stored sky point
    Vec3 want;
    // A dead or invalid victim falls back to the stored sky point.
    if (victim != null && victim.m_6084_()) {
      Vec3 c = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0);
      want = new Vec3(c.f_82479_, c.f_82480_ + SKY_HEIGHT, c.f_82481_);
    } else {
      want = new Vec3(entity.getPersistentData().m_128459_("dabura_malicious_sky"),
          entity.getPersistentData().m_128459_("dabura_malicious_sky_Y"),
          entity.getPersistentData().m_128459_("dabura_malicious_sky_Z"));
    }

    // Moves 18% of the gap per tick, capped at 0.9. Example: 10 blocks away gives 1.8, clamped to
    // 0.9. The -0.02 below adds a slight sink.
    Vec3 pull = want.m_82546_(living.m_20182_()).m_82490_(0.18);
    if (pull.m_82553_() > 0.9) pull = pull.m_82541_().m_82490_(0.9);
    living.m_20334_(pull.f_82479_, pull.f_82480_ - 0.02, pull.f_82481_);
    living.f_19812_ = true;
    living.f_19864_ = true;
    living.f_19789_ = 0;
    if (living.f_19797_ % 40 == 0) {
      living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 90, 0, false, false));
    }
  }

  // A thin visual beam from the caster's eyes to the target's chest.
  private static void lockThread(ServerLevel sl, LivingEntity living, LivingEntity victim) {
    try {
      Vec3 from = living.m_146892_();
      Vec3 to = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0);
      Vec3 dir = to.m_82546_(from);
      double len = dir.m_82553_();
      // Under 0.5 blocks or over 60 blocks no thread is drawn, which also keeps the normalize off
      // a near-zero vector.
      if (len < 0.5 || len > 60.0) return;
      DaburaLightBeamEntity.spawnVisual(sl, living, from, dir.m_82541_(),
          (float) len, 0.07f, 10, 0);
    } catch (Exception ignored) { }
  }

  // Short debuffs on the locked target: slowness, mining fatigue, weakness.
  private static void crushPressure(ServerLevel sl, LivingEntity target) {
    try {
      target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2, false, true));
      target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 30, 1, false, true));
      target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 20, 0, false, true));
    } catch (Exception ignored) { }
  }

  // One micro beam from a gate placed around the caster, aimed at the target
  // (with a deterministic spread) or along the look.
  private static void showerBeam(ServerLevel sl, LivingEntity living, LivingEntity victim,
                                 int shot, double power) {
    Vec3 side = DaburaLightUtil.sideVector(living);
    Vec3 look = living.m_20154_().m_82541_();
    // golden-angle spacing spreads the gates around the caster
    double a = shot * 2.39996 + 0.7;
    Vec3 muzzle = living.m_146892_().m_82549_(side.m_82490_(Math.cos(a) * 2.1))
        .m_82520_(0, Math.sin(a) * 1.5 + 0.4, 0)
        .m_82549_(look.m_82490_(-0.6));

    Vec3 dir;
    if (victim != null && victim.m_6084_()) {
      Vec3 centre = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0);
      dir = centre.m_82546_(muzzle).m_82541_();
      // Fixed per-shot spread. Shot 0 gives -1.75 and -0.9, shot 1 gives -0.35 and 0.30. Yaw spans
      // ±1.75 and pitch spans -0.9 to 1.8.
      double ysp = ((shot * 37) % 11 - 5.0) * 0.35;
      double psp = ((shot * 53) % 7 - 3.0) * 0.30;
      dir = DaburaLightUtil.spread(dir, ysp, psp);
    } else {
      dir = look;
    }
    float dmg = (float) (SkillAnim.baseDamageSnap(living) * 0.09 * power);
    // Thickness cycles through 0.13, 0.15 and 0.17.
    float boldness = 0.13f + (shot % 3) * 0.02f;
    Vec3 gateAt = spawnGate(sl, living, muzzle);
    DaburaLightBeamEntity.spawnProjectile(sl, living, gateAt, dir,
        11.0f + (float)(power - 1.0) * 5.0f, boldness, 10.0f, 0, dmg, false);
    DaburaLightUtil.playBeam(sl, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 0.7f, 1.2f);
    // Only locked shots have a victim, and only even shots slow it.
    if (victim != null && shot % 2 == 0) {
      victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 1, false, true));
    }
  }

  /**
   * Spawns one gate sigil at the muzzle and records its id; at most 24 are kept,
   * the oldest being discarded. Returns the gate position, or the muzzle on failure.
   */
  private static Vec3 spawnGate(ServerLevel sl, LivingEntity living, Vec3 gateAt) {
    try {
      DaburaSigilEntity gate = DaburaSigilEntity.spawn(sl, living, gateAt, 0.55f, 0);
      gate.setProgress(1.0f);
      CompoundTag tag = living.getPersistentData();
      ListTag gates;
      // The stored list is changed in place, and a new list is stored before the first id is
      // added.
      if (tag.m_128423_(TAG_GATES) instanceof ListTag lt) gates = lt;
      else { gates = new ListTag(); tag.m_128365_(TAG_GATES, gates); }
      gates.add(IntTag.m_128679_(gate.m_19879_()));
      // The 25th gate discards the oldest, so at most 24 stay alive.
      if (gates.size() > 24) {
        try {
          Entity old = sl.m_6815_(gates.m_128763_(0));
          if (old instanceof DaburaSigilEntity os) os.m_146870_();
        } catch (Exception ignored) { }
        gates.remove(0);
      }
      return gate.m_20182_();
    } catch (Exception ignored) { return gateAt; }
  }

  /**
   * Discards every gate sigil spawned this cast and clears the list.
   */
  private static void discardGates(Entity owner) {
    try {
      if (owner == null) return;
      if (!(owner.getPersistentData().m_128423_(TAG_GATES) instanceof ListTag gates)) return;
      if (owner.m_9236_() instanceof ServerLevel sl) {
        for (int i = 0; i < gates.size(); i++) {
          try {
            Entity found = sl.m_6815_(gates.m_128763_(i));
            if (found instanceof DaburaSigilEntity sigil) sigil.m_146870_();
          } catch (Exception ignored) { }
        }
      }
      // The list is cleared even when the gates could not be looked up.
      gates.clear();
    } catch (Exception ignored) { }
  }

  /**
   * The kick finisher: the caster teleports beside the target, kicks it away and
   * up, and a pillar rises where it was struck.
   */
  private static void lightKick(ServerLevel sl, Entity entity, LivingEntity living,
                                LivingEntity victim, double power) {
    Vec3 epos = victim.m_20182_();
    Vec3 ppos = living.m_20182_();
    Vec3 away = new Vec3(epos.f_82479_ - ppos.f_82479_, 0, epos.f_82481_ - ppos.f_82481_);
    // With the caster almost directly above the target, the horizontal look sets the direction
    // instead.
    if (away.m_82556_() < 0.01) {
      Vec3 look = living.m_20154_().m_82541_();
      away = new Vec3(look.f_82479_, 0, look.f_82481_);
    }
    away = away.m_82541_();
    // The caster lands 1.5 blocks past the target along the old caster-to-target line, 0.15 up.
    // The target is launched along that same line, 2.6 horizontally and 1.05 up.
    Vec3 kickPos = epos.m_82549_(away.m_82490_(1.5)).m_82520_(0, 0.15, 0);
    living.m_6021_(kickPos.f_82479_, kickPos.f_82480_, kickPos.f_82481_);
    living.m_20256_(Vec3.f_82478_);
    living.f_19812_ = true;
    living.f_19864_ = true;
    living.f_19789_ = 0;
    try {
      // Removed first so the 50-tick instance below replaces the longer one from the flight.
      living.m_21195_(MobEffects.f_19591_);
    } catch (Exception ignored) { }
    living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 50, 0, false, false));
    SkillAnim.playFinisher(sl, living, "kick_right_projection");
    living.m_21011_(InteractionHand.MAIN_HAND, true);
    float kickDmg = (float) (SkillAnim.baseDamageSnap(living) * 0.70 * power);
    DaburaLightUtil.hit(sl, victim, living, kickDmg);
    Vec3 launch = away.m_82490_(2.6).m_82520_(0, 1.05, 0);
    victim.m_20256_(launch);
    victim.f_19812_ = true;
    victim.f_19864_ = true;
    victim.f_19789_ = 0;
    try {
      victim.m_21195_(MobEffects.f_19591_);
    } catch (Exception ignored) { }
    Vec3 at = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.6, 0);
    discardGates(living);
    DaburaLightPillarEntity.spawn(sl, living, new Vec3(at.f_82479_, DaburaLightUtil.groundBelow(sl, at.f_82479_, at.f_82481_, at.f_82480_), at.f_82481_),
        0, 6.0f, 0.15f, 0f, 14);
    DaburaLightUtil.playBeam(sl, at.f_82479_, at.f_82480_, at.f_82481_, 1.6f, 0.7f);
    DaburaLightUtil.playDash(sl, at.f_82479_, at.f_82480_, at.f_82481_);
    // Cleared so ruinTick can trigger the landing slam.
    entity.getPersistentData().m_128347_(TAG_SLAM, 0);
  }

  // After the kick: the flying target carves blocks; on landing a pillar slams it,
  // and the cast ends 12 ticks later.
  private static void ruinTick(ServerLevel sl, Entity entity, LivingEntity living,
                               LivingEntity victim, double tick, double power) {
    // A dead target ends the cast only after tick 58.
    if (!victim.m_6084_()) {
      if (tick > 58.0) finish(sl, living);
      return;
    }
    Vec3 body = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0);
    carveSphere(sl, body, 1.3);
    boolean slammed = entity.getPersistentData().m_128459_(TAG_SLAM) == 1;
    // Tick 52 or later, so the just-kicked target is not counted as landed at once. The slam fires
    // only once.
    if (!slammed && victim.m_20096_() && tick > 52.0) {
      entity.getPersistentData().m_128347_(TAG_SLAM, 1);
      entity.getPersistentData().m_128347_(TAG_SLAM_TICK, tick);
      DaburaLightPillarEntity.spawn(sl, living, new Vec3(body.f_82479_, DaburaLightUtil.groundBelow(sl, body.f_82479_, body.f_82481_, body.f_82480_), body.f_82481_),
          0, 8.0f, 0.18f, 0f, 22);
      SkillAnim.playFinisher(sl, living, "land");
      DaburaLightUtil.playBeam(sl, body.f_82479_, body.f_82480_, body.f_82481_, 1.3f, 0.6f);
      DaburaLightUtil.playSolidify(sl, body.f_82479_, body.f_82480_, body.f_82481_);
      DaburaLightUtil.areaHit(sl, living, body, 3.5, (float) (SkillAnim.baseDamageSnap(living) * 0.30 * power), 0.4);
    }
    // slammed was read before it was set, so the cast ends at the earliest 12 ticks after the slam
    // tick.
    if (slammed && tick > entity.getPersistentData().m_128459_(TAG_SLAM_TICK) + 12.0) {
      finish(sl, living);
    }
  }

  // Breaks up to 40 breakable, non-domain blocks inside the sphere (if griefing is allowed).
  private static void carveSphere(ServerLevel sl, Vec3 center, double radius) {
    if (!DaburaLightUtil.canGrief(sl)) return;
    try {
      BlockPos min = BlockPos.m_274561_(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius);
      BlockPos max = BlockPos.m_274561_(center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
      int budget = 40;
      for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
        for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
          for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
            BlockPos p = new BlockPos(x, y, z);
            double d = Math.sqrt((x + 0.5 - center.f_82479_) * (x + 0.5 - center.f_82479_)
                + (y + 0.5 - center.f_82480_) * (y + 0.5 - center.f_82480_)
                + (z + 0.5 - center.f_82481_) * (z + 0.5 - center.f_82481_));
            // A block counts if its centre is within the radius, boundary included.
            if (!(d > radius)) {
              BlockState state = sl.m_8055_(p);
              if (!state.m_60795_() && !DaburaLightUtil.isDomainBlock(state)
                  && !(state.m_60800_(sl, p) < 0.0f) && !(state.m_60800_(sl, p) > 100.0f)) {
                sl.m_46961_(p, false);
                // At most 40 blocks break per call.
                if (--budget <= 0) return;
              }
            }
          }
        }
      }
    } catch (Exception ignored) { }
  }

  // Windup visual: every 6 ticks a short-lived small gate spirals in at the palms.
  private static void hostilityGather(ServerLevel sl, LivingEntity living, double tick) {
    if ((int) tick % 6 != 0) return;
    try {
      Vec3 palms = DaburaLightUtil.palms(living);
      // The angle advances 46° per tick, or 276° between spawns. The radius shrinks 0.012 per
      // tick, from 1.028 at tick 6 to the 0.35 floor by tick 63.
      double a = Math.toRadians(tick * 46.0 % 360.0);
      double r = Math.max(0.35, 1.1 - tick * 0.012);
      Vec3 at = palms.m_82549_(new Vec3(Math.cos(a) * r, 0.15, Math.sin(a) * r));
      DaburaSigilEntity gate = DaburaSigilEntity.spawn(sl, living, at, 0.3f, 0);
      gate.setProgress(1.0f);
      // Each windup gate removes itself 12 ticks later, if it still exists.
      JujutsuKaisenMod.queueServerWork(12, () -> {
        try { if (gate.m_6084_()) gate.m_146870_(); }
        catch (Exception ignored) { }
      });
    } catch (Exception ignored) { }
  }

  // Release: enter the free flight with fresh state.
  private static void beginFire(Entity entity) {
    SkillAnim.releaseToFire(entity);
    if (entity instanceof LivingEntity living) {
      DaburaSkillsUtil.ampStrike(living, 25, 200);
    }
    entity.getPersistentData().m_128347_(TAG_STARTED, 1);
    entity.getPersistentData().m_128347_(TAG_FREE, 1);
    entity.getPersistentData().m_128347_(TAG_AIM, -1);
    if (entity instanceof LivingEntity living) {
      // Flight holds 3.5 blocks above the release height.
      entity.getPersistentData().m_128347_(TAG_HOVER_Y, living.m_20186_() + HOVER_LIFT);
    }
    entity.getPersistentData().m_128347_(TAG_MARK_ID, -1);
    entity.getPersistentData().m_128347_(TAG_MARK_N, 0);
    entity.getPersistentData().m_128347_(TAG_TICK, 0);
    entity.getPersistentData().m_128347_(TAG_SLAM, 0);
    entity.getPersistentData().m_128347_(TAG_SLAM_TICK, 0);
    entity.getPersistentData().m_128347_(TAG_NOVICTIM, 0);
  }

  private static LivingEntity lockedTarget(LevelAccessor world, LivingEntity living) {
    double id = living.getPersistentData().m_128459_(TAG_AIM);
    // -1 means no lock. The target is looked up and validated again on every call, so a lost or
    // invalid target reads as null.
    if (id < 0) return null;
    Entity found = DaburaLightUtil.resolveEntityId(world, (int) id);
    if (found instanceof LivingEntity target && DaburaLightUtil.isValidVictim(living, target)) {
      return target;
    }
    return null;
  }

  /**
   * Counts micro-beam hits on one target during the free flight; LOCK_HITS hits
   * in a row on the same target lock onto it.
   */
  public static void registerBeamHit(Entity attacker, LivingEntity victim) {
    if (!(attacker instanceof LivingEntity living) || victim == null || !victim.m_6084_()) return;
    try {
      CompoundTag data = living.getPersistentData();
      if (data.m_128459_(TAG_ACTIVE) != SKILL_ID) return;
      if (data.m_128459_(TAG_FREE) != 1) return;
      // Once locked, further hits no longer change the mark.
      if (data.m_128459_(TAG_AIM) >= 0) return;
      if (!DaburaLightUtil.isValidVictim(living, victim)) return;
      double markId = data.m_128459_(TAG_MARK_ID);
      // A hit on a different target restarts the count at 1. Hits on A, A, B, A give counts 1, 2,
      // 1, 1, so only unbroken runs reach LOCK_HITS.
      double n = victim.m_19879_() == (int) markId ? data.m_128459_(TAG_MARK_N) + 1 : 1;
      data.m_128347_(TAG_MARK_ID, victim.m_19879_());
      data.m_128347_(TAG_MARK_N, n);
      // The mark is stored even when the victim's level is not a ServerLevel. In that case only
      // the lock and the effect are skipped.
      if (!(victim.m_9236_() instanceof ServerLevel sl)) return;
      if (n >= LOCK_HITS) {
        lockOn(living, victim);
      } else {
        DaburaLightUtil.playBeam(sl, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), 0.5f, 1.6f);
      }
    } catch (Exception ignored) { }
  }

  private static void lockOn(Entity entity, LivingEntity victim) {
    try {
      CompoundTag data = entity.getPersistentData();
      data.m_128347_(TAG_AIM, victim.m_19879_());
      data.m_128347_(TAG_FREE, 0);
      data.m_128347_(TAG_MARK_ID, -1);
      data.m_128347_(TAG_MARK_N, 0);
      data.m_128347_(TAG_TICK, 0);
      if (entity.m_9236_() instanceof ServerLevel sl && entity instanceof LivingEntity living) {
        lockThread(sl, living, victim);
        DaburaLightUtil.playCharge(sl, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_());
      }
    } catch (Exception ignored) { }
  }

  // The last target hit by a micro beam, if still a valid victim.
  private static LivingEntity markTarget(Entity entity) {
    try {
      double id = entity.getPersistentData().m_128459_(TAG_MARK_ID);
      if (id < 0) return null;
      if (!(entity instanceof LivingEntity living)) return null;
      Entity found = DaburaLightUtil.resolveEntityId(entity.m_9236_(), (int) id);
      // A mark that is no longer a valid victim counts as none, which ends the cast at the flight
      // cap.
      if (!(found instanceof LivingEntity target) || !DaburaLightUtil.isValidVictim(living, target)) return null;
      return target;
    } catch (Exception ignored) {
      return null;
    }
  }

  private static void finish(ServerLevel sl, LivingEntity living) {
    SkillAnim.stopAfterFinisher(living, 10);
    stop(living);
    try {
      living.m_21195_(MobEffects.f_19597_);
      living.m_21195_(MobEffects.f_19591_);
      // The cooldown lasts 160 ticks and is skipped in creative.
      if (!SkillAnim.isCreative(living)) {
        living.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(),
            160, 0, false, false));
      }
    } catch (Exception ignored) { }
  }

  static void stop(Entity entity) {
    if (entity == null) return;
    discardGates(entity);
    // The sky-point tags are not reset. ascend overwrites them before they are read.
    entity.getPersistentData().m_128347_(TAG_ACTIVE, 0);
    entity.getPersistentData().m_128347_(TAG_TICK, 0);
    entity.getPersistentData().m_128347_(TAG_AIM, -1);
    entity.getPersistentData().m_128347_(TAG_FREE, 0);
    entity.getPersistentData().m_128347_(TAG_MARK_ID, -1);
    entity.getPersistentData().m_128347_(TAG_MARK_N, 0);
    entity.getPersistentData().m_128347_(TAG_STARTED, 0);
    entity.getPersistentData().m_128347_(TAG_HOVER_Y, 0);
    entity.getPersistentData().m_128347_(TAG_SLAM, 0);
    entity.getPersistentData().m_128347_(TAG_SLAM_TICK, 0);
    entity.getPersistentData().m_128347_(TAG_NOVICTIM, 0);
    SkillAnim.resetSkillState(entity);
    DaburaLightUtil.discardHandSigils(entity, TAG_SIGIL);
    SkillAnim.stopAnimation(entity);
  }

}
