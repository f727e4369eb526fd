/*
 * Sends each player who logs in on the server their domain settings, built by
 * DomainSettingsSyncMessage.forPlayer.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.DomainSettingsSyncMessage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class SettingsSyncHandler {

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are addressed, since the packet target must be a ServerPlayer.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        AddonNetworkHandler.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                DomainSettingsSyncMessage.forPlayer(player)
        );
    }
}
