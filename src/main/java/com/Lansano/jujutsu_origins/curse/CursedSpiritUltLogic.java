/*
 * Runs timed special attacks for several cursed spirit mob types. tick receives a server level and
 * a mob, works out the mob's grade from its registry id or class name, and passes it to the
 * matching tryGrade method. Each tryGrade method goes through a chain of gates: live target,
 * distance band, cooldown timestamp, CASTING lock and a random roll. It then writes its cooldown
 * and sets the lock before any effect runs, and splits the attack into delayed steps through
 * DelayedTaskScheduler. All state that must outlast one tick lives in the mob's persistent data:
 * cooldown timestamps, the lock, the grade-17 rotation counter and the titan-scaled flag. Area
 * hits go through slamDamage, while projectiles, tornadoes and stones are spawned as other entity
 * types tagged with a string from the caster's m_20149_.
 */
package com.Lansano.jujutsu_origins.curse;

import com.Lansano.jujutsu_origins.utils.DelayedTaskScheduler;
import com.Lansano.jujutsu_origins.utils.JujutsuSkillMath;

import java.util.HashSet;
import java.util.function.Consumer;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.PlayanimationProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import virtuoel.pehkui.api.ScaleData;
import virtuoel.pehkui.api.ScaleTypes;

/**
 * Grade-tier mob ults for cursed spirit grades 11, 12, 13, 14, 15, 16, 17 and grade 2.
 *
 * Each grade has a range check, a cooldown and a random gate so it doesn't fire
 * constantly. Grades 15/16 are TITAN tier (3.0 scale), which is kept applied on tick.
 */
public final class CursedSpiritUltLogic {

    // Cooldown tags (stored on the entity so they survive ticks).
    public static final String CD_13 = "origins_ult13_cd";
    /**
     * Persistent-data keys, one per grade. Each holds, as a long written with m_128356_, the game
     * time from which that grade may cast again; the gates compare it with the value from
     * server.m_46467_.
     */
    public static final String CD_15 = "origins_ult15_cd";
    public static final String CD_16 = "origins_ult16_cd";
    public static final String CD_17 = "origins_ult17_cd";
    public static final String CD_11 = "origins_ult11_cd";
    public static final String CD_12 = "origins_ult12_cd";
    public static final String CD_14 = "origins_ult14_cd";
    public static final String CD_G2 = "origins_ultg2_cd";
    // Grade 17 alternates its 3 ults in order.
    public static final String MODE_17 = "origins_ult17_mode";
    // Casting lock so only one ult plays at a time.
    public static final String CASTING = "origins_ult_casting";

    /**
     * Cooldown lengths in ticks, added to the current game time when a cast starts. The longest
     * follow-up of any cast is grade 16's last projectile at 16 + 8 × 4 = 48 ticks. That is far
     * shorter than the shortest cooldown here, 260 ticks, and clearStaleCastLock relies on this
     * gap.
     */
    public static final int CD_13_TICKS = 340;
    public static final int CD_15_TICKS = 380;
    public static final int CD_16_TICKS = 400;
    public static final int CD_17_TICKS = 440;
    public static final int CD_11_TICKS = 420;
    public static final int CD_12_TICKS = 400;
    public static final int CD_14_TICKS = 360;
    public static final int CD_G2_TICKS = 260;

    /** TITAN tier scale for grades 15 and 16. */
    public static final double TITAN_SCALE = 3.0;

    /**
     * Only static members are used, and the private constructor stops instances being made.
     */
    private CursedSpiritUltLogic() {}

    // ---------------------------------------------------------------------
    //  Grade detection (registry id or class name contains the grade number)
    // ---------------------------------------------------------------------

