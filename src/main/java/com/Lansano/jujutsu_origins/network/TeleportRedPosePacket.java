/*
 * Carries an entity id and a tick count, written with m_130130_ and read back with m_130242_ in
 * the same order. On receipt it hands both values to ClientPoseState.set on the client.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.client.ClientPoseState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * يُمرِّر entityId و `ticks` إلى ClientPoseState على العميل.
 */
public class TeleportRedPosePacket {

    private final int entityId;
    private final int ticks;

    public TeleportRedPosePacket(int entityId, int ticks) {
        this.entityId = entityId;
        this.ticks = ticks;
    }

    public static void encode(TeleportRedPosePacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.m_130130_(msg.ticks);
    }

    public static TeleportRedPosePacket decode(FriendlyByteBuf buf) {
        return new TeleportRedPosePacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handler(TeleportRedPosePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The fields are copied into final locals, which the nested lambdas capture.
        final int id = msg.entityId;
        final int t  = msg.ticks;
        // DistExecutor runs the inner lambda only on the client dist, so ClientPoseState is
        // referenced only there.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientPoseState.set(id, t)));
        ctx.get().setPacketHandled(true);
    }
}
