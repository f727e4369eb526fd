/*
 * Maps each of seven technique slot numbers (3 through 9) to a cost, cooldown, display name, level
 * gate, icon and advancement path, using parallel if-chains that return 0 or null for any other
 * slot. isUnlocked combines the advancement lookup with the level gate and with the base-mod
 * domain and reverse-technique advancements, while ensureAdvancements and grantSlotAdvancement
 * award those advancements once playerLevel reaches each gate. Running skills keep their state as
 * numeric tags in the entity's persistent data: hasActiveSkill reads the active flags, and
 * clearAllState zeroes every tag and removes the sigil entities. Almost every helper swallows
 * exceptions and returns false, 0 or nothing.
 */
package com.Lansano.jujutsu_origins.utils;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Shared helpers for Dabura's 7 custom active skills (Prism Volley, Hikari,
 * Prism Blades, Photon Step, Solar Lance, Cursed Technique Reversal (Darkness),
 * Domain Expansion). Slot registry, costs/cooldowns, naming, level gates, effect
 * amplifiers, advancement checks and tag state live here.
 */
public final class DaburaSkillsUtil {

	/**
	 * Static helpers only; the private constructor keeps the class from being instantiated.
	 */
	private DaburaSkillsUtil() {
	}

	// ---- slot numbers ----
	public static final double SLOT_BEAM = 3.0;
	public static final double SLOT_MALICIOUS = 4.0;
	public static final double SLOT_HARDLIGHT = 5.0;
	public static final double SLOT_LIGHTSPEED = 6.0;
	public static final double SLOT_RADIANT = 7.0;
	/**
	 * Slot numbers run contiguously from 3 to 9, and every lookup below compares against them with
	 * exact equality.
	 */
	public static final double SLOT_DARKNESS = 8.0;
	public static final double SLOT_DOMAIN = 9.0;

	// ---- costs ----
	public static final double BEAM_COST = 120.0;
	public static final double MALICIOUS_COST = 180.0;
	public static final double HARDLIGHT_COST = 220.0;
	public static final double LIGHTSPEED_COST = 280.0;
	public static final double RADIANT_COST = 220.0;
	public static final double DARKNESS_COST = 260.0;
	public static final double DOMAIN_COST = 800.0;

	// ---- cooldowns (ticks) ----
	public static final int BEAM_COOLDOWN_TICKS = 100;
	public static final int MALICIOUS_COOLDOWN_TICKS = 160;
	public static final int HARDLIGHT_COOLDOWN_TICKS = 240;
	public static final int LIGHTSPEED_COOLDOWN_TICKS = 160;
	public static final int RADIANT_COOLDOWN_TICKS = 220;
	public static final int DARKNESS_COOLDOWN_TICKS = 280;
	public static final int DOMAIN_COOLDOWN_TICKS = 1200;

	// ---- level gates ----
	public static final double BEAM_LEVEL = 15.0;
	/**
	 * The gates are not in slot order: Darkness (slot 8) opens at 40, below Photon Step (slot 6)
	 * at 45, and Hikari and Solar Lance share 25.
	 */
	public static final double RADIANT_LEVEL = 25.0;
	public static final double MALICIOUS_LEVEL = 25.0;
	public static final double HARDLIGHT_LEVEL = 35.0;
	public static final double LIGHTSPEED_LEVEL = 45.0;
	public static final double DARKNESS_LEVEL = 40.0;
	public static final double DOMAIN_LEVEL = 50.0;

	// ---- display names ----
	public static final String NAME_BEAM = "§e§lPrism Volley";
	public static final String NAME_MALICIOUS = "§4§lHikari";
	public static final String NAME_HARDLIGHT = "§6§lPrism Blades";
	public static final String NAME_HARDLIGHT_TOWER = "§6§lPrism Spire";
	public static final String NAME_LIGHTSPEED = "§b§lPhoton Step";
	public static final String NAME_RADIANT = "§e§lSolar Lance";
	public static final String NAME_DARKNESS = "§5§lCursed Technique Reversal (Darkness)";
	public static final String NAME_DOMAIN = "§e§lDomain Expansion";

	// ---- increased-damage amplifier tiers ----
	public static final int AMP_POKE = 20;
	public static final int AMP_STANDARD = 25;
	public static final int AMP_FINISHER = 30;

	public static boolean isDabura(Entity entity) {
		return CustomCharacterUtil.isDabura(entity);
	}

