// Stand-in for Minecraft's ClientboundLevelEventPacket: a level event (sound or effect id) sent to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;

/**
 * Carries a level event's type, position, data and global flag, written in that order.
 */
public class ClientboundLevelEventPacket implements Packet<ClientGamePacketListener> {
    public final int type;
    public final BlockPos pos;
    public final int data;
    public final boolean globalEvent;

    public ClientboundLevelEventPacket(int type, BlockPos pos, int data, boolean globalEvent) {
        this.type = type;
        this.pos = pos;
        this.data = data;
        this.globalEvent = globalEvent;
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.writeInt(type);
        buf.m_130064_(pos);
        buf.writeInt(data);
        buf.writeBoolean(globalEvent);
    }
}
