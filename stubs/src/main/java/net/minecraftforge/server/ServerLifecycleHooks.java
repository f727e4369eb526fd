// Stand-in for Forge's ServerLifecycleHooks: gives the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Set by MinecraftServer when it starts, cleared when it stops. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
