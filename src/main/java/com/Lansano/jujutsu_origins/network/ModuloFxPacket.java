/*
 * Defines a server-to-client packet that carries an effect type, a power, a position and a range.
 * The static send builds the packet and routes it to clients within range of that point. On
 * arrival, the handler queues the work and runs ClientModuloFx.trigger only on the client dist,
 * passing every field through unchanged.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.client.ClientModuloFx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * S→C visual effect packet
 * (charge ready, dismantle hit, cleave impact, world telegraph / snap).
 * NEAR-distributed so only nearby clients see it.
 */
public class ModuloFxPacket {

    /**
     * These type ids are written on the wire; ClientModuloFx.trigger receives them as plain ints.
     */
    public static final int TYPE_CHARGE_FULL      = 0;
    public static final int TYPE_DISMANTLE_HIT    = 1;
    public static final int TYPE_CLEAVE_IMPACT    = 2;
    public static final int TYPE_WORLD_TELEGRAPH  = 3;
    public static final int TYPE_WORLD_SNAP       = 4;

    private final int   type;
    private final float power;
    private final float x, y, z;
    private final float range;

    public ModuloFxPacket(int type, float power, float x, float y, float z, float range) {
        this.type = type; this.power = power;
        this.x = x; this.y = y; this.z = z; this.range = range;
    }

    public static void encode(ModuloFxPacket p, FriendlyByteBuf buf) {
        // type goes through m_130130_ and is read back with m_130242_, followed by five floats.
        // Decode must keep this exact order.
        buf.m_130130_(p.type);
        buf.writeFloat(p.power);
        buf.writeFloat(p.x);
        buf.writeFloat(p.y);
        buf.writeFloat(p.z);
        buf.writeFloat(p.range);
    }

    public static ModuloFxPacket decode(FriendlyByteBuf buf) {
        return new ModuloFxPacket(buf.m_130242_(), buf.readFloat(),
                                  buf.readFloat(), buf.readFloat(), buf.readFloat(),
                                  buf.readFloat());
    }

    public static void handler(ModuloFxPacket p, Supplier<NetworkEvent.Context> ctx) {
        // The nested lambda leaves the ClientModuloFx call inside a supplier that DistExecutor
        // runs only on Dist.CLIENT.
        ctx.get().enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientModuloFx.trigger(p.type, p.power,
                                                   p.x, p.y, p.z, p.range)));
        ctx.get().setPacketHandled(true);
    }

    /** Sends to clients within range of the given point; failures are ignored. */
    public static void send(ServerLevel level, double x, double y, double z,
                            int type, float power, float range) {
        if (level == null) return;
        try {
            // range serves twice: as the delivery radius around (x, y, z) in the level's
            // dimension, and as a value inside the packet. The coordinates are narrowed to floats
            // for the payload only.
            AddonNetworkHandler.CHANNEL.send(
                PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        x, y, z, range, level.m_46472_())),
                new ModuloFxPacket(type, power, (float) x, (float) y, (float) z, range));
        } catch (Exception ignored) {}
    }
}
