// Stand-in for Minecraft's ClientboundUpdateMobEffectPacket: an entity's effect sent to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Writes three fields, where Minecraft's packet also sends the effect's display flags.
 */
public class ClientboundUpdateMobEffectPacket implements Packet<ClientGamePacketListener> {
    public final int entityId;
    public final MobEffectInstance effect;

    public ClientboundUpdateMobEffectPacket(int entityId, MobEffectInstance effect) {
        this.entityId = entityId;
        this.effect = effect;
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130130_(effect.m_19557_());
        buf.writeByte(effect.m_19564_());
    }
}
