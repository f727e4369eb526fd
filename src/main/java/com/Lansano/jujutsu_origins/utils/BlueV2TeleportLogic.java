package com.Lansano.jujutsu_origins.utils;

import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.BlueShatterPacket;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.SetupAnimationsProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;

/**
 * Shatter-Step (Blue charge v2).
 *
 * Teleports the caster to a standable spot near their crosshair, with a shatter burst at
 * both ends.
 *
 * Two-phase: the burst and crush-pull fire at the origin, and the pending crossing lands
 * 15 ticks later with a second burst at the destination. The advancement is granted in
 * the second phase.
 */
public class BlueV2TeleportLogic {

    private static final String TAG_PENDING = "BlueV2TpPending";
    private static final String TAG_AT = "BlueV2TpAt";
    private static final String TAG_X = "BlueV2TpX";
    private static final String TAG_Y = "BlueV2TpY";
    private static final String TAG_Z = "BlueV2TpZ";
    private static final String TAG_DIM = "BlueV2TpDim";

    /** Delay between the origin burst and the arrival in the new spot. */
    private static final long ARRIVE_DELAY = 15L;

    /**
     * Origin burst: sounds, crush-pull and shatter effect at the caster, then queues the
     * crossing. Returns false when the destination cannot be resolved to a standable spot.
     */
    public static boolean beginShatter(ServerLevel level, ServerPlayer player) {
        Vec3 safe = resolveDestination(level, player, 64.0);
        if (safe == null) {
            player.m_5661_(Component.m_237115_("msg.jujutsu_origins.blue_v2_teleport_fail"), true);
            return false;
        }

        Vec3 origin = player.m_20182_();
        Vec3 originCore = new Vec3(origin.f_82479_, origin.f_82480_ + 1.0, origin.f_82481_);
        playBurstSounds(level, originCore);
        crushPull(level, player, originCore);
        // Origin burst.
        sendShatter(player, false);

        // Heavy slowness while the crossing is pending.
        player.m_21195_(MobEffects.f_19597_);
        player.m_21195_(JujutsuKaisenModMobEffects.ORIGINOF_CURSED_ENERGY.get());
        // The 25-tick slowness outlasts the 15-tick delay, so it is still active on arrival, where
        // finishTeleport and clearPending remove it. Existing slowness is removed first so that
        // only this instance applies.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 5, false, false));

        CompoundTag tag = player.getPersistentData();
        tag.m_128347_(TAG_X, safe.f_82479_);
        tag.m_128347_(TAG_Y, safe.f_82480_);
        tag.m_128347_(TAG_Z, safe.f_82481_);
        // Arrival is stored as an absolute game time, e.g. a cast at game time 1000 lands at 1015.
        // pollCrossing compares against this, so the delay holds even if the caster logs out and
        // back in.
        tag.m_128356_(TAG_AT, level.m_46467_() + ARRIVE_DELAY);
        // The dimension is stored so that pollCrossing can drop the crossing if the caster changes
        // dimension while it is pending.
        tag.m_128359_(TAG_DIM, level.m_46472_().m_135782_().toString());
        tag.m_128379_(TAG_PENDING, true);
        // Cooldown only for a step whose destination resolved; creative players skip it.
        if (!player.m_7500_()) {
            // This is reached only after the destination resolved, so a failed aim returns early
            // and costs no cooldown.
            player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 140, 0));
        }

        // End the blue charge and sync it to the client.
        player.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(capability -> {
                    JujutsuKaisenModVariables.PlayerVariables cap = capability;
                    cap.charge_blue = false;
                    cap.syncPlayerVariables(player);
                });

        return true;
    }

    /**
     * Second burst + the actual crossing. The stored destination is re-checked for a safe
     * spot before the player is moved.
     */
    public static void finishTeleport(ServerLevel level, ServerPlayer player, Vec3 stored) {
        player.m_21195_(MobEffects.f_19597_);

        // The spot is checked again because blocks may have changed during the 15-tick wait. The
        // slowness is already gone on this failure path, and no advancement is granted.
        Vec3 safe = findSafeSpot(level, stored);
        if (safe == null || !player.m_6084_()) {
            player.m_5661_(Component.m_237115_("msg.jujutsu_origins.blue_v2_teleport_fail"), true);
            return;
        }

        // The caster is dismounted before moving so that the vehicle does not keep them at the old
        // position.
        if (player.m_20159_()) player.m_8127_();
        player.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
        // Velocity and fall distance are reset so that the momentum and fall from before the jump
        // do not carry over or deal damage on landing. The motion packet pushes the zeroed
        // velocity to the caster's own client.
        player.m_20256_(Vec3.f_82478_);
        player.f_19812_ = true;
        player.f_19789_ = 0.0f;
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));

        // Record the tick of the crossing.
        player.getPersistentData().m_128356_("BlueV2TpTick", level.m_46467_());

        Vec3 destCore = new Vec3(safe.f_82479_, safe.f_82480_ + 1.0, safe.f_82481_);
        playBurstSounds(level, destCore);
        crushPull(level, player, destCore);
        // Arrival burst.
        sendShatter(player, true);

        // Play the "reversal_red_1" animation on the caster for every connected client.
        try {
            for (Connection connection : level.m_7654_().m_129919_().m_184193_()) {
                if (connection.m_129537_() || !connection.m_129536_()) continue;
                JujutsuKaisenMod.PACKET_HANDLER.sendTo(
                        new SetupAnimationsProcedure.JujutsuKaisenModAnimationMessage(
                                Component.m_237113_("reversal_red_1"),
                                player.m_19879_(), true),
                        connection, NetworkDirection.PLAY_TO_CLIENT);
            }
        } catch (Exception ignored) {
        }

        GojoBlueV2Util.grantBlueV2Advancement(player);

        System.out.println("[Origins] Shatter-Step teleport by " + player.m_36316_().getName()
                + " to " + String.format("%.1f/%.1f/%.1f", safe.f_82479_, safe.f_82480_, safe.f_82481_));
    }

    /**
     * If a Shatter-Step is pending for this player and the target tick has arrived,
     * clears the pending flag and returns the stored landing position. {@code null} otherwise.
     */
    public static Vec3 pollCrossing(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        // The pending flag is cleared as soon as the target tick is reached, before the other
        // checks. A stale, wrong-dimension or dead-caster crossing is therefore consumed once and
        // never retried.
        if (!tag.m_128471_(TAG_PENDING)) return null;
        long now = player.m_284548_().m_46467_();
        long at = tag.m_128454_(TAG_AT);
        if (now < at) return null;
        tag.m_128379_(TAG_PENDING, false);

        // Drop crossings that are more than 100 ticks overdue.
        if (at < now - 100L) return null;
        if (!player.m_284548_().m_46472_().m_135782_().toString().equals(tag.m_128461_(TAG_DIM))) return null;
        if (!player.m_6084_()) return null;
        return new Vec3(tag.m_128459_(TAG_X), tag.m_128459_(TAG_Y), tag.m_128459_(TAG_Z));
    }

    /** Cleanly abort any in-flight teleport. */
    public static void clearPending(ServerPlayer player) {
        try {
            // Only the flag is cleared. The stored coordinates stay but are ignored while the flag
            // is false.
            player.getPersistentData().m_128379_(TAG_PENDING, false);
            player.m_21195_(MobEffects.f_19597_);
        } catch (Exception ignored) {
        }
    }

    /* ====================== placement ====================== */

    private static Vec3 resolveDestination(ServerLevel level, ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));

        Vec3 target;
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos bp = hit.m_82425_();
            if (hit.m_82434_() == Direction.UP) {
                // Aiming at a top face: land standing on it.
                target = new Vec3(bp.m_123341_() + 0.5, bp.m_123342_() + 1.0, bp.m_123343_() + 0.5);
            } else {
                // Side or bottom hit: step back from the struck face toward the player.
                target = hit.m_82450_().m_82546_(look.m_82490_(0.9));
            }
        } else {
            // On a miss the raw end point is 64 blocks out from the eye.
            target = end;
            // Nothing hit and not aiming steeply up: drop to the nearest ground under the end point.
            if (look.f_82480_ <= 0.15) {
                Vec3 ground = firstGroundBelow(level, end.f_82479_, end.f_82481_,
                        (int) Math.floor(Math.max(eye.f_82480_, end.f_82480_)));
                if (ground != null) target = ground;
            }
        }

        Vec3 safe = findSafeSpot(level, target);
        if (safe == null) {
            // Last shot: the nearest standable ledge straight down from the target.
            safe = firstGroundBelow(level, target.f_82479_, target.f_82481_,
                    (int) Math.floor(target.f_82480_) + 4);
        }
        return safe;
    }

    /** Scan straight down for the first position the caster could physically stand on. */
    private static Vec3 firstGroundBelow(ServerLevel level, double x, double z, int fromY) {
        // The bounds keep both feet and head (feet + 1) inside the build height, with margin.
        int minY = level.m_141937_() + 2;
        int maxY = level.m_151558_() - 3;
        int startY = Math.min(maxY, fromY);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, startY, z);
        for (int y = startY; y >= minY; y--) {
            p.m_142448_(y);
            BlockPos feet = p.m_7949_();
            if (!level.m_6857_().m_61937_(feet)) continue;
            BlockPos head = feet.m_7494_();
            if (!isOpen(level, feet) || !isOpen(level, head)) continue;
            if (isHazard(level, feet) || isHazard(level, head)) continue;
            BlockPos below = feet.m_7495_();
            // Unlike findSafeSpot, this requires a block with collision directly under the feet.
            if (level.m_8055_(below).m_60812_(level, below).m_83281_()) continue; // nothing to land on
            return new Vec3(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5);
        }
        return null;
    }

    /**
     * Snap the candidate to a position with feet and head both open and free of hazards,
     * scanning a small vertical range around the candidate Y inside the world border.
     */
    private static Vec3 findSafeSpot(ServerLevel level, Vec3 target) {
        int minY = level.m_141937_() + 2;
        int maxY = level.m_151558_() - 3;
        // Example: a target at Y 400 with a build top of 320 is clamped to 317.
        double cy = Math.max(minY, Math.min(maxY, target.f_82480_));
        BlockPos base = BlockPos.m_274561_(target.f_82479_, cy, target.f_82481_);
        if (!level.m_6857_().m_61937_(base)) return null;

        // Offsets at and just above the candidate are tried before lower ones, from +6 down to -5.
        // The first open, hazard-free pair wins. No ground is required under the feet.
        int[] scan = {0, 1, 2, -1, -2, 3, -3, 4, -4, 5, -5, 6};
        for (int dy : scan) {
            BlockPos feet = base.m_6630_(dy);
            if (feet.m_123342_() < minY || feet.m_123342_() > maxY) continue;
            if (!level.m_6857_().m_61937_(feet)) continue;
            BlockPos head = feet.m_7494_();
            if (!isOpen(level, feet) || !isOpen(level, head)) continue;
            if (isHazard(level, feet) || isHazard(level, head)) continue;
            return new Vec3(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5);
        }
        return null;
    }

    private static boolean isOpen(ServerLevel level, BlockPos pos) {
        if (!level.m_6425_(pos).m_76178_()) return false;        // no fluid
        BlockState state = level.m_8055_(pos);
        return state.m_60812_(level, pos).m_83281_()             // no collision box
                && !state.m_60828_(level, pos);
    }

    private static boolean isHazard(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60713_(Blocks.f_49991_)      // lava
                || state.m_60713_(Blocks.f_50083_)  // fire
                || state.m_60713_(Blocks.f_50084_)  // soul fire
                || state.m_60713_(Blocks.f_50450_)  // magma block
                || state.m_60713_(Blocks.f_50128_)  // cactus
                || state.m_60713_(Blocks.f_50070_)  // wither rose
                || state.m_60713_(Blocks.f_50685_); // sweet berry bush
    }

    /* ====================== fx ====================== */

    private static void sendShatter(ServerPlayer player, boolean burst) {
        try {
            AddonNetworkHandler.CHANNEL.sendTo(
                    new BlueShatterPacket(burst),
                    player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
        } catch (Exception ignored) {
        }
    }

    private static void playBurstSounds(ServerLevel level, Vec3 point) {
        BlockPos pos = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
        level.m_5594_(null, pos, ModSounds.BROKEN_GLASS_HIGH_QUALITY.get(), SoundSource.PLAYERS, 1.15f, 0.9f);
        level.m_5594_(null, pos, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.6f, 1.4f);
    }

    /**
     * Pull nearby living entities other than the caster toward the burst point.
     */
    private static void crushPull(ServerLevel level, ServerPlayer caster, Vec3 point) {
        // The box extends 6 blocks horizontally and 4 vertically around the burst point, which is
        // 1 block above the feet.
        AABB box = new AABB(point, point).m_82377_(6.0, 4.0, 6.0);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                x -> x != caster && x.m_6084_() && !x.m_5833_())) {
            Vec3 mid = e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.5, 0.0);
            Vec3 to = point.m_82546_(mid);
            // Distance is floored at 0.5 and pull strength is min(1.2, 3/d). For example, d = 5
            // gives 0.6, and d = 2 gives 1.5, capped to 1.2.
            double d = Math.max(0.5, to.m_82553_());
            Vec3 pull = to.m_82541_().m_82490_(Math.min(1.2, 3.0 / d));
            // An upward lift of 0.15 is added, and the vertical component is capped at 0.6.
            e.m_20256_(e.m_20184_().m_82520_(pull.f_82479_, Math.min(pull.f_82480_ + 0.15, 0.6), pull.f_82481_));
            e.f_19812_ = true;
            if (e instanceof ServerPlayer sp) {
                // A player's client controls its own movement, so the new velocity is sent to it
                // explicitly.
                sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(sp));
            }
        }
    }
}
