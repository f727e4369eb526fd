package com.Lansano.jujutsu_origins.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Records which quest a player picked in the quest book as a <b>provisional</b> choice in the
 * entity's persistent data.
 *
 * Valid values are 1101..1104; anything else falls back to 1101.
 */
public class SelectOriginsQuestProcedure {

	/** Persistent-data key holding the provisional quest choice. */
	public static final String PROVISIONAL_TAG = "origins_provisional";

	/** Entry point — defaults to quest 1101. */
	public static void execute(LevelAccessor world, Entity entity) {
		execute(world, entity, 1101);
	}

	/** Quest-book entry point. Stores the provisional quest number. */
	public static void execute(LevelAccessor world, Entity entity, int quest) {
		// A null entity is ignored and nothing is stored.
		if (entity == null) return;
		// Out-of-range choices such as 0 or 1105 become 1101.
		if (quest < 1101 || quest > 1104) quest = 1101;
		// This overwrites any earlier provisional choice.
		entity.getPersistentData().m_128405_(PROVISIONAL_TAG, quest);
	}
}
