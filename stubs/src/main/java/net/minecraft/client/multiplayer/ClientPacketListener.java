// Stand-in for Minecraft's ClientPacketListener: only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

// The client's connection; here it keeps the tab list the launcher fills.
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfos = new LinkedHashMap<>();

    public PlayerInfo m_104949_(UUID id) {
        return playerInfos.get(id);
    }

    public void addPlayerInfo(PlayerInfo info) {
        playerInfos.put(info.getId(), info);
    }

    public void removePlayerInfo(UUID id) {
        playerInfos.remove(id);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfos.values();
    }
}
