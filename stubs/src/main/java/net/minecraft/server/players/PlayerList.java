// Stand-in for Minecraft's PlayerList: the logged-in players, their respawn and their advancements.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList() {
    }

    // getPlayers
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    // getPlayer(uuid)
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** placeNewPlayer: gives the player its connection, adds it to its level and posts PlayerLoggedInEvent. */
    public void m_11261_(Connection connection, ServerPlayer player) {
        player.f_8906_ = new ServerGamePacketListenerImpl(connection, player);
        players.add(player);
        player.m_9236_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** remove: posts PlayerLoggedOutEvent and takes the player out of the list and its level. */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.m_9236_().removeEntity(player);
        if (player.f_8906_ != null) {
            player.f_8906_.f_9742_.m_129507_(Component.m_237113_("Disconnected"));
        }
    }

    /**
     * respawn: the player comes back as a new ServerPlayer of the same profile at its respawn point (or the overworld's
     * spawn when it has none, or its level is gone), which takes the old one's place here and in the level; then
     * PlayerRespawnEvent is posted.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean endConquered) {
        MinecraftServer server = old.f_8924_;
        ServerLevel level = old.respawnPosition() == null ? null : server.m_129880_(old.respawnDimension());
        BlockPos pos = level == null ? null : old.respawnPosition();
        if (level == null) {
            level = server.m_129783_();
            pos = level.m_220360_();
        }
        ServerPlayer player = new ServerPlayer(server, level, old.m_36316_());
        player.f_8906_ = new ServerGamePacketListenerImpl(old.f_8906_.f_9742_, player);
        old.f_8906_.f_9742_.setPlayer(player);
        player.restoreFrom(old, endConquered);
        old.m_146870_();
        players.set(players.indexOf(old), player);
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, old.respawnAngle(), 0f);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, endConquered));
        return player;
    }

    // getPlayerAdvancements: kept by UUID, so a respawned player keeps them
    public PlayerAdvancements m_11296_(ServerPlayer player) {
        return advancements.computeIfAbsent(player.m_20148_(), id -> new PlayerAdvancements());
    }

    // broadcastSystemMessage(message, overlay)
    public void m_240416_(Component message, boolean overlay) {
        System.out.println("[server] " + message.getString());
        for (ServerPlayer p : m_11314_()) {
            if (overlay) {
                p.m_5661_(message, true);
            } else {
                p.m_213846_(message);
            }
        }
    }
}
