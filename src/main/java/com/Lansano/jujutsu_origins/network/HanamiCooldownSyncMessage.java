/*
 * Carries one cooldown end time per Hanami skill from the server to the client. The array goes on
 * the wire as a count followed by the values. On the client, handler swaps it into
 * ClientHanamiCooldowns on the main thread.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.ClientHanamiCooldowns;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server → Client: sends the player's current Hanami skill cooldown end times. */
public class HanamiCooldownSyncMessage {

    private final long[] cooldownEndTimes;

    public HanamiCooldownSyncMessage(long[] cooldownEndTimes) {
        this.cooldownEndTimes = cooldownEndTimes;
    }

    public static HanamiCooldownSyncMessage decode(FriendlyByteBuf buffer) {
        // The length is taken from the buffer, so a count of 0 gives an empty array.
        int n = buffer.readInt();
        long[] arr = new long[n];
        for (int i = 0; i < n; i++) arr[i] = buffer.readLong();
        return new HanamiCooldownSyncMessage(arr);
    }

    public static void encode(HanamiCooldownSyncMessage message, FriendlyByteBuf buffer) {
        // An int count and then an 8-byte long per entry, so three skills take 4 + 24 = 28 bytes.
        buffer.writeInt(message.cooldownEndTimes.length);
        for (long t : message.cooldownEndTimes) buffer.writeLong(t);
    }

    public static void handler(HanamiCooldownSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Replaces the client array as a whole with the decoded one.
        context.enqueueWork(() ->
                ClientHanamiCooldowns.cooldownEndTimes = message.cooldownEndTimes);
        context.setPacketHandled(true);
    }
}
