package com.Lansano.jujutsu_origins.utils;

import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.TeleportRedPosePacket;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;

/**
 * Server-side helpers for the Teleport Red move.
 *
 * <p>Flow:
 * <ol>
 *   <li>{@link #tryCast} resolves the player's look target, teleports the player
 *       just behind & facing it, marks them in the "pose" state, and broadcasts
 *       a {@link TeleportRedPosePacket} to all players in the level.</li>
 *   <li>{@link #tick} runs while posing: cancels downward motion and fall
 *       distance for these {@link #POSE_TICKS}.</li>
 * </ol>
 */
public final class TeleportRedLogic {

    /** Total pose duration in ticks. */
    public static final int POSE_TICKS = 40;

    /** Cost multiplier for the Red teleport. */
    public static final double RED_COST_MULT = 1.5;

    /** Cooldown in ticks between Red teleport casts. */
    public static final int COOLDOWN_TICKS = 60;

    /** Persistent-data key storing the gameTime at which the pose ends. */
    public static final String TAG_POSE_END = "RedTeleportPoseEnd";

    /** Persistent-data key storing the gameTime when this teleport started. */
    public static final String TAG_CAST_AT = "RedTeleportCastAt";

    /** Max range in blocks for the look-target raycast. */
    private static final double TARGET_RANGE = 32.0;

    /** Horizontal offset to place the player behind the target. */
    private static final double BEHIND_DISTANCE = 3.2;

    /** Vertical hover above target feet — keeps the player above any tiny ledge. */
    private static final double FLOAT_UP = 0.9;

    private TeleportRedLogic() {}

    /**
     * Returns false with no side effects when no living entity is in sight. Cooldown and unlock
     * are not checked here. On success it records TAG_POSE_END = now + 40 and TAG_CAST_AT = now.
     */
    public static boolean tryCast(ServerLevel sl, ServerPlayer player) {
        LivingEntity target = findLookTarget(player);
        if (target == null) return false;

        // Place the player behind the target relative to its yaw: subtract the
        // facing vector scaled by BEHIND_DISTANCE so we appear behind, not
        // beside them.
        Vec3 behindDir = Vec3.m_82498_(0f, target.m_146908_());
        // Example: a target at (10, 64, 10) facing +Z gives dest (10, 64.9, 6.8), 3.2 blocks
        // behind and 0.9 up.
        Vec3 dest = target.m_20182_()
                .m_82546_(behindDir.m_82490_(BEHIND_DISTANCE))
                .m_82520_(0.0, FLOAT_UP, 0.0);

        // Lift out of any solid-block overlap so the player doesn't end up
        // inside a wall when the target stands at a corner.
        dest = liftOutOfBlocks(sl, dest);

        // Snap out of any mount so the pose doesn't fight a sit.
        if (player.m_20159_()) player.m_8127_();

        // Teleport facing the target.
        float[] look = lookAtFrom(player, target, dest);
        // Teleports before velocity and fall distance are reset, so no earlier momentum or fall
        // carries into the pose.
        player.m_8999_(sl, dest.f_82479_, dest.f_82480_, dest.f_82481_, look[0], look[1]);
        player.m_5616_(look[0]);
        player.m_5618_(look[0]);
        player.m_20256_(Vec3.f_82478_);
        player.f_19812_ = true;
        player.f_19789_ = 0.0f;
        // Pushes the zeroed motion to the client right away instead of waiting for the next motion
        // update.
        syncMotion(player);

        // Disable gravity for the pose.
        player.m_20242_(true);

        // Flag the pose state & broadcast to all clients.
        long now = sl.m_46467_();
        // Pose end is an absolute game time that tick compares against. TAG_CAST_AT feeds
        // isOnCooldown.
        player.getPersistentData().m_128356_(TAG_POSE_END, now + POSE_TICKS);
        player.getPersistentData().m_128356_(TAG_CAST_AT, now);
        // Clients get the pose length; clear() sends 0 to end it.
        broadcastPose(sl, player, POSE_TICKS);
        return true;
    }

    /** Per-tick lock during the pose. Cancels falling and clears pose when expired. */
    public static void tick(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        long end = tag.m_128454_(TAG_POSE_END);
        // A stored end of 0 or less means no pose is active, so nothing is done.
        if (end <= 0) return;

        // The pose ends on the first tick at or after end. Example: cast at 1000 gives end 1040,
        // and the tick at 1040 restores gravity.
        if (player.m_9236_().m_46467_() >= end) {
            // Pose finished — restore gravity and clear the pose state.
            tag.m_128356_(TAG_POSE_END, 0L);
            player.m_20242_(false);
            player.f_19789_ = 0.0f;
            return;
        }

        Vec3 v = player.m_20184_();
        // Only a falling player is touched. Vertical speed goes to 0 and horizontal speed is cut
        // to 40% each tick; upward motion is left alone.
        if (v.f_82480_ < 0.0) {
            player.m_20334_(v.f_82479_ * 0.4, 0.0, v.f_82481_ * 0.4);
        }
        player.f_19812_ = true;
        player.f_19789_ = 0.0f;
    }

