// Stand-in for Minecraft's ClientGamePacketListener: the client's handler of play packets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
