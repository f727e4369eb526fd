/*
 * Carries two ints, eaten then stage, and on receipt copies them into static fields of
 * ClientYujiBloodState. encode and decode must keep the same order, or the two values would arrive
 * swapped.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.ClientYujiBloodState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class YujiBloodStageSyncMessage {

    private final int eaten;
    private final int stage;

    public YujiBloodStageSyncMessage(int eaten, int stage) {
        this.eaten = eaten;
        this.stage = stage;
    }

    public static YujiBloodStageSyncMessage decode(FriendlyByteBuf buf) {
        return new YujiBloodStageSyncMessage(buf.readInt(), buf.readInt());
    }

    public static void encode(YujiBloodStageSyncMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.eaten);
        buf.writeInt(msg.stage);
    }

    public static void handler(YujiBloodStageSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // The assignments run inside enqueueWork, so they happen on the main thread instead of the
        // network thread.
        ctx.get().enqueueWork(() -> {
            ClientYujiBloodState.eaten = msg.eaten;
            ClientYujiBloodState.stage = msg.stage;
        });
        ctx.get().setPacketHandled(true);
    }
}
