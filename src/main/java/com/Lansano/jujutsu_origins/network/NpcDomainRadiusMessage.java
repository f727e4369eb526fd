/*
 * Sends a chosen NPC domain radius from client to server as one double. The server clamps it,
 * stores it in the player's persistent data under npc_domain_size and confirms it with a gold chat
 * message.
 */
package com.Lansano.jujutsu_origins.network;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class NpcDomainRadiusMessage {

    private final double radius;

    public NpcDomainRadiusMessage(double radius) {
        this.radius = radius;
    }

    public static void encode(NpcDomainRadiusMessage message, FriendlyByteBuf buffer) {
        buffer.writeDouble(message.radius);
    }

    public static NpcDomainRadiusMessage decode(FriendlyByteBuf buffer) {
        return new NpcDomainRadiusMessage(buffer.readDouble());
    }

    public static void handler(NpcDomainRadiusMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null)
                return;
            // The radius is limited to the range 5.0 to 64.0. For example, a request of 100 stores
            // 64.0, a request of 2 stores 5.0, and 20.4 stays 20.4.
            double clamped = Math.max(5.0, Math.min(64.0, message.radius));
            player.getPersistentData().m_128347_("npc_domain_size", clamped);
            // The message formats the stored value with no decimals, so a stored 20.4 is shown as
            // 20 and a stored 20.6 as 21.
            player.m_213846_(Component.m_237110_("msg.jujutsu_origins.npc_domain_radius_set", new Object[] { String.format("%.0f", clamped) })
                    .m_130940_(ChatFormatting.GOLD));
        });
        context.setPacketHandled(true);
    }
}