    private static boolean idContains(Entity e, String... parts) {
        // Looks up the registry key of the entity's type (from m_6095_) and tests whether its
        // lower-cased text contains any of parts. A missing key, or any exception during the
        // lookup, counts as no match, so callers fall through to their class-name test.
        try {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            if (id == null) return false;
            String s = id.toString().toLowerCase();
            for (String p : parts) if (s.contains(p)) return true;
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * A null entity is never a grade. Otherwise either an id fragment or a simple class name
     * containing "grade11" is enough, using plain substring tests.
     */
    public static boolean isGrade11(Entity e) {
        if (e == null) return false;
        return idContains(e, "cursedspiritgrade_11", "cursedspirit_11")
                || e.getClass().getSimpleName().toLowerCase().contains("grade11");
    }

    public static boolean isGrade12(Entity e) {
        if (e == null) return false;
        return idContains(e, "cursedspiritgrade_12", "cursedspirit_12")
                || e.getClass().getSimpleName().toLowerCase().contains("grade12");
    }

    /**
     * Runs the same registry-then-class-name test as idContains, written out inline. An exception
     * from the registry lookup is swallowed so that the class-name fallback still runs.
     */
    public static boolean isGrade13(Entity e) {
        if (e == null) return false;
        // Check the entity id first.
        try {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            if (id != null) {
                String s = id.toString().toLowerCase();
                if (s.contains("cursedspiritgrade_13") || s.contains("cursedspirit_13")) return true;
            }
        } catch (Exception ignored) {}
        // Fall back to class name scan.
        return e.getClass().getSimpleName().toLowerCase().contains("grade13");
    }

    /**
     * Same two-step test as isGrade13 for grade 15. A match here also makes titan return 3.0 and
     * makes tick keep the mob's size enforced.
     */
    public static boolean isGrade15(Entity e) {
        if (e == null) return false;
        try {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            if (id != null) {
                String s = id.toString().toLowerCase();
                if (s.contains("cursedspiritgrade_15") || s.contains("cursedspirit_15")) return true;
            }
        } catch (Exception ignored) {}
        return e.getClass().getSimpleName().toLowerCase().contains("grade15");
    }

    /**
     * Same two-step test for grade 17, whose casts rotate through three techniques in tryGrade17.
     */
    public static boolean isGrade17(Entity e) {
        if (e == null) return false;
        try {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            if (id != null) {
                String s = id.toString().toLowerCase();
                if (s.contains("cursedspiritgrade_17") || s.contains("cursedspirit_17")) return true;
            }
        } catch (Exception ignored) {}
        return e.getClass().getSimpleName().toLowerCase().contains("grade17");
    }

    /**
     * Grade 14 / 16 / 2 detection: check the registry id first, then the class name.
     */
    public static boolean isGrade14(Entity e) {
        if (e == null) return false;
        return idContains(e, "cursedspiritgrade_14", "cursedspirit_14")
                || e.getClass().getSimpleName().toLowerCase().contains("grade14");
    }

    /**
     * Together with isGrade15, this decides titan scaling, so a match here triples the mob's size
     * and the radii of its effects.
     */
    public static boolean isGrade16(Entity e) {
        if (e == null) return false;
        return idContains(e, "cursedspiritgrade_16", "cursedspirit_16")
                || e.getClass().getSimpleName().toLowerCase().contains("grade16");
    }

    /** Grade 2 covers the 2.1 / 2.3 / 2.4 / 2.5 variants. */
    public static boolean isGrade2(Entity e) {
        // Only the four listed variants match. The id list has no cursedspirit_2x form, so a type
        // whose id lacks the "grade" spelling can match only through its class name.
        if (e == null) return false;
        if (idContains(e,
                "cursedspiritgrade_21", "cursedspiritgrade_23",
                "cursedspiritgrade_24", "cursedspiritgrade_25")) return true;
        String cls = e.getClass().getSimpleName().toLowerCase();
        return cls.contains("grade21") || cls.contains("grade23")
                || cls.contains("grade24") || cls.contains("grade25");
    }

    /** Particle tint for grade 2: the 2.3 variant gets its own particle, everything else shares one. */
    private static ParticleOptions grade2Tint(Entity e) {
        String id = "";
        try {
            ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            if (rl != null) id = rl.toString().toLowerCase();
        } catch (Exception ignored) {}
        String cls = e.getClass().getSimpleName().toLowerCase();
        // Id and class name are joined so one contains test covers both. Any "23" anywhere in
        // either string, not only in a variant suffix, selects the first particle.
        String key = id + "|" + cls;
        if (key.contains("23")) return ParticleTypes.f_123799_;
        return ParticleTypes.f_123771_;
    }

    // ---------------------------------------------------------------------
    //  Titan scaling (grades 15 / 16)
    // ---------------------------------------------------------------------

    private static double titan(Entity self) {
        // Multiplier for effect heights and radii: 3.0 for grades 15 and 16, 1.0 otherwise. For
        // example, grade 16's 6.5 slam radius becomes 19.5 for a titan.
        return (isGrade15(self) || isGrade16(self)) ? TITAN_SCALE : 1.0;
    }

    /**
     * Lock titan stats on a grade-15/16 CursedSpirit: SCALL attribute to 3.0
     * and matching Pehkui width/height scale (applied once).
     */
    private static void ensureTitanScale(Mob self) {
        try {
            // The SCALL attribute is checked on every call and set back to TITAN_SCALE whenever
            // the value read by m_22115_ differs. Something else lowering it is therefore undone
            // on the next tick.
            AttributeInstance scall = self.m_21051_(JujutsuKaisenModAttributes.SCALL.get());
            if (scall != null && scall.m_22115_() != TITAN_SCALE) scall.m_22100_(TITAN_SCALE);
        } catch (Exception ignored) {}
        try {
            var data = self.getPersistentData();
            // Pehkui width and height are set only once per mob. After the flag below is written,
            // later calls return here and only the attribute check above keeps running.
            if (data.m_128471_("origins_titan_scaled")) return;
            ScaleData w = ScaleTypes.WIDTH.getScaleData(self);
            ScaleData h = ScaleTypes.HEIGHT.getScaleData(self);
            w.setScale((float) TITAN_SCALE);
            h.setScale((float) TITAN_SCALE);
            w.setPersistence(true);
            h.setPersistence(true);
            // The flag is written only after both setScale and setPersistence calls succeed. If
            // any of them throws, the catch leaves it unset and the next tick tries again.
            data.m_128379_("origins_titan_scaled", true);
            self.m_6210_();
        } catch (Exception ignored) {}
    }

    // ---------------------------------------------------------------------
    //  Shared helpers
    // ---------------------------------------------------------------------

    private static LivingEntity targetOf(Mob mob) {
        try {
            // Gives the mob's current target from m_5448_ only while it passes m_6084_. A null
            // target, a failed check or an exception gives null. Callers treat null as "no cast",
            // or swap in the target they captured when the cast began.
            LivingEntity t = mob.m_5448_();
            if (t == null || !t.m_6084_()) return null;
            return t;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static void faceTarget(LivingEntity self, LivingEntity target) {
        // Aims from the caster's point at 60% of its height to the same point on the target. Yaw
        // is atan2(-dx, dz) in degrees, so a target due +x (dx = 1, dz = 0) gives -90. Pitch is
        // negated, so a target above (dy > 0) gives a negative pitch.
        double dx = target.m_20185_() - self.m_20185_();
        double dz = target.m_20189_() - self.m_20189_();
        double dy = (target.m_20186_() + target.m_20206_() * 0.6)
                - (self.m_20186_() + self.m_20206_() * 0.6);
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        self.m_146922_(yaw);
        self.m_146926_(pitch);
        // The two extra yaw fields get the same value passed to m_146922_, so all three yaw values
        // on the caster agree after the turn.
        self.f_20885_ = yaw;
        self.f_20883_ = yaw;
    }

    /** Ring of particles around a point. */
    private static void ringParticles(ServerLevel server, double x, double y, double z,
                                      double radius, int points, Object particle,
                                      int perPoint) {
        // Spaces points evenly on a horizontal circle, 2π/points radians apart (24 points means 15
        // degrees each). At each point it emits perPoint particles through m_8767_ with a small
        // fixed spread. A points value of 0 emits nothing.
        for (int i = 0; i < points; i++) {
            double a = (Math.PI * 2.0 / points) * i;
            double px = x + Math.cos(a) * radius;
            double pz = z + Math.sin(a) * radius;
            // particle is typed Object, so anything that is not a ParticleOptions is skipped
            // without error.
            if (particle instanceof ParticleOptions opt) {
                server.m_8767_(opt, px, y, pz, perPoint, 0.1, 0.4, 0.1, 0.02);
            }
        }
    }

    /** AoE damage + stun + knockback for the grade skill shockwaves. */
    private static void slamDamage(ServerLevel server, LivingEntity attacker,
                                   double x, double y, double z,
                                   float damage, double radius, int stunTicks,
                                   boolean poison) {
        // The search region is an axis-aligned cube of half-width radius, not a sphere. Entities
        // near its corners, up to radius × √3 from the centre, are also caught.
        AABB box = new AABB(x - radius, y - radius, z - radius,
                x + radius, y + radius, z + radius);
        for (LivingEntity target : server.m_45976_(LivingEntity.class, box)) {
            // The attacker, any target failing m_6084_, and players for which m_7500_ or m_5833_
            // is true are skipped.
            if (target == attacker || !target.m_6084_()) continue;
            if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            // Cursed spirits don't hurt each other.
            try {
                // The skip needs both sides to have a CURSEDSPIRIT attribute with a value above 0.
                // If either lacks it, or the lookup throws, the target is damaged like any other.
                AttributeInstance spirit = target.m_21051_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
                AttributeInstance selfSpirit = attacker.m_21051_(JujutsuKaisenModAttributes.CURSEDSPIRIT.get());
                if (spirit != null && selfSpirit != null
                        && spirit.m_22135_() > 0.0 && selfSpirit.m_22135_() > 0.0) continue;
            } catch (Exception ignored) {}
            target.m_6469_(server.m_269111_().m_269425_(), damage);
            // Knockback points from the blast centre to the target, but its strength uses the
            // distance d from the attacker. horiz = max(0.6, 2.2 − 0.15·d), so d = 0 gives 2.2, d
            // = 4 gives 1.6, and any d ≥ 10.67 gives the 0.6 floor. Vertical speed is always 0.85.
            Vec3 push = target.m_20182_().m_82546_(new Vec3(x, y, z)).m_82541_();
            double horiz = Math.max(0.6, 2.2 - target.m_20270_(attacker) * 0.15);
            target.m_20334_(push.f_82479_ * horiz, 0.85, push.f_82481_ * horiz);
            target.f_19812_ = true;
            try {
                // If the mod's STUN effect cannot be obtained, the exception is caught and
                // f_19597_ at amplifier 4 is applied for the same stunTicks instead.
                target.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.STUN.get(),
                        stunTicks, 1, false, false));
            } catch (Exception ignored) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, stunTicks, 4, false, false));
            }
            // One follow-up effect comes after the stun. With poison true it is f_19614_ for 120
            // ticks at amplifier 1; otherwise it is f_19597_ for 80 ticks at amplifier 2.
            if (poison) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 120, 1, false, true));
            } else {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 2, false, true));
            }
        }
    }

    // ---------------------------------------------------------------------
    //  Top-level tick
    // ---------------------------------------------------------------------

    /** Evaluate the correct grade ult for this tick. */
    public static void tick(ServerLevel server, Mob self) {
        // Dead or dying entities don't cast.
        if (self.m_21224_()) return;
        // The stale lock is cleared before the target and stun gates, so it is released even on
        // ticks when the mob has no target or is stunned.
        clearStaleCastLock(server, self);
        // Titan grades: keep the 3x scale applied.
        if (isGrade15(self) || isGrade16(self)) ensureTitanScale(self);
        // The titan scaling above runs before this target check, so titan grades keep their size
        // while idle. Everything below needs a target that passes targetOf.
        LivingEntity target = targetOf(self);
        if (target == null) return;
        // Stunned entities don't cast.
        try {
            // If the STUN effect cannot be obtained, this check is skipped and the mob may still
            // cast.
            if (self.m_21023_(JujutsuKaisenModMobEffects.STUN.get())) return;
        } catch (Exception ignored) {}

        // At most one tryGrade runs per tick: the first grade matched in this order (13, 15, 16,
        // 17, 11, 12, 14, 2). An entity matching several grades only ever uses the earliest.
        if (isGrade13(self)) tryGrade13(server, self);
        else if (isGrade15(self)) tryGrade15(server, self);
        else if (isGrade16(self)) tryGrade16(server, self);
        else if (isGrade17(self)) tryGrade17(server, self);
        else if (isGrade11(self)) tryGrade11(server, self);
        else if (isGrade12(self)) tryGrade12(server, self);
        else if (isGrade14(self)) tryGrade14(server, self);
        else if (isGrade2(self)) tryGrade2(server, self);
    }

    /** Every cast ends well before its cooldown does, so a lock still set after the cooldown is stale. */
    private static void clearStaleCastLock(ServerLevel server, Mob self) {
        // Several delayed steps return early when the caster fails m_6084_, which skips their
        // CASTING reset. This check is what releases such a lock.
        CompoundTag data = self.getPersistentData();
        if (data.m_128459_(CASTING) != 1.0) return;
        long readyAt = 0L;
        // readyAt is the latest of all eight cooldown timestamps. Example: a grade-13 cast at time
        // 1000 writes CD_13 = 1340. If CASTING is still 1.0 at time 1340 or later, and no other
        // key holds a later time, it is set back to 0.0.
        for (String k : new String[]{CD_13, CD_15, CD_16, CD_17, CD_11, CD_12, CD_14, CD_G2})
            readyAt = Math.max(readyAt, data.m_128454_(k));
        if (server.m_46467_() >= readyAt) data.m_128347_(CASTING, 0.0);
    }

    // ---------------------------------------------------------------------
    //  GRADE 16 — titan rise, fly fan volley, then a crashing slam
    // ---------------------------------------------------------------------

    /** GRADE 16. Titan tier. */
    public static void tryGrade16(ServerLevel server, Mob self) {
        // Gates run in order: live target, dist ≤ 22, cooldown passed, no cast in progress, then a
        // roll that passes when Math.random() ≤ 0.05. An eligible mob therefore casts after about
        // 20 eligible ticks on average.
        LivingEntity target = targetOf(self);
        if (target == null) return;
        double dist = self.m_20270_(target);
        if (dist > 22.0) return;
        long cd = self.getPersistentData().m_128454_(CD_16);
        if (server.m_46467_() < cd) return;
        if (self.getPersistentData().m_128459_(CASTING) == 1.0) return;
        if (Math.random() > 0.05) return;

        // Cooldown and lock are written before any effect. The next tick's call then cannot start
        // a second cast while this one plays out over later ticks.
        self.getPersistentData().m_128356_(CD_16, server.m_46467_() + CD_16_TICKS);
        self.getPersistentData().m_128347_(CASTING, 1.0);
        faceTarget(self, target);

        try { PlayanimationProcedure.execute(self, "cursed_technique"); } catch (Exception ignored) {}
        // Slow falling + lift while the cast builds.
        self.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 50, 0, false, false));
        self.m_20256_(self.m_20184_().m_82520_(0.0, 0.7, 0.0));
        self.f_19812_ = true;

        // With s = 3.0, the three build-up rings sit 3.0, 6.6 and 10.2 blocks above the feet, with
        // radii 3.6, 6.0 and 8.4.
        double s = titan(self);
        double x = self.m_20185_(), y = self.m_20186_(), z = self.m_20189_();
        server.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_12232_, SoundSource.HOSTILE, 1.8f, 0.5f);
        for (int i = 0; i < 3; i++) {
            ringParticles(server, x, y + (1.0 + i * 1.2) * s, z,
                    (1.2 + i * 0.8) * s, 24, ParticleTypes.f_123810_, 2);
        }
        ringParticles(server, x, y + 0.4, z, 2.0 * s, 26, ParticleTypes.f_175830_, 2);

        // The target is kept here because the delayed step may find none. That step prefers
        // whatever target the mob has by then and falls back to this one.
        final LivingEntity t16 = target;
        DelayedTaskScheduler.schedule(16, () -> {
            if (!self.m_6084_()) return;
            LivingEntity t = targetOf(self) != null ? targetOf(self) : t16;
            faceTarget(self, t);
            try { PlayanimationProcedure.execute(self, "cursed_technique"); } catch (Exception ignored) {}

            // The sound height here is scaled by titan, unlike grade 15's fixed 1.2.
            double sx = self.m_20185_(), sy = self.m_20186_() + 1.2 * titan(self), sz = self.m_20189_();
            server.m_5594_(null, BlockPos.m_274561_(sx, sy, sz), SoundEvents.f_12558_, SoundSource.HOSTILE, 2.0f, 0.9f);
            // Big fan volley + a slam below.
            fireFlyFan(server, self, t, 9);
            // Nine shots leave 0 to 32 ticks after this step. The slam comes 10 ticks in, 26 ticks
            // into the cast, at the caster's position at that moment: 24 damage over radius 6.5 ×
            // 3 = 19.5 with a 50-tick stun.
            DelayedTaskScheduler.schedule(10, () -> {
                if (!self.m_6084_()) return;
                double wx = self.m_20185_(), wy = self.m_20186_(), wz = self.m_20189_();
                double ws = titan(self);
                // The −0.8 vertical push counters the +0.7 lift given at the start of the cast.
                self.m_20256_(self.m_20184_().m_82520_(0.0, -0.8, 0.0));
                self.f_19812_ = true;
                ringParticles(server, wx, wy + 0.4, wz, 6.5 * ws, 52, ParticleTypes.f_123810_, 2);
                ringParticles(server, wx, wy + 0.4, wz, 4.5 * ws, 36, ParticleTypes.f_123747_, 2);
                server.m_8767_(ParticleTypes.f_123755_, wx, wy + 0.6, wz, 10, 2.5 * ws, 1.0, 2.5 * ws, 0.1);
                server.m_5594_(null, BlockPos.m_274561_(wx, wy, wz), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.6f, 0.7f);
                slamDamage(server, self, wx, wy + 0.5, wz, 24.0f, 6.5 * ws, 50, false);
                JujutsuSkillMath.destroyBlocks(server, wx, wy, wz, 3, 10.0f, new HashSet<>());
            });
            // The lock is released as soon as this step has scheduled its follow-ups, 16 ticks
            // into the cast, while the shots and the slam are still pending. From then on only the
            // cooldown keeps this grade from recasting.
            self.getPersistentData().m_128347_(CASTING, 0.0);
        });
    }

    // ---------------------------------------------------------------------
    //  GRADE 13 — poison spit
    // ---------------------------------------------------------------------

    public static void tryGrade13(ServerLevel server, Mob self) {
        // Same gate chain as tryGrade16, with a shorter reach of 11 blocks and a 5.5% roll.
        LivingEntity target = targetOf(self);
        if (target == null) return;
        double dist = self.m_20270_(target);
        if (dist > 11.0) return;
        long cd = self.getPersistentData().m_128454_(CD_13);
        if (server.m_46467_() < cd) return;
        if (self.getPersistentData().m_128459_(CASTING) == 1.0) return;
        if (Math.random() > 0.055) return;

        self.getPersistentData().m_128356_(CD_13, server.m_46467_() + CD_13_TICKS);
        self.getPersistentData().m_128347_(CASTING, 1.0);
        faceTarget(self, target);

        try { PlayanimationProcedure.execute(self, "spit"); } catch (Exception ignored) {}
        // This f_19597_ effect lasts 30 ticks, longer than the 14-tick wind-up before the attack
        // step.
        self.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 5, false, false));

        double x = self.m_20185_(), y = self.m_20186_(), z = self.m_20189_();
        server.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_11894_, SoundSource.HOSTILE, 1.4f, 0.7f);
        ringParticles(server, x, y + 0.3, z, 1.2, 24, ParticleTypes.f_123771_, 2);
        server.m_8767_(ParticleTypes.f_123792_, x, y + 1.2, z, 12, 0.8, 0.6, 0.8, 0.05);

        // t13 is the fallback target in case the mob has none when the delayed step runs.
        final LivingEntity t13 = target;
        // Spit wind-up, then expanding poison venom rings + a poison spray.
        DelayedTaskScheduler.schedule(14, () -> {
            if (!self.m_6084_()) return;
            double sx = self.m_20185_(), sy = self.m_20186_(), sz = self.m_20189_();
            LivingEntity t = targetOf(self) != null ? targetOf(self) : t13;
            faceTarget(self, t);
            try { PlayanimationProcedure.execute(self, "spit"); } catch (Exception ignored) {}

            server.m_5594_(null, BlockPos.m_274561_(sx, sy, sz),
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 1.6f, 0.6f);
            server.m_5594_(null, BlockPos.m_274561_(sx, sy, sz),
                    SoundEvents.f_12558_, SoundSource.HOSTILE, 1.4f, 0.8f);

            // Three stacking venom rings that expand and damage.
            for (int wave = 0; wave < 3; wave++) {
                // Waves start 0, 5 and 10 ticks after this step (14, 19 and 24 ticks into the
                // cast) and grow each time. Radius goes 3.5, 5.5, 7.5 and damage 16, 20, 24, with
                // poison on. Each wave is centred on where the caster stands when it fires.
                final int delay = wave * 5;
                final double radius = 3.5 + wave * 2.0;
                final float dmg = 16.0f + wave * 4.0f;
                DelayedTaskScheduler.schedule(delay, () -> {
                    if (!self.m_6084_()) return;
                    double wx = self.m_20185_(), wy = self.m_20186_(), wz = self.m_20189_();
                    ringParticles(server, wx, wy + 0.25, wz, radius, 40, ParticleTypes.f_123799_, 2);
                    ringParticles(server, wx, wy + 0.6, wz, radius * 0.7, 28, ParticleTypes.f_123747_, 1);
                    server.m_8767_(ParticleTypes.f_123755_, wx, wy + 0.5, wz, 6, 1.2, 0.6, 1.2, 0.1);
                    server.m_8767_(ParticleTypes.f_123771_, wx, wy + 0.8, wz, 30, radius * 0.35, 0.8, radius * 0.35, 0.15);
                    slamDamage(server, self, wx, wy + 0.5, wz, dmg, radius, 50, true);
                    JujutsuSkillMath.destroyBlocks(server, wx, wy, wz, 2, 8.0f, new HashSet<>());
                });
            }

            // The spray aims at the same target the caster now faces.
            firePoisonFan(server, self, t, 5, 14.0f);
            // The lock drops 14 ticks into the cast, while the second and third waves are still
            // scheduled.
            self.getPersistentData().m_128347_(CASTING, 0.0);
        });
    }

    /** Line of poison puffs toward the target; anything caught takes damage + poison + stun + pushback. */
    private static void firePoisonFan(ServerLevel server, LivingEntity self,
                                      LivingEntity target, int count, float damage) {
        // The line starts at 75% of the caster's height and aims at the middle of the target's
        // height. The whole sweep runs inside this single call.
        Vec3 eye = new Vec3(self.m_20185_(), self.m_20186_() + self.m_20206_() * 0.75, self.m_20189_());
        Vec3 aim = new Vec3(target.m_20185_() - eye.f_82479_,
                (target.m_20186_() + target.m_20206_() * 0.5) - eye.f_82480_,
                target.m_20189_() - eye.f_82481_).m_82541_();

        // Poison puffs along the line toward the target, widening with distance.
        for (int step = 1; step <= 10; step++) {
            // Ten boxes at 1.6-block steps reach 16 blocks. Half-width is 0.6 + 0.12·dist: 0.792
            // at step 1, 2.52 at step 10. Neighbouring boxes overlap, so one entity can be damaged
            // by several steps in the same call.
            double dist = step * 1.6;
            double cx = eye.f_82479_ + aim.f_82479_ * dist;
            double cy = eye.f_82480_ + aim.f_82480_ * dist;
            double cz = eye.f_82481_ + aim.f_82481_ * dist;
            double spread = 0.6 + dist * 0.12;
            server.m_8767_(ParticleTypes.f_123764_, cx, cy, cz, 6, spread * 0.4, 0.25, spread * 0.4, 0.08);
            server.m_8767_(ParticleTypes.f_123771_, cx, cy, cz, 8, spread * 0.4, 0.3, spread * 0.4, 0.05);
            server.m_8767_(ParticleTypes.f_123762_, cx, cy, cz, 3, spread * 0.3, 0.2, spread * 0.3, 0.05);
            AABB box = new AABB(cx - spread, cy - spread, cz - spread, cx + spread, cy + spread, cz + spread);
            for (LivingEntity hit : server.m_45976_(LivingEntity.class, box)) {
                if (hit == self || !hit.m_6084_()) continue;
                if (hit instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
                // Damage falls by 5% per step: with 14.0 it is 13.3 at step 1 and 7.0 at step 10.
                // Unlike slamDamage there is no CURSEDSPIRIT check, so other spirits in the line
                // are hit too.
                hit.m_6469_(server.m_269111_().m_269425_(), damage * (1.0f - step * 0.05f));
                hit.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 140, 1, false, true));
                try {
                    hit.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.STUN.get(), 30, 0, false, false));
                } catch (Exception ignored) {
                    hit.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3, false, false));
                }
                // Pushback points away from the start point, 0.7 sideways with a 0.35 lift.
                Vec3 push = hit.m_20182_().m_82546_(eye).m_82541_();
                hit.m_20334_(push.f_82479_ * 0.7, 0.35, push.f_82481_ * 0.7);
                hit.f_19812_ = true;
            }
        }
        server.m_8767_(ParticleTypes.f_123764_, eye.f_82479_, eye.f_82480_, eye.f_82481_, 20, 0.5, 0.4, 0.5, 0.2);
        server.m_8767_(ParticleTypes.f_123771_, eye.f_82479_, eye.f_82480_, eye.f_82481_, 25, 0.6, 0.5, 0.6, 0.1);
        server.m_5594_(null, BlockPos.m_274561_(eye.f_82479_, eye.f_82480_, eye.f_82481_),
                SoundEvents.f_12558_, SoundSource.HOSTILE, 1.4f, 0.9f);
    }

    // ---------------------------------------------------------------------
    //  GRADE 15 — dive + fly fan volley + landing slam
    // ---------------------------------------------------------------------

    public static void tryGrade15(ServerLevel server, Mob self) {
        // Same gate chain as tryGrade16, with a 20-block reach.
        LivingEntity target = targetOf(self);
        if (target == null) return;
        double dist = self.m_20270_(target);
        if (dist > 20.0) return;
        long cd = self.getPersistentData().m_128454_(CD_15);
        if (server.m_46467_() < cd) return;
        if (self.getPersistentData().m_128459_(CASTING) == 1.0) return;
        if (Math.random() > 0.05) return;

        self.getPersistentData().m_128356_(CD_15, server.m_46467_() + CD_15_TICKS);
        self.getPersistentData().m_128347_(CASTING, 1.0);
        faceTarget(self, target);

        try { PlayanimationProcedure.execute(self, "cursed_technique"); } catch (Exception ignored) {}
        // Slow falling + lift the titan into the air to channel.
        self.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 40, 0, false, false));
        self.m_20256_(self.m_20184_().m_82520_(0.0, 0.55, 0.0));
        self.f_19812_ = true;

        // s is 3.0 for a grade-15 mob, so the channel ring is drawn 3 blocks up with radius 4.5.
        double s = titan(self);
        double x = self.m_20185_(), y = self.m_20186_(), z = self.m_20189_();
        server.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_12232_, SoundSource.HOSTILE, 1.6f, 0.6f);
        ringParticles(server, x, y + 1.0 * s, z, 1.5 * s, 26, ParticleTypes.f_175830_, 2);
        server.m_8767_(ParticleTypes.f_123766_, x, y + 1.2 * s, z, 8, 1.0 * s, 0.6, 1.0 * s, 0.1);

        final LivingEntity t15 = target;
        // Channel flash, then the demon dives on the target and looses a volley.
        DelayedTaskScheduler.schedule(16, () -> {
            if (!self.m_6084_()) return;
            LivingEntity t = targetOf(self) != null ? targetOf(self) : t15;
            faceTarget(self, t);
            try { PlayanimationProcedure.execute(self, "cursed_technique"); } catch (Exception ignored) {}

            double sx = self.m_20185_(), sy = self.m_20186_() + 1.2, sz = self.m_20189_();
            server.m_5594_(null, BlockPos.m_274561_(sx, sy, sz), SoundEvents.f_12558_, SoundSource.HOSTILE, 1.8f, 1.1f);
            server.m_5594_(null, BlockPos.m_274561_(sx, sy, sz), SoundEvents.f_11886_, SoundSource.HOSTILE, 1.2f, 0.7f);

            // Dive toward the target.
            Vec3 dive = new Vec3(t.m_20185_() - sx, 0.0, t.m_20189_() - sz).m_82541_().m_82490_(0.9);
            self.m_20334_(dive.f_82479_, -0.35, dive.f_82481_);
            self.f_19812_ = true;

            fireFlyFan(server, self, t, 7);
            // The landing slam comes 8 ticks in (24 ticks into the cast) at the caster's position
            // then: 22 damage, radius 5.5 × 3 = 16.5, 40-tick stun. Unlike grade 16's slam, it
            // breaks no blocks.
            DelayedTaskScheduler.schedule(8, () -> {
                if (!self.m_6084_()) return;
                double wx = self.m_20185_(), wy = self.m_20186_(), wz = self.m_20189_();
                double ws = titan(self);
                ringParticles(server, wx, wy + 0.4, wz, 5.0 * ws, 44, ParticleTypes.f_123796_, 2);
                ringParticles(server, wx, wy + 0.4, wz, 3.5 * ws, 32, ParticleTypes.f_175830_, 2);
                server.m_8767_(ParticleTypes.f_123766_, wx, wy + 1.0 * ws, wz, 12, 2.0 * ws, 1.0, 2.0 * ws, 0.1);
                server.m_5594_(null, BlockPos.m_274561_(wx, wy, wz), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.2f, 1.2f);
                slamDamage(server, self, wx, wy + 0.5, wz, 22.0f, 5.5 * ws, 40, false);
            });
            // As in tryGrade16, the lock drops once the follow-ups are scheduled, while the seven
            // shots over the next 24 ticks are still pending.
            self.getPersistentData().m_128347_(CASTING, 0.0);
        });
    }

    /** Spawns a staggered fan of FLYENTITY_1 projectiles toward the target. */
    private static void fireFlyFan(ServerLevel server, LivingEntity self,
                                   LivingEntity target, int count) {
        // Shot i is its own task at i × 4 ticks, so 9 shots span 32 ticks. Direction and spawn
        // point are worked out again for each shot from where caster and target are at that
        // moment.
        for (int i = 0; i < count; i++) {
            int slot = i;
            DelayedTaskScheduler.schedule(slot * 4, () -> {
                if (!self.m_6084_()) return;
                // The target passed in is kept for every shot. Once it fails m_6084_, the
                // remaining shots are dropped rather than retargeted.
                LivingEntity t = target.m_6084_() ? target : null;
                if (t == null) return;
                Vec3 eye = new Vec3(self.m_20185_(), self.m_20186_() + self.m_20206_() * 0.7, self.m_20189_());
                Vec3 toT = new Vec3(t.m_20185_() - eye.f_82479_,
                        (t.m_20186_() + t.m_20206_() * 0.5) - eye.f_82480_,
                        t.m_20189_() - eye.f_82481_).m_82541_();
                // baseYaw and basePitch invert the dir formula below, so with both offsets at
                // zero, dir equals the unit vector toT.
                double baseYaw = Math.atan2(-toT.f_82479_, toT.f_82481_);
                double basePitch = Math.asin(Math.max(-1.0, Math.min(1.0, -toT.f_82480_)));
                // Spread across a 36 degree cone, alternating slightly up/down.
                double yawOff = Math.toRadians(-18.0 + 36.0 / Math.max(1, count - 1) * slot);
                double pitchOff = slot % 2 == 0 ? Math.toRadians(3.0) : Math.toRadians(-3.0);
                double yaw = baseYaw + yawOff;
                double pitch = basePitch + pitchOff;
                Vec3 dir = new Vec3(-Math.sin(yaw) * Math.cos(pitch), Math.sin(-pitch),
                        Math.cos(yaw) * Math.cos(pitch)).m_82541_();
                try {
                    EntityType<?> type = JujutsuKaisenModEntities.FLYENTITY_1.get();
                    // The entity is built with m_262455_ and handed to m_7967_ only after it is
                    // positioned and its persistent data is set, so those values are present when
                    // it is added. A null result drops the shot.
                    Entity proj = type.m_262455_(server, (CompoundTag) null,
                            (Consumer) null,
                            BlockPos.m_274561_(eye.f_82479_, eye.f_82480_, eye.f_82481_),
                            MobSpawnType.MOB_SUMMONED, false, false);
                    if (proj == null) return;
                    // The side offset spaces spawn points 0.9 apart around the middle slot: count
                    // 9 gives −3.6 … 0 … +3.6, and count 7 gives −2.7 … +2.7.
                    double side = (slot - (count - 1) / 2.0) * 0.9;
                    double ox = Math.cos(baseYaw) * side;
                    double oz = -Math.sin(baseYaw) * side;
                    // x and z move one block along dir from the eye, plus the side offset. y stays
                    // at eye height, without dir's vertical part.
                    proj.m_7678_(eye.f_82479_ + dir.f_82479_ + ox, eye.f_82480_,
                            eye.f_82481_ + dir.f_82481_ + oz,
                            (float) Math.toDegrees(yaw), (float) Math.toDegrees(pitch));
                    // The stored MX/MY/MZ are dir × 2.4, while the starting velocity set below is
                    // dir × 2.2.
                    proj.getPersistentData().m_128359_("UUID", self.m_20149_());
                    proj.getPersistentData().m_128347_("Technique", 1.0);
                    proj.getPersistentData().m_128347_("MX", dir.f_82479_ * 2.4);
                    proj.getPersistentData().m_128347_("MY", dir.f_82480_ * 2.4);
                    proj.getPersistentData().m_128347_("MZ", dir.f_82481_ * 2.4);
                    proj.m_20256_(dir.m_82490_(2.2));
                    server.m_7967_(proj);
                } catch (Exception ignored) {}
            });
        }
    }

    // ---------------------------------------------------------------------
    //  GRADE 17 — three grade-17 ults, cycled in order
    // ---------------------------------------------------------------------

    public static void tryGrade17(ServerLevel server, Mob self) {
        // Same gate chain, with the longest reach of any grade, 24 blocks.
        LivingEntity target = targetOf(self);
        if (target == null) return;
        double dist = self.m_20270_(target);
        if (dist > 24.0) return;
        long cd = self.getPersistentData().m_128454_(CD_17);
        if (server.m_46467_() < cd) return;
        if (self.getPersistentData().m_128459_(CASTING) == 1.0) return;
        if (Math.random() > 0.05) return;

        self.getPersistentData().m_128356_(CD_17, server.m_46467_() + CD_17_TICKS);
        self.getPersistentData().m_128347_(CASTING, 1.0);

        // MODE_17 stores mode + 1 without wrapping, and the modulo on read does the wrap. Stored 0
        // gives aquaCrash and writes 1; 1 gives tripleGale and writes 2; 2 gives rubbleRain and
        // writes 3; 3 % 3 = 0 gives aquaCrash again and writes 1.
        int mode = (int) (self.getPersistentData().m_128459_(MODE_17) % 3);
        self.getPersistentData().m_128347_(MODE_17, mode + 1);
        faceTarget(self, target);

        switch (mode) {
            case 0 -> aquaCrash(server, self, target);
            case 1 -> tripleGale(server, self, target);
            default -> rubbleRain(server, self, target);
        }

        // The lock is released on a fixed 30-tick timer whichever technique ran. The damage step
        // lands at 18 ticks for aquaCrash and at 12 ticks for the other two.
        DelayedTaskScheduler.schedule(30, () -> self.getPersistentData().m_128347_(CASTING, 0.0));
    }

    /** Technique One: water pillar crashing on the target. */
    private static void aquaCrash(ServerLevel server, Mob self, LivingEntity target) {
        try { PlayanimationProcedure.execute(self, "cursed_technique_waterfall"); } catch (Exception ignored) {}
        // Build-up effects use the target's position at cast time. The hit 18 ticks later uses
        // wherever the current target, or this one as fallback, is then.
        double x = self.m_20185_(), y = self.m_20186_(), z = self.m_20189_();
        server.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_11917_, SoundSource.HOSTILE, 2.0f, 0.6f);
        // Water gathers above the target.
        double tx = target.m_20185_(), ty = target.m_20186_(), tz = target.m_20189_();
        server.m_8767_(ParticleTypes.f_123761_, tx, ty + 4.0, tz, 60, 2.0, 3.0, 2.0, 0.3);
        ringParticles(server, tx, ty + 0.3, tz, 2.5, 30, ParticleTypes.f_123795_, 2);

        DelayedTaskScheduler.schedule(18, () -> {
            if (!self.m_6084_()) return;
            LivingEntity t = targetOf(self) != null ? targetOf(self) : target;
            double ax = t.m_20185_(), ay = t.m_20186_(), az = t.m_20189_();
            server.m_5594_(null, BlockPos.m_274561_(ax, ay, az), SoundEvents.f_11917_, SoundSource.HOSTILE, 2.0f, 0.5f);
            server.m_5594_(null, BlockPos.m_274561_(ax, ay, az), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.4f, 0.7f);
            // Vertical particle column.
            for (int i = 0; i <= 10; i++) {
                // Eleven layers, i = 0 to 10, placed 0.55 apart, make a column up to 5.5 blocks
                // above the target's feet.
                server.m_8767_(ParticleTypes.f_123769_, ax, ay + i * 0.55, az, 22, 1.2, 0.3, 1.2, 0.25);
            }
            server.m_8767_(ParticleTypes.f_123795_, ax, ay + 1.0, az, 50, 2.0, 1.5, 2.0, 0.15);
            ringParticles(server, ax, ay + 0.3, az, 6.0, 48, ParticleTypes.f_123772_, 2);
            ringParticles(server, ax, ay + 0.3, az, 4.5, 36, ParticleTypes.f_123795_, 2);
            // Radius 6.5, damage 22, 55-tick stun. titan is not applied anywhere in grade 17's
            // techniques.
            slamDamage(server, self, ax, ay + 0.5, az, 22.0f, 6.5, 55, false);
        });
    }

    /** Technique Two: 3 tornadoes around the target. */
    private static void tripleGale(ServerLevel server, Mob self, LivingEntity target) {
        try { PlayanimationProcedure.execute(self, "cursed_technique_tornado"); } catch (Exception ignored) {}
        double x = self.m_20185_(), y = self.m_20186_(), z = self.m_20189_();
        server.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_12558_, SoundSource.HOSTILE, 1.6f, 0.8f);
        ringParticles(server, x, y + 1.0, z, 2.0, 28, ParticleTypes.f_123796_, 2);

        DelayedTaskScheduler.schedule(12, () -> {
            if (!self.m_6084_()) return;
            LivingEntity t = targetOf(self) != null ? targetOf(self) : target;
            double tx = t.m_20185_(), ty = t.m_20186_(), tz = t.m_20189_();
            // Three tornadoes evenly spaced around the target position.
            for (int k = 0; k < 3; k++) {
                // Tornadoes sit 3 blocks from the target at 0, 120 and 240 degrees, giving x/z
                // offsets of (3, 0), (−1.5, 2.6) and (−1.5, −2.6).
                double a = (Math.PI * 2.0 / 3.0) * k;
                double px = tx + Math.cos(a) * 3.0;
                double pz = tz + Math.sin(a) * 3.0;
                try {
                    // Each tornado is created, placed, tagged with the caster's m_20149_ string
                    // and tornado_type 2.0, then added. If one fails, the exception skips only
                    // that one, and its particle burst still shows.
                    EntityType<?> type = JujutsuKaisenModEntities.TORNADONORMAL.get();
                    Entity tor = type.m_262455_(server, (CompoundTag) null,
                            (Consumer) null,
                            BlockPos.m_274561_(px, ty, pz),
                            MobSpawnType.MOB_SUMMONED, false, false);
                    if (tor != null) {
                        tor.m_7678_(px, ty, pz, 0.0f, 0.0f);
                        tor.getPersistentData().m_128359_("UUID", self.m_20149_());
                        tor.getPersistentData().m_128347_("tornado_type", 2.0);
                        server.m_7967_(tor);
                    }
                } catch (Exception ignored) {}
                server.m_8767_(ParticleTypes.f_123796_, px, ty + 1.0, pz, 25, 1.0, 2.0, 1.0, 0.15);
            }
            server.m_8767_(ParticleTypes.f_123810_, tx, ty + 1.0, tz, 40, 3.0, 2.0, 3.0, 0.1);
            server.m_5594_(null, BlockPos.m_274561_(tx, ty, tz), SoundEvents.f_12090_, SoundSource.HOSTILE, 1.0f, 1.3f);
            // Besides the tornadoes, a direct blast of 16 damage in a 5.5 radius hits at the
            // target's position.
            slamDamage(server, self, tx, ty + 0.5, tz, 16.0f, 5.5, 45, false);
        });
    }

    /** Technique Three: rubble rains down on the target. */
    private static void rubbleRain(ServerLevel server, Mob self, LivingEntity target) {
        try { PlayanimationProcedure.execute(self, "cursed_technique_rubble"); } catch (Exception ignored) {}
        double x = self.m_20185_(), y = self.m_20186_(), z = self.m_20189_();
        // Caster is pushed downward.
        self.m_20256_(self.m_20184_().m_82520_(0.0, -0.6, 0.0));
        // The downward push is applied at cast time, 12 ticks before the rubble falls.
        self.f_19812_ = true;
        server.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_12442_, SoundSource.HOSTILE, 2.0f, 0.5f);
        ringParticles(server, x, y + 0.3, z, 2.0, 26, ParticleTypes.f_123744_, 2);

        DelayedTaskScheduler.schedule(12, () -> {
            if (!self.m_6084_()) return;
            LivingEntity t = targetOf(self) != null ? targetOf(self) : target;
            double tx = t.m_20185_(), ty = t.m_20186_(), tz = t.m_20189_();
            // Drop a shower of stone entities around the target.
            for (int i = 0; i < 10; i++) {
                // Ten stones spawn within ±4.5 blocks of the target in x and z, between 5 and 7
                // blocks above its feet.
                double ox = (Math.random() - 0.5) * 9.0;
                double oz = (Math.random() - 0.5) * 9.0;
                try {
                    EntityType<?> type = JujutsuKaisenModEntities.STONE.get();
                    Entity stone = type.m_262455_(server, (CompoundTag) null,
                            (Consumer) null,
                            BlockPos.m_274561_(tx + ox, ty + 5.0 + Math.random() * 2.0, tz + oz),
                            MobSpawnType.MOB_SUMMONED, false, false);
                    if (stone != null) {
                        stone.getPersistentData().m_128359_("UUID", self.m_20149_());
                        stone.getPersistentData().m_128347_("stone_type", 2.0);
                        // tx − (tx + ox) is −ox, so dir points from each stone's offset back
                        // toward the target's column. Stones drift inward at 0.6 while falling at
                        // 1.4.
                        Vec3 dir = new Vec3(tx - (tx + ox), 0.0, tz - (tz + oz)).m_82541_();
                        stone.m_20334_(dir.f_82479_ * 0.6, -1.4, dir.f_82481_ * 0.6);
                        server.m_7967_(stone);
                    }
                } catch (Exception ignored) {}
            }
            server.m_8767_(ParticleTypes.f_123755_, tx, ty + 0.5, tz, 10, 3.0, 1.0, 3.0, 0.1);
            ringParticles(server, tx, ty + 0.3, tz, 6.5, 48, ParticleTypes.f_123744_, 2);
            ringParticles(server, tx, ty + 0.3, tz, 4.0, 30, ParticleTypes.f_123747_, 1);
            server.m_5594_(null, BlockPos.m_274561_(tx, ty, tz), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.8f, 0.5f);
            // This slam is the strongest of grade 17's three techniques (24 damage, 6.5 radius,
            // 60-tick stun) and the only one that also calls destroyBlocks.
            slamDamage(server, self, tx, ty + 0.5, tz, 24.0f, 6.5, 60, false);
            JujutsuSkillMath.destroyBlocks(server, tx, ty, tz, 2, 8.0f, new HashSet<>());
        });
    }

    // ---------------------------------------------------------------------
    //  GRADE 11 — three thrust bursts along the line to the target
    // ---------------------------------------------------------------------

    /** GRADE 11. */
    public static void tryGrade11(ServerLevel server, Mob self) {
        LivingEntity target = targetOf(self);
        if (target == null) return;
        double dist = self.m_20270_(target);
        // The target must be between 3 and 18 blocks away. The cooldown, lock and 5% roll follow
        // as in the other grades.
        if (dist > 18.0 || dist < 3.0) return;
        long cd = self.getPersistentData().m_128454_(CD_11);
        if (server.m_46467_() < cd) return;
        if (self.getPersistentData().m_128459_(CASTING) == 1.0) return;
        if (Math.random() > 0.05) return;

        self.getPersistentData().m_128356_(CD_11, server.m_46467_() + CD_11_TICKS);
        self.getPersistentData().m_128347_(CASTING, 1.0);
        faceTarget(self, target);

        try { PlayanimationProcedure.execute(self, "attack"); } catch (Exception ignored) {}
        self.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 5, false, false));
        double x = self.m_20185_(), y = self.m_20186_(), z = self.m_20189_();
        server.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_11894_, SoundSource.HOSTILE, 1.2f, 0.9f);
        ringParticles(server, x, y + 0.3, z, 2.0, 26, ParticleTypes.f_123764_, 3);
        ringParticles(server, x, y + 0.3, z, 1.4, 20, ParticleTypes.f_123797_, 2);

        final LivingEntity t11 = target;
        // Three rapid thrust bursts forward at the target.
        Vec3 aim = new Vec3(target.m_20185_() - x, 0.0, target.m_20189_() - z).m_82541_();
        // aim and the start x, z are captured once. All three bursts therefore follow the line
        // from where the caster stood toward where the target stood at cast time, whatever either
        // does afterwards.
        for (int k = 0; k < 3; k++) {
            final int slot = k;
            DelayedTaskScheduler.schedule(12 + slot * 7, () -> {
                if (!self.m_6084_()) return;
                LivingEntity t = targetOf(self) != null ? targetOf(self) : t11;
                // Bursts land 4.0, 8.5 and 13.0 blocks along that line, 12, 19 and 26 ticks into
                // the cast. Only their height follows the current target's feet.
                double bx = x + aim.f_82479_ * (4.0 + slot * 4.5);
                double bz = z + aim.f_82481_ * (4.0 + slot * 4.5);
                double by = t.m_20186_();
                server.m_5594_(null, BlockPos.m_274561_(bx, by, bz), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.6f, 0.6f);
                // Upward spike + horizontal wave.
                for (int i = 0; i <= 8; i++) {
                    server.m_8767_(ParticleTypes.f_123764_, bx, by + i * 0.6, bz, 10, 0.9, 0.3, 0.9, 0.1);
                }
                server.m_8767_(ParticleTypes.f_123744_, bx, by + 0.5, bz, 25, 1.5, 1.0, 1.5, 0.12);
                server.m_8767_(ParticleTypes.f_123756_, bx, by + 0.3, bz, 20, 1.8, 0.5, 1.8, 0.1);
                ringParticles(server, bx, by + 0.3, bz, 4.0, 32, ParticleTypes.f_123747_, 1);
                ringParticles(server, bx, by + 0.3, bz, 3.0, 26, ParticleTypes.f_123755_, 2);
                slamDamage(server, self, bx, by + 0.5, bz, 20.0f, 4.5, 50, false);
                JujutsuSkillMath.destroyBlocks(server, bx, by, bz, 2, 8.0f, new HashSet<>());
            });
        }
        // The lock is released at 36 ticks, after the last burst at 26.
        DelayedTaskScheduler.schedule(36, () -> self.getPersistentData().m_128347_(CASTING, 0.0));
    }

    // ---------------------------------------------------------------------
    //  GRADE 12 — two shockwaves around the caster that ignite and damage
    // ---------------------------------------------------------------------

    /** GRADE 12. */
    public static void tryGrade12(ServerLevel server, Mob self) {
        LivingEntity target = targetOf(self);
        if (target == null) return;
        double dist = self.m_20270_(target);
        // Close range only: dist ≤ 10 and a 5.5% roll.
        if (dist > 10.0) return;
        long cd = self.getPersistentData().m_128454_(CD_12);
        if (server.m_46467_() < cd) return;
        if (self.getPersistentData().m_128459_(CASTING) == 1.0) return;
        if (Math.random() > 0.055) return;

        self.getPersistentData().m_128356_(CD_12, server.m_46467_() + CD_12_TICKS);
        self.getPersistentData().m_128347_(CASTING, 1.0);
        faceTarget(self, target);

        try { PlayanimationProcedure.execute(self, "attack"); } catch (Exception ignored) {}
        self.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 5, false, false));
        double x = self.m_20185_(), y = self.m_20186_(), z = self.m_20189_();
        server.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_11705_, SoundSource.HOSTILE, 2.0f, 0.6f);
        ringParticles(server, x, y + 0.3, z, 1.6, 24, ParticleTypes.f_123744_, 2);
        ringParticles(server, x, y + 0.3, z, 1.0, 18, ParticleTypes.f_123756_, 2);

        // Two growing shockwaves that ignite + damage anything close.
        for (int wave = 0; wave < 2; wave++) {
            final int wv = wave;
            // Two waves at 12 and 20 ticks: radius 3.5 then 6.0, damage 18 then 22. Each is
            // centred on the caster's position when it fires.
            DelayedTaskScheduler.schedule(12 + wave * 8, () -> {
                if (!self.m_6084_()) return;
                double wx = self.m_20185_(), wy = self.m_20186_(), wz = self.m_20189_();
                double radius = 3.5 + wv * 2.5;
                server.m_5594_(null, BlockPos.m_274561_(wx, wy, wz),
                        SoundEvents.f_11913_, SoundSource.HOSTILE, 1.5f, 0.8f);
                ringParticles(server, wx, wy + 0.3, wz, radius, 44, ParticleTypes.f_123744_, 2);
                ringParticles(server, wx, wy + 0.6, wz, radius * 0.7, 32, ParticleTypes.f_123756_, 2);
                ringParticles(server, wx, wy + 0.3, wz, radius * 0.5, 24, ParticleTypes.f_123747_, 2);
                server.m_8767_(ParticleTypes.f_123762_, wx, wy + 0.5, wz, 20, radius * 0.3, 0.6, radius * 0.3, 0.1);
                // Set everything in range on fire for 4 seconds.
                AABB box = new AABB(wx - radius, wy - radius, wz - radius,
                        wx + radius, wy + radius, wz + radius);
                // Ignition uses its own cube search with no CURSEDSPIRIT check, so other spirits
                // are set alight even though slamDamage below spares them from damage.
                for (LivingEntity hit : server.m_45976_(LivingEntity.class, box)) {
                    if (hit == self || !hit.m_6084_()) continue;
                    if (hit instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
                    hit.m_20254_(4);
                }
                slamDamage(server, self, wx, wy + 0.5, wz, 18.0f + wv * 4.0f, radius, 45, false);
            });
        }
        // The lock is released at 32 ticks, after the second wave at 20.
        DelayedTaskScheduler.schedule(32, () -> self.getPersistentData().m_128347_(CASTING, 0.0));
    }

    // ---------------------------------------------------------------------
    //  GRADE 14 — invisible leap at the target + landing burst
    // ---------------------------------------------------------------------

    public static void tryGrade14(ServerLevel server, Mob self) {
        LivingEntity target = targetOf(self);
        if (target == null) return;
        double dist = self.m_20270_(target);
        // The target must be between 2.5 and 14 blocks away, with a 5.5% roll.
        if (dist > 14.0 || dist < 2.5) return;
        long cd = self.getPersistentData().m_128454_(CD_14);
        if (server.m_46467_() < cd) return;
        if (self.getPersistentData().m_128459_(CASTING) == 1.0) return;
        if (Math.random() > 0.055) return;

        self.getPersistentData().m_128356_(CD_14, server.m_46467_() + CD_14_TICKS);
        self.getPersistentData().m_128347_(CASTING, 1.0);
        faceTarget(self, target);

        try { PlayanimationProcedure.execute(self, "attack"); } catch (Exception ignored) {}
        // f_19609_ is applied for 60 ticks and removed at landing, 13 ticks later. If the landing
        // step returns early, it runs its full 60 ticks.
        self.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 60, 0, false, false));
        double x = self.m_20185_(), y = self.m_20186_(), z = self.m_20189_();
        ringParticles(server, x, y + 0.3, z, 1.2, 22, ParticleTypes.f_123799_, 2);
        server.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_11850_, SoundSource.HOSTILE, 1.2f, 0.7f);

        // Leap toward the target, then a burst on landing.
        Vec3 leap = new Vec3(target.m_20185_() - x, 0.0, target.m_20189_() - z).m_82541_().m_82490_(1.15);
        // Horizontal speed is 1.15 toward the target, with 0.55 upward. The burst fires 13 ticks
        // later wherever the leap has carried the caster, not at the target.
        self.m_20334_(leap.f_82479_, 0.55, leap.f_82481_);
        self.f_19812_ = true;

        DelayedTaskScheduler.schedule(13, () -> {
            if (!self.m_6084_()) return;
            self.m_21195_(MobEffects.f_19609_);
            double wx = self.m_20185_(), wy = self.m_20186_(), wz = self.m_20189_();
            try { PlayanimationProcedure.execute(self, "attack"); } catch (Exception ignored) {}
            server.m_5594_(null, BlockPos.m_274561_(wx, wy, wz), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.4f, 0.9f);
            ringParticles(server, wx, wy + 0.3, wz, 5.0, 40, ParticleTypes.f_123766_, 2);
            ringParticles(server, wx, wy + 0.5, wz, 3.5, 30, ParticleTypes.f_123797_, 2);
            ringParticles(server, wx, wy + 0.3, wz, 2.5, 24, ParticleTypes.f_123799_, 2);
            server.m_8767_(ParticleTypes.f_123762_, wx, wy + 0.6, wz, 18, 1.8, 0.8, 1.8, 0.1);
            slamDamage(server, self, wx, wy + 0.5, wz, 18.0f, 5.0, 45, false);
            // The lock is released in the same step as the landing burst, 13 ticks into the cast.
            self.getPersistentData().m_128347_(CASTING, 0.0);
        });
    }

    // ---------------------------------------------------------------------
    //  GRADE 2 (2.1 / 2.3 / 2.4 / 2.5) — jump strike onto the target
    // ---------------------------------------------------------------------

    /** GRADE 2. */
    public static void tryGrade2(ServerLevel server, Mob self) {
        LivingEntity target = targetOf(self);
        if (target == null) return;
        double dist = self.m_20270_(target);
        // The target must be between 2 and 16 blocks away. The roll is the highest of all grades,
        // 6%, paired with the shortest cooldown, 260 ticks.
        if (dist > 16.0 || dist < 2.0) return;
        long cd = self.getPersistentData().m_128454_(CD_G2);
        if (server.m_46467_() < cd) return;
        if (self.getPersistentData().m_128459_(CASTING) == 1.0) return;
        if (Math.random() > 0.06) return;

        self.getPersistentData().m_128356_(CD_G2, server.m_46467_() + CD_G2_TICKS);
        self.getPersistentData().m_128347_(CASTING, 1.0);
        faceTarget(self, target);

        try { PlayanimationProcedure.execute(self, "attack"); } catch (Exception ignored) {}
        // The tint is chosen once and reused for both the start ring and the landing ring.
        final ParticleOptions tint = grade2Tint(self);
        double x = self.m_20185_(), y = self.m_20186_(), z = self.m_20189_();
        server.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_12558_, SoundSource.HOSTILE, 1.2f, 1.1f);
        ringParticles(server, x, y + 0.25, z, 1.4, 22, tint, 2);
        server.m_8767_(ParticleTypes.f_123755_, x, y + 0.4, z, 8, 0.7, 0.4, 0.7, 0.03);

        final LivingEntity t2 = target;
        Vec3 toT = new Vec3(target.m_20185_() - x, 0.0, target.m_20189_() - z).m_82541_();
        // Launch speed is dist / 7 clamped to [1.3, 2.6]: dist 7 gives 1.3 (1.0 raised to the
        // floor), dist 14 gives 2.0, dist 16 gives about 2.29.
        double speed = Math.max(1.3, Math.min(2.6, dist / 7.0));
        self.m_20334_(toT.f_82479_ * speed, 0.95, toT.f_82481_ * speed);
        self.f_19812_ = true;

        // flightTicks is dist / 1.4 clamped to [8, 16] and truncated: dist 7 gives 8, dist 14
        // gives 10, dist 16 gives 11. The mid-flight puffs come at half of that by integer
        // division, e.g. 11 / 2 = 5.
        int flightTicks = (int) Math.max(8, Math.min(16, dist / 1.4));
        DelayedTaskScheduler.schedule(flightTicks / 2, () -> {
            if (!self.m_6084_()) return;
            double mx = self.m_20185_(), my = self.m_20186_() + 1.0, mz = self.m_20189_();
            server.m_8767_(ParticleTypes.f_123771_, mx, my, mz, 10, 0.5, 0.5, 0.5, 0.05);
            server.m_8767_(ParticleTypes.f_175830_, mx, my, mz, 6, 0.6, 0.6, 0.6, 0.08);
        });
        DelayedTaskScheduler.schedule(flightTicks, () -> {
            if (!self.m_6084_()) return;
            try {
                LivingEntity t = targetOf(self);
                double wx, wy, wz;
                if (t != null) {
                    // Land just in front of the target.
                    wx = t.m_20185_(); wy = t.m_20186_(); wz = t.m_20189_();
                    // With a target, the caster is placed 1.2 blocks short of it along toT, the
                    // launch direction from cast time. It keeps its yaw, gets pitch 0 and is
                    // driven down at 1.2. With no target, the burst happens where the caster
                    // already is.
                    self.m_7678_(wx - toT.f_82479_ * 1.2, wy, wz - toT.f_82481_ * 1.2,
                            self.m_146908_(), 0.0f);
                    self.m_20334_(0.0, -1.2, 0.0);
                    self.f_19812_ = true;
                } else {
                    wx = self.m_20185_(); wy = self.m_20186_(); wz = self.m_20189_();
                }
                // Faces the current target if there is one, otherwise the target captured at cast
                // time.
                faceTarget(self, targetOf(self) != null ? targetOf(self) : t2);
                server.m_5594_(null, BlockPos.m_274561_(wx, wy, wz),
                        SoundEvents.f_11913_, SoundSource.HOSTILE, 1.3f, 0.9f);
                ringParticles(server, wx, wy + 0.3, wz, 4.5, 36, tint, 3);
                server.m_8767_(ParticleTypes.f_123755_, wx, wy + 0.5, wz, 16, 1.8, 0.9, 1.8, 0.06);
                server.m_8767_(ParticleTypes.f_175830_, wx, wy + 0.6, wz, 10, 1.6, 1.0, 1.6, 0.1);
                slamDamage(server, self, wx, wy + 0.5, wz, 14.0f, 4.5, 40, false);
            } finally {
                // The finally block releases the lock even if the landing code throws. It is not
                // reached when the liveness check above returns first; clearStaleCastLock covers
                // that case.
                self.getPersistentData().m_128347_(CASTING, 0.0);
            }
        });
    }
}
