// Stand-in for Minecraft's Connection: the link between the server and one player's client, in memory here.
package net.minecraft.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class Connection {
    private ServerPlayer player;
    private boolean connected = true;

    public Connection(ServerPlayer player) {
        this.player = player;
    }

    /** The server player this connection belongs to. */
    public ServerPlayer getPlayer() {
        return player;
    }

    /** A respawned player takes over its old self's connection. */
    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    // isConnected
    public boolean m_129536_() {
        return connected;
    }

    // isConnecting
    public boolean m_129537_() {
        return false;
    }

    // disconnect(reason)
    public void m_129507_(Component reason) {
        connected = false;
    }
}
