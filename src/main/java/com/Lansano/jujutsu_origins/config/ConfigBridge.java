package com.Lansano.jujutsu_origins.config;

import com.Lansano.jujutsu_origins.init.ModGameRules;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Single read point for gameplay toggles.
 *
 *  - sukunaChangesEnabled()    -> false if the server config disables it,
 *    otherwise the SUKUNA_CHANGES_ENABLED game rule.
 *  - customTechniquesEnabled() -> the CUSTOM_TECHNIQUES_ENABLED game rule.
 *
 * Both read the game rule from the given ServerLevel or the overworld and
 * fall back to true if the rule or server is not available.
 */
public final class ConfigBridge {

	private ConfigBridge() {}

	/** No-op. */
	public static void refresh() {
	}

	public static boolean sukunaChangesEnabled() {
		try {
			// The server config can only turn the feature off. When it is true or cannot be read,
			// the game rule decides.
			if (ServerConfig.SUKUNA_CHANGES_ENABLED != null
					&& !ServerConfig.SUKUNA_CHANGES_ENABLED.get())
				return false;
		} catch (Exception ignored) {}
		try {
			MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
			// A missing server or an unregistered rule counts as enabled.
			if (server == null || ModGameRules.SUKUNA_CHANGES_ENABLED == null) return true;
			// Only the overworld's game rule is consulted here.
			ServerLevel lvl = server.m_129783_();
			if (lvl == null) return true;
			return lvl.m_46469_().m_46207_(ModGameRules.SUKUNA_CHANGES_ENABLED);
		} catch (Exception ignored) {
			// rule unavailable -- default to enabled
			return true;
		}
	}

	/**
	 * World-specific Sukuna-changes toggle. Prefer this overload in any
	 * code path that has a LevelAccessor in hand: it works the same on
	 * ServerLevels and falls back to the overworld rule when given a
	 * non-server access (e.g. ClientLevel).
	 */
	public static boolean sukunaChangesEnabled(LevelAccessor world) {
		try {
			if (ServerConfig.SUKUNA_CHANGES_ENABLED != null
					&& !ServerConfig.SUKUNA_CHANGES_ENABLED.get())
				return false;
		} catch (Exception ignored) {}
		try {
			// A ServerLevel answers from its own game rules. Anything else, such as a client
			// level, falls through to the overworld rule.
			if (world instanceof ServerLevel sl
					&& ModGameRules.SUKUNA_CHANGES_ENABLED != null) {
				return sl.m_46469_().m_46207_(ModGameRules.SUKUNA_CHANGES_ENABLED);
			}
			MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
			if (server == null || ModGameRules.SUKUNA_CHANGES_ENABLED == null) return true;
			ServerLevel lvl = server.m_129783_();
			if (lvl == null) return true;
			return lvl.m_46469_().m_46207_(ModGameRules.SUKUNA_CHANGES_ENABLED);
		} catch (Exception ignored) {
			return true;
		}
	}

	/** Reads the custom-techniques game rule from the overworld; true if unavailable. */
	public static boolean customTechniquesEnabled() {
		// There is no server-config switch here, unlike sukunaChangesEnabled. Only the game rule
		// can disable custom techniques.
		try {
			MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
			if (server == null || ModGameRules.CUSTOM_TECHNIQUES_ENABLED == null) return true;
			ServerLevel lvl = server.m_129783_();
			if (lvl == null) return true;
			return lvl.m_46469_().m_46207_(ModGameRules.CUSTOM_TECHNIQUES_ENABLED);
		} catch (Exception ignored) {
			return true;
		}
	}

	/**
	 * Same fallback order as the LevelAccessor overload of sukunaChangesEnabled, minus the config
	 * check. Any exception yields true.
	 */
	public static boolean customTechniquesEnabled(LevelAccessor world) {
		try {
			if (world instanceof ServerLevel sl
					&& ModGameRules.CUSTOM_TECHNIQUES_ENABLED != null) {
				return sl.m_46469_().m_46207_(ModGameRules.CUSTOM_TECHNIQUES_ENABLED);
			}
			MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
			if (server == null || ModGameRules.CUSTOM_TECHNIQUES_ENABLED == null) return true;
			ServerLevel lvl = server.m_129783_();
			if (lvl == null) return true;
			return lvl.m_46469_().m_46207_(ModGameRules.CUSTOM_TECHNIQUES_ENABLED);
		} catch (Exception ignored) {
			return true;
		}
	}
}
