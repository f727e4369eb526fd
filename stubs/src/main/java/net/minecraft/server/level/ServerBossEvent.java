// Stand-in for Minecraft's ServerBossEvent: a boss bar with the players who see it.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    // setName
    public void m_6456_(Component name) {
        // In the game these setters also send an update packet to every player who sees the bar.
        // Here only the field changes.
        this.name = name;
    }

    // setColor
    public void m_6451_(BossEvent.BossBarColor color) {
        this.color = color;
    }

    // setProgress
    public void m_142711_(float progress) {
        this.progress = progress;
    }

    // addPlayer
    public void m_6543_(ServerPlayer player) {
        players.add(player);
    }

    // removePlayer
    public void m_6539_(ServerPlayer player) {
        players.remove(player);
    }

    // getPlayers
    public Collection<ServerPlayer> m_8324_() {
        return Collections.unmodifiableSet(players);
    }

    public Component getName() {
        return name;
    }

    public float getProgress() {
        return progress;
    }
}
