package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.events.SixEyesVisionEvents;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.Launcher;
import org.junit.jupiter.api.Test;

/** The README's default start, a dedicated server, in a JVM of its own: what the server sends its players goes out. */
class DedicatedServerTest {

    /** Run by the test in its own JVM: the dedicated server starts, ticks five seconds and prints what it stored. */
    public static void main(String[] args) {
        Launcher game = Launcher.start(false);
        game.tick(100);
        System.out.println("six eyes range " + SixEyesVisionEvents.gameruleRange(game.player) + " synced "
                + game.player.getPersistentData().m_128451_("jjo_sixeyes_sync_range"));
        game.stop();
    }

    /** The Six Eyes range reaches the player's client (and is stored as sent) from a dedicated server. */
    @Test
    void serverToClientMessagesGoOutFromADedicatedServer() throws Exception {
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(a -> a.startsWith("-javaagent:")).findFirst().orElseThrow().replace("=client", "");
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), agent,
                "-cp", System.getProperty("java.class.path"), DedicatedServerTest.class.getName())
                .redirectErrorStream(true).start();
        String out = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, server.waitFor(), out);
        assertTrue(out.contains("six eyes range 200 synced 200"), out);
        assertFalse(out.contains("(CLIENT)"), "a dedicated server loads no client config");
    }
}
