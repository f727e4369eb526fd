/*
 * Turns a living entity into standalone Sukuna in one server-side pass. It heals the entity and
 * removes four cooldown effects, grants three advancements to server players, and writes technique
 * values into the player-variables capability and syncs them. It then sets four attribute base
 * values, takes one character-select dictionary from a player, flags the entity as standalone and
 * queues a cursed-energy refill two ticks later. Each step sits in its own try block, so a missing
 * effect, capability or attribute skips only that step. grantAdvancement is the helper used for
 * the advancement step.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModItems;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.LevelAccessor;

/**
 * Sets up the given player directly as standalone Sukuna: clears cooldown
 * effects, heals, grants the character advancements, sets the technique
 * variables and attributes, consumes one character-select dictionary and
 * marks the player as standalone.
 */
public class StandaloneSukunaSetupProcedure {

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null || world.m_5776_())
			return;
		if (!(entity instanceof LivingEntity le))
			return;

		// heal and clear the cooldown effects
		le.m_5634_(100.0F);
		// Each effect removal is wrapped on its own, so a lookup that throws does not stop the
		// other removals.
		try {
			le.m_21195_(JujutsuKaisenModMobEffects.COOLTIME_1.get());
		} catch (Exception e) {
		}
		try {
			le.m_21195_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get());
		} catch (Exception e) {
		}
		try {
			le.m_21195_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get());
		} catch (Exception e) {
		}
		try {
			le.m_21195_(JujutsuKaisenModMobEffects.TECHNIQUECOOLTIME.get());
		} catch (Exception e) {
		}

		// advancements
		if (entity instanceof ServerPlayer sp) {
			grantAdvancement(sp, "jujutsu_kaisen", "adlifestart");
			grantAdvancement(sp, "jujutsu_kaisen", "characteradvancement");
			grantAdvancement(sp, "jujutsu_kaisen", "character_ysukuna_1");
		}

		// technique number
		try {
			// resolve() yields an Optional; when the entity has no capability attached, nothing is
			// written or synced.
			var opt = le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
			if (opt.isPresent()) {
				opt.get().Technique_Number = 1;
				opt.get().syncPlayerVariables(entity);
			}
		} catch (Exception e) {
		}

		// attribute base values
		try {
			var cn = le.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
			// An attribute the entity lacks comes back null and is skipped, while the other
			// attributes are still set.
			if (cn != null)
				cn.m_22100_(100);
			var gage = le.m_21051_(JujutsuKaisenModAttributes.SPECIALSKILLGAGE.get());
			if (gage != null)
				gage.m_22100_(0);
			var hostile = le.m_21051_(JujutsuKaisenModAttributes.HOSTILEVALUE.get());
			if (hostile != null)
				hostile.m_22100_(1);
			var domain = le.m_21051_(JujutsuKaisenModAttributes.DOMAINTYPE.get());
			if (domain != null)
				domain.m_22100_(0);
		} catch (Exception e) {
		}

		// consume one character-select dictionary
		try {
			if (entity instanceof Player p) {
				Item book = JujutsuKaisenModItems.CHARACTERSELECTDICTIONARY.get();
				// At most one matching dictionary is removed; a player without one loses nothing,
				// and the rest of the setup still runs.
				p.m_150109_().m_36022_(stack -> stack.m_150930_(book), 1, p.f_36095_.m_39730_());
				p.m_6915_();
			}
		} catch (Exception e) {
		}

		// cursed technique
		try {
			var opt = le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
			if (opt.isPresent()) {
				opt.get().Cursed_technique = " ";
				opt.get().syncPlayerVariables(entity);
			}
		} catch (Exception e) {
		}

		// standalone flag
		StandaloneSukunaUtil.setStandalone(entity, true);

		// after 2 ticks, refill cursed energy to the current maximum
		try {
			// The task checks that the entity is still alive, then copies the maximum's current
			// value into the cursed-energy base value; if either attribute is missing, nothing
			// changes.
			JujutsuKaisenMod.queueServerWork(2, () -> {
				try {
					if (!le.m_6084_())
						return;
					var max = le.m_21051_(JujutsuKaisenModAttributes.MAXCURSEDENERGY.get());
					var cur = le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
					if (max != null && cur != null)
						cur.m_22100_(max.m_22135_());
				} catch (Exception _ignored) {
				}
			});
		} catch (Exception e) {
		}
	}

	public static void grantAdvancement(ServerPlayer sp, String namespace, String path) {
		try {
			var adv = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation(namespace, path));
			// An unknown advancement id returns quietly, so the caller's other grants still run.
			if (adv == null)
				return;
			var progress = sp.m_8960_().m_135996_(adv);
			// A completed advancement is left untouched; otherwise each remaining criterion is
			// awarded, which completes it.
			if (progress.m_8193_())
				return;
			for (String criterion : progress.m_8219_())
				sp.m_8960_().m_135988_(adv, criterion);
		} catch (Exception ignored) {
		}
	}
}