	/**
	 * Exact double equality works because each slot number is a whole number stored exactly; a
	 * value such as 3.5 matches no slot and returns false.
	 */
	public static boolean isCustomSlot(double tn) {
		return tn == SLOT_BEAM || tn == SLOT_MALICIOUS || tn == SLOT_HARDLIGHT

				|| tn == SLOT_LIGHTSPEED || tn == SLOT_RADIANT || tn == SLOT_DARKNESS
				|| tn == SLOT_DOMAIN;
	}

	/**
	 * Returns false when the entity is not Dabura, is not living, or has no player-variables
	 * capability; otherwise the slot is read from Technique_Number.
	 */
	public static boolean isOnCustomSlot(Entity entity) {
		if (!isDabura(entity))
			return false;
		if (entity instanceof LivingEntity le) {
			// resolve() turns the capability's lazy holder into a plain Optional, so the isEmpty
			// check below covers a missing capability.
			Optional<JujutsuKaisenModVariables.PlayerVariables> opt = le
					.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
			if (opt.isEmpty())
				return false;
			return isCustomSlot(opt.get().Technique_Number);
		}
		return false;
	}

	/**
	 * Any non-custom slot costs 0; for example 2.0 falls through every branch and returns 0.
	 */
	public static double costForSlot(double tn) {
		if (tn == SLOT_BEAM)
			return BEAM_COST;
		if (tn == SLOT_MALICIOUS)
			return MALICIOUS_COST;
		if (tn == SLOT_HARDLIGHT)
			return HARDLIGHT_COST;
		if (tn == SLOT_LIGHTSPEED)
			return LIGHTSPEED_COST;
		if (tn == SLOT_RADIANT)
			return RADIANT_COST;
		if (tn == SLOT_DARKNESS)
			return DARKNESS_COST;
		if (tn == SLOT_DOMAIN)
			return DOMAIN_COST;
		return 0;
	}

	/**
	 * Unknown slots get a cooldown of 0 ticks, matching costForSlot's fallback.
	 */
	public static int cooldownForSlot(double tn) {
		if (tn == SLOT_BEAM)
			return BEAM_COOLDOWN_TICKS;
		if (tn == SLOT_MALICIOUS)
			return MALICIOUS_COOLDOWN_TICKS;
		if (tn == SLOT_HARDLIGHT)
			return HARDLIGHT_COOLDOWN_TICKS;
		if (tn == SLOT_LIGHTSPEED)
			return LIGHTSPEED_COOLDOWN_TICKS;
		if (tn == SLOT_RADIANT)
			return RADIANT_COOLDOWN_TICKS;
		if (tn == SLOT_DARKNESS)
			return DARKNESS_COOLDOWN_TICKS;
		if (tn == SLOT_DOMAIN)
			return DOMAIN_COOLDOWN_TICKS;
		return 0;
	}

	/**
	 * Returns null for non-custom slots, so callers must handle null before displaying the result.
	 */
	public static String nameForSlot(double tn) {
		if (tn == SLOT_BEAM)
			return NAME_BEAM;
		if (tn == SLOT_MALICIOUS)
			return NAME_MALICIOUS;
		if (tn == SLOT_HARDLIGHT)
			return NAME_HARDLIGHT;
		if (tn == SLOT_LIGHTSPEED)
			return NAME_LIGHTSPEED;
		if (tn == SLOT_RADIANT)
			return NAME_RADIANT;
		if (tn == SLOT_DARKNESS)
			return NAME_DARKNESS;
		if (tn == SLOT_DOMAIN)
			return NAME_DOMAIN;
		return null;
	}

	/**
	 * A non-custom slot needs level 0, so meetsLevel passes for any player whose level is not
	 * negative.
	 */
	public static double requiredLevel(double tn) {
		if (tn == SLOT_BEAM)
			return BEAM_LEVEL;
		if (tn == SLOT_MALICIOUS)
			return MALICIOUS_LEVEL;
		if (tn == SLOT_HARDLIGHT)
			return HARDLIGHT_LEVEL;
		if (tn == SLOT_LIGHTSPEED)
			return LIGHTSPEED_LEVEL;
		if (tn == SLOT_RADIANT)
			return RADIANT_LEVEL;
		if (tn == SLOT_DARKNESS)
			return DARKNESS_LEVEL;
		if (tn == SLOT_DOMAIN)
			return DOMAIN_LEVEL;
		return 0;
	}

