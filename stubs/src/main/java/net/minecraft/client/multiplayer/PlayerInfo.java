// Stand-in for Minecraft's PlayerInfo: only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.world.level.GameType;

// A tab-list entry: the player's id, name and game mode.
public class PlayerInfo {
    private final UUID id;
    private final String name;
    private GameType gameMode;

    public PlayerInfo(UUID id, String name, GameType gameMode) {
        this.id = id;
        this.name = name;
        this.gameMode = gameMode;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public GameType m_105325_() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }
}
