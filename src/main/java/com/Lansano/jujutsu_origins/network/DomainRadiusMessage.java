/*
 * Lets a client set its domain radius. The server clamps the requested value, passes it to the
 * sender's persistent data under "domain_size", and replies with a translated, aqua-coloured
 * confirmation.
 */
package com.Lansano.jujutsu_origins.network;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class DomainRadiusMessage {

    private final double radius;

    public DomainRadiusMessage(double radius) {
        this.radius = radius;
    }

    public static void encode(DomainRadiusMessage message, FriendlyByteBuf buffer) {
        buffer.writeDouble(message.radius);
    }

    public static DomainRadiusMessage decode(FriendlyByteBuf buffer) {
        return new DomainRadiusMessage(buffer.readDouble());
    }

    public static void handler(DomainRadiusMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            // The range is 5 to 64, so a request of 100 is stored as 64 and a request of 3 as 5.
            double clamped = Math.max(5.0D, Math.min(64.0D, message.radius));
            player.getPersistentData().m_128347_("domain_size", clamped);
            // The confirmation fills the translation key with the clamped radius rounded to a
            // whole number, so 12.4 shows as 12.
            player.m_213846_(Component.m_237110_("msg.jujutsu_origins.domain_radius_set",
                    new Object[]{String.format("%.0f", clamped)}).m_130940_(ChatFormatting.AQUA));
        });

        context.setPacketHandled(true);
    }
}
