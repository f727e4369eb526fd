// Stand-in for Minecraft's ClientboundPlayerPositionPacket: moves the client's player (absolute or relative parts).
package net.minecraft.network.protocol.game;

import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * Writes coordinates, rotations and teleport id but not the relative-part set, which Minecraft
 * packs into a byte ahead of the id.
 */
public class ClientboundPlayerPositionPacket implements Packet<ClientGamePacketListener> {
    public final double x;
    public final double y;
    public final double z;
    public final float yRot;
    public final float xRot;
    public final Set<?> relativeArguments;
    public final int id;

    public ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot, Set<?> relativeArguments,
            int id) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.relativeArguments = relativeArguments;
        this.id = id;
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(yRot);
        buf.writeFloat(xRot);
        buf.m_130130_(id);
    }
}
