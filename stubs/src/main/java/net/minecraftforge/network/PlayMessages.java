// Stand-in for Forge's PlayMessages: the spawn message that carries an entity to clients.
package net.minecraftforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class PlayMessages {
    public static class SpawnEntity implements Packet<ClientGamePacketListener> {
        private final Entity entity;

        public SpawnEntity(Entity entity) {
            this.entity = entity;
        }

        /** The server entity this message spawns on the client. */
        public Entity getEntity() {
            return entity;
        }

        @Override
        public void m_5779_(FriendlyByteBuf buf) {
            buf.writeInt(entity.m_19879_());
            buf.m_130077_(entity.m_20148_());
            buf.writeDouble(entity.m_20185_());
            buf.writeDouble(entity.m_20186_());
            buf.writeDouble(entity.m_20189_());
        }
    }
}
