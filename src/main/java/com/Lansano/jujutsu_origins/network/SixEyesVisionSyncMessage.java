/*
 * Tells the client whether Six Eyes vision is allowed and its range, written as a boolean then an
 * int. The client handler passes both values to SixEyesVisionHandler.applyServerState.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.client.SixEyesVisionHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SixEyesVisionSyncMessage {
    private final boolean allowed;
    private final int range;

    public SixEyesVisionSyncMessage(boolean allowed, int range) {
        this.allowed = allowed;
        this.range = range;
    }

    public static void encode(SixEyesVisionSyncMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.allowed);
        buf.writeInt(msg.range);
    }

    public static SixEyesVisionSyncMessage decode(FriendlyByteBuf buf) {
        return new SixEyesVisionSyncMessage(buf.readBoolean(), buf.readInt());
    }

    public static void handler(SixEyesVisionSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the call only on the client distribution, which keeps the client-side
        // SixEyesVisionHandler from being touched where no client exists.
        ctx.get().enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                SixEyesVisionHandler.applyServerState(msg.allowed, msg.range)));
        ctx.get().setPacketHandled(true);
    }
}
