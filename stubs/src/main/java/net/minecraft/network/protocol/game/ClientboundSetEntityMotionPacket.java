// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: an entity's motion sent to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Writes the motion as raw doubles, where Minecraft clamps each part to ±3.9 and sends it as a
 * short in 8000ths.
 */
public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    public final int entityId;
    public final Vec3 motion;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this(entity.m_19879_(), entity.m_20184_());
    }

    public ClientboundSetEntityMotionPacket(int entityId, Vec3 motion) {
        this.entityId = entityId;
        this.motion = motion;
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.writeDouble(motion.f_82479_);
        buf.writeDouble(motion.f_82480_);
        buf.writeDouble(motion.f_82481_);
    }
}
