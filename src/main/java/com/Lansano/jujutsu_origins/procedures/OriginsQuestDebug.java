package com.Lansano.jujutsu_origins.procedures;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quest debug logging through SLF4J under the "OriginsQuest" logger.
 */
public class OriginsQuestDebug {
	private static final Logger LOG = LoggerFactory.getLogger("OriginsQuest");

	public static void log(String msg) {
		LOG.info(msg);
	}

	/** One-line state snapshot for a player: prov / member / dead / dim. */
	public static String playerState(ServerPlayer p) {
		// An exception goes into the returned text instead of being thrown. The fallback reads the
		// name again.
		try {
			boolean member = p.getPersistentData().m_128471_("jujutsu_origins_in_quest");
			int prov = p.getPersistentData().m_128451_("origins_provisional");
			boolean dead = p.getPersistentData().m_128471_("origins_dead");
			return p.m_36316_().getName() + " prov=" + prov + " member=" + member + " dead=" + dead + " dim=" + p.m_9236_().m_46472_().m_135782_();
		} catch (Exception e) {
			return p.m_36316_().getName() + " err=" + e.getMessage();
		}
	}
}
