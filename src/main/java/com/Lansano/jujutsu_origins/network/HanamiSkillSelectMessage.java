/*
 * Handles a client's request, on the server, to cast one of three skills looked up by id in
 * HanamiRegistry, with a float scale that only skill 1 uses. The handler runs on the server thread
 * and checks, in order, the sender, the skill, the character attribute and the per-skill cooldown,
 * then hands off to a cast method. Each cast method checks its own cursed-energy cost and
 * technique attribute before it subtracts anything, so a refused cast costs nothing. Cooldown end
 * ticks and a wall-animation token live in the player's persistent data. Only a successful cast
 * sets a cooldown and sends every skill's end tick back to the client.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.hanami.HanamiRegistry;
import com.Lansano.jujutsu_origins.hanami.WoodenBranchWallEntity;
import com.Lansano.jujutsu_origins.hanami.WoodenCageSegmentEntity;
import com.Lansano.jujutsu_origins.handler.HanamiWoodSurfHandler;
import com.Lansano.jujutsu_origins.init.ModSounds;

import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class HanamiSkillSelectMessage {

    /**
     * The character attribute must equal this value exactly; any other value is refused with a
     * message.
     */
    private static final double HANAMI_CHARACTER_NUMBER = 8.0;
    /**
     * Shared by the cage angle jitter and the woodgrow sound pitch.
     */
    private static final Random RANDOM = new Random();

    private final int skillId;
    /**
     * Carries the requested wall size; skills 0 and 2 ignore it.
     */
    private final float scale;

    public HanamiSkillSelectMessage(int skillId, float scale) {
        this.skillId = skillId;
        this.scale = scale;
    }

    /**
     * Must read in the same order that encode writes: int id, then float scale.
     */
    public static HanamiSkillSelectMessage decode(FriendlyByteBuf buf) {
        return new HanamiSkillSelectMessage(buf.readInt(), buf.readFloat());
    }

    public static void encode(HanamiSkillSelectMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.skillId);
        buf.writeFloat(msg.scale);
    }

    public static void handler(HanamiSkillSelectMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The work is queued so that player attributes and the world change on the server thread,
        // not on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            HanamiRegistry.SkillDef skill = HanamiRegistry.get(msg.skillId);
            // Unknown ids are dropped without a reply.
            if (skill == null) return;

            // Validate character number
            AttributeInstance charAttr = player.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            if (charAttr == null || charAttr.m_22135_() != HANAMI_CHARACTER_NUMBER) {
                player.m_213846_(Component.m_237115_("msg.jujutsu_origins.not_hanami").m_130940_(ChatFormatting.RED));
                return;
            }

            // Wood Surf: stop-while-active path (doesn't check cooldown/CE)
            if (skill.id == 2) {
                // An active surf goes to HanamiWoodSurfHandler.castWoodSurf, and no cast method or
                // cooldown update follows; only an inactive surf moves on to the normal cast path.
                if (HanamiWoodSurfHandler.isSurfActive(player)) {
                    HanamiWoodSurfHandler.castWoodSurf(player);
                    return;
                }
            }

            // Cooldown check
            if (isOnCooldown(player, skill)) return;

            // Execute per skill
            boolean success = false;
            // Any id other than 0, 1 or 2 leaves success false, so no cooldown is set.
            if (skill.id == 0) {
                success = castWoodenCage(player, skill);
            } else if (skill.id == 1) {
                success = castWoodenWall(player, skill, msg.scale);
            } else if (skill.id == 2) {
                success = castWoodSurf(player, skill);
            }

            if (success) {
                // The cooldown starts only after a cast succeeds, so a cast refused for energy, a
                // busy technique or no target can be retried at once.
                setCooldown(player, skill);
                syncCooldowns(player);
            }
        });
        context.setPacketHandled(true);
    }

    // ═══════════════ WOODEN CAGE ═══════════════

    private static final double CAGE_DETECT_RADIUS = 10.0;
    /**
     * Passed to each root segment as its lifetime; 140 ticks is 7 seconds at 20 ticks per second.
     */
    private static final int CAGE_LIFETIME_TICKS = 140;
    /**
     * The check is strictly greater than, so up to 121 owned segments still allow another cast.
     */
    private static final int CAGE_MAX_SEGMENTS = 120;

    /**
     * Picks the nearest visible living entity within 10 blocks and spawns up to 8 root segments
     * around it. Energy is subtracted only after every check passes, including the segment cap.
     */
    private static boolean castWoodenCage(ServerPlayer player, HanamiRegistry.SkillDef skill) {
        AttributeInstance ceAttr = player.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
        if (ceAttr == null || ceAttr.m_22135_() < skill.cost) {
            player.m_213846_(Component.m_237110_("msg.jujutsu_origins.not_enough_ce", (int) skill.cost).m_130940_(ChatFormatting.RED));
            return false;
        }

        AttributeInstance techAttr = player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
        if (techAttr != null && techAttr.m_22135_() != 0.0) {
            player.m_213846_(Component.m_237115_("msg.jujutsu_origins.technique_in_progress").m_130940_(ChatFormatting.RED));
            return false;
        }

        if (!(player.m_9236_() instanceof ServerLevel level)) return false;

        // Detect nearby living targets
        AABB detectBox = player.m_20191_().m_82400_(CAGE_DETECT_RADIUS);
        // The filter drops the caster by comparing the two values returned by m_20149_. The last
        // condition is the player's own test on each candidate.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, detectBox,
                e -> e.m_6084_() && !e.m_20149_().equals(player.m_20149_())
                        && player.m_142582_(e));

        // Sort by distance — pick nearest
        targets.sort((a, b) -> Double.compare(a.m_20280_(player), b.m_20280_(player)));

        // Emptiness is tested after sorting; sorting an empty list does nothing.
        if (targets.isEmpty()) {
            player.m_213846_(Component.m_237115_("msg.jujutsu_origins.no_nearby_target").m_130940_(ChatFormatting.RED));
            return false;
        }

        // Cap total segments
        List<WoodenCageSegmentEntity> existing = level.m_6443_(WoodenCageSegmentEntity.class,
                player.m_20191_().m_82400_(32.0), s -> player.m_20149_().equals(s.ownerUUID));
        // Counts only the segments whose ownerUUID matches the caster, within 32 blocks of them.
        if (existing.size() > CAGE_MAX_SEGMENTS) {
            player.m_213846_(Component.m_237115_("msg.jujutsu_origins.too_many_roots").m_130940_(ChatFormatting.RED));
            return false;
        }

        ceAttr.m_22100_(ceAttr.m_22135_() - skill.cost);
        // Starts the same arm animation and token as the wall skill, so a cage cast also resets
        // the wall animation's 100-tick stop timer.
        startWallAnim(player, level);

        // Spawn root segments in a ring around the target
        LivingEntity primeTarget = targets.get(0);
        int segCount = 8;
        for (int i = 0; i < segCount; i++) {
            // The base angles are 45° apart (i = 2 gives π/2), and a random offset of up to 0.4
            // radians is added to each.
            double angle = (i / (double) segCount) * Math.PI * 2 + RANDOM.nextDouble() * 0.4;
            // The ring radius grows with the size value returned by the target's m_20205_.
            double dist = 1.5 + primeTarget.m_20205_();
            Vec3 offset = new Vec3(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
            Vec3 spawnPos = snapToGround(level, primeTarget.m_20182_().m_82549_(offset));
            // A segment whose snapped position falls within 1 block of the target (squared
            // distance below 1.0) is skipped, so fewer than 8 may spawn.
            if (spawnPos.m_82557_(primeTarget.m_20182_()) < 1.0) continue;

            // The vector runs from the segment to the target, so each root faces inward.
            float segYaw = getYawFromVec(primeTarget.m_20182_().m_82546_(spawnPos));
            WoodenCageSegmentEntity.spawnRoot(level, spawnPos, segYaw, primeTarget,
                    player.m_20149_(), CAGE_LIFETIME_TICKS, 1.0f);
        }

        playWoodgrow(level, player.m_20183_());
        player.m_213846_(Component.m_237115_("msg.jujutsu_origins.wooden_cage_cast").m_130940_(ChatFormatting.GREEN));
        return true;
    }

    // ═══════════════ WOODEN WALL ═══════════════

    private static final int WALL_ANIM_DELAY = 20;

    public static class WallSizeConstants {
        public static final float MIN_SCALE  = 0.5f;
        public static final float MAX_SCALE  = 3.0f;
        public static final double BASE_COST = 28.0;
        public static final double MIN_COST  = 18.0;

        /**
         * NaN falls to MIN_SCALE; other values are bounded, so 5.0 becomes 3.0 and 0.1 becomes
         * 0.5.
         */
        public static float clamp(float s) { return Float.isNaN(s) ? MIN_SCALE : Math.max(MIN_SCALE, Math.min(MAX_SCALE, s)); }
        public static double costForScale(float s) {
            float c = clamp(s);
            // The cost is 28 × scale^2.2 with a floor of 18. Scale 1.0 gives 28, scale 0.5 gives
            // about 6.1 and so pays the floor of 18, scale 2.0 gives about 128.7 and scale 3.0
            // gives about 313.9.
            return Math.max(MIN_COST, BASE_COST * Math.pow(c, 2.2));
        }
    }

    private static boolean castWoodenWall(ServerPlayer player, HanamiRegistry.SkillDef skill, float scale) {
        float clamped = WallSizeConstants.clamp(scale);
        // clamped is already bounded, and costForScale clamps again, which leaves the value
        // unchanged.
        double cost = WallSizeConstants.costForScale(clamped);

        AttributeInstance ceAttr = player.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
        if (ceAttr == null || ceAttr.m_22135_() < cost) {
            // The message shows the cost rounded down to a whole number, while the check itself
            // uses the exact double.
            player.m_213846_(Component.m_237110_("msg.jujutsu_origins.not_enough_ce", (int) cost).m_130940_(ChatFormatting.RED));
            return false;
        }

        AttributeInstance techAttr = player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
        if (techAttr != null && techAttr.m_22135_() != 0.0) {
            player.m_213846_(Component.m_237115_("msg.jujutsu_origins.technique_in_progress").m_130940_(ChatFormatting.RED));
            return false;
        }

        if (!(player.m_9236_() instanceof ServerLevel level)) return false;

        // Energy is subtracted once all checks pass, before any effects spawn.
        ceAttr.m_22100_(ceAttr.m_22135_() - cost);

        double yawRad = Math.toRadians(player.m_146908_());
        // These are the horizontal parts of the player's facing from their yaw. Yaw 0 gives (0,
        // 1), so the wall centre lies toward +Z.
        double fwdX   = -Math.sin(yawRad);
        double fwdZ   =  Math.cos(yawRad);
        // The centre is 2.5 blocks ahead at scale 1.0 and 3.5 blocks ahead at scale 3.0; only its
        // snapped Y is passed on to the wall.
        double dist   = 2.0 + clamped * 0.5;
        Vec3 forwardPos = player.m_20182_().m_82520_(fwdX * dist, 0, fwdZ * dist);
        BlockPos center = BlockPos.m_274446_(snapToGround(level, forwardPos));
        float yaw = player.m_146908_();

        int wardRadius = Math.max(2, (int)(1 + clamped * 2));
        int columns    = Math.max(3, (int)(3 + clamped * 6));
        if (columns % 2 == 0) columns++;
        // Lifetime is 80 × √scale ticks, rounded down: scale 1.0 gives 80, scale 0.5 gives 56 and
        // scale 3.0 gives 138.
        int   lifeTicks = (int)(80 * Math.min(3.0, Math.sqrt(clamped)));
        // Scales above 1.5 switch from one wall to four.
        boolean trueDomain = clamped > 1.5f;
        // Scale 2.0 gives 4.0 here, and 4.0 × 0.35 = 1.4 is then passed to each of the four walls.
        double  radiusDiag = Math.min(2.0f + clamped, 5.0f);

        startWallAnim(player, level);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144206_, SoundSource.PLAYERS, 1.2f, 0.7f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11862_, SoundSource.PLAYERS, 0.8f, 0.8f);
        level.m_8767_(ParticleTypes.f_123759_,
                player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(),
                30, 1.0, 0.3, 1.0, 0.03);

        // The level's game time at the cast serves as an id that all walls spawned by this cast
        // share.
        long castId = player.m_9236_().m_46467_();

        if (trueDomain) {
            int wallCount = 4;
            for (int i = 0; i < wallCount; i++) {
                // Starting from the player's yaw, the walls are 90° apart: yaw, yaw+90, yaw+180
                // and yaw+270.
                float wallYaw = yaw + (360f / wallCount) * i;
                WoodenBranchWallEntity.spawnWall(level, player, center.m_123342_(), wallYaw, clamped, lifeTicks, castId, radiusDiag * 0.35);
            }
        } else {
            WoodenBranchWallEntity.spawnWall(level, player, center.m_123342_(), yaw, clamped, lifeTicks, castId, 0.0);
        }

        playWoodgrow(level, center);
        player.m_213846_(Component.m_237115_("msg.jujutsu_origins.wooden_wall_cast").m_130940_(ChatFormatting.GREEN));
        return true;
    }

    // ═══════════════ SHARED HELPERS ═══════════════

    private static void startWallAnim(ServerPlayer player, ServerLevel level) {
        // Each call raises the token by one, starting from 0 when the key is missing, so only the
        // delayed task scheduled by the latest cast still matches it.
        int myToken = player.getPersistentData().m_128451_("hanamiWallAnimToken") + 1;
        player.getPersistentData().m_128405_("hanamiWallAnimToken", myToken);
        player.getPersistentData().m_128359_("hanamiWallAnimation", "simple_domain");
        AddonNetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new HanamiWallAnimPacket(HanamiWallAnimPacket.Action.START));
        // Later the task finds the player again by UUID through the server rather than holding
        // this player object; a null result or a true m_9232_() ends the task.
        int     captured = myToken;
        UUID    uuid     = player.m_20148_();
        MinecraftServer server = level.m_7654_();
        // Stop the animation after 100 ticks unless a newer cast replaced it
        JujutsuKaisenMod.queueServerWork(100, () -> {
            ServerPlayer sp = server.m_6846_().m_11259_(uuid);
            if (sp == null || sp.m_9232_()) return;
            // Example: a cast sets the token to 3 and a recast within 100 ticks sets it to 4, so
            // the first task sees 4 ≠ 3 and leaves the newer animation running.
            if (sp.getPersistentData().m_128451_("hanamiWallAnimToken") != captured) return;
            sp.getPersistentData().m_128473_("hanamiWallAnimation");
            AddonNetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new HanamiWallAnimPacket(HanamiWallAnimPacket.Action.STOP));
        });
    }

    private static void playWoodgrow(ServerLevel level, BlockPos pos) {
        // The pitch is random, between 0.6 and 1.0.
        float pitch = 0.6f + RANDOM.nextFloat() * 0.4f;
        level.m_5594_(null, pos, ModSounds.HANAMI_WOODGROW.get(), SoundSource.PLAYERS, 1.0f, pitch);
    }

    /**
     * Finds a standing height for pos. It first scans down up to 20 blocks for a solid block with
     * air above it and returns the top of that block. Failing that, it scans up to 4 blocks from
     * the start for air resting on a solid block. If both scans fail, the position comes back
     * unchanged. X and Z are never changed.
     */
    private static Vec3 snapToGround(ServerLevel level, Vec3 pos) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(
                (int) Math.floor(pos.f_82479_), (int) Math.floor(pos.f_82480_), (int) Math.floor(pos.f_82481_));
        for (int i = 0; i < 20; i++) {
            if (!level.m_8055_(m).m_60795_() && level.m_8055_(m.m_7494_()).m_60795_())
                return new Vec3(pos.f_82479_, m.m_123342_() + 1.0, pos.f_82481_);
            m.m_122173_(Direction.DOWN);
        }
        // Only Y is reset, to the starting height, after the downward scan has moved the cursor.
        m.m_142448_((int) Math.floor(pos.f_82480_));
        for (int i = 0; i < 4; i++) {
            if (level.m_8055_(m).m_60795_() && !level.m_8055_(m.m_7495_()).m_60795_())
                return new Vec3(pos.f_82479_, m.m_123342_(), pos.f_82481_);
            m.m_122173_(Direction.UP);
        }
        return pos;
    }

    /**
     * Returns atan2(x, z) converted to degrees and negated. (0, 0, 1) gives 0° and (1, 0, 0) gives
     * −90°, which matches the player yaw convention used in castWoodenWall.
     */
    private static float getYawFromVec(Vec3 vec) {
        return (float)(Mth.m_14136_(vec.f_82479_, vec.f_82481_) * (180D / Math.PI) * -1.0D);
    }

    // ── Cooldown helpers ──────────────────────────────────────────────────────

    private static final String CD_PREFIX = "hanami_cd_end_";

    /**
     * Reads the stored end tick for this skill, which is 0 when none is stored, and compares it
     * with the level's game time. If the end tick is still ahead, it sends the remaining time to
     * the player and returns true.
     */
    private static boolean isOnCooldown(ServerPlayer player, HanamiRegistry.SkillDef skill) {
        long now = player.m_9236_().m_46467_();
        long end = player.getPersistentData().m_128454_("hanami_cd_end_" + skill.id);
        if (now < end) {
            // Adding 19 before dividing by 20 rounds ticks up to whole seconds: 21 ticks left
            // gives 2 and 20 ticks left gives 1.
            int remaining = (int) ((end - now + 19) / 20);
            player.m_213846_(Component.m_237110_("msg.jujutsu_origins.cooldown_remaining", remaining).m_130940_(ChatFormatting.RED));
            return true;
        }
        return false;
    }

    private static void setCooldown(ServerPlayer player, HanamiRegistry.SkillDef skill) {
        long now = player.m_9236_().m_46467_();
        // The value stored is an absolute end tick, not a remaining count, so it needs no update
        // while time passes.
        player.getPersistentData().m_128356_("hanami_cd_end_" + skill.id, now + skill.cooldownTicks);
    }

    private static void syncCooldowns(ServerPlayer player) {
        // Sends every skill's end tick, not only the skill just cast, in SKILLS array order, so
        // the client can index the array the same way.
        int count = HanamiRegistry.count();
        long[] ends = new long[count];
        for (int i = 0; i < count; i++) {
            ends[i] = player.getPersistentData().m_128454_("hanami_cd_end_" + HanamiRegistry.SKILLS[i].id);
        }
        AddonNetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new HanamiCooldownSyncMessage(ends));
    }

    // ═══════════════ WOOD SURF ═══════════════

    private static boolean castWoodSurf(ServerPlayer player, HanamiRegistry.SkillDef skill) {
        // The surf handler decides entry through isSurfActive and checkEnterPrereqs. The first
        // returns false without a message; the second's reply is up to that handler.
        if (HanamiWoodSurfHandler.isSurfActive(player)) return false;

        AttributeInstance ceAttr = player.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
        if (ceAttr == null || ceAttr.m_22135_() < skill.cost) {
            player.m_213846_(Component.m_237110_("msg.jujutsu_origins.not_enough_ce", (int) skill.cost).m_130940_(ChatFormatting.RED));
            return false;
        }

        AttributeInstance techAttr = player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
        if (techAttr != null && techAttr.m_22135_() != 0.0) {
            player.m_213846_(Component.m_237115_("msg.jujutsu_origins.technique_in_progress").m_130940_(ChatFormatting.RED));
            return false;
        }

        if (!HanamiWoodSurfHandler.checkEnterPrereqs(player)) return false;

        // Energy is subtracted only after checkEnterPrereqs passes; beginSurf then starts the
        // surf.
        ceAttr.m_22100_(ceAttr.m_22135_() - skill.cost);
        HanamiWoodSurfHandler.beginSurf(player);
        return true;
    }
}
