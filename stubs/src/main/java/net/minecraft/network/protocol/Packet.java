// Stand-in for Minecraft's Packet: a message of the game protocol.
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    // write(buf)
    void m_5779_(FriendlyByteBuf buf);
}
