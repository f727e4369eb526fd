/*
 * Turns a hit on a guarding Yuta player (character attribute exactly 4.0, level 60 or more) into a
 * counter. onPlayerHurt runs the checks, cancels the hurt event and hands off to executeCounter.
 * executeCounter plays a sound, sends CounterAnimPacket to the player, queues timed particle waves
 * through DelayedTaskScheduler, then shoves and damages the other living entities in a box around
 * the caster and schedules a Rika summon above each one. Radius, chance and cooldown can be
 * overridden per player through persistent data keys. The last-counter time written at the end of
 * executeCounter is what onPlayerHurt's cooldown check reads.
 */
package com.Lansano.jujutsu_origins.utils;

import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.CounterAnimPacket;

import java.util.List;

import net.mcreator.jujutsukaisen.entity.RikaInperfectEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.network.PacketDistributor;

/** Yuta Instant Counter logic. */
public final class YutaCounterLogic {

    private YutaCounterLogic() {}

    /* ═══════════════════ CONFIG ═══════════════════ */

    public static final double PUSH_RADIUS = 3.0;
    public static final double PUSH_STRENGTH = 6.0;
    public static final float COUNTER_DAMAGE = 8f;
    /**
     * Default gap between counters in ticks, used whenever the stored yuta_counter_cooldown is
     * below 5.
     */
    public static final int COOLDOWN_TICKS = 30;

    /* ═══════════════════ FORGE EVENT ═══════════════════ */
    public static void onPlayerHurt(Player player, LivingHurtEvent event) {
        // Guard
        if (!player.m_21023_(JujutsuKaisenModMobEffects.GUARDEFFECT.get()))return;
        // A per-player flag under this key turns the counter off before any other check runs.
        if(player.getPersistentData().m_128471_("ability_disabled_yuta_counter"))return;
        // Yuta check
        AttributeInstance charA = player.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
        // Only an exact 4.0 counts as Yuta; a missing attribute also stops here.
        if (charA == null || charA.m_22135_() != 4.0) return;

        // Level 60+
        JujutsuKaisenModVariables.PlayerVariables playerVars = player
                .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsuKaisenModVariables.PlayerVariables());
        double playerLevel = playerVars.Player_Level;

        if (playerLevel < 60) return;

        long worldTime = player.m_9236_().m_46467_();
        // executeCounter stores this time as a double, so it is read back as a double and cast to
        // compare with the long game time.
        long lastCounter = (long) player.getPersistentData().m_128459_("yuta_counter_last");
        double cooldown = player.getPersistentData().m_128459_("yuta_counter_cooldown");
        // Any stored cooldown under 5 ticks, including 0, is replaced by the 30-tick default, so
        // an override can never shorten the gap below 5 ticks.
        if (cooldown < 5) cooldown = COOLDOWN_TICKS;
        if (worldTime - lastCounter < (long) cooldown) return;

        double chance = player.getPersistentData().m_128459_("yuta_counter_chance");
        if (chance <= 0) chance = 5;
        // Proceeds only when Math.random()*100 is at most chance. With the default 5, that is
        // about 1 hit in 20; a stored value of 100 or more makes every qualifying hit counter.
        if (Math.random() * 100 > chance) return;

