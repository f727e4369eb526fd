package com.Lansano.jujutsu_origins.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class OriginsQuestDialogCloseProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		// While no quest is running, closing the dialog cancels a provisional join.
		if (entity != null && OriginsQuestState.phase == OriginsQuestState.Phase.IDLE) {
			try {
				entity.getPersistentData().m_128473_("origins_provisional");
			} catch (Exception ignored) {
			}
		}

		// Close the open menu.
		if (entity instanceof Player _player)
			_player.m_6915_();
	}

	/**
	 * The int overload widens the coordinates and passes them on.
	 */
	public static void execute(LevelAccessor world, int x, int y, int z, Entity entity) {
		execute(world, (double) x, (double) y, (double) z, entity);
	}
}
