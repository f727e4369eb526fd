/*
 * Answers an empty client request with a YujiBloodStageSyncMessage holding the sender's eaten
 * count and stage, both read from CursedWombUtil. The reply goes out on
 * AddonNetworkHandler.CHANNEL to the sender's connection as PLAY_TO_CLIENT.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.utils.CursedWombUtil;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class YujiBloodStageRequestMessage {

    public static YujiBloodStageRequestMessage decode(FriendlyByteBuf buf) {
        return new YujiBloodStageRequestMessage();
    }

    /**
     * There is no payload: encode writes nothing and decode reads nothing.
     */
    public static void encode(YujiBloodStageRequestMessage msg, FriendlyByteBuf buf) {}

    public static void handler(YujiBloodStageRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Without a sender there is no connection to reply to.
            if (player == null) return;
            int eaten = CursedWombUtil.getEaten(player);
            int stage = CursedWombUtil.getYujiStage(player);
            AddonNetworkHandler.CHANNEL.sendTo(
                    new YujiBloodStageSyncMessage(eaten, stage),
                    player.f_8906_.f_9742_,
                    NetworkDirection.PLAY_TO_CLIENT);
        });
        context.setPacketHandled(true);
    }
}
