/*
 * Tells the client to run ClientDismantleCamera with a target entity id and a tick count; the
 * handler only acts on the client dist.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.client.ClientDismantleCamera;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class DismantleCameraMessage {

    private final int targetId;
    private final int ticks;

    public DismantleCameraMessage(int targetId, int ticks) {
        this.targetId = targetId;
        this.ticks = ticks;
    }

    public static void encode(DismantleCameraMessage p, FriendlyByteBuf buf) {
        // The id and the tick count use different write calls, so decode must use the matching
        // reads in the same order.
        buf.writeInt(p.targetId);
        buf.m_130130_(p.ticks);
    }

    public static DismantleCameraMessage decode(FriendlyByteBuf buf) {
        return new DismantleCameraMessage(buf.readInt(), buf.m_130242_());
    }

    public static void handler(DismantleCameraMessage p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientDismantleCamera.set(p.targetId, p.ticks)));
        ctx.get().setPacketHandled(true);
    }
}
