/*
 * Runs one server tick of a dash attack each time execute is called for an entity, keeping all
 * state in that entity's persistent data. A call that finds the active flag unset only sets up the
 * state, effects and a launch stab, then returns. Each later call advances the tick, derives a
 * speed from the tick and naoya_speed_pct, steers toward the nearest living target, clears blocks
 * ahead, sets motion, spawns afterimages and effects, and damages entities near the segment
 * between the last and current position. Timeout, low cursed energy or sneaking leads to endSkill,
 * which clears the flag so the next call starts a fresh dash.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.NaobitoAfterimageEntity;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.utils.ParticleGeneratorCircleProcedure;

import java.util.List;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.SetupAnimationsProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * NaobitoCrushWithSpeedProcedure — Crush dash skill.
 *
 * Runtime model:
 *   • Start: a short stab in the look direction, then acceleration starts.
 *   • Hold: body moves along the ground and hits what it touches.
 *   • Sneak/timeout/low cursed energy: disables sprint movement, resets the flag
 *     and plays an ending puff. Speed scales with naoya_speed_pct.
 */
public class NaobitoCrushWithSpeedProcedure {

    // ── Tuning values; movement and damage scale with naoya_speed_pct (0-100) ──
    private static final int    MAX_HOLD_TICKS  = 140;
    /**
     * Seeds the stored maxSpeed at start and is the ramp base after the stab ticks (Shift Crush
     * adds 0.60).
     */
    private static final double BASE_SPEED      = 1.55;   // base speed after the opening stab
    private static final int    STAB_TICKS      = 4;
    private static final double STAB_SPEED      = 6.2;
    /**
     * Cap on the final speed after speedMul, so it binds even above 100 percent; Shift Crush
     * raises it to 8.4.
     */
    private static final double MAX_SPEED       = 7.2;
    // Hit radius around the moving torso.
    private static final double HIT_RANGE       = 1.35;
    // Base damage; ramps with held time and speed.
    private static final float  BASE_DMG        = 8.0f;
    /**
     * Used only by normal Crush damage: at tick 100 it adds 12 before pctMul.
     */
    private static final float  DMG_PER_TICK_SCALED = 0.12f;
    // Shift Crush: started while sneaking. Faster dash, wider hitbox,
    // stronger direct hit.
    private static final double SHIFT_RADIUS     = 3.0;
    /**
     * At the Shift cap speed of 8.4 this adds 13.44 damage before pctMul.
     */
    private static final float  SHIFT_DMG_PER_SPEED = 1.6f;
    /**
     * The Shift cap applied below is this plus 25, so 50.
     */
    private static final float  SHIFT_DMG_CAP   = 25.0f;
    // Cap on afterimages within 80 blocks of a new one.
    private static final int    MAX_AFTERIMAGES = 40;

