package com.Lansano.jujutsu_origins.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Naobito speed output -- TECHNIQUENUMBER == 67.
 *
 * Player-controlled speed value:
 *   naobito_pct_strength (int, 0..10) -> naoya_speed_pct = strength*10, capped at 100%.
 *
 * Activation:
 *   naobito_pct_holding == false (default) -> cycle paused.
 *     - Speed frozen at the last strength. No increments.
 *   naobito_pct_holding == true -> cycle unpaused.
 *     - Each tick the server increments naobito_pct_cnt1.
 *     - Every 4 ticks -> naobito_pct_strength += 1, and naoya_speed_pct = strength * 10.
 *     - After strength reaches 11 it wraps to 0 and the cycle repeats from 0%.
 */
public class NaobitoSpeedOutputProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null) return;
		if (!(entity instanceof net.minecraft.world.entity.player.Player)) return;
		// Only the server side advances the cycle, so client calls return here.
		if (entity instanceof net.minecraft.world.entity.player.Player p && p.m_9236_().m_5776_()) return;

		var pd = entity.getPersistentData();
		boolean holding = pd.m_128471_("naobito_pct_holding");

		// Strength in 0..10 range. 0..10 * 10% = 0..100%, max speed reached at 10.
		int strength = (int) pd.m_128459_("naobito_pct_strength");
		// Clamping saved values keeps the speed within 0..100%.
		strength = Math.max(0, Math.min(10, strength));

		if (holding) {
			// Advance the strength one step every 4 ticks while held.
			double cnt1 = pd.m_128459_("naobito_pct_cnt1") + 1;
			pd.m_128347_("naobito_pct_cnt1", cnt1);

			// cnt1 is 1 on the first held tick, so strength steps on held ticks 1, 5, 9 and so on.
			// This method never resets cnt1, so a later hold resumes the same four-tick phase.
			if ((int) cnt1 % 4 == 1) {
				strength = strength + 1;
				// The step from 10 goes straight to 0, so a full cycle runs 0, 10, ..., 100, then
				// 0 percent.
				if (strength > 10)
					strength = 0;
				pd.m_128347_("naobito_pct_strength", strength);
			}
			double pct = strength * 10.0;
			pd.m_128347_("naoya_speed_pct", pct);

			// Action-bar readout of the current speed.
			if (entity instanceof net.minecraft.world.entity.player.Player pl) {
				pl.m_5661_(net.minecraft.network.chat.Component.m_237113_(
						"\u00a76\u00a7l24FPS \u00a78| \u00a7eSpeed: " + bar(pct) + " \u00a77(" + (int) pct + "%)"), true);
			}

			// Mark the technique as active.
			pd.m_128379_("naobito_pct_active", true);
			// This lets the released branch show the LOCKED reading only on the first tick after
			// release.
			pd.m_128379_("naobito_pct_was_holding", true);
		} else {
			// Released: naoya_speed_pct holds the value of the last strength.
			double pct = strength * 10.0;
			pd.m_128347_("naoya_speed_pct", pct);

			// Show a final "LOCKED" reading on the release frame.
			boolean wasHolding = pd.m_128471_("naobito_pct_was_holding");
			if (wasHolding && entity instanceof net.minecraft.world.entity.player.Player pl) {
				pl.m_5661_(net.minecraft.network.chat.Component.m_237113_(
						"\u00a76\u00a7l24FPS LOCKED \u00a78| \u00a7eSpeed: " + bar(pct) + " \u00a77(" + (int) pct + "%)"), true);
			}

			pd.m_128379_("naobito_pct_active", false);
			pd.m_128379_("naobito_pct_was_holding", false);

			// Reset a technique number of 67 back to 0 once released.
			if (entity instanceof net.minecraft.world.entity.LivingEntity living) {
				net.minecraft.world.entity.ai.attributes.AttributeInstance tnAttr =
						living.m_21051_(net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
				// Only 67 is cleared, so a technique number set since then is left alone. This
				// check runs on every released tick.
				if (tnAttr != null && tnAttr.m_22135_() == 67) {
					try { tnAttr.m_22100_(0); } catch (Exception ignored) {}
				}
			}
		}
	}

	/** Whether the speed cycle is currently running. */
	public static boolean isActive(Entity entity) {
		return entity != null && entity.getPersistentData().m_128471_("naobito_pct_active");
	}

	public static boolean isHolding(Entity entity) {
		return entity != null && entity.getPersistentData().m_128471_("naobito_pct_holding");
	}

	/** Tiny 8-cell bar mapping 0..100% to red blocks. */
	private static String bar(double pct) {
		// The bar rounds to the nearest cell: 50% fills 4 cells, and 30% fills round(2.4) = 2.
		int filled = (int) Math.round((pct / 100.0) * 8);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(i < filled ? "\u00a74\u2588" : "\u00a78\u2581");
		}
		return sb.toString();
	}
}
