/*
 * Sends a clash chance from a client to the server, which clamps it to 0 to 100 and passes it to
 * the sender's persistent data under "clash_chance".
 */
package com.Lansano.jujutsu_origins.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ClashSettingsMessage {

    private final int chance;

    public ClashSettingsMessage(int chance) {
        this.chance = chance;
    }

    public static void encode(ClashSettingsMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.chance);
    }

    public static ClashSettingsMessage decode(FriendlyByteBuf buf) {
        return new ClashSettingsMessage(buf.readInt());
    }

    public static void handler(ClashSettingsMessage msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // A message with no sending player does nothing.
            if (player == null) return;
            // Out-of-range input is pulled to the nearest bound, so 150 becomes 100 and -5 becomes
            // 0.
            int chance = Math.max(0, Math.min(100, msg.chance));
            player.getPersistentData().m_128347_("clash_chance", (double) chance);
        });
        ctx.setPacketHandled(true);
    }
}
