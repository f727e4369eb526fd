// Stand-in for Minecraft's ServerPlayerGameMode: the player's game mode as the server sees it.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    // getGameModeForPlayer
    public GameType m_9290_() {
        return player.gameType();
    }
}
