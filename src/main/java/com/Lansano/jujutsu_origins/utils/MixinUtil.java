/*
 * Provides two helpers. A spectator check trusts the server-side game mode and, on a client level,
 * falls back to the connection's player list. A debug logger writes each timestamped line to
 * standard output and also appends it to a log file under logs.
 */
package com.Lansano.jujutsu_origins.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public final class MixinUtil {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final Path DEBUG_LOG = Paths.get("logs", "jujutsu_origins_debug.log");

    private MixinUtil() {
    }

    /** Server-authoritative spectator check; client falls back to tab list only. */
    public static boolean isSpectator(Entity entity) {
        if (entity instanceof ServerPlayer sp) {
            // A server player's game mode is read directly from its game-mode object.
            return sp.f_8941_.m_9290_() == GameType.SPECTATOR;
        }
        // On a client level, a player is looked up by profile id in the connection's player info;
        // no connection, an unknown player or any other case returns false.
        if (entity.m_9236_().m_5776_() && entity instanceof Player player) {
            ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
            if (connection != null) {
                PlayerInfo info = connection.m_104949_(player.m_36316_().getId());
                return info != null && info.m_105325_() == GameType.SPECTATOR;
            }
        }
        return false;
    }

    /**
     * Synchronized so lines from concurrent callers are written whole and in order; the directory
     * is created on demand, and I/O errors are dropped, leaving the console copy as the only
     * output.
     */
    public static synchronized void debug(String tag, String message) {
        String line = "[" + LocalTime.now().format(TIME) + "] [" + tag + "] " + message
                + System.lineSeparator();
        System.out.print(line);
        try {
            Files.createDirectories(DEBUG_LOG.getParent());
            Files.writeString(DEBUG_LOG, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
        }
    }
}
