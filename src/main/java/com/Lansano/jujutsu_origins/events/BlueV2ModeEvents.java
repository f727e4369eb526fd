/*
 * Keeps each server player's Blue V2 teleport mode, pending teleport and recent-teleport tick
 * consistent across login, respawn, dimension change and death. The login, respawn and
 * dimension-change handlers each push the current mode to that player's client through sync, and
 * login first discards any pending teleport. A death clone copies the BlueV2Teleport flag from the
 * old player's persistent data to the new one. Each end-phase tick completes a pending teleport if
 * one is ready. The fall handler reads the BlueV2TpTick value to cancel falls shortly after a
 * teleport.
 */
package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.BlueV2ModeSyncMessage;
import com.Lansano.jujutsu_origins.utils.BlueV2TeleportLogic;
import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;

/**
 * Keeps the server-side "Blue V2" teleport-mode flag of each player in sync
 * with the client, finishes pending teleports on the server tick, cancels
 * fall damage for a short window after a teleport and carries the flag over
 * death.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class BlueV2ModeEvents {

    /**
     * Reads the mode through GojoBlueV2Util and sends it only to this player's own connection; a
     * failure while sending is swallowed, so no handler that calls this ever throws.
     */
    private static void sync(ServerPlayer player) {
        try {
            AddonNetworkHandler.CHANNEL.sendTo(
                    new BlueV2ModeSyncMessage(GojoBlueV2Util.isTeleportMode(player)),
                    player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
        } catch (Exception ignored) {
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Any queued teleport is dropped before the flag is sent, so a player who has just
            // logged in starts with none pending.
            BlueV2TeleportLogic.clearPending(sp);
            sync(sp);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) sync(sp);
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) sync(sp);
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Only a death clone copies the flag; other clones are left untouched by this handler.
        if (!event.isWasDeath()) return;
        try {
            boolean mode = event.getOriginal().getPersistentData().m_128471_("BlueV2Teleport");
            event.getEntity().getPersistentData().m_128379_("BlueV2Teleport", mode);
        } catch (Exception ignored) {
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both START and END phases, so acting only at END gives one teleport
        // check per tick.
        if (event.phase != TickEvent.Phase.END) return;

        if (event.player instanceof ServerPlayer sp) {
            try {
                // A null result means no teleport is ready; otherwise the returned destination is
                // completed in the player's current level.
                Vec3 dest = BlueV2TeleportLogic.pollCrossing(sp);
                if (dest != null) BlueV2TeleportLogic.finishTeleport(sp.m_284548_(), sp, dest);
            } catch (Exception ignored) {
            }
            return;
        }
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        try {
            long tpTick = sp.getPersistentData().m_128454_("BlueV2TpTick");
            // Zero or below means no teleport tick is recorded, so the fall is left as it is.
            if (tpTick <= 0) return;
            long now = sp.m_9236_().m_46467_();
            // Example: a teleport stored at tick 1000 cancels falls through tick 1099, while at
            // tick 1100 the difference is 100 and normal damage applies.
            if (now - tpTick < 100) { // ~5s after the teleport
                event.setDistance(0);
                event.setDamageMultiplier(0);
            }
        } catch (Exception ignored) {
        }
    }
}
