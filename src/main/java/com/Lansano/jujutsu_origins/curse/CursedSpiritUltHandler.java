/*
 * Server-side hook that drives CursedSpiritUltLogic for mobs matching one of the listed grade
 * checks. Each living tick passes a chain of early returns (not a mob, not a server level, no
 * matching grade, wrong tick parity), and only the ticks that get through reach
 * CursedSpiritUltLogic.tick. If that tick throws, the exception is swallowed and the mob's
 * origins_ult_casting value is reset to 0.
 */
package com.Lansano.jujutsu_origins.curse;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CursedSpiritUltHandler {

	private CursedSpiritUltHandler() {}

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		if (!(event.getEntity() instanceof Mob mob)) return;
		if (mob.m_9236_().m_5776_()) return;
		// The bound ServerLevel is needed both for the game-time parity check and as the level
		// argument to CursedSpiritUltLogic.tick.
		if (!(mob.m_9236_() instanceof ServerLevel sl)) return;
		if (!CursedSpiritUltLogic.isGrade11(mob) && !CursedSpiritUltLogic.isGrade12(mob)
				&& !CursedSpiritUltLogic.isGrade13(mob) && !CursedSpiritUltLogic.isGrade14(mob)
				&& !CursedSpiritUltLogic.isGrade15(mob) && !CursedSpiritUltLogic.isGrade16(mob)
				&& !CursedSpiritUltLogic.isGrade17(mob) && !CursedSpiritUltLogic.isGrade2(mob))
			return;
		// Only run every other tick, staggered by entity id.
		if ((sl.m_46467_() + mob.m_19879_()) % 2L != 0L) return;
		// Example: at game time 100 a mob with id 7 gives 107, which is odd, so it was skipped; at
		// time 101 it runs. Mobs with ids of different parity therefore alternate ticks.
		try {
			CursedSpiritUltLogic.tick(sl, mob);
		} catch (Exception ignored) {
			// A failed tick stores 0 under origins_ult_casting instead of keeping whatever the
			// logic had written before it threw.
			mob.getPersistentData().m_128347_("origins_ult_casting", 0D);
		}
	}
}
