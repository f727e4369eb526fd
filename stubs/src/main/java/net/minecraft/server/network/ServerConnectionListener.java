// Stand-in for Minecraft's ServerConnectionListener: the connections of the logged-in players.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerConnectionListener {
    private final MinecraftServer server;

    public ServerConnectionListener(MinecraftServer server) {
        this.server = server;
    }

    // getConnections
    public List<Connection> m_184193_() {
        // This list is built from the placed players, while the game lists every open connection.
        List<Connection> out = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.f_8906_ != null) {
                out.add(p.f_8906_.f_9742_);
            }
        }
        return out;
    }
}