	/**
	 * A missing capability falls back to a freshly constructed PlayerVariables and its default
	 * Player_Level; any exception yields level 0.
	 */
	public static double playerLevel(LivingEntity le) {
		try {
			return le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.orElse(new JujutsuKaisenModVariables.PlayerVariables()).Player_Level;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Apply the increased-damage effect at amplifier amp, unless an equal or stronger one with more than 20 ticks left is already active. */
	public static void ampStrike(LivingEntity le, int amp, int ticks) {
		// A null entity, or one that fails this check, gets no effect.
		if (le == null || !le.m_6084_())
			return;
		try {
			MobEffectInstance cur = le.m_21124_(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get());
			// For example, an active amplifier of 25 with 100 ticks left makes a request at 20 a
			// no-op, but the same effect with only 15 ticks left is replaced.
			if (cur != null && cur.m_19564_() >= amp && cur.m_19557_() > 20)
				return;
			// The duration has a floor of 40 ticks, so ampStrike(le, 25, 10) still applies the
			// effect for 40 ticks.
			le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get(),
					Math.max(40, ticks), amp, false, false));
		} catch (Exception ignored) {
		}
	}

	/**
	 * The comparison is inclusive: a player at exactly level 25 meets the gate for Hikari.
	 */
	public static boolean meetsLevel(LivingEntity le, double tn) {
		return playerLevel(le) >= requiredLevel(tn);
	}

	/** Icon glyph number for the slot's hotbar frame. */
	public static String iconForSlot(double tn) {
		// Radiant maps to 44 and Darkness to 43, so the glyphs do not follow slot order.
		if (tn == SLOT_BEAM)
			return "39";
		if (tn == SLOT_MALICIOUS)
			return "40";
		if (tn == SLOT_HARDLIGHT)
			return "41";
		if (tn == SLOT_LIGHTSPEED)
			return "42";
		if (tn == SLOT_RADIANT)

			return "44";
		if (tn == SLOT_DARKNESS)
			return "43";
		if (tn == SLOT_DOMAIN)
			return "45";
		return null;
	}

	// ---- advancements (jujutsu_origins namespace) ----

	/** progression advancement granting access to a custom skill's slot. */
	public static String advancementForSlot(double tn) {
		// Solar Lance's slot uses the path "dabura_convergence", the same path that
		// ensureAdvancements grants at RADIANT_LEVEL.
		if (tn == SLOT_BEAM)
			return "dabura_beam";
		if (tn == SLOT_MALICIOUS)
			return "dabura_malicious";
		if (tn == SLOT_HARDLIGHT)
			return "dabura_hardlight";
		if (tn == SLOT_LIGHTSPEED)
			return "dabura_lightspeed";
		if (tn == SLOT_RADIANT)
			return "dabura_convergence";
		if (tn == SLOT_DARKNESS)
			return "dabura_darkness";
		if (tn == SLOT_DOMAIN)
			return "dabura_domain";
		return null;
	}

