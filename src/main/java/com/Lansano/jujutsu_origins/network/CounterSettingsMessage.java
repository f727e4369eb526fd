/*
 * Lets a client set three counter values on the server: chance, cooldown and push radius. The
 * handler clamps each value and passes it to the sender's persistent data under a "yuta_counter_"
 * key. It then sends the sender a purple summary line.
 */
package com.Lansano.jujutsu_origins.network;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CounterSettingsMessage {

    private final double chance;
    private final double cooldown;
    private final double pushRadius;

    public CounterSettingsMessage(double chance, double cooldown, double pushRadius) {
        this.chance = chance;
        this.cooldown = cooldown;
        this.pushRadius = pushRadius;
    }

    /**
     * Three doubles in a fixed order; decode reads them back as chance, cooldown and radius,
     * matching the constructor.
     */
    public static void encode(CounterSettingsMessage msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.chance);
        buf.writeDouble(msg.cooldown);
        buf.writeDouble(msg.pushRadius);
    }

    public static CounterSettingsMessage decode(FriendlyByteBuf buf) {
        return new CounterSettingsMessage(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handler(CounterSettingsMessage msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            // Bounds are chance 0 to 100, cooldown 5 to 200 ticks and radius 1 to 20 blocks, so a
            // cooldown of 2 is stored as 5 and a radius of 35 as 20.
            double chance = Math.max(0.0, Math.min(100.0, msg.chance));
            double cooldown = Math.max(5.0, Math.min(200.0, msg.cooldown));
            double radius = Math.max(1.0, Math.min(20.0, msg.pushRadius));
            player.getPersistentData().m_128347_("yuta_counter_chance", chance);
            player.getPersistentData().m_128347_("yuta_counter_cooldown", cooldown);
            player.getPersistentData().m_128347_("yuta_counter_radius", radius);
            // The summary shows the clamped values rounded to whole numbers, so a chance of 12.6
            // appears as 13.
            player.m_213846_(Component.m_237113_(
                    String.format("Counter: %.0f%% chance, %.0f tick cooldown, %.0f block radius", chance, cooldown, radius)
            ).m_130940_(ChatFormatting.LIGHT_PURPLE));
        });
        ctx.setPacketHandled(true);
    }
}
