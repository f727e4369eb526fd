/*
 * Periodically spawns one of each listed NPC type in the overworld near a player whose level falls
 * in that type's range. A single static counter shared by all levels triggers the work every
 * SPAWN_INTERVAL server ticks; each trigger counts the entities of each type that pass the m_6084_
 * check and, for each type below MAX_PER_TYPE, calls spawnNpcNearQualifiedPlayer. That method
 * walks the player list, rolls a 10 in 100 chance per eligible player, picks a point 30 to 50
 * blocks away, finds ground with findGround and adds at most one mob. Player levels come from the
 * capability read in getPlayerLevel.
 */
package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.init.ModEntities;

import java.util.List;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class NpcSpawnController {

    /**
     * Counts server ticks since the last spawn pass, across all levels.
     */
    private static int tickCounter = 0;
    /**
     * With a cap of 1, a type is only considered for spawning when no entity of that type passes
     * the m_6084_ check in the level.
     */
    private static final int MAX_PER_TYPE        = 1;
    private static final int SPAWN_INTERVAL      = 2400; // ~2 minutes

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (++tickCounter < SPAWN_INTERVAL) return;
        // Reset before the level loop, so a trigger that spawns nothing still waits another full
        // interval.
        tickCounter = 0;

        for (ServerLevel level : event.getServer().m_129785_()) {
            // Overworld only
            if (level.m_46472_() != Level.f_46428_) continue;

            // Counts are taken before the empty-player check, but only levels with players reach
            // the spawn calls.
            long miwaCount     = level.m_143280_(ModEntities.MIWA.get(),   e -> e.m_6084_()).size();
            long maiCount      = level.m_143280_(ModEntities.MAI_ZENIN.get(), e -> e.m_6084_()).size();
            long kuchisakeCount= level.m_143280_(ModEntities.JUREI_KUCHISAKE_ONNA.get(), e -> e.m_6084_()).size();
            long uraumeCount   = level.m_143280_(ModEntities.URAUME.get(), e -> e.m_6084_()).size();
            long shokoCount    = level.m_143280_(ModEntities.SHOKO.get(), e -> e.m_6084_()).size();

            List<ServerPlayer> players = level.m_6907_();
            if (players.isEmpty()) continue;

            // Level ranges per type are inclusive and overlap, e.g. a level 30 player qualifies
            // for MAI_ZENIN, SHOKO and none of the others.
            if (miwaCount < MAX_PER_TYPE) {
                spawnNpcNearQualifiedPlayer(level, players, ModEntities.MIWA.get(),
                    1, 25);
            }
            if (maiCount < MAX_PER_TYPE) {
                spawnNpcNearQualifiedPlayer(level, players, ModEntities.MAI_ZENIN.get(),
                    25, 50);
            }
            if (uraumeCount < MAX_PER_TYPE) {
                spawnNpcNearQualifiedPlayer(level, players, ModEntities.URAUME.get(),
                    35, 70);
            }
            if (shokoCount < MAX_PER_TYPE) {
                spawnNpcNearQualifiedPlayer(level, players, ModEntities.SHOKO.get(),
                    10, 40);
            }
            if (kuchisakeCount < MAX_PER_TYPE) {
                spawnNpcNearQualifiedPlayer(level, players, ModEntities.JUREI_KUCHISAKE_ONNA.get(),
                    50, 100);
            }
        }
    }

    /**
     * Tries players in list order and stops after the first successful spawn, so each call adds at
     * most one mob and earlier players in the list get the first rolls.
     */
    private static void spawnNpcNearQualifiedPlayer(ServerLevel level, List<ServerPlayer> players,
                                                   EntityType<? extends Mob> entityType,
                                                   int minPlayerLevel,
                                                   int maxPlayerLevel) {
        for (ServerPlayer player : players) {
            double playerLevel = getPlayerLevel(player);
            // Bounds are inclusive: a level of exactly maxPlayerLevel still qualifies.
            if (playerLevel < minPlayerLevel || playerLevel > maxPlayerLevel) continue;
            // 10% chance to spawn for eligible players
            if (level.f_46441_.m_188503_(100) >= 10) continue;

            // Pick a random position within 30-50 blocks of the player
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            // Distance runs from 30 up to 50 because the random factor is scaled by 20.
            double distance = 30 + level.f_46441_.m_188500_() * 20;

            // Example: a player at x 0, z 0 with angle 0 and distance 40 gives a spawn point at x
            // 40, z 0.
            double spawnX = player.m_20185_() + Math.cos(angle) * distance;
            double spawnZ = player.m_20189_() + Math.sin(angle) * distance;
            double spawnY = player.m_20186_();

            // The casts truncate toward zero, so -0.7 becomes 0 rather than -1.
            BlockPos pos = new BlockPos((int) spawnX, (int) spawnY, (int) spawnZ);
            // Find a valid ground position
            BlockPos groundPos = findGround(level, pos);
            // No ground found within the scanned band skips this player, and the loop moves on to
            // the next.
            if (groundPos == null) continue;

            BlockState groundState = level.m_8055_(groundPos.m_7495_());
            if (groundState.m_60795_()) continue;

            Mob entity = entityType.m_20615_(level);
            if (entity == null) continue;
            entity.m_7678_(groundPos.m_123341_() + 0.5, groundPos.m_123342_(), groundPos.m_123343_() + 0.5,
                         level.f_46441_.m_188501_() * 360, 0);
            entity.m_6518_(level, level.m_6436_(groundPos),
                MobSpawnType.NATURAL, null, null);
            level.m_7967_(entity);
            return; // Spawned one, done
        }
    }

    /**
     * Scans from 5 above the start down to 9 below it, 15 cells in all, and returns the cell after
     * the first one that fails the block check while the cell after it passes; null when none
     * match.
     */
    private static BlockPos findGround(ServerLevel level, BlockPos start) {
        for (int y = start.m_123342_() + 5; y > start.m_123342_() - 10; y--) {
            BlockPos pos = new BlockPos(start.m_123341_(), y, start.m_123343_());
            BlockState state = level.m_8055_(pos);
            BlockState above = level.m_8055_(pos.m_7494_());
            if (!state.m_60795_() && above.m_60795_()) {
                return pos.m_7494_();
            }
        }
        return null;
    }

    /**
     * Missing capability data or any exception yields 0, which is below every minimum used in
     * onServerTick, so such players never qualify.
     */
    private static double getPlayerLevel(Player player) {
        try {
            JujutsuKaisenModVariables.PlayerVariables vars = player.getCapability(
                    JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            if (vars == null) return 0;
            return vars.Player_Level;
        } catch (Exception e) {
            return 0;
        }
    }
}