        // Cancelling before the counter runs means the incoming hit deals no damage, even if
        // executeCounter returns early below.
        event.setCanceled(true);
        executeCounter(player.m_9236_(), player);

    }

    /* ═══════════════════ EXECUTE COUNTER ═══════════════════ */

    public static void executeCounter(LevelAccessor world, Entity entity) {
        // Returning here skips every effect and also the cooldown write at the end of the method.
        if (!(entity instanceof LivingEntity living)) return;
        if (!(world instanceof ServerLevel serverWorld)) return;

        double radius = entity.getPersistentData().m_128459_("yuta_counter_radius");
        // A radius override below 1 falls back to PUSH_RADIUS (3.0).
        if (radius < 1) radius = PUSH_RADIUS;

        double x = living.m_20185_();
        double y = living.m_20186_();
        double z = living.m_20189_();

        var pinkParticle = JujutsuKaisenModParticleTypes.CURSEDENERGYPINK.get();

        // ── Sound ──
        serverWorld.m_6263_(null, x, y, z,
                SoundEvent.m_262824_(new ResourceLocation("jujutsu_origins:yuta_counter")),
                SoundSource.PLAYERS, 1.5f, 1.2f);
        // Only a server player receives the animation packet, and it goes to that player alone.
        if (living instanceof ServerPlayer sp) {
            AddonNetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new CounterAnimPacket());
        }
        // ── Explosion burst ──
        for (int i = 0; i < 40; i++) {
            // theta is uniform around the vertical axis and phi is the acos of a uniform value in
            // [-1, 1], which spreads the 40 directions evenly over a sphere. The absolute value on
            // the Y term keeps every particle moving upward, with a 0.02 floor.
            double theta = Math.random() * Math.PI * 2;
            double phi = Math.acos(Math.random() * 2 - 1);
            double sp = 0.3 + Math.random() * 0.4;
            serverWorld.m_8767_(pinkParticle, x, y + 0.1, z, 1,
                    Math.sin(phi) * Math.cos(theta) * sp,
                    Math.abs(Math.cos(phi) * sp * 0.5) + 0.02,
                    Math.sin(phi) * Math.sin(theta) * sp, 0);
        }

        // ── Expanding ground rings — 4 rings, each starting 2 ticks after the previous ──
        for (int ring = 0; ring < 4; ring++) {
            // Each ring grows from 0.2 toward endR in two frames one tick apart. Ring 0 draws 12
            // points at radius 0.5 (tick 0), then at 0.8 (tick 1). Ring 3 draws 24 points at 1.4
            // (tick 6), then at 2.6 (tick 7).
            double startR = 0.2;
            double endR = 0.8 + ring * 0.6;
            int points = 12 + ring * 4;

            for (int frame = 0; frame < 2; frame++) {
                double t = (frame + 1) / 2.0;
                double r = startR + (endR - startR) * t;
                int delay = ring * 2 + frame;
                // Copies into effectively final locals so each scheduled lambda captures the
                // values of its own frame.
                double finalR = r;
                final int fPoints = points;
                final double fy = y;
                DelayedTaskScheduler.schedule(delay, () ->
                        spawnRing(serverWorld, x, fy + 0.05, z, finalR, fPoints, pinkParticle));
            }
        }

        // ── Rising dome rings — 3 rings starting at tick 8 ──
        int domeStart = 8;
        // Dome frames run at ticks 8 to 13. Ring 2, for example, has endR 1.6 and height 1.1: it
        // draws 18 points at radius 0.9 and 0.55 above the feet (tick 12), then at radius 1.6 and
        // 1.1 up (tick 13).
        for (int ring = 0; ring < 3; ring++) {
            double startR = 0.2;
            double endR = 0.6 + ring * 0.5;
            int points = 10 + ring * 4;
            double height = 0.3 + ring * 0.4;

            for (int frame = 0; frame < 2; frame++) {
                double t = (frame + 1) / 2.0;
                double r = startR + (endR - startR) * t;
                double ry = height * t;
                int delay = domeStart + ring * 2 + frame;
                double finalR = r;
                final double fry = ry;
                final int fPoints = points;
                DelayedTaskScheduler.schedule(delay, () ->
                        spawnRing(serverWorld, x, y + fry, z, finalR, fPoints, pinkParticle));
            }
        }

        // ── Point particles fly outward — starts after rings ──
        DelayedTaskScheduler.schedule(14, () -> {
            // 30 points 12 degrees apart close a full circle 2 to 2.5 blocks out, each drifting
            // further outward. Tick 14 falls just after the last dome frame at tick 13.
            for (int i = 0; i < 30; i++) {
                double angle = Math.toRadians(i * 12);
                double dist = 2.0 + Math.random() * 0.5;
                serverWorld.m_8767_(pinkParticle,
                        x + Math.cos(angle) * dist, y + 0.3, z + Math.sin(angle) * dist,
                        1, Math.cos(angle) * 0.1, 0.02, Math.sin(angle) * 0.1, 0);
            }
            // Impact sound
            serverWorld.m_6263_(null, x, y, z,
                    SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 1.5f, 0.8f);
        });

        // ── Push entities and summon Rika ──
        AABB aabb = new AABB(x - radius, y - 3, z - radius, x + radius, y + 3, z + radius);
        // The box is square in X and Z and 6 blocks tall, so entities in its corners lie farther
        // than radius from the centre. The caster is excluded and only live entities count.
        List<LivingEntity> affected = serverWorld.m_6443_(LivingEntity.class, aabb,
                e -> e != living && e.m_6084_());

        for (LivingEntity le : affected) {
            double dx = le.m_20185_() - x;
            double dz = le.m_20189_() - z;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // At the exact centre dx/dist would divide by nearly zero, so the entity is given a
            // random horizontal direction instead.
            if (dist < 0.01) { dx = (Math.random() - 0.5) * 2; dz = (Math.random() - 0.5) * 2; dist = Math.sqrt(dx * dx + dz * dz); }

            // The push falls off linearly from 6.5 at the centre to a 0.5 floor at or beyond
            // radius. With radius 3, an entity 1.5 away gets 6*(1-0.5)+0.5 = 3.5.
            double pushMul = PUSH_STRENGTH * (1.0 - Math.min(dist / radius, 1.0)) + 0.5;
            // Adds to the entity's current velocity along the outward direction, with a fixed 0.5
            // upward lift.
            le.m_20256_(le.m_20184_().m_82520_((dx / dist) * pushMul, 0.5, (dz / dist) * pushMul));
            le.f_19812_ = true;
            // Every affected entity takes the same flat COUNTER_DAMAGE of 8, whatever its
            // distance.
            le.m_6469_(serverWorld.m_269111_().m_269425_(), COUNTER_DAMAGE);

            // Summon Rika above pushed entity after 2 tick delay
            DelayedTaskScheduler.schedule(2, () -> {
                // The lambda reads le's position when it runs two ticks later, so Rika appears 4
                // blocks above wherever the push has carried the target.
                Entity rika = JujutsuKaisenModEntities.RIKA_INPERFECT.get().m_20592_(
                        serverWorld, (ItemStack) null, (Player) null, BlockPos.m_274561_(le.m_20185_(), le.m_20186_() + 4.0, le.m_20189_()), MobSpawnType.MOB_SUMMONED, false, false);
                if (rika != null){
                    rika.getPersistentData().m_128379_("Pet", true);
                    rika.getPersistentData().m_128379_("back_soon", true);
                    // Ownership is set only when the spawned entity is a TamableAnimal and the
                    // caster is a Player.
                    if(rika instanceof TamableAnimal tameable && living instanceof Player owner){
                        tameable.m_21828_(owner);
                    }
                    if(rika instanceof RikaInperfectEntity rikaEntity){
                        rikaEntity.setAnimation("spawn");
                    }
                    // Links Rika and caster both ways by UUID string. With several targets, each
                    // summon writes the caster's UUID_rika again, so only one link remains.
                    rika.getPersistentData().m_128359_("UUID", living.m_20149_());
                    living.getPersistentData().m_128359_("UUID_rika",rika.m_20149_()); }});
        }

        // Cooldown
        entity.getPersistentData().m_128347_("yuta_counter_last", (double) serverWorld.m_46467_());
    }

    /* ═══════════════════ HELPERS ═══════════════════ */

    private static void spawnRing(ServerLevel world, double cx, double cy, double cz, double radius,
                                  int points, ParticleOptions type) {
        // Points are spaced 360/points degrees apart at height cy, for example 30 degrees for 12
        // points.
        for (int i = 0; i < points; i++) {
            double angle = Math.toRadians(i * (360.0 / points));
            world.m_8767_(type, cx + Math.cos(angle) * radius, cy, cz + Math.sin(angle) * radius, 1, 0, 0.01, 0, 0);
        }
    }
}
