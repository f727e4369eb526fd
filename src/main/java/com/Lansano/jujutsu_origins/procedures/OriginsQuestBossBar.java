package com.Lansano.jujutsu_origins.procedures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

/**
 * Quest boss bar (server-authoritative), one bar per player. Shown to the online quest members
 * (plus the host during the countdown) and cleared when the quest goes idle. Title / color /
 * progress are computed server-side from {@link OriginsQuestState}.
 */
public final class OriginsQuestBossBar {

	private OriginsQuestBossBar() {}

	/**
	 * One bar per player UUID, kept in a static map for as long as the server runs.
	 */
	private static final Map<UUID, ServerBossEvent> BARS = new HashMap<>();

	/** Reconcile + refresh; called every tick. */
	public static void update(MinecraftServer server) {
		// Audience: the host during COUNTDOWN, plus every online quest member.
		Set<UUID> audience = new HashSet<>();
		// The host is added even while offline. The lookup below returns null for them and they
		// are skipped.
		if (OriginsQuestState.phase == OriginsQuestState.Phase.COUNTDOWN) {
			if (OriginsQuestState.host != null) audience.add(OriginsQuestState.host);
			for (ServerPlayer sp : OriginsQuestState.onlineMembers(server)) audience.add(sp.m_20148_());
		} else {
			for (ServerPlayer sp : OriginsQuestState.onlineMembers(server)) audience.add(sp.m_20148_());
		}

		// Drop the bars of anyone no longer in the audience.
		for (UUID u : new ArrayList<>(BARS.keySet())) {
			if (!audience.contains(u)) {
				ServerBossEvent bar = BARS.remove(u);
				if (bar != null)
					for (ServerPlayer p : new ArrayList<>(bar.m_8324_()))
						try {
							bar.m_6539_(p);
						} catch (Exception ignored) {
						}
			}
		}

		// Bars of players outside the audience are already gone by now. clear() tears down the
		// rest.
		if (OriginsQuestState.phase == OriginsQuestState.Phase.IDLE || audience.isEmpty()) {
			// Only clear when there's something to tear down.
			if (!BARS.isEmpty())
				clear(server);
			return;
		}

		Component title = title();
		BossEvent.BossBarColor color = color();
		float pct = progress();

		// ADD/UPDATE bars for the audience (online only).
		for (UUID u : audience) {
			ServerPlayer sp = server.m_6846_().m_11259_(u);
			if (sp == null)
				continue;
			ServerBossEvent bar = BARS.get(u);
			if (bar == null) {
				bar = new ServerBossEvent(title, color, BossEvent.BossBarOverlay.PROGRESS);
				BARS.put(u, bar);
			}
			try {
				bar.m_6456_(title);
				bar.m_6451_(color);
				// Title, color and progress are set on every tick, including the tick that creates
				// the bar.
				bar.m_142711_(Math.max(0f, Math.min(1f, pct))); // clamp to [0, 1]
				if (!bar.m_8324_().contains(sp))
					bar.m_6543_(sp); // idempotent guard
			} catch (Exception ignored) {
				// boss bar is cosmetic — never crash the tick over it
			}
		}
	}

	/** Remove every player from every bar and forget all bars. */
	public static void clear(MinecraftServer server) {
		for (ServerBossEvent bar : new ArrayList<>(BARS.values()))
			try {
				for (ServerPlayer p : new ArrayList<>(bar.m_8324_()))
					try {
						bar.m_6539_(p);
					} catch (Exception ignored) {
					}
			} catch (Exception ignored) {
			}
		BARS.clear();
	}

	// ---- state-derived title / color / progress ---------------------------------------------------

	private static Component title() {
		return switch (OriginsQuestState.phase) {
		case COUNTDOWN -> {
			// A negative countdown shows as 0.
			int left = Math.max(0, OriginsQuestState.cdLeft);
			yield Component.m_237110_("msg.jujutsu_origins.quest_countdown", new Object[]{left});
		}
		case RESULT -> OriginsQuestState.result == 1
				? Component.m_237113_("§aQuest Complete! Returning...")
				: Component.m_237113_("§cQuest Failed...");
		default -> {
			String clock = fmtClock(OriginsQuestState.timerLeft);
			// Endless Horde: wave number with an infinite clock.
			if (OriginsQuestState.quest == OriginsQuestState.Q_HORDE)
				yield Component.m_237113_("§5Endless Horde — Wave " + Math.max(1, OriginsQuestState.wave) + " §7| §e∞ §7| §cNo end in sight!");
			// Endless Shrine: open-ended wave count.
			if (OriginsQuestState.quest == OriginsQuestState.Q_SHRINE)
				yield Component.m_237113_("§4Endless Shrine — Wave " + Math.max(1, OriginsQuestState.wave) + " §7| §e" + clock + " §7| §cSurvive!");
			// Tropical Tide: 7 waves.
			if (OriginsQuestState.quest == OriginsQuestState.Q_TIDE) {
				// Wave 0 or below shows as 1, and anything above 7 shows as 7.
				int wave = Math.max(1, Math.min(7, OriginsQuestState.wave <= 0 ? 1 : OriginsQuestState.wave));
				yield Component.m_237113_("§bTropical Tide — Wave " + wave + "/7 §7| §e" + clock + " §7| §cExorcise Dagon's court!");
			}
			// Cursed Maze: 2 waves; clamp so the bar never shows more than "2/2".
			int w = OriginsQuestState.wave <= 0 ? 1 : Math.min(2, OriginsQuestState.wave);
			yield Component.m_237113_("§2Cursed Maze — Wave " + w + "/2 §7| §e" + clock + " §7| §cClear the veil!");
		}
		};
	}

	private static BossEvent.BossBarColor color() {
		if (OriginsQuestState.phase == OriginsQuestState.Phase.RESULT)
			return OriginsQuestState.result == 1 ? BossEvent.BossBarColor.GREEN : BossEvent.BossBarColor.RED;
		// Endless Shrine red, Tropical Tide blue, Endless Horde purple; everything else green.
		BossEvent.BossBarColor c;
		switch (OriginsQuestState.quest) {
		case OriginsQuestState.Q_SHRINE -> c = BossEvent.BossBarColor.RED;
		case OriginsQuestState.Q_TIDE -> c = BossEvent.BossBarColor.BLUE;
		case OriginsQuestState.Q_HORDE -> c = BossEvent.BossBarColor.PURPLE;
		default -> c = BossEvent.BossBarColor.GREEN;
		}
		return c;
	}

	private static float progress() {
		if (OriginsQuestState.phase == OriginsQuestState.Phase.COUNTDOWN)
			return Math.max(0f, Math.min(1f, OriginsQuestState.cdLeft / 15.0F));
		if (OriginsQuestState.phase == OriginsQuestState.Phase.RESULT)
			return OriginsQuestState.result == 1 ? 1f : 0f;
		// A timerTotal of 0 or below shows a full bar and avoids dividing by zero.
		if (OriginsQuestState.timerTotal > 0)
			return Math.max(0f, Math.min(1f, OriginsQuestState.timerLeft / (float) OriginsQuestState.timerTotal));
		return 1f;
	}

	/** Whole seconds → M:SS. */
	private static String fmtClock(int totalSec) {
		int t = Math.max(0, totalSec);
		// For example, 125 gives "2:05", and a negative value gives "0:00".
		return String.format("%d:%02d", t / 60, t % 60);
	}
}
