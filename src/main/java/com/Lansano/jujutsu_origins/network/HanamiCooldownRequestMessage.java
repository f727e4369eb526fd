/*
 * Answers a client's request with that player's Hanami skill cooldown end times. The request
 * carries no data, so encode writes nothing and decode just makes a new instance. On the server,
 * handler reads one stored long per registered skill and sends the array back, in a
 * HanamiCooldownSyncMessage, only to the requesting player.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.hanami.HanamiRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/** Client → Server: request the current Hanami skill cooldown list. */
public class HanamiCooldownRequestMessage {

    public static HanamiCooldownRequestMessage decode(FriendlyByteBuf buffer) {
        return new HanamiCooldownRequestMessage();
    }

    public static void encode(HanamiCooldownRequestMessage message, FriendlyByteBuf buffer) {
    }

    public static void handler(HanamiCooldownRequestMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Returns with no reply when there is no sending server player.
            if (player == null) return;

            int count = HanamiRegistry.count();
            long[] ends = new long[count];
            // Index i of the reply lines up with HanamiRegistry.SKILLS[i], read from the key
            // "hanami_cd_end_" plus that skill's id.
            for (int i = 0; i < count; i++) {
                ends[i] = player.getPersistentData().m_128454_(
                        "hanami_cd_end_" + HanamiRegistry.SKILLS[i].id);
            }
            AddonNetworkHandler.CHANNEL.sendTo(
                    new HanamiCooldownSyncMessage(ends),
                    player.f_8906_.f_9742_,
                    NetworkDirection.PLAY_TO_CLIENT);
        });
        context.setPacketHandled(true);
    }
}