    /** Force-clear the pose state and notify clients. */
    public static void clear(ServerPlayer player) {
        try {
            CompoundTag tag = player.getPersistentData();
            // TAG_CAST_AT is kept, so the cooldown still runs after a forced clear.
            tag.m_128356_(TAG_POSE_END, 0L);
            player.m_20242_(false);
            player.f_19789_ = 0.0f;
            broadcastPose(player.m_284548_(), player, 0);
        } catch (Exception ignored) {}
    }

    /** True while fewer than {@link #COOLDOWN_TICKS} ticks have passed since the last cast. */
    public static boolean isOnCooldown(ServerPlayer player) {
        long last = player.getPersistentData().m_128454_(TAG_CAST_AT);
        // A stored cast time of 0 or less means the cooldown is not running.
        if (last <= 0L) return false;
        // Example: cast at 1000 means on cooldown through 1059 and free from 1060.
        return player.m_9236_().m_46467_() - last < COOLDOWN_TICKS;
    }

    /* ------------------------------ internals ------------------------------ */

    /** Raycasts along the player's look vector looking for the nearest living entity. */
    private static LivingEntity findLookTarget(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(TARGET_RANGE));

        // Sweep the player's bounding box along the look vector, inflated by one block.
        AABB box = player.m_20191_().m_82369_(look.m_82490_(TARGET_RANGE)).m_82400_(1.0);

        // Skips the caster and non-living entities. The range is passed squared (32 × 32 = 1024).
        EntityHitResult hit = ProjectileUtil.m_37287_(
                player, eye, end, box,
                e -> e != player && e instanceof LivingEntity && e.m_6084_()
                        && !e.m_5833_() && e.m_6087_(),
                TARGET_RANGE * TARGET_RANGE);

        if (hit == null) return null;
        Entity e = hit.m_82443_();
        return e instanceof LivingEntity le ? le : null;
    }

    /** If the destination is inside a solid block, lift it vertically (up to 8 blocks) until clear. */
    private static Vec3 liftOutOfBlocks(ServerLevel sl, Vec3 dest) {
        // Checks at most 8 positions upward. If still blocked after 8, dest is raised by 8 anyway.
        BlockPos.MutableBlockPos p = BlockPos.m_274446_(dest).m_122032_();
        int lifted = 0;
        while (lifted < 8 && !sl.m_8055_(p).m_60812_(sl, p).m_83281_()) {
            p.m_122184_(0, 1, 0);
            lifted++;
        }
        // Adds whole blocks and keeps the fractional height, e.g. 64.9 lifted once becomes 65.9.
        return new Vec3(dest.f_82479_, dest.f_82480_ + lifted, dest.f_82481_);
    }

    /** Yaw/pitch for the player to face the target's torso from {@code from}. */
    private static float[] lookAtFrom(ServerPlayer player, LivingEntity target, Vec3 from) {
        // Angles are measured from where the eyes will be after the teleport, not from the
        // player's current position.
        Vec3 eye = new Vec3(from.f_82479_, from.f_82480_ + player.m_20192_(), from.f_82481_);
        // Aims at half the target's height, its torso.
        Vec3 to = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(eye);
        double horiz = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
        // Subtracting 90 turns atan2 into yaw where 0 faces +Z. Example: a target straight along
        // +Z gives atan2(1, 0) = 90°, so yaw 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(to.f_82481_, to.f_82479_)) - 90.0);
        // The sign is flipped so a target above the eyes gives negative pitch, which looks up.
        float pitch = (float) -Math.toDegrees(Math.atan2(to.f_82480_, horiz));
        return new float[]{yaw, pitch};
    }

    private static void broadcastPose(ServerLevel sl, ServerPlayer player, int ticks) {
        try {
            TeleportRedPosePacket packet = new TeleportRedPosePacket(player.m_19879_(), ticks);
            // Send to every player in the level, including the caster.
            for (ServerPlayer other : sl.m_6907_()) {
                AddonNetworkHandler.CHANNEL.sendTo(packet, other.f_8906_.f_9742_,
                        NetworkDirection.PLAY_TO_CLIENT);
            }
        } catch (Exception ignored) {}
    }

    /** True iff the player has earned the {@code jujutsu_kaisen:charactergojo_2} advancement. */
    public static boolean hasRedUnlock(ServerPlayer player) {
        // Any lookup error counts as not unlocked.
        try {
            Advancement adv = player.f_8924_.m_129889_().m_136041_(
                    new ResourceLocation("jujutsu_kaisen", "charactergojo_2"));
            return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
        } catch (Exception ignored) { return false; }
    }

    /* ------------------------------ packets -------------------------------- */

    /** Pushes the player's current motion vector to their client. */
    public static void syncMotion(ServerPlayer player) {
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
    }
}
