/*
 * Sends the Six Eyes vision gamerules to the client and stores the values sent in the player's
 * persistent data. The periodic tick check compares the live gamerules against those stored
 * values, so a gamerule change is only resent when it actually differs from what that player last
 * received.
 */
package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.init.ModGameRules;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.SixEyesVisionSyncMessage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;

/**
 * Syncs the Six Eyes vision gamerules (enabled flag and range) to the client on login, respawn and
 * dimension change, and re-sends them whenever the periodic check sees the values changed.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class SixEyesVisionEvents {

	/**
	 * Key for the last sent enabled flag; the last sent range goes under this key plus "_range".
	 */
	private static final String TAG_LAST = "jjo_sixeyes_sync";
	public static final int FULL_RANGE = 200;
	public static final int MIN_RANGE = 10;

    // gamerule SIX_EYES_VISION; defaults to true if it cannot be read
    private static boolean current(ServerPlayer player) {
		try {
			// Reads the gamerule from the level the player is currently in.
			return player.m_284548_().m_46469_().m_46207_(ModGameRules.SIX_EYES_VISION);
		} catch (Exception e) {
			return true;
		}
	}

	/** The vision range (blocks) from the SIX_EYES_RANGE gamerule, clamped to MIN_RANGE..FULL_RANGE. */
	public static int gameruleRange(ServerPlayer player) {
		try {
			int v = player.m_284548_().m_46469_().m_46215_(ModGameRules.SIX_EYES_RANGE);
			// Clamps into 10..200, e.g. 500 becomes 200, 3 becomes 10 and 50 stays 50.
			return Math.max(MIN_RANGE, Math.min(FULL_RANGE, v));
		} catch (Exception e) {
			// Falls back to the widest range when the gamerule cannot be read.
			return FULL_RANGE;
		}
	}

    /**
     * Sends the message first and writes the tags after it, so an exception during the send leaves
     * the stored values unchanged.
     */
    private static void sync(ServerPlayer player) {
        try {
            boolean allowed = current(player);
			int range = gameruleRange(player);
            AddonNetworkHandler.CHANNEL.sendTo(new SixEyesVisionSyncMessage(allowed, range), player.f_8906_.f_9742_,
                    NetworkDirection.PLAY_TO_CLIENT);
            // Stored values are what onPlayerTick compares against to decide on a resend.
            player.getPersistentData().m_128379_(TAG_LAST, allowed);
			player.getPersistentData().m_128405_(TAG_LAST + "_range", range);
        } catch (Exception ignored) {
        }
    }

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer sp)
			sync(sp);
	}

	@SubscribeEvent
	public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer sp)
			sync(sp);
	}

	@SubscribeEvent
	public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer sp)
			sync(sp);
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;
		if (!(event.player instanceof ServerPlayer sp))
			return;
		// Runs only on player ticks divisible by 100, so a changed gamerule reaches the client
		// within about 100 ticks.
		if (sp.f_19797_ % 100 != 0)
			return; // ~5s
		try {
			boolean allowed = current(sp);
			int range = gameruleRange(sp);
			// A missing flag tag forces a first sync. A missing range key reads as 0, which never
			// equals a clamped range of at least 10.
			if (!sp.getPersistentData().m_128441_(TAG_LAST)
					|| sp.getPersistentData().m_128471_(TAG_LAST) != allowed
					|| sp.getPersistentData().m_128451_(TAG_LAST + "_range") != range)
				sync(sp);
		} catch (Exception ignored) {
		}
	}
}
