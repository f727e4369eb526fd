/*
 * Runs a server-side state machine that lets a player whose character-number attribute is exactly
 * 8 sink into the ground, travel beneath the surface and come back up. castWoodSurf checks the
 * prerequisites and then beginEnter writes the entry data into the player's persistent data. Each
 * start-phase player tick then drives tickEntering, which switches the player to spectator mode
 * with a marker entity after a short delay, and afterwards tickBurrowed, which pins the player
 * under the surface and enforces the limits on energy, range, time and sneaking. surface and
 * cleanupState both restore the saved game mode and clear the keys, but only surface plays
 * effects. Hurt events record a tick that serves as the re-entry cooldown, and death or logout
 * clean up the state.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.hanami.HanamiGroundTearEntity;
import com.Lansano.jujutsu_origins.hanami.HanamiWoodBallEntity;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.WoodSurfAnimPacket;

import java.util.Collections;
import java.util.UUID;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber
public class HanamiWoodSurfHandler {

    /**
     * The state key holds one of the STATE_ constants, and a player with no stored state reads as
     * 0, which is STATE_NONE.
     */
    private static final String NBT_STATE           = "JujutsuOriginsWoodSurfState";
    private static final String NBT_TRAVEL_TIME     = "JujutsuOriginsWoodSurfTravelTime";
    /**
     * Holds the game mode id saved before spectator mode is applied, so the player's mode can be
     * restored on any exit path.
     */
    private static final String NBT_PREV_GAMEMODE   = "JujutsuOriginsWoodSurfPrevGameMode";
    private static final String NBT_MARKER_UUID     = "JujutsuOriginsWoodSurfMarkerId";
    private static final String NBT_SNEAK_TICKS     = "JujutsuOriginsWoodSurfSneakTicks";
    private static final String NBT_GROUND_Y        = "JujutsuOriginsWoodSurfGroundY";
    /**
     * Written by onPlayerHurt from the player's tick counter and compared against it in
     * checkEnterPrereqs.
     */
    private static final String NBT_LAST_DAMAGE_TICK = "JujutsuOriginsWoodSurfLastDamageTick";
    /**
     * The entry X and Z are the centre of the range check and are removed again on exit.
     */
    private static final String NBT_ENTRY_X         = "JujutsuOriginsWoodSurfEntryX";
    private static final String NBT_ENTRY_Z         = "JujutsuOriginsWoodSurfEntryZ";

    /**
     * Zero is deliberately the inactive state, so the absence of a stored state means not surfing.
     */
    private static final int    STATE_NONE       = 0;
    private static final int    STATE_ENTERING   = 1;
    private static final int    STATE_BURROWED   = 2;
    /**
     * The number of ticks the player is held still above ground before going under.
     */
    private static final int    ENTER_ANIM_TICKS = 12;
    /**
     * 20 ticks per second times 60 gives 1200 ticks, a one-minute cap on travel.
     */
    private static final int    MAX_TRAVEL_TICKS = 20 * 60;
    /**
     * The number of consecutive sneaking ticks needed to surface voluntarily.
     */
    private static final int    EXIT_SNEAK_TICKS = 15;
    private static final double BONEMEAL_RADIUS  = 8.0;
    private static final int    PARTICLE_COUNT   = 40;
    /**
     * How far above the surface height the player's Y may go before a forced surface.
     */
    private static final double GROUND_LEEWAY    = 0.35;

    /**
     * The character-number attribute must equal this value exactly for any part of the ability to
     * run.
     */
    private static final double HANAMI_CHARACTER_NUMBER = 8.0;
    private static final int    DAMAGE_COOLDOWN_TICKS   = 20 * 60;
    public  static final double MAX_RANGE_BLOCKS        = 60.0;
    /**
     * Squaring the range lets the range check skip a square root: 60 × 60 = 3600.
     */
    private static final double MAX_RANGE_SQR           = MAX_RANGE_BLOCKS * MAX_RANGE_BLOCKS;
    /**
     * One cursed-energy point is drained on every 20th burrowed tick.
     */
    private static final int    DRAIN_INTERVAL_TICKS    = 20;
    private static final double DRAIN_PER_SECOND        = 1.0;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // A player tick event fires in both phases, so filtering on START handles each tick once.
        if (event.phase != TickEvent.Phase.START) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // If the player stops being this character while surfing, cleanupState restores the game
        // mode and removes the marker instead of leaving them stranded.
        if (!isHanami(player)) {
            if (player.getPersistentData().m_128451_(NBT_STATE) != STATE_NONE) cleanupState(player);
            return;
        }

        // STATE_NONE matches neither branch, so idle players cost only this read.
        int state = player.getPersistentData().m_128451_(NBT_STATE);
        if      (state == STATE_ENTERING) tickEntering(player);
        else if (state == STATE_BURROWED) tickBurrowed(player);
    }

    
    /**
     * The flag key is "ability_disabled_" plus the given key, and a missing flag reads as false.
     */
    private static boolean isAbilityDisabled(ServerPlayer player, String key) {
        return player.getPersistentData().m_128471_("ability_disabled_" + key);
    }

    // public entry points

    /** Returns the current Wood Surf state. */
    public static int getSurfState(ServerPlayer player) {
        return player.getPersistentData().m_128451_(NBT_STATE);
    }

    /** Returns true if Wood Surf is active in either entering or burrowed state. */
    public static boolean isSurfActive(ServerPlayer player) {
        int s = getSurfState(player);
        return s == STATE_ENTERING || s == STATE_BURROWED;
    }

    /** Returns true if the player is currently burrowed. */
    public static boolean isBurrowed(ServerPlayer player) {
        return getSurfState(player) == STATE_BURROWED;
    }

    /**
     * Checks whether Wood Surf can be entered.
     * Shows cooldown message if applicable.
     */
    public static boolean checkEnterPrereqs(ServerPlayer player) {
        if (!isHanami(player))                return false;
        if (isAbilityDisabled(player, "hanami_wood_surf")) return false;
        if (isSurfActive(player))             return false;

        if (player.getPersistentData().m_128441_(NBT_LAST_DAMAGE_TICK)) {
            int lastDamage = player.getPersistentData().m_128451_(NBT_LAST_DAMAGE_TICK);
            // The result is the number of ticks since the last recorded damage.
            int ticksSinceDamage = player.f_19797_ - lastDamage;
            // tick counter restarts on reload, so a stored tick ahead of it has expired
            if (ticksSinceDamage >= 0 && ticksSinceDamage < DAMAGE_COOLDOWN_TICKS) {
                // The remaining ticks are turned into whole seconds, rounded up. For example, with
                // 100 ticks since damage, 1100 ticks remain and (1100 + 19) / 20 = 55; with 1101
                // remaining the result is 56.
                int remaining = (DAMAGE_COOLDOWN_TICKS - ticksSinceDamage + 19) / 20;
                player.m_5661_(
                    Component.m_237110_("msg.jujutsu_origins.wood_surf_damage_cooldown", remaining)
                             .m_130940_(ChatFormatting.RED), true);
                return false;
            }
        }

        Level level = player.m_9236_();
        if (level instanceof ServerLevel serverLevel) {
            // Checks the block directly beneath the block the player stands in.
            BlockPos below = player.m_20183_().m_7495_();
            BlockState belowState = serverLevel.m_8055_(below);
            // Air, fluids and blocks with negative hardness all fail, and the player gets a red
            // action-bar message.
            if (!isDiggable(belowState) || !belowState.m_60819_().m_76178_()) {
                player.m_5661_(
                    Component.m_237115_("msg.jujutsu_origins.wood_surf_need_ground")
                             .m_130940_(ChatFormatting.RED), true);
                return false;
            }
            return true;
        }
        // Only a non-server level reaches this point, and it is rejected without a message.
        return false;
    }

    /** Starts Wood Surf without checking prerequisites. */
    public static void beginSurf(ServerPlayer player) {
        // No prerequisites are checked here, so callers must run checkEnterPrereqs first, as
        // castWoodSurf does.
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;
        beginEnter(player, serverLevel);
    }

    /**
     * Casts Wood Surf.
     * Handles enter, and exit from burrowed state.
     *
     * @return true if the cast was executed, false if it was blocked
     */
    public static boolean castWoodSurf(ServerPlayer player) {
        if (!isHanami(player))                return false;
        if (isAbilityDisabled(player, "hanami_wood_surf")) return false;

        int state = getSurfState(player);

        // casting while underground surfaces
        if (state == STATE_BURROWED) {
            // A cast while burrowed surfaces the player as a voluntary exit, which selects the
            // non-forced sounds and message.
            surface(player, false);
            return true;
        }

        // already entering
        if (state == STATE_ENTERING) return false;

        // check prereqs, then enter
        if (!checkEnterPrereqs(player)) return false;
        beginSurf(player);
        return true;
    }

    // state: enter

    private static void beginEnter(ServerPlayer player, ServerLevel level) {
        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();
        float  yaw = player.m_146908_();

        // The current game mode id is saved before anything else changes, because tickEntering
        // later replaces the mode with spectator.
        player.getPersistentData().m_128405_(NBT_PREV_GAMEMODE, player.f_8941_.m_9290_().m_46392_());
        player.getPersistentData().m_128405_(NBT_STATE,       STATE_ENTERING);
        // The travel counter starts at 0 and counts the entering delay first; tickEntering resets
        // it to 0 again when burrowing begins.
        player.getPersistentData().m_128405_(NBT_TRAVEL_TIME, 0);
        player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
        // The feet Y is floored to a block level; tickBurrowed overwrites it every tick with the
        // heightmap value.
        player.getPersistentData().m_128405_(NBT_GROUND_Y,    (int) Math.floor(y));
        player.getPersistentData().m_128347_(NBT_ENTRY_X,  x);
        player.getPersistentData().m_128347_(NBT_ENTRY_Z,  z);
        spawnGroundTear(level, x, y, z, yaw, false);
        // This string key is set for the entering phase only and is removed in tickEntering, in
        // surface and in cleanupState.
        player.getPersistentData().m_128359_("animation", "simple_domain");
        // The START animation packet goes only to this player's client.
        AddonNetworkHandler.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new WoodSurfAnimPacket(WoodSurfAnimPacket.Action.START));

        level.m_6263_(null, x, y, z, SoundEvents.f_11993_,  SoundSource.PLAYERS, 1.2F, 0.7F);
        level.m_6263_(null, x, y, z, SoundEvents.f_144073_, SoundSource.PLAYERS, 1.4F, 0.8F);
        level.m_6263_(null, x, y, z, SoundEvents.f_144206_, SoundSource.PLAYERS, 1.3F, 0.9F);
        level.m_6263_(null, x, y, z, SoundEvents.f_12599_,  SoundSource.PLAYERS, 1.0F, 0.6F);
        level.m_6263_(null, x, y, z, SoundEvents.f_11862_,  SoundSource.PLAYERS, 0.8F, 0.8F);

        player.m_5661_(
            Component.m_237115_("msg.jujutsu_origins.wood_surf_enter"), true);

        // Velocity is zeroed here and again on every entering tick to hold the player in place
        // during the animation.
        player.m_20334_(0, 0, 0);
    }

    private static void tickEntering(ServerPlayer player) {
        player.m_20334_(0, 0, 0);

        int ticks = player.getPersistentData().m_128451_(NBT_TRAVEL_TIME) + 1;
        player.getPersistentData().m_128405_(NBT_TRAVEL_TIME, ticks);

        // Ticks 1 to 11 only freeze the player; on the 12th tick the transition below runs.
        if (ticks < ENTER_ANIM_TICKS) return;

        Level rawLevel = player.m_9236_();
        if (!(rawLevel instanceof ServerLevel level)) return;

        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();
        float  yaw = player.m_146908_();
        // Spectator mode is what lets the player pass under the ground; the mode saved in
        // beginEnter is restored by restoreGameMode.
        player.m_143403_(GameType.SPECTATOR);
        player.getPersistentData().m_128473_("animation");
        AddonNetworkHandler.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new WoodSurfAnimPacket(WoodSurfAnimPacket.Action.STOP));
        // The marker is spawned at the player's position with the player as owner, and its UUID is
        // stored so that findMarker can look it up on later ticks.
        HanamiWoodBallEntity marker = new HanamiWoodBallEntity(ModEntities.HANAMI_WOOD_BALL.get(), level);
        marker.m_7678_(x, y, z, yaw, 0.0F);
        marker.ownerUUID = player.m_20149_();
        marker.setAnimState("submerged");
        level.m_7967_(marker);
        player.getPersistentData().m_128362_(NBT_MARKER_UUID, marker.m_20148_());
        // The state switches to burrowed only after the marker exists, and the counter restarts so
        // travel time is measured from zero.
        player.getPersistentData().m_128405_(NBT_STATE,       STATE_BURROWED);
        player.getPersistentData().m_128405_(NBT_TRAVEL_TIME, 0);
    }

    // state: burrowed

    private static void tickBurrowed(ServerPlayer player) {
        Level rawLevel = player.m_9236_();
        if (!(rawLevel instanceof ServerLevel level)) return;

        // The surface height is read from the WORLD_SURFACE heightmap at the player's current
        // column and is recomputed every tick as the player moves.
        int groundY = level.m_6924_(Heightmap.Types.WORLD_SURFACE,
            player.m_146903_(), player.m_146907_());
        player.getPersistentData().m_128405_(NBT_GROUND_Y, groundY);

        // The player is pinned 0.6 below the surface: with groundY 64, targetY is 63.4, and a
        // teleport happens only when the player is more than 0.02 away from it.
        double targetY = groundY - 0.6;
        if (Math.abs(player.m_20186_() - targetY) > 0.02) {
            player.m_6021_(player.m_20185_(), targetY, player.m_20189_());
        }
        // Horizontal velocity is kept so the player can still travel; only vertical motion is
        // cancelled.
        player.m_20334_(player.m_20184_().f_82479_, 0, player.m_20184_().f_82481_);

        // With groundY 64, any Y above 64.35 forces a surface.
        if (player.m_20186_() > groundY + GROUND_LEEWAY) {
            surface(player, true);
            return;
        }

        // range check: force surface if too far from entry
        double entryX = player.getPersistentData().m_128459_(NBT_ENTRY_X);
        double entryZ = player.getPersistentData().m_128459_(NBT_ENTRY_Z);
        double dx = player.m_20185_() - entryX;
        double dz = player.m_20189_() - entryZ;
        // For example, dx 50 and dz 40 give 2500 + 1600 = 4100, which is more than 3600, so the
        // player is forced up.
        if (dx * dx + dz * dz > MAX_RANGE_SQR) {
            player.m_5661_(
                Component.m_237115_("msg.jujutsu_origins.wood_surf_range_limit")
                         .m_130940_(ChatFormatting.RED), true);
            surface(player, true);
            return;
        }

        // The marker is moved to the player's column at surface height every tick so it tracks the
        // player underground.
        Entity markerRaw = findMarker(player, level);
        if (markerRaw instanceof HanamiWoodBallEntity marker) {
            marker.syncToSurfacePoint(player.m_20185_(), groundY, player.m_20189_(), player.m_146908_());
        }

        // CE drain: 1 point per second
        int travelTime = player.getPersistentData().m_128451_(NBT_TRAVEL_TIME) + 1;
        player.getPersistentData().m_128405_(NBT_TRAVEL_TIME, travelTime);
        // The drain runs at travel ticks 20, 40, 60 and so on.
        if (travelTime % DRAIN_INTERVAL_TICKS == 0) {
            AttributeInstance ce = player.m_21051_(
                JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
            // A missing attribute, or less than one point left, ends the surf before any
            // subtraction. Otherwise the current value minus 1 is written back as the new base.
            if (ce == null || ce.m_22135_() < DRAIN_PER_SECOND) {
                player.m_5661_(
                    Component.m_237115_("msg.jujutsu_origins.wood_surf_out_of_ce")
                             .m_130940_(ChatFormatting.RED), true);
                surface(player, true);
                return;
            }
            ce.m_22100_(ce.m_22135_() - DRAIN_PER_SECOND);
        }

        // This check runs after the drain, so tick 1200 both drains energy and then ejects the
        // player.
        if (travelTime >= MAX_TRAVEL_TICKS) {
            player.m_5661_(
                Component.m_237115_("msg.jujutsu_origins.wood_surf_force_eject"), true);
            surface(player, true);
            return;
        }

        // Holding sneak counts up to 15 for an unforced exit, and releasing sneak for even one
        // tick resets the count to 0.
        if (player.m_6144_()) {
            int sneakTicks = player.getPersistentData().m_128451_(NBT_SNEAK_TICKS) + 1;
            player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, sneakTicks);
            if (sneakTicks >= EXIT_SNEAK_TICKS) surface(player, false);
        } else {
            if (player.getPersistentData().m_128451_(NBT_SNEAK_TICKS) > 0)
                player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
        }
    }

    // surface transition

    private static void surface(ServerPlayer player, boolean forced) {
        Level rawLevel = player.m_9236_();
        // Without a server level no effects or teleport are possible, so only the stored state is
        // cleared.
        if (!(rawLevel instanceof ServerLevel level)) {
            cleanupState(player);
            return;
        }

        int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE,
            player.m_146903_(), player.m_146907_());
        double x = player.m_20185_();
        double z = player.m_20189_();
        double y = (double) surfaceY;
        // The game mode is restored before the teleport so the player leaves spectator mode while
        // standing on the surface.
        restoreGameMode(player);

        // An empty relative-movement set makes every coordinate absolute, and the player's current
        // yaw and pitch are kept.
        player.m_264318_(level, x, y, z, Collections.emptySet(), player.m_146908_(), player.m_146909_());
        player.m_20334_(0, 0, 0);
        // Resetting the accumulated fall distance stops the upward teleport from carrying over
        // earlier falling.
        player.f_19789_ = 0;

        Entity markerRaw = findMarker(player, level);
        // The marker plays its emerge animation and is discarded 14 ticks later if it is still
        // alive.
        if (markerRaw instanceof HanamiWoodBallEntity marker) {
            marker.syncToSurfacePoint(x, y, z, player.m_146908_());
            marker.setAnimState("emerge");
            HanamiWoodBallEntity burst = marker;
            JujutsuKaisenMod.queueServerWork(
                14,
                () -> { if (burst.m_6084_()) burst.m_146870_(); });
        }
        spawnGroundTear(level, x, y, z, player.m_146908_(), true);

        // The forced flag only changes the pitch of some of these sounds.
        level.m_6263_(null, x, y, z, SoundEvents.f_11993_,  SoundSource.PLAYERS, 1.4F, forced ? 1.3F : 1.1F);
        level.m_6263_(null, x, y, z, SoundEvents.f_144073_, SoundSource.PLAYERS, 1.5F, 1.2F);
        level.m_6263_(null, x, y, z, SoundEvents.f_144206_, SoundSource.PLAYERS, 1.5F, 1.0F);
        level.m_6263_(null, x, y, z, SoundEvents.f_12601_,  SoundSource.PLAYERS, 1.2F, forced ? 0.8F : 0.9F);
        level.m_6263_(null, x, y, z, SoundEvents.f_11867_,  SoundSource.PLAYERS, 1.0F, forced ? 0.7F : 0.9F);
        applyBoneMealBurst(level, x, y, z);

        // The ground Y, the saved game mode and the last-damage tick are left in place; every
        // other surf key is cleared.
        player.getPersistentData().m_128405_(NBT_STATE,       STATE_NONE);
        player.getPersistentData().m_128405_(NBT_TRAVEL_TIME, 0);
        player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
        player.getPersistentData().m_128473_(NBT_MARKER_UUID);
        player.getPersistentData().m_128473_(NBT_ENTRY_X);
        player.getPersistentData().m_128473_(NBT_ENTRY_Z);
        player.getPersistentData().m_128473_("animation");
        // STOP is sent even when the entering animation already stopped, which keeps the client in
        // sync on every exit path.
        AddonNetworkHandler.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new WoodSurfAnimPacket(WoodSurfAnimPacket.Action.STOP));

        player.m_5661_(
            Component.m_237115_(forced
                ? "msg.jujutsu_origins.wood_surf_forced_surface"
                : "msg.jujutsu_origins.wood_surf_exit"), true);
    }

    // shared vfx helper
    /**
     * Spawns the HanamiGroundTearEntity at (x, y, z) and plays the opening
     * animation immediately, then schedules the hold and close animations.
     * Also fires matching particle bursts.
     *
     * @param violent  true = surfacing (larger burst), false = entering the ground
     */
    private static void spawnGroundTear(
            ServerLevel level, double x, double y, double z, float yaw,
            boolean violent) {

        // The tear entity starts in its opening animation; the scheduled tasks below move it
        // through the hold and close animations.
        HanamiGroundTearEntity tear = new HanamiGroundTearEntity(
            ModEntities.HANAMI_GROUND_TEAR.get(), level);
        tear.m_7678_(x, y, z, yaw, 0.0F);
        tear.setViolent(violent);
        tear.setAnimState("tear_open");
        level.m_7967_(tear);

        // A violent tear uses 50 particles in the first burst instead of 30; the other two bursts
        // are the same size either way.
        level.m_8767_(ParticleTypes.f_123797_,
            x, y + 0.1, z, violent ? 50 : 30, 0.8, 0.2, 0.8, 0.08);
        level.m_8767_(ParticleTypes.f_123759_,
            x, y + 0.2, z, 15, 0.6, 0.15, 0.6, 0.03);
        level.m_8767_(ParticleTypes.f_123777_,
            x, y + 0.3, z, 8, 0.5, 0.1, 0.5, 0.02);

        // hold after opening; close after hold
        int holdDelay  = violent ? 8  : 10;
        int closeDelay = holdDelay + (violent ? 6 : 8);
        JujutsuKaisenMod.queueServerWork(
            holdDelay,
            () -> { if (tear.m_6084_()) tear.setAnimState("tear_hold"); });
        JujutsuKaisenMod.queueServerWork(
            closeDelay,
            () -> { if (tear.m_6084_()) tear.setAnimState("tear_close"); });
    }

    // vfx

    private static void applyBoneMealBurst(ServerLevel level, double cx, double cy, double cz) {
        // Spawns 40 particles one block above the exit point, spread 4 blocks horizontally.
        level.m_8767_(ParticleTypes.f_123748_,
            cx, cy + 1, cz, PARTICLE_COUNT, 4.0, 0.8, 4.0, 0.05);
    }

    // utility

    private static boolean isDiggable(BlockState state) {
        // Air and any block holding a fluid are rejected.
        if (state.m_60795_()) return false;
        if (!state.m_60819_().m_76178_()) return false;
        try {
            // Hardness is queried without a level, at the origin position; a negative value means
            // unbreakable, and any exception is treated as not diggable.
            float hardness = state.m_60800_(null, BlockPos.f_121853_);
            return hardness >= 0.0F;
        } catch (Exception e) {
            return false;
        }
    }

    private static Entity findMarker(ServerPlayer player, ServerLevel level) {
        // Returns null when no marker UUID is stored, so callers must handle null.
        if (!player.getPersistentData().m_128403_(NBT_MARKER_UUID)) return null;
        UUID markerId = player.getPersistentData().m_128342_(NBT_MARKER_UUID);
        // The lookup returns null if the marker is no longer in this level.
        return level.m_8791_(markerId);
    }

    private static boolean isHanami(ServerPlayer player) {
        AttributeInstance attr = player.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
        // This is an exact double comparison, so only the value 8.0 qualifies.
        return attr != null && attr.m_22135_() == HANAMI_CHARACTER_NUMBER;
    }

    private static void restoreGameMode(ServerPlayer player) {
        // A missing saved id reads as 0, and an unknown id falls back to survival mode.
        int id = player.getPersistentData().m_128451_(NBT_PREV_GAMEMODE);
        GameType mode = GameType.m_46393_(id);
        if (mode == null) mode = GameType.SURVIVAL;
        player.m_143403_(mode);
    }

    private static void cleanupState(ServerPlayer player) {
        // Returns early for idle players, so the death and logout handlers cost nothing for them.
        if (player.getPersistentData().m_128451_(NBT_STATE) == STATE_NONE) return;
        Level rawLevel = player.m_9236_();
        if (rawLevel instanceof ServerLevel level) {
            Entity markerRaw = findMarker(player, level);
            // Unlike surface, the marker is removed immediately, with no emerge animation.
            if (markerRaw != null) markerRaw.m_146870_();
        }
        restoreGameMode(player);
        player.getPersistentData().m_128405_(NBT_STATE,       STATE_NONE);
        player.getPersistentData().m_128405_(NBT_TRAVEL_TIME, 0);
        player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
        player.getPersistentData().m_128473_(NBT_MARKER_UUID);
        player.getPersistentData().m_128473_(NBT_ENTRY_X);
        player.getPersistentData().m_128473_(NBT_ENTRY_Z);
        player.getPersistentData().m_128473_("animation");
    }

    // events

    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isHanami(player)) return;
        // Every hurt event overwrites the stored tick, so each new hit restarts the full cooldown.
        player.getPersistentData().m_128405_(NBT_LAST_DAMAGE_TICK, player.f_19797_);
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Dying while surfing restores the game mode and removes the marker.
        if (event.getEntity() instanceof ServerPlayer player) cleanupState(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // On logout the game mode is restored and the marker removed before the player leaves.
        if (event.getEntity() instanceof ServerPlayer player) cleanupState(player);
    }
}
