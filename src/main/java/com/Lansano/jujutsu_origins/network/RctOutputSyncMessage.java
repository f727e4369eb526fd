/*
 * Copies a snapshot of ten server-side rct values to the client, where they are stored in the
 * static fields of ClientRctState. The fields move in one fixed order: out, max, mlv, mxp, active,
 * enabled, hps, lifetime, ce, ceMax. Adding or moving a field means changing the constructor,
 * decode, encode and the handler together.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.client.ClientRctState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class RctOutputSyncMessage {
    private final float    out;
    private final float    max;
    private final int      mlv;
    private final float    mxp;
    private final boolean  active;
    private final boolean  enabled;
    private final float    hps;
    private final float    lifetime;
    private final float    ce;
    private final float    ceMax;

    public RctOutputSyncMessage(float out, float max, int mlv, float mxp,
                                boolean active, boolean enabled, float hps, float lifetime,
                                float ce, float ceMax) {
        this.out         = out;
        this.max         = max;
        this.mlv         = mlv;
        this.mxp         = mxp;
        this.active      = active;
        this.enabled     = enabled;
        this.hps         = hps;
        this.lifetime    = lifetime;
        this.ce          = ce;
        this.ceMax       = ceMax;
    }

    /**
     * Java evaluates constructor arguments left to right, which keeps these reads in the same
     * order encode writes them: float, float, int, float, two booleans, then four floats.
     */
    public static RctOutputSyncMessage decode(FriendlyByteBuf buf) {
        return new RctOutputSyncMessage(
                buf.readFloat(), buf.readFloat(), buf.readInt(), buf.readFloat(),
                buf.readBoolean(), buf.readBoolean(),
                buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat());
    }

    public static void encode(RctOutputSyncMessage msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.out);
        buf.writeFloat(msg.max);
        buf.writeInt(msg.mlv);
        buf.writeFloat(msg.mxp);
        buf.writeBoolean(msg.active);
        buf.writeBoolean(msg.enabled);
        buf.writeFloat(msg.hps);
        buf.writeFloat(msg.lifetime);
        buf.writeFloat(msg.ce);
        buf.writeFloat(msg.ceMax);
    }

    public static void handler(RctOutputSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // All fields are assigned inside one queued main-thread task, so main-thread code reading
        // ClientRctState never sees half of an update.
        ctx.get().enqueueWork(() -> {
            ClientRctState.out         = msg.out;
            ClientRctState.max         = msg.max;
            ClientRctState.mlv         = msg.mlv;
            ClientRctState.mxp         = msg.mxp;
            ClientRctState.active      = msg.active;
            ClientRctState.enabled     = msg.enabled;
            ClientRctState.hps         = msg.hps;
            ClientRctState.lifetime    = msg.lifetime;
            ClientRctState.ce          = msg.ce;
            ClientRctState.ceMax       = msg.ceMax;
            // lastActiveMs is refreshed only while active is true, so after deactivation it keeps
            // the time of the last active sync.
            if (msg.active) ClientRctState.lastActiveMs = System.currentTimeMillis();
            // seen is set on every packet, marking that at least one sync has reached this client.
            ClientRctState.seen        = true;
        });
        ctx.get().setPacketHandled(true);
    }
}
