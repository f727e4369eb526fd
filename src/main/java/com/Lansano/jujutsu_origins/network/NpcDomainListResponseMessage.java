/*
 * Carries a list of nearby domain-capable mobs from server to client. On arrival it publishes the
 * list to ClientDomainNpcData and notifies an open DomainRadiusScreen. Each Entry is written as an
 * int id, a string name, a double distance and a boolean flag, and decode reads them back in that
 * exact order, so encode and decode must change together.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.client.ClientDomainNpcData;
import com.Lansano.jujutsu_origins.client.DomainRadiusScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class NpcDomainListResponseMessage {

    /**
     * One mob row holds its entity id, its display name as a string, its distance from the
     * requesting player and whether its domain attribute value was above zero.
     */
    public static class Entry {
        public final int entityId;
        public final String name;
        public final double distance;
        public final boolean domainActive;

        public Entry(int entityId, String name, double distance, boolean domainActive) {
            this.entityId = entityId;
            this.name = name;
            this.distance = distance;
            this.domainActive = domainActive;
        }
    }

    /**
     * The list is kept as passed in, not copied, and the handler later hands it whole to
     * ClientDomainNpcData.
     */
    private final List<Entry> entries;

    public NpcDomainListResponseMessage(List<Entry> entries) {
        this.entries = entries;
    }

    public static void encode(NpcDomainListResponseMessage msg, FriendlyByteBuf buf) {
        // The count goes first so decode knows how many entries to read; an empty list writes just
        // 0 and decode returns an empty list.
        buf.writeInt(msg.entries.size());
        for (Entry e : msg.entries) {
            buf.writeInt(e.entityId);
            buf.m_130070_(e.name);
            buf.writeDouble(e.distance);
            buf.writeBoolean(e.domainActive);
        }
    }

    public static NpcDomainListResponseMessage decode(FriendlyByteBuf buf) {
        int count = buf.readInt();
        List<Entry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int id = buf.readInt();
            String name = buf.m_130277_();
            double dist = buf.readDouble();
            boolean active = buf.readBoolean();
            entries.add(new Entry(id, name, dist, active));
        }
        return new NpcDomainListResponseMessage(entries);
    }

    public static void handler(NpcDomainListResponseMessage msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // The shared list is set before the screen callback so onNpcListReceived sees the new
            // data. If no DomainRadiusScreen is open, the list simply waits in
            // ClientDomainNpcData.
            ClientDomainNpcData.entries = msg.entries;
            if (Minecraft.m_91087_().f_91080_ instanceof DomainRadiusScreen screen)
                screen.onNpcListReceived();
        });
        ctx.setPacketHandled(true);
    }
}
