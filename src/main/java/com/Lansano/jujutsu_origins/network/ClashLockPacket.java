/*
 * Sets a client-wide clash lock from server messages. The handler copies the packet's lock flag
 * and opponent id into two static fields, and isLocked and getOpponentId read them back. Both
 * values stay as set until another packet arrives or reset() is called.
 */
package com.Lansano.jujutsu_origins.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ClashLockPacket {

    /**
     * Shared by the whole client, not held per packet; written only by the handler and by reset().
     */
    private static boolean locked = false;
    private static int opponentId = -1;

    private final boolean lock;
    private final int opponentEntityId;

    public ClashLockPacket(boolean lock) {
        // Uses -1 for the opponent, the same value that reset() restores.
        this(lock, -1);
    }

    public ClashLockPacket(boolean lock, int opponentEntityId) {
        this.lock = lock;
        this.opponentEntityId = opponentEntityId;
    }

    public static boolean isLocked() { return locked; }
    public static int getOpponentId() { return opponentId; }
    public static void reset() { locked = false; opponentId = -1; }

    public static void encode(ClashLockPacket p, FriendlyByteBuf buf) {
        buf.writeBoolean(p.lock);
        buf.writeInt(p.opponentEntityId);
    }

    public static ClashLockPacket decode(FriendlyByteBuf buf) {
        return new ClashLockPacket(buf.readBoolean(), buf.readInt());
    }

    public static void handler(ClashLockPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // If the client player field is null, the packet is dropped and the previous lock
            // state remains.
            if (Minecraft.m_91087_().f_91074_ == null) return;
            locked = p.lock;
            opponentId = p.opponentEntityId;
        });
        ctx.get().setPacketHandled(true);
    }
}
