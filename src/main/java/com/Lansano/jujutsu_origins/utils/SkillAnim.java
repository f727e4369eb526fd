/*
 * Tracks a charge-and-release skill on an entity by storing its state in persistent NBT, and sends
 * pose animations to clients. A skill begins with beginWindup, which sets phase 0 and zeroes the
 * charge. windupTick is then called each tick, raising charge and power until it returns −1.
 * releaseToFire moves to phase 1 and fixes power from the charge snapshot. consumeRelease lets the
 * firing code act once per release, and resetSkillState clears the phase flags and the channel
 * effects. Damage comes from charge(), live or snapshotted, and nearly every step swallows
 * exceptions so a failed call leaves state partly updated rather than throwing.
 */
package com.Lansano.jujutsu_origins.utils;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.SetupAnimationsProcedure;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkDirection;

public final class SkillAnim {

    /**
     * This key holds the name of the animation currently playing; stopAfterFinisher compares
     * against it.
     */
    private static final String TAG_CURRENT_ANIM = "jujutsu_kaisen:current_player_animation";

    /**
     * Phase 0 means winding up and phase 1 means released. A missing tag reads as 0.
     */
    public static final String TAG_PHASE = "skill_phase";
    public static final String TAG_POWER = "skill_power";
    public static final String TAG_WINDUP = "skill_windup";

    public static final String TAG_CHARGE_SNAP = "skill_charge";
    /**
     * Set once consumeRelease has handed out the release for the current phase 1, so the fire
     * action cannot run twice.
     */
    private static final String TAG_RELEASED = "skill_released";

    private SkillAnim() {}

