// Stand-in for Minecraft's ClientboundPlayerAbilitiesPacket: the player's abilities sent to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Abilities;

/**
 * Keeps only the instant-build flag, where Minecraft also sends the other ability flags and
 * speeds.
 */
public class ClientboundPlayerAbilitiesPacket implements Packet<ClientGamePacketListener> {
    public final boolean instabuild;

    public ClientboundPlayerAbilitiesPacket(Abilities abilities) {
        this.instabuild = abilities.f_35937_;
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.writeBoolean(instabuild);
    }
}