    /**
     * Meant to be called once per tick; returns early for a null or non-living entity, a world
     * that is not a ServerLevel, or a client-side level.
     */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || !entity.m_6084_()) return;
        if (!(world instanceof ServerLevel serverLevel)) return;
        if (entity.m_9236_().m_5776_()) return;

        // The flag splits the call into setup (unset) or one dash tick (set); only endSkill clears
        // it.
        boolean active = entity.getPersistentData().m_128471_("naobito_crush_active");
        if (!active) {
            entity.getPersistentData().m_128379_("naobito_crush_active", true);
            entity.getPersistentData().m_128347_("naobito_crush_tick", 0.0);
            entity.getPersistentData().m_128347_("naobito_crush_hits", 0.0);
            // Seeded here because the public endSkill reads this key if the dash ends before any
            // tick has run.
            entity.getPersistentData().m_128347_("naobito_crush_maxSpeed", BASE_SPEED);
            Vec3 startPos = entity.m_20182_();
            // Seeding the previous position makes the first tick's hit segment start at the launch
            // point.
            entity.getPersistentData().m_128347_("naobito_crush_prevX", startPos.f_82479_);
            entity.getPersistentData().m_128347_("naobito_crush_prevY", startPos.f_82480_);
            entity.getPersistentData().m_128347_("naobito_crush_prevZ", startPos.f_82481_);

            if (entity instanceof LivingEntity le) {
                // Durations are the longest hold plus a margin so the effects outlast a full dash;
                // endSkill removes only the damage effect.
                le.m_7292_(new MobEffectInstance(MobEffects.f_19596_, MAX_HOLD_TICKS + 30, 2, false, false));
                le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, MAX_HOLD_TICKS + 20, 0, false, false));
                le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get(), MAX_HOLD_TICKS + 30, 30, false, false));
                // Same field hurtWithJjkType zeroes on targets; here it gives the user a few ticks
                // of cover at launch.
                le.f_19802_ = 4;
            }

            // Sneaking when the skill starts selects Shift Crush.
            boolean isShift = entity.m_6144_();
            // Later ticks read the mode from here, because sneaking during the dash means ending
            // it instead.
            entity.getPersistentData().m_128379_("naobito_crush_shift", isShift);

            Vec3 stabDir = entity.m_20154_().m_82541_();
            // Shift stab is 7.6 versus 6.2; this launch velocity is not scaled by speedMul, unlike
            // stab ticks 1 to 4.
            double stabSpeed = isShift ? (STAB_SPEED + 1.4) : STAB_SPEED;
            entity.m_20256_(stabDir.m_82490_(stabSpeed));
            // Both flags are set after each velocity change in this file, on the user and on hit
            // targets.
            entity.f_19864_ = true;
            entity.f_19812_ = true;
            playAnimation(serverLevel, entity, "sprint_projection");
            if (entity instanceof LivingEntity le) {
                // A failure in the sprint toggle is swallowed so setup still finishes.
                try { le.m_6858_(true); } catch (Exception ignored) {}
            }

            serverLevel.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.attack.sweep")),
                    SoundSource.PLAYERS, 1.15f, isShift ? 0.42f : 0.55f);
            // Shift Crush uses lower pitches here and for the sweep sound above.
            playSoundSafe(serverLevel, BlockPos.m_274561_(x, y, z), "entity.experience_orb.pickup", 1.25f, isShift ? 1.35f : 1.55f);
            serverLevel.m_8767_(ParticleTypes.f_123747_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), 1, 0, 0, 0, 0);
            serverLevel.m_8767_(ParticleTypes.f_123797_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(),
                    isShift ? 18 : 12, 0.32, 0.24, 0.32, 0.09);
            // Initial streak fill.
            for (int i = 0; i < 3; i++) spawnAfterimage(serverLevel, entity, entity.m_20182_().m_82546_(stabDir.m_82490_(i * 0.55)));
            // Movement, block clearing and hits begin on the next call.
            return;
        }

        // Counter is incremented before use, so the first dash tick is 1 and tick 140 triggers the
        // timeout.
        double tick = entity.getPersistentData().m_128459_("naobito_crush_tick") + 1.0;
        entity.getPersistentData().m_128347_("naobito_crush_tick", tick);
        // Previous and current position span this tick's hit segment.
        Vec3 prevPos = new Vec3(entity.getPersistentData().m_128459_("naobito_crush_prevX"),
                entity.getPersistentData().m_128459_("naobito_crush_prevY"),
                entity.getPersistentData().m_128459_("naobito_crush_prevZ"));
        Vec3 curPos = entity.m_20182_();
        // Current position is stored before this tick's motion is set, so next tick's segment runs
        // from here to wherever this motion carries the entity.
        entity.getPersistentData().m_128347_("naobito_crush_prevX", curPos.f_82479_);
        entity.getPersistentData().m_128347_("naobito_crush_prevY", curPos.f_82480_);
        entity.getPersistentData().m_128347_("naobito_crush_prevZ", curPos.f_82481_);

        boolean shouldEnd = false;
        if (tick >= MAX_HOLD_TICKS) shouldEnd = true;

        boolean isShift = entity.getPersistentData().m_128471_("naobito_crush_shift");
        // Speed percentage stored in persistent data (0-100).
        double pct = entity.getPersistentData().m_128459_("naoya_speed_pct");
        // Only negatives are clamped; a value above 100 gives a multiplier above 1.2.
        if (pct < 0) pct = 0;
        double speedMul = 0.20 + (pct / 100.0); // 0% -> 0.2x, 100% -> 1.2x speed
        // Stab, then acceleration up to a maximum speed. Shift Crush starts
        // faster, ramps faster and has a higher cap.
        double speed;
        if (tick <= STAB_TICKS) {
            // Example: normal Crush at 50 percent gives 6.2 times 0.7, so 4.34.
            speed = (isShift ? (STAB_SPEED + 1.4) : STAB_SPEED) * speedMul;
        } else {
            double ramp = isShift ? 0.052 : 0.038;
            double base = isShift ? (BASE_SPEED + 0.60) : BASE_SPEED;
            // Example, normal Crush, tick 54, 100 percent: 1.55 plus 50 times 0.038 plus 1.10 plus
            // 0.4 to the power 1.45 (about 0.265) gives about 4.815, times 1.2 is about 5.78,
            // under the 7.2 cap. At 0 percent the same tick gives about 0.96.
            speed = Math.min(isShift ? (MAX_SPEED + 1.2) : MAX_SPEED,
                    (base + (tick - STAB_TICKS) * ramp + 1.10 + Math.pow((tick - STAB_TICKS) * 0.008, 1.45)) * speedMul);
        }
        if (tick > 20 && speed > 5.0) {
            serverLevel.m_8767_(ParticleTypes.f_123762_, entity.m_20185_(), entity.m_20186_() + 0.2, entity.m_20189_(), 2, 0.14, 0.02, 0.14, 0.03);
        }
        // Despite the key name, this stores the current tick's speed, which the public endSkill
        // reads back.
        entity.getPersistentData().m_128347_("naobito_crush_maxSpeed", speed);
        int soundEvery = isShift ? 8 : 12;
        // Sound pulses every 12 ticks, or 8 in Shift Crush, and never during the stab.
        if (tick > STAB_TICKS && tick % soundEvery == 0) {
            // Pitch and volume rise with speed.
            float pitch = 0.72f + (float)(speed * 0.088f);
            float vol = 0.48f + (float)(speed * 0.038f);
            playSoundSafe(serverLevel, entity.m_20183_(), "block.note_block.pling", Math.min(1.0f, vol), Math.min(1.98f, pitch));
            playSoundSafe(serverLevel, entity.m_20183_(), "entity.experience_orb.pickup", 0.38f, Math.min(1.98f, 0.92f + (float)speed * 0.045f));
            serverLevel.m_8767_(ParticleTypes.f_175830_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(),
                    isShift ? 6 : 4, 0.20, 0.13, 0.20, 0.05);
            // Nested in the sound check, so it fires on ticks that are multiples of 24 in both
            // modes.
            if (tick % 24 == 0) playAnimation(serverLevel, entity, "sprint_projection");
        }
        // Drain cursed energy each tick, more at higher speed; end the skill
        // when too little is left.
        double ceDrain = 0.18 + speed * 0.11;
        if (entity instanceof LivingEntity le) {
            AttributeInstance ceAttr = le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
            double ce = ceAttr != null ? ceAttr.m_22135_() : 0;
            // Ending needs some energy left but less than the drain; at exactly zero or with no
            // attribute the dash neither drains nor ends here.
            if (ce > 0 && ce < ceDrain) shouldEnd = true;
            if (ceAttr != null && ce >= ceDrain) ceAttr.m_22100_(ce - ceDrain);
            // Re-applied each tick for 8 ticks so the effect lapses soon after the dash stops.
            le.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 8, 2, false, false));
        }

        // Flatten the vertical part of the look direction so the slide stays
        // near the ground.
        Vec3 rawLook = entity.m_20154_().m_82541_();
        // Example: a 45 degree downward look (0.707, -0.707, 0) becomes (0.707, -0.127, 0), about
        // (0.984, -0.177, 0) after normalizing.
        double vyClamped = Math.max(-0.38, Math.min(0.22, rawLook.f_82480_ * 0.18));
        Vec3 look = new Vec3(rawLook.f_82479_, vyClamped, rawLook.f_82481_).m_82541_();
        // Steer toward the nearest target within 10 blocks; closer targets
        // pull the path harder.
        LivingEntity pullTarget = null;
        // Starting at 10 keeps only targets strictly nearer than 10, though the search box also
        // reaches its corners.
        double bestD = 10.0;
        for (LivingEntity t : serverLevel.m_6443_(LivingEntity.class,
                new AABB(entity.m_20182_(), entity.m_20182_()).m_82400_(10.0),
                e -> e != entity && e.m_6084_() && !e.m_7307_(entity) && !isAfterimage(e))) {
            // Strict less-than keeps the first found among equal distances.
            double dd = entity.m_20270_(t);
            if (dd < bestD) { bestD = dd; pullTarget = t; }
        }
        Vec3 steer = look;
        if (pullTarget != null) {
            Vec3 myC = entity.m_20182_().m_82520_(0, entity.m_20206_()*0.5, 0);
            Vec3 tC = pullTarget.m_20182_().m_82520_(0, pullTarget.m_20206_()*0.5, 0);
            Vec3 toT = tC.m_82546_(myC).m_82541_();
            // Example: a target 6 blocks away gives 0.60, so the path is 40 percent look and 60
            // percent toward the target centre.
            double strength = bestD < 5.0 ? 0.85 : (bestD < 8.0 ? 0.60 : 0.40);
            // Renormalized so speed alone sets the magnitude when scaled below.
            steer = look.m_82490_(1.0 - strength).m_82549_(toT.m_82490_(strength)).m_82541_();
        }

        // Push downward when high above the ground.
        Vec3 dir = steer.m_82490_(speed);
        double distFromGround = getDistFromGround(world, entity);
        // Above 6 blocks the next line replaces this with a fixed fall of 1.35 and 78 percent
        // horizontal speed.
        if (distFromGround > 3.8) dir = new Vec3(dir.f_82479_, dir.f_82480_ - 1.05, dir.f_82481_);
        if (distFromGround > 6.0) dir = new Vec3(dir.f_82479_ * 0.78, -1.35, dir.f_82481_ * 0.78);

        // Clear blocks along the path ahead and at the body, except bedrock
        // and barriers.
        int tunnelRadius = speed > 4.5 ? 2 : 1; // wider only at high speed
        // Example: at speed 5.78 the scan runs from 0.5 to 8.28 blocks ahead in 0.6 steps, 13
        // steps of 75 samples each, many landing in the same block.
        for (double fwd = 0.5; fwd <= speed + 2.5; fwd += 0.6) {
            for (int dx = -tunnelRadius; dx <= tunnelRadius; dx++) {
                // Heights 0, 0.45 and 0.9 above the feet cover the feet block and the block above
                // when standing on a block surface.
                for (int dy = 0; dy <= 2; dy++) {
                    for (int dz = -tunnelRadius; dz <= tunnelRadius; dz++) {
                        BlockPos bp = BlockPos.m_274561_(entity.m_20185_() + steer.f_82479_ * fwd + dx * 0.45, entity.m_20186_() + dy * 0.45, entity.m_20189_() + steer.f_82481_ * fwd + dz * 0.45);
                        BlockState state = world.m_8055_(bp);
                        // The false argument to the break call means no drops; the dust particle
                        // only marks centre-line breaks in the wide tunnel.
                        if (!state.m_60795_() && !state.m_60713_(Blocks.f_50752_) && !state.m_60713_(Blocks.f_50375_)) {
                            serverLevel.m_46961_(bp, false);
                            if (tunnelRadius >= 2 && dx == 0 && dz == 0) serverLevel.m_8767_(ParticleTypes.f_123759_, bp.m_123341_() + 0.5, bp.m_123342_() + 0.5, bp.m_123343_() + 0.5, 1, 0.08, 0.08, 0.08, 0.02);
                        }
                    }
                }
            }
        }
        // The forward scan starts 0.5 ahead, so this clears blocks at the body itself.
        for (int dy = 0; dy <= 2; dy++) {
            BlockPos cur = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_() + dy * 0.45, entity.m_20189_());
            BlockState st = world.m_8055_(cur);
            if (!st.m_60795_() && !st.m_60713_(Blocks.f_50752_) && !st.m_60713_(Blocks.f_50375_)) serverLevel.m_46961_(cur, false);
        }
        entity.m_20256_(dir);
        // Set true during stab ticks 1 to 4 and false afterwards; endSkill also sets it false.
        entity.m_20242_(tick <= STAB_TICKS);
        if (!entity.m_20096_() && distFromGround < 1.2) entity.m_6853_(true);
        entity.f_19864_ = true;
        entity.f_19812_ = true;
        // Fall distance is zeroed every tick so forced descents do not add up to fall damage.
        entity.f_19789_ = 0;

        // Afterimages every other tick, plus an extra trailing one at high speed.
        if (tick % 2 == 0) spawnAfterimage(serverLevel, entity, entity.m_20182_());
        // Placed 0.65 behind along the motion direction to thicken the streak at high speed.
        if (speed > 4.5 && tick % 3 == 0) spawnAfterimage(serverLevel, entity, entity.m_20182_().m_82546_(dir.m_82541_().m_82490_(0.65)));
        // Trail particles.
        if (tick % 2 == 0) serverLevel.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + 0.35, entity.m_20189_(), 1, 0.06, 0.06, 0.06, 0.015);
        if (tick % 4 == 0) serverLevel.m_8767_(ParticleTypes.f_123797_, entity.m_20185_(), entity.m_20186_() + 0.70, entity.m_20189_(), 2, 0.14, 0.10, 0.14, 0.02);
        // ── Speed VFX behind the body at high speed ──
        float bodyYaw = entity.m_146908_();
        if (speed > 4.5) {
            // Effect origin is 0.7 blocks behind along the horizontal steer direction, at
            // mid-height.
            double bx = entity.m_20185_() - steer.f_82479_ * 0.7, by = entity.m_20186_() + entity.m_20206_()*0.5, bz = entity.m_20189_() - steer.f_82481_*0.7;
            if (tick % 2 == 0)
                ParticleGeneratorCircleProcedure.execute(world, 14.0, 0.0, 0.45 + speed*0.09, 0.45 + speed*0.09, 0.12,
                    bx, bx, by - 0.6, by + 0.6, bodyYaw, bz, bz, "minecraft:cloud");
            // Periodic shockwave rings at top speed.
            if (speed > 5.5 && tick % 8 == 0) {
                ParticleGeneratorCircleProcedure.execute(world, 30.0, 0.0, 2.2 + speed*0.35, 2.2 + speed*0.35, 0.05,
                    bx, bx, by - 1.4, by + 1.4, bodyYaw, bz, bz, "minecraft:white_ash");
                ParticleGeneratorCircleProcedure.execute(world, 22.0, 0.0, 1.4 + speed*0.22, 1.4 + speed*0.22, 0.10,
                    bx, bx, by - 1.0, by + 1.0, bodyYaw, bz, bz, "minecraft:cloud");
                // Ring around the body.
                ParticleGeneratorCircleProcedure.execute(world, 14.0, 0.0, 0.7 + speed*0.10, 0.7 + speed*0.10, 0.02,
                    entity.m_20185_(), entity.m_20185_(), by - 0.8, by + 0.8, bodyYaw, entity.m_20189_(), entity.m_20189_(), "minecraft:flash");
                playSoundSafe(serverLevel, entity.m_20183_(), "entity.warden.sonic_boom", 0.55f, 1.40f);
                playSoundSafe(serverLevel, entity.m_20183_(), "entity.generic.explode", 0.42f, 1.75f);
            }
        }

        // ── Touch hits along this tick's movement path ──
        if (tick >= STAB_TICKS) {
            Vec3 myC = entity.m_20182_().m_82520_(0, entity.m_20206_()*0.5, 0);
            double range = isShift ? SHIFT_RADIUS : 2.35;
            // Box around the segment between previous and current position.
            AABB touch = new AABB(prevPos, curPos).m_82400_(range);
            List<LivingEntity> touched = serverLevel.m_6443_(LivingEntity.class, touch,
                e -> e != entity && e.m_6084_() && !e.m_7307_(entity) && !isAfterimage(e));
            for (LivingEntity target : touched) {
                Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20206_()*0.5, 0);
                double distToSeg = distToSegment(targetPos, prevPos, curPos);
                // Coarse filter on distance to the swept segment; the checks below then use the
                // current distance.
                if (distToSeg > range + 0.8) continue;
                double d = entity.m_20270_(target);
                if (isShift) {
                    if (d > SHIFT_RADIUS) continue;
                } else {
                    // Example: two entities 0.6 wide give 1.2 times 0.9 plus 1.25, about 2.33
                    // blocks.
                    double touchDist = (entity.m_20205_()+target.m_20205_())*0.90+1.25;
                    if (d > touchDist) continue;
                }
                long cd = target.getPersistentData().m_128454_("naobito_crush_hit_cd");
                // Cooldown is stored on the target as game time, so any Crush user's hit within 6
                // ticks blocks another; a target never hit reads 0 and passes.
                if (serverLevel.m_46467_() - cd < 6) continue;
                target.getPersistentData().m_128356_("naobito_crush_hit_cd", serverLevel.m_46467_());

                // ── Damage: scales with naoya_speed_pct, capped at 45
                // (50 for Shift Crush) ──
                float pctMul = pct <= 0.0 ? 1.0f : (float)(0.6 + (pct/100.0) * 0.6);
                float dmg;
                if (isShift) {
                    // Shift Crush damage scales with speed.
                    dmg = (BASE_DMG + (float)(speed * SHIFT_DMG_PER_SPEED)) * pctMul;
                    if (dmg > SHIFT_DMG_CAP + 25.0f) dmg = SHIFT_DMG_CAP + 25.0f;
                } else {
                    // Example: tick 54, speed 5.78, 100 percent gives (8 plus 6.48 plus 2.02)
                    // times 1.2, about 19.8.
                    dmg = (BASE_DMG + (float)(tick * DMG_PER_TICK_SCALED) + (float)(speed * 0.35)) * pctMul;
                    if (dmg > 45.0f) dmg = 45.0f;
                }
                // Read before damage, so the strong-hit sound below depends on the state before
                // this hit.
                boolean wasAlive = target.m_6084_();
                // Shift Crush and high-speed hits use the no-knockback punch type.
                String jjkDmg = isShift || speed > 5.5 ? "noknockbackpunch_1" : "punch_1";
                hurtWithJjkType(serverLevel, target, entity, jjkDmg, dmg);
                if (entity instanceof LivingEntity sw) sw.m_21011_(InteractionHand.MAIN_HAND, true);
                double hits = entity.getPersistentData().m_128459_("naobito_crush_hits");
                playAnimation(serverLevel, entity, ((int)hits % 2) == 0 ? "punch.right" : "punch.left");
                playSoundSafe(serverLevel, target.m_20183_(), "jujutsu_kaisen:punch1", 0.90f, 1.0f + (float)(speed * 0.02));

                // ── Small knockback + brief slow ──────────────────────
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 18, 0, false, false));
                // Example: at speed 5.78 the push is about 0.88 along the steer direction plus
                // 0.12 up, added to the target's current motion.
                Vec3 kb = steer.m_82490_(0.62 + speed * 0.045).m_82520_(0, 0.12, 0);
                target.m_20256_(target.m_20184_().m_82549_(kb));
                target.f_19864_ = true;
                target.f_19812_ = true;

                serverLevel.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_()+target.m_20206_()*0.5, target.m_20189_(),
                        5, 0.15, 0.15, 0.15, 0.04);
                serverLevel.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_()+target.m_20206_()*0.5, target.m_20189_(),
                        3, 0.12, 0.12, 0.12, 0.06);
                if (wasAlive) playSoundSafe(serverLevel, target.m_20183_(), "entity.player.attack.strong", 0.85f, 1.15f + (float)(speed * 0.02));
                entity.getPersistentData().m_128347_("naobito_crush_hits", entity.getPersistentData().m_128459_("naobito_crush_hits") + 1);
                // Marks each hit with an afterimage at the target, still under the area cap.
                spawnAfterimage(serverLevel, entity, target.m_20182_().m_82520_(0,0.1,0));
            }
        }

        // A sneaking player ends the skill once past the opening ticks.
        if (entity instanceof Player pl && pl.m_6144_() && tick > STAB_TICKS + 2) {
            if (tick > STAB_TICKS * 3) shouldEnd = true;
        }

        // Passes this tick's motion so the wind-down keeps the dash heading.
        if (shouldEnd) endSkill(serverLevel, entity, dir, isShift, speed, tick);
    }

    /**
     * Entry point for outside callers: takes motion from current velocity and tick and speed from
     * persistent data.
     */
    public static void endSkill(ServerLevel serverLevel, Entity entity, boolean shift) {
        Vec3 dir = entity.m_20184_();
        double tick = entity.getPersistentData().m_128459_("naobito_crush_tick");
        double speed = entity.getPersistentData().m_128459_("naobito_crush_maxSpeed");
        endSkill(serverLevel, entity, dir, shift, speed, tick);
    }

    /**
     * Resets the flag, tick and shift key; hits, maxSpeed and previous position stay until the
     * next setup overwrites them.
     */
    private static void endSkill(ServerLevel serverLevel, Entity entity, Vec3 dir, boolean isShift, double speed, double tick) {
        entity.getPersistentData().m_128379_("naobito_crush_active", false);
        entity.getPersistentData().m_128347_("naobito_crush_tick", 0.0);
        entity.getPersistentData().m_128473_("naobito_crush_shift");
        if (entity instanceof LivingEntity le0) {
            AttributeInstance tnAttr = le0.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
            // Only the exact value 67 is reset to 0; any other value is left as is.
            if (tnAttr != null && tnAttr.m_22135_() == 67) tnAttr.m_22100_(0);
        }
        // Small wind-down easing.
        entity.m_20256_(new Vec3(dir.f_82479_ * 0.14, 0.06, dir.f_82481_ * 0.14));
        entity.m_20242_(false);
        entity.f_19864_ = true;
        if (entity instanceof LivingEntity le2) try { le2.m_6858_(false); } catch (Exception ignored) {}
        if (entity instanceof LivingEntity le) {
            // Cooldown lasts 52 ticks after Shift Crush and 36 after normal Crush.
            le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), isShift ? 52 : 36, 0, false, false));
            le.m_21195_(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get());
            le.f_19789_ = 0;
        }
        serverLevel.m_8767_(ParticleTypes.f_123747_, entity.m_20185_(), entity.m_20186_()+entity.m_20206_()*0.5, entity.m_20189_(), 1, 0, 0, 0, 0);
        serverLevel.m_8767_(ParticleTypes.f_123790_, entity.m_20185_(), entity.m_20186_() + 0.60, entity.m_20189_(), 10, 0.24, 0.14, 0.24, 0.04);
        playSoundSafe(serverLevel, entity.m_20183_(), "entity.wither.shoot", 0.62f, 0.72f);
        spawnAfterimage(serverLevel, entity, entity.m_20182_());
    }

    /**
     * A null entity counts as inactive.
     */
    public static boolean isActive(Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_("naobito_crush_active");
    }

    private static double getDistFromGround(LevelAccessor world, Entity e) {
        BlockPos p = BlockPos.m_274561_(e.m_20185_(), e.m_20186_(), e.m_20189_());
        // Scans up to 16 blocks down from the feet block and adds the height above that block's
        // floor. Example: feet at y 64.3 in air, solid block at 63 gives 1 plus 0.3, so 1.3; 16 if
        // none is found.
        for (int i = 0; i < 16; i++) if (!world.m_8055_(p.m_6625_(i)).m_60795_()) return i + (e.m_20186_() - p.m_123342_());
        return 16.0;
    }

    static void playSoundSafe(ServerLevel serverLevel, BlockPos pos, String path, float vol, float pitch) {
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(path));
        // Ids that resolve to no sound are skipped silently.
        if (sound != null) serverLevel.m_5594_(null, pos, sound, SoundSource.PLAYERS, vol, pitch);
    }

    static void playAnimation(ServerLevel sl, Entity entity, String anim) {
        try {
            // Sends the animation message to each server connection passing both checks, not only
            // nearby players; any exception is swallowed.
            for (Connection c : sl.m_7654_().m_129919_().m_184193_()) {
                if (c.m_129537_() || !c.m_129536_()) continue;
                JujutsuKaisenMod.PACKET_HANDLER.sendTo(
                    new SetupAnimationsProcedure.JujutsuKaisenModAnimationMessage(Component.m_237113_(anim), entity.m_19879_(), true),
                    c, NetworkDirection.PLAY_TO_CLIENT);
            }
        } catch (Exception ignored) {}
    }

    static void hurtWithJjkType(ServerLevel sl, LivingEntity target, Entity owner, String damageType, float dmg) {
        // Looks up the jujutsu_kaisen damage type by name; if absent, the fallback casts owner to
        // LivingEntity, so owner must be living then.
        var holder = sl.m_9598_().m_6632_(Registries.f_268580_)
                .flatMap(r -> r.m_203636_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("jujutsu_kaisen", damageType))))
                .orElse(null);
        DamageSource src = holder != null
                ? new DamageSource(holder, owner)
                : sl.m_269111_().m_269333_((LivingEntity) owner);
        // Reset invulnerability and the attack cooldown flags so back-to-back
        // hits land.
        target.f_19802_ = 0;
        // Sets these keys on the target before damage so they are already in place when the hurt
        // call runs.
        target.getPersistentData().m_128379_("attack_cool", true);
        target.getPersistentData().m_128347_("attack_cool_time", 0);
        target.m_6469_(src, dmg);
    }

    // ── Afterimage streak — copies the owner's current pose onto a ghost
    //    entity, capped per area. ──
    static void spawnAfterimage(ServerLevel world, Entity owner, Vec3 pos) {
        // Any exception is swallowed so a failed afterimage never aborts the dash tick.
        try {
            if (!(owner instanceof LivingEntity le)) return;
            AABB around = new AABB(pos, pos).m_82400_(80);
            // Counts afterimages of any owner within 80 blocks of the new position; at 40 or more,
            // none is spawned.
            if (world.m_45976_(NaobitoAfterimageEntity.class, around).size() >= MAX_AFTERIMAGES) return;
            NaobitoAfterimageEntity ghost = new NaobitoAfterimageEntity(ModEntities.NAOBITO_AFTERIMAGE.get(), world);
            ghost.capturePose(le);
            ghost.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, owner.m_146908_(), owner.m_146909_());
            // Tags the ghost with the owner's UUID string.
            ghost.getPersistentData().m_128359_("OWNER_UUID", owner.m_20149_());
            world.m_7967_(ghost);
        } catch (Exception ignored) {}
    }

    /**
     * True means excluded as a target: null, afterimage entities, entities failing the first
     * boolean check, those carrying either tag key, matching type names, and Mobs for which the
     * last check is true.
     */
    static boolean isAfterimage(Entity e) {
        if (e == null) return true;
        if (e instanceof NaobitoAfterimageEntity) return true;
        if (!e.m_6087_()) return true;
        if (e.getPersistentData().m_128441_("FRAME_TYPE")) return true;
        if (e.getPersistentData().m_128441_("AFTERIMAGE_TYPE")) return true;
        // Substring match on the lowercased type string, so any type id containing one of these
        // fragments is excluded.
        String type = e.m_6095_().toString().toLowerCase();
        if (type.contains("afterimage") || type.contains("frame") || type.contains("attack_strike")
                || type.contains("dismantle") || type.contains("slash")) return true;
        if (e instanceof Mob mb && mb.m_21525_()) return true;
        return false;
    }

    /**
     * Projects p onto segment ab with t clamped to 0..1; len is the squared length. Example: a
     * (0,0,0), b (4,0,0), p (2,3,0) gives t 0.5, distance 3; p (6,1,0) gives t 1, distance about
     * 2.24.
     */
    private static double distToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        Vec3 ap = p.m_82546_(a);
        double len = ab.m_82556_();
        // Guards the division when the entity did not move since last tick.
        if (len < 1.0e-6) return p.m_82554_(a);
        double t = Math.max(0.0, Math.min(1.0, ap.m_82526_(ab) / len));
        Vec3 closest = a.m_82549_(ab.m_82490_(t));
        return p.m_82554_(closest);
    }
}