    /**
     * Only players are animated. One message, carrying the animation name, the entity id and a
     * true flag, goes to each connection unless m_129537_ is true or m_129536_ is false.
     */
    public static void playAnimation(ServerLevel sl, Entity entity, String anim) {
        if (!(entity instanceof Player)) return;
        try {
            for (Connection connection : sl.m_7654_().m_129919_().m_184193_()) {
                if (connection.m_129537_() || !connection.m_129536_()) continue;
                JujutsuKaisenMod.PACKET_HANDLER.sendTo(
                        new SetupAnimationsProcedure.JujutsuKaisenModAnimationMessage(
                                Component.m_237113_(anim), entity.m_19879_(), true),
                        connection, NetworkDirection.PLAY_TO_CLIENT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * NPCs implementing NpcPoseTarget get the NPC animation directly and no packet is sent. Every
     * other entity takes the packet path, which ignores non-players.
     */
    public static void playPose(ServerLevel sl, Entity entity, String playerAnim, String npcAnim) {
        if (entity instanceof NpcPoseTarget mob) {
            try { mob.setAnimation(npcAnim); } catch (Exception ignored) {}
            return;
        }
        playAnimation(sl, entity, playerAnim);
    }

    private static final String TAG_FINISHER = "skill_finisher_anim";

    public static boolean isCreative(Entity entity) {
        return entity instanceof Player p && p.m_7500_();
    }

    /**
     * A missing attribute or a negative value both read as 0 charge.
     */
    public static double charge(LivingEntity le) {
        try {
            AttributeInstance attr = le.m_21051_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get());
            return attr != null ? Math.max(0.0, attr.m_22135_()) : 0.0;
        } catch (Exception e) { return 0.0; }
    }

    /**
     * Without the capability, a freshly built PlayerVariables supplies the level, so non-players
     * get its default.
     */
    public static double level(LivingEntity le) {
        try {
            return le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new JujutsuKaisenModVariables.PlayerVariables()).Player_Level;
        } catch (Exception e) { return 0.0; }
    }

    /**
     * Example: charge 60 gives 60 / 3 + 15 = 35 damage. No charge gives 15.
     */
    public static float baseDamage(LivingEntity le) {
        return (float) (charge(le) / 3.0 + 15.0);
    }

    public static void stopAnimation(Entity entity) {
        try {
            if (entity == null || !(entity.m_9236_() instanceof ServerLevel sl)) return;
            playAnimation(sl, entity, "stop");
        } catch (Exception ignored) {}
    }

    /**
     * Records the animation name so that a later stopAfterFinisher can tell whether it is still
     * the active one.
     */
    public static void playFinisher(ServerLevel sl, Entity entity, String anim) {
        playAnimation(sl, entity, anim);
        try { entity.getPersistentData().m_128359_(TAG_FINISHER, anim); } catch (Exception ignored) {}
    }

    /**
     * The finisher name is read now, and the check runs after at least one tick. "stop" is sent
     * only if the entity is alive and no finisher was recorded (empty string) or the current
     * animation still matches. A newer animation started in between is therefore not cut off.
     */
    public static void stopAfterFinisher(Entity entity, int delayTicks) {
        try {
            if (entity == null || !(entity.m_9236_() instanceof ServerLevel sl)) return;
            String expected = entity.getPersistentData().m_128461_(TAG_FINISHER);
            JujutsuKaisenMod.queueServerWork(Math.max(1, delayTicks), () -> {
                try {
                    if (!entity.m_6084_()) return;
                    String cur = entity.getPersistentData().m_128461_(TAG_CURRENT_ANIM);
                    if (expected.isEmpty() || expected.equals(cur)) playAnimation(sl, entity, "stop");
                } catch (Exception ignored) {}
            });
        } catch (Exception ignored) {}
    }

    /**
     * Returns true exactly once per release: phase must be 1 and the released flag unset, and the
     * flag is then set. Later calls return false until beginWindup clears the flag.
     */
    public static boolean consumeRelease(Entity entity) {
        try {
            if (entity == null) return false;
            CompoundTag data = entity.getPersistentData();
            if (data.m_128459_(TAG_PHASE) != 1.0) return false;
            if (data.m_128459_(TAG_RELEASED) == 1.0) return false;
            data.m_128347_(TAG_RELEASED, 1.0);
            return true;
        } catch (Exception ignored) { return false; }
    }

    /**
     * Power starts at 1 and the charge attribute is zeroed before the snapshot, so the snapshot
     * begins at 0.
     */
    public static void beginWindup(LivingEntity le) {
        le.getPersistentData().m_128347_(TAG_PHASE, 0.0);
        le.getPersistentData().m_128347_(TAG_POWER, 1.0);
        le.getPersistentData().m_128347_(TAG_WINDUP, 0.0);
        le.getPersistentData().m_128347_(TAG_RELEASED, 0.0);
        le.getPersistentData().m_128347_("skill_chime", 0.0);
        try {
            AttributeInstance chargeAttr = le.m_21051_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get());
            if (chargeAttr != null) {
                chargeAttr.m_22100_(0.0);
            }
        } catch (Exception ignored) {}
        snapshotCharge(le);
        try {
            // These 99999-tick effects last until releaseToFire or resetSkillState removes them.
            le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.ORIGINOF_CURSED_ENERGY.get(), 99999, 1, false, false));
            le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 99999, 3, false, false));
        } catch (Exception ignored) {}
    }

    /**
     * Power is set to 0, which power() reads back as 1.0. The chime flag and the charge snapshot
     * are left as they were.
     */
    public static void resetSkillState(Entity entity) {
        if (entity == null) return;
        try {
            entity.getPersistentData().m_128347_(TAG_PHASE, 0.0);
            entity.getPersistentData().m_128347_(TAG_POWER, 0.0);
            entity.getPersistentData().m_128347_(TAG_WINDUP, 0.0);
            entity.getPersistentData().m_128347_(TAG_RELEASED, 0.0);
            if (entity instanceof LivingEntity le) {
                try { le.m_21195_(JujutsuKaisenModMobEffects.ORIGINOF_CURSED_ENERGY.get()); } catch (Exception ignored) {}
                try { le.m_21195_(MobEffects.f_19597_); } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }

    /**
     * An entity that never started a skill also reads as winding up, because a missing phase tag
     * is 0.
     */
    public static boolean isWindingUp(Entity entity) {
        if (entity == null) return false;
        try {
            return entity.getPersistentData().m_128459_(TAG_PHASE) == 0.0;
        } catch (Exception e) { return false; }
    }

    /**
     * Example: with a snapshot of 40 and a live charge of 60, the snapshot becomes 60 and power
     * becomes 1 + min(0.5, 0.6 × 0.5) = 1.3. Any charge of 100 or more gives the ceiling of 1.5.
     */
    public static void releaseToFire(Entity entity) {
        try {
            if (entity instanceof LivingEntity le) {
                try {
                    le.getPersistentData().m_128347_(TAG_CHARGE_SNAP,
                            Math.max(le.getPersistentData().m_128459_(TAG_CHARGE_SNAP), charge(le)));
                    double c = le.getPersistentData().m_128459_(TAG_CHARGE_SNAP);
                    le.getPersistentData().m_128347_(TAG_POWER, 1.0 + Math.min(0.5, (Math.max(0.0, c) / 100.0) * 0.5));
                } catch (Exception ignored) {}
                try { le.m_21195_(JujutsuKaisenModMobEffects.ORIGINOF_CURSED_ENERGY.get()); } catch (Exception ignored) {}
                try { le.m_21195_(MobEffects.f_19597_); } catch (Exception ignored) {}
            }
            // The released flag is not touched here, so consumeRelease depends on beginWindup
            // having cleared it.
            entity.getPersistentData().m_128347_(TAG_PHASE, 1.0);
            entity.getPersistentData().m_128347_("kusakabe_tick", 0.0);
            entity.getPersistentData().m_128347_("uraume_tick", 0.0);
        } catch (Exception ignored) {}
    }

    /**
     * The camera effect lasts only 2 ticks, so it stays in force only while this runs every tick,
     * and only when camera_angle is exactly 1.
     */
    public static void applyDomainChannelCamera(LivingEntity le) {
        try {
            if (le == null) return;
            double cameraAngle = le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new JujutsuKaisenModVariables.PlayerVariables()).camera_angle;
            if (cameraAngle != 1.0) return;
            le.m_7292_(new MobEffectInstance(
                    JujutsuKaisenModMobEffects.CAMERA.get(), 2, 1, false, false));
        } catch (Exception ignored) {}
    }

    public static void applySkillCamera(LivingEntity le) {
        try {
            if (!(le instanceof Player)) return;
            applyDomainChannelCamera(le);
        } catch (Exception ignored) {}
    }

    /**
     * Writes the current live charge over any earlier snapshot. releaseToFire instead keeps the
     * larger value.
     */
    public static void snapshotCharge(LivingEntity le) {
        try { le.getPersistentData().m_128347_(TAG_CHARGE_SNAP, charge(le)); } catch (Exception ignored) {}
    }

    /**
     * Uses the stored snapshot rather than the live attribute, so damage reflects the charge at
     * the last snapshot. With no snapshot or on error it gives 15.
     */
    public static float baseDamageSnap(Entity entity) {
        try {
            double c = entity.getPersistentData().m_128459_(TAG_CHARGE_SNAP);
            return (float) (Math.max(0.0, c) / 3.0 + 15.0);
        } catch (Exception e) { return 15.0f; }
    }

    /**
     * Zero, negative or missing power reads as 1.0, the neutral multiplier.
     */
    public static double power(Entity entity) {
        try {
            double p = entity.getPersistentData().m_128459_(TAG_POWER);
            return p > 0 ? p : 1.0;
        } catch (Exception e) { return 1.0; }
    }

    /**
     * Each call counts one windup tick and adds 3 charge up to 100, so from 0 the charge is full
     * on the 34th tick (33 × 3 = 99, then clamped to 100). The snapshot and power follow the live
     * charge every tick.
     */
    public static double windupTick(ServerLevel sl, LivingEntity le, boolean iceTint) {
        double windup = le.getPersistentData().m_128459_(TAG_WINDUP) + 1.0;
        le.getPersistentData().m_128347_(TAG_WINDUP, windup);
        double charge = 0.0;
        try {
            AttributeInstance attr = le.m_21051_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get());
            if (attr != null) {
                charge = Math.max(0.0, attr.m_22135_());
                if (charge < 100.0) {
                    charge = Math.min(100.0, charge + 3.0);
                    attr.m_22100_(charge);
                }
            }
        } catch (Exception ignored) {}
        try { le.getPersistentData().m_128347_(TAG_CHARGE_SNAP, Math.max(0.0, charge)); } catch (Exception ignored) {}
        double power = 1.0 + Math.min(0.5, (Math.max(0.0, charge) / 100.0) * 0.5);
        le.getPersistentData().m_128347_(TAG_POWER, power);
        try {
            // Cursed energy particles around the lower half of the body.
            sl.m_8767_(JujutsuKaisenModParticleTypes.CURSEDENERGYBLUE.get(),
                    le.m_20185_(), le.m_20186_() + le.m_20206_() / 4F, le.m_20189_(),
                    1, 0.2, 0.33, 0.2, 0.05);
        } catch (Exception ignored) {}
        // Every 20 charge, raise the slowness during the channel, capped at amplifier 4.
        try {
            // Starting from 0 in steps of 3, the value lands on 60 and then stays at 100, so the
            // check fires at those points. A missing attribute leaves charge at 0, which also
            // passes. Starting from amplifier 3 set by beginWindup, the effect reaches the cap of
            // 4 and stays there.
            if ((int) charge % 20 == 0) {
                net.minecraft.world.effect.MobEffectInstance cur =
                        le.m_21124_(net.minecraft.world.effect.MobEffects.f_19597_);
                int amp = cur != null ? cur.m_19564_() + 1 : 4;
                amp = Math.min(amp, 4);
                le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19597_, 99999, amp, false, false));
            }
        } catch (Exception ignored) {}
        // At full charge, play a chime and sparks once, only during the early part of the windup.
        try {
            // With +3 per tick from 0, full charge arrives at windup tick 34, inside the 41-tick
            // limit. The flag keeps the chime from repeating on each tick at 100.
            if (charge >= 100.0 && windup <= 41.0 && le.getPersistentData().m_128459_("skill_chime") != 1.0) {
                le.getPersistentData().m_128347_("skill_chime", 1.0);
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123747_, le.m_20185_(), le.m_20186_() + le.m_20206_() / 4F,
                        le.m_20189_(), 1, 0.2, 0.33, 0.2, 0.05);
                sl.m_6263_(null, le.m_20185_(), le.m_20186_(), le.m_20189_(),
                        net.minecraft.sounds.SoundEvents.f_144245_, net.minecraft.sounds.SoundSource.NEUTRAL, 2.0F, 1.0F);
            }
            // Clearing the flag whenever charge drops below 100 lets the chime play again after
            // the next refill.
            if (charge < 100.0) {
                le.getPersistentData().m_128347_("skill_chime", 0.0);
            }
        } catch (Exception ignored) {}
        // −1 signals the caller that the windup has reached 100 ticks and should end. Otherwise
        // the current power multiplier is returned.
        if (windup >= 100.0) return -1.0;
        return power;
    }

    /**
     * Twelve outer particles sit 30° apart and the ring turns 30° per windup tick. Its radius
     * grows by 0.025 per tick from 1.5, with up to 30% random spread. Six inner particles sit 60°
     * apart at height 1.2 and turn 20° per tick. The Math.max floors only matter for negative
     * windup values.
     */
    private static void swirl(ServerLevel sl, LivingEntity le) {
        double windup = le.getPersistentData().m_128459_(TAG_WINDUP);
        double r = Math.max(0.5, 1.5 + (windup * 0.025));
        for (int i = 0; i < 12; i++) {
            double a = Math.toRadians((windup * 30.0 + i * 30.0) % 360.0);
            double rr = r + Math.random() * r * 0.3;
            double px = le.m_20185_() + Math.cos(a) * rr;
            double py = le.m_20186_() + 1.0 + Math.random() * le.m_20206_();
            double pz = le.m_20189_() + Math.sin(a) * rr;
            sl.m_8767_(JujutsuKaisenModParticleTypes.PARTICLECOLOR.get(), px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
        }
        for (int i = 0; i < 6; i++) {
            double a = Math.toRadians((windup * 20.0 + i * 60.0) % 360.0);
            double innerR = Math.max(0.3, 0.8 + windup * 0.01);
            sl.m_8767_(JujutsuKaisenModParticleTypes.PARTICLECOLOR.get(),
                    le.m_20185_() + Math.cos(a) * innerR, le.m_20186_() + 1.2, le.m_20189_() + Math.sin(a) * innerR,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