	/**
	 * Returns false for a null path, for an advancement absent from the server's loaded data, and
	 * for any exception, so callers cannot tell "undefined" from "not earned".
	 */
	public static boolean hasAdvancement(ServerPlayer sp, String namespace, String path) {
		try {
			if (path == null)
				return false;
			var adv = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation(namespace, path));
			return adv != null && sp.m_8960_().m_135996_(adv).m_8193_();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Main skill gate: the slot's jujutsu_origins progression advancement, or
	 * the level gate when that advancement is not defined. Domain Expansion
	 * also needs the core domain training, Darkness the reverse training.
	 */
	public static boolean isUnlocked(LivingEntity le, double tn) {
		if (!isCustomSlot(tn))
			return true; // base slots are not gated here
		// Anything other than a server-side player, such as a mob or a client-side entity, falls
		// through to the final return true and is never gated.
		if (le instanceof ServerPlayer sp) {
			if (sp.m_7500_())
				return true; // creative bypass
			// domain needs the core domain advancement; darkness needs reverse
			// cursed technique training.
			if (tn == SLOT_DOMAIN && !hasBaseDomainTraining(le))
				return false;
			// The domain and darkness prerequisites are checked before the advancement lookup, so
			// they still apply when the slot falls back to the level gate.
			if (tn == SLOT_DARKNESS && !hasReverseTraining(le))
				return false;
			String path = advancementForSlot(tn);
			if (path == null)
				return true;
			// If the progression advancement isn't defined in the loaded
			// jujutsu_origins data, hasAdvancement() would return false forever
			// and the slot would stay locked. Fall back to the level gate then.
			boolean defined;
			try {
				// This repeats the lookup in hasAdvancement, but keeps "not defined" separate from
				// "not completed".
				var adv = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsu_origins", path));
				defined = adv != null;
			} catch (Exception ex) {
				defined = false;
			}
			if (!defined)
				return meetsLevel(le, tn); // missing def ⇒ use the level gate

			// Reached only when the advancement exists, so a locked slot here means the player has
			// not completed it.
			return hasAdvancement(sp, "jujutsu_origins", path);
		}
		return true;
	}

	/** core domain-expansion development advancement. */
	public static boolean hasBaseDomainTraining(LivingEntity le) {
		// Creative players and non-players pass; only survival server players need the base mod's
		// domain advancement.
		if (le instanceof ServerPlayer sp) {
			if (sp.m_7500_())
				return true;
			// Checks the jujutsu_kaisen namespace, not jujutsu_origins.
			return hasAdvancement(sp, "jujutsu_kaisen", "domainexpansionadvancement");
		}

		return true;
	}

	// ---- reverse cursed technique advancements; any one of them counts ----
	private static final String[] REVERSE_ADVANCEMENTS = {
			"reversecursedtechniqueadvance", "reversecursedtechniqueadvance_2",
			"reversecursedtechniqueadvance_3",
	};

	/**
	 * Any one of the three reverse advancements is enough; the loop returns on the first match and
	 * falls to false only after checking all three.
	 */
	public static boolean hasReverseTraining(LivingEntity le) {
		if (le instanceof ServerPlayer sp) {
			if (sp.m_7500_())
				return true;
			for (String path : REVERSE_ADVANCEMENTS)
				if (hasAdvancement(sp, "jujutsu_kaisen", path))
					return true;
			return false;
		}
		return true;
	}

	/**
	 * Grant every progression advancement whose level gate the player has
	 * already met.
	 */
	public static void ensureAdvancements(ServerPlayer player) {
		// Each grant call catches its own exceptions, so one failing advancement does not stop the
		// later ones; the outer catch is only a backstop.
		try {
			grant(player, "dabura_beam", BEAM_LEVEL);
			grant(player, "dabura_convergence", RADIANT_LEVEL);
			grant(player, "dabura_malicious", MALICIOUS_LEVEL);
			grant(player, "dabura_hardlight", HARDLIGHT_LEVEL);
			grant(player, "dabura_lightspeed", LIGHTSPEED_LEVEL);
			grant(player, "dabura_darkness", DARKNESS_LEVEL);
			grant(player, "dabura_domain", DOMAIN_LEVEL);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Returns false when the level is below needLevel or the advancement is not loaded, and
	 * returns true at once when it is already done; otherwise it awards every criterion from the
	 * progress, which completes the advancement.
	 */
	private static boolean grant(ServerPlayer player, String path, double needLevel) {
		try {
			if (playerLevel(player) < needLevel)
				return false;
			var adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsu_origins", path));
			if (adv == null)
				return false;
			var progress = player.m_8960_().m_135996_(adv);
			if (progress.m_8193_())
				return true;
			for (String criterion : progress.m_8219_())
				player.m_8960_().m_135988_(adv, criterion);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** grant the single progression advancement for a slot. */
	public static void grantSlotAdvancement(ServerPlayer player, double tn) {
		try {
			// Uses the slot's own level gate, so a player below requiredLevel(tn) receives
			// nothing.
			grant(player, advancementForSlot(tn), requiredLevel(tn));
		} catch (Exception ignored) {
		}
	}

	// ---- skill state tags ----
	private static final String[] ACTIVE_TAGS = {
			"dabura_beam_active", "dabura_malicious_active", "dabura_hardlight_active",
			"dabura_lightspeed_active", "dabura_hugebeam_active",
			"dabura_darkness_active", "dabura_domain_active",
	};
	/**
	 * These are zeroed by clearAllState; dabura_hardlight_tower appears here and also gets a -1
	 * sentinel afterwards.
	 */
	private static final String[] STATE_TAGS = {
			"dabura_beam_tick", "dabura_beam_shots", "dabura_beam_anim",
			"dabura_beam_shift", "dabura_beam_target", "dabura_beam_seed",
			"dabura_malicious_tick", "dabura_malicious_slam", "dabura_malicious_slam_tick",
			"dabura_malicious_novictim",
			"dabura_hardlight_tick", "dabura_hardlight_count", "dabura_hardlight_index",
			"dabura_hardlight_started", "dabura_hardlight_shift", "dabura_hardlight_tower",
			"dabura_hardlight_tx", "dabura_hardlight_tz", "dabura_hardlight_tg",
			"dabura_hardlight_tstart", "dabura_hardlight_tmax",
			"dabura_lightspeed_tick", "dabura_lightspeed_dur", "dabura_lightspeed_phase",
			"dabura_lightspeed_total",
			"dabura_lightspeed_count", "dabura_lightspeed_index", "dabura_lightspeed_leg_tick",
			"dabura_lightspeed_leg_dur", "dabura_lightspeed_topx", "dabura_lightspeed_topy",
			"dabura_lightspeed_topz", "dabura_lightspeed_sx", "dabura_lightspeed_sy",
			"dabura_lightspeed_sz", "dabura_lightspeed_dx", "dabura_lightspeed_dy",
			"dabura_lightspeed_dz", "dabura_lightspeed_gx", "dabura_lightspeed_gy", "dabura_lightspeed_gz",
			"dabura_hugebeam_tick", "dabura_hugebeam_fired",
			"dabura_darkness_tick", "dabura_darkness_fired", "dabura_darkness_end",
			"dabura_domain_tick", "dabura_domain_sure_v", "dabura_domain_sure_t", "dabura_domain_sure_s",
	};
	/**
	 * Each of these names is passed to DaburaLightUtil.discardHandSigils during a full cancel.
	 */
	private static final String[] SIGIL_TAGS = {
			"dabura_beam_sigil", "dabura_malicious_sigil", "dabura_hardlight_sigil",
			"dabura_hugebeam_sigil", "dabura_darkness_sigil", "dabura_domain_sigil",
			"dabura_domain_sure_sky", "dabura_domain_sure_wall", "dabura_domain_sure_wall2",
	};

	/**
	 * A skill counts as active when any ACTIVE_TAGS entry holds a nonzero number; a null entity or
	 * any exception reports inactive.
	 */
	public static boolean hasActiveSkill(Entity e) {
		if (e == null)
			return false;
		try {
			CompoundTag pd = e.getPersistentData();
			for (String t : ACTIVE_TAGS)
				if (pd.m_128459_(t) != 0)
					return true;
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	/** Full cancel of every Dabura active-skill effect for this entity. */
	public static void clearAllState(Entity e) {
		// Tags are zeroed first, and then the aim, target and tower keys are set to -1, so their
		// final value is the sentinel and not 0.
		if (e == null)
			return;
		try {
			CompoundTag pd = e.getPersistentData();
			for (String t : ACTIVE_TAGS)
				pd.m_128347_(t, 0);
			for (String t : STATE_TAGS)
				pd.m_128347_(t, 0);
			pd.m_128347_("dabura_malicious_aim", -1.0);
			pd.m_128347_("dabura_hardlight_target", -1.0);
			// This overwrites the 0 written by the STATE_TAGS loop; the order of these two steps
			// matters.
			pd.m_128347_("dabura_hardlight_tower", -1.0);
			pd.m_128379_("dabura_domain_open", false);
			// dabura_hits is removed from the tag entirely rather than zeroed.
			pd.m_128473_("dabura_hits");
			// Discard Hikari gate sigil entities still tracked by UUID, then
			// clear the list.
			try {
				// Nothing happens unless the stored value is a ListTag; each entry is looked up in
				// the server level by index.
				if (pd.m_128423_("dabura_malicious_gates") instanceof ListTag gates) {
					if (e.m_9236_() instanceof ServerLevel sl) {
						for (int i = 0; i < gates.size(); i++) {
							try {
								Entity found = sl.m_6815_(gates.m_128763_(i));
								// Only entities whose class simple name is DaburaSigilEntity are
								// discarded, so an unrelated entity found under a stale id is left
								// alone.
								if (found != null && found.getClass().getSimpleName().equals("DaburaSigilEntity"))
									found.m_146870_();
							} catch (Exception ignored) {
							}
						}
					}
					// The list is emptied even when the entity is not in a ServerLevel, which
					// drops the stored ids without discarding any entity.
					gates.clear();
				}
			} catch (Exception ignored) {
			}
			// sigil entities removed by discardHandSigils below
			for (String t : SIGIL_TAGS)
				DaburaLightUtil.discardHandSigils(e, t);
			// The animation state is reset last, after every tag and sigil has been cleared.
			SkillAnim.resetSkillState(e);
		} catch (Exception ignored) {
		}
	}

	/** Dark gray action-bar subtitle under a chanted skill. */
	public static void castSubtitle(LivingEntity le, String key) {
		// A null key does nothing, and only Player instances receive the translated, dark-gray
		// message.
		try {
			if (key == null)
				return;
			if (le instanceof Player p)
				p.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.DARK_GRAY), true);
		} catch (Exception ignored) {
		}
	}
}
