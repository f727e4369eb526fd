/*
 * Every fifth server tick, in the start phase, scans each server level for entities whose registry
 * id contains poisonfly. It discards any of them that has a non-living entity within 1.6 blocks of
 * its box. Candidates are first collected into a list and checked in a second pass, so no entity
 * is discarded while the level's entity list is being walked. An error on one entity skips only
 * that entity. An error while listing a level's entities skips that whole level.
 */
package com.Lansano.jujutsu_origins.curse;

import java.util.ArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PoisonFlyGuardHandler {

	private PoisonFlyGuardHandler() {
	}

	@SubscribeEvent
	public static void onServerTickStart(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.START) return;
		if (event.getServer().m_129921_() % 5 != 0) return;
		for (final ServerLevel level : event.getServer().m_129785_()) {
			ArrayList<Entity> bolts = new ArrayList<>();
			try {
				// Registry ids are lowercased before matching, so ids with any casing of poisonfly
				// are caught.
				for (Entity e : level.m_142646_().m_142273_()) {
					try {
						String id = ForgeRegistries.ENTITY_TYPES
								.getKey(e.m_6095_()).toString().toLowerCase();
						if (id.contains("poisonfly")) bolts.add(e);
					} catch (Exception ignored) {
					}
				}
			} catch (Exception ignored) {
				continue;
			}
			// Remove bolts that are close to any non-living entity.
			for (Entity bolt : bolts) {
				if (!bolt.m_6084_()) continue;
				try {
					// The bolt's box is grown by 1.6 on every side. For example, a box 0.5 wide
					// becomes 0.5 + 2 × 1.6 = 3.7 wide.
					AABB box = bolt.m_20191_().m_82400_(1.6);
					boolean danger = false;
					for (Entity nearby : level.m_45933_(bolt, box)) {
						if (nearby == bolt) continue;
						// Living neighbours never mark danger. The first non-living one ends the
						// search, because one is enough to remove the bolt.
						if (!(nearby instanceof LivingEntity)) {
							danger = true;
							break;
						}
					}
					if (danger) bolt.m_146870_();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
