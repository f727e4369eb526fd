// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's play connection on the server.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private static final int SENT_LIMIT = 10000;
    /** Where sent packets go when a client runs in this process (set by the client side); may be null. */
    private static BiConsumer<ServerPlayer, Packet<?>> clientPacketSink;

    public final Connection f_9742_;
    private final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.player = player;
    }

    public static void setClientPacketSink(BiConsumer<ServerPlayer, Packet<?>> sink) {
        clientPacketSink = sink;
    }

    // send(packet): kept in a list and handed to the client side when one runs
    public void m_9829_(Packet<?> packet) {
        if (sent.size() >= SENT_LIMIT) {
            sent.remove(0);
        }
        sent.add(packet);
        if (clientPacketSink != null) {
            clientPacketSink.accept(player, packet);
        }
    }

    public List<Packet<?>> sentPackets() {
        return Collections.unmodifiableList(sent);
    }
}
