/*
 * Keeps the Cursed Womb progression for two characters, identified by their CHARACTERNUMBER
 * attribute, in the player's persistent NBT, and turns that progression into Yuji's Blood
 * Manipulation stage and Choso's attack bonus. consumeAndAdvance writes the eaten count, the stage
 * derived from it and the Choso stacks together, then reapplies two attack modifiers under one
 * shared UUID. The slot helpers map Blood slots 1-5 to technique numbers, flag names and display
 * text, gated by unlockedBloodSlots. resetProgress undoes the counters, Reserve, modifiers,
 * technique attributes, flags and selected technique, and returns early when no counter is
 * positive.
 */
package com.Lansano.jujutsu_origins.utils;

import java.util.Optional;
import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Shared book-mechanic logic for Choso's Cursed Womb progression and
 * Yuji's Blood Manipulation: stage math, persistent keys and the
 * damage-buff UUID.
 */
public final class CursedWombUtil {
	/**
	 * Cap on Wombs eaten; yujiStageFor gives the top stage (4) at or above this count.
	 */
	public static final int MAX = 9;
	/** Reserve gained per Womb eaten. */
	public static final double RESERVE_INCREASE = 12.0;

	public static final String KEY_EATEN = "jujutsu_origins:cursed_womb_eaten";
	public static final String KEY_YUJI_STAGE = "jujutsu_origins:yuji_blood_stage";
	public static final String KEY_CHOSO_STACKS = "jujutsu_origins:choso_womb_stacks";
	/** Yuji's currently armed Blood slot (1-5); 0 = none. */
	public static final String KEY_YUJI_BLOOD_SLOT = "jujutsu_origins:yuji_blood_slot";
	public static final String KEY_LAST_CHARACTER = "jujutsu_origins:last_character";
	/** Total Reserve this book has granted; subtracted again on reset. */
	public static final String KEY_RESERVE_GAINED = "jujutsu_origins:cursed_womb_reserve_gained";
	/**
	 * Both the mod ATTACK modifier and the vanilla attack-damage modifier use this one fixed UUID,
	 * so removing it by UUID clears the old bonus before a new one is added and lets resetProgress
	 * strip both.
	 */
	public static final UUID CHOSO_DAMAGE_UUID = UUID.fromString("c9a1e8a0-7f3a-4a2b-9c1e-2d3f4a5b6c7d");

	/** Technique numbers of the Blood skills, per slot. */
	public static final double TECHNIQUE_CONVERGENCE = 31;
	public static final double TECHNIQUE_SLICING_EXORCISM = 33;
	public static final double TECHNIQUE_PIERCING_BLOOD = 32;
	public static final double TECHNIQUE_BLOOD_METEORITE = 34;
	public static final double TECHNIQUE_SUPERNOVA = 36;
	public static final double TECHNIQUE_YUJI_DEFAULT = 110;

	/**
	 * Static helpers only; never instantiated.
	 */
	private CursedWombUtil() {
	}

	/**
	 * Choso is {@code CHARACTERNUMBER == 13}.
	 */
	public static boolean isChoso(LivingEntity entity) {
		// The attribute lookup is null for entities without CHARACTERNUMBER, which counts as not
		// Choso; the value is a double, so it is matched within 0.001 of 13 instead of with ==.
		AttributeInstance characterNumber = entity.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
		return characterNumber != null && Math.abs(characterNumber.m_22135_() - 13) < 0.001;
	}

	/**
	 * Yuji is {@code CHARACTERNUMBER == 1}.
	 */
	public static boolean isYuji(LivingEntity entity) {
		AttributeInstance characterNumber = entity.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
		return characterNumber != null && Math.abs(characterNumber.m_22135_() - 1) < 0.001;
	}

	/** Choso or Yuji, the two characters this mechanic applies to. */
	public static boolean isCompatible(LivingEntity entity) {
		return isChoso(entity) || isYuji(entity);
	}

	/**
	 * True for holders of Sukuna fingers, {@code CHARACTERNUMBER == 11},
	 * or anyone under the Sukuna effect.
	 */
	public static boolean hasSukuna(LivingEntity entity) {
		// A failure reading the finger attribute is swallowed so the character-number and effect
		// checks still run.
		try {
			AttributeInstance finger = entity.m_21051_(JujutsuKaisenModAttributes.SUKUNAFINGERAMOUNT.get());
			// Above 0.5 means at least one finger for a whole-number count.
			if (finger != null && finger.m_22135_() > 0.5) {
				return true;
			}
		} catch (Exception e) {
		}

		AttributeInstance characterNumber = entity.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
		if (characterNumber != null && Math.abs(characterNumber.m_22135_() - 11.0) < 0.001) {
			return true;
		}
		return entity.m_21023_(JujutsuKaisenModMobEffects.SUKUNA_EFFECT.get());
	}

	/**
	 * Missing keys read as 0, so a player who never ate a Womb reports 0 here and in the getters
	 * below.
	 */
	public static int getEaten(Player player) {
		return player.getPersistentData().m_128451_(KEY_EATEN);
	}

	public static int getYujiStage(Player player) {
		return player.getPersistentData().m_128451_(KEY_YUJI_STAGE);
	}

	public static int getChosoStacks(Player player) {
		return player.getPersistentData().m_128451_(KEY_CHOSO_STACKS);
	}

	/** Currently armed Yuji Blood slot (1-5); 0 when nothing is armed yet. */
	public static int getYujiBloodSlot(Player player) {
		return player.getPersistentData().m_128451_(KEY_YUJI_BLOOD_SLOT);
	}

	public static void setYujiBloodSlot(Player player, int slot) {
		player.getPersistentData().m_128405_(KEY_YUJI_BLOOD_SLOT, slot);
	}

	/**
	 * Names carry formatting codes for chat display; slots outside 1-5 give null, so callers must
	 * check before use.
	 */
	public static String bloodNameForSlot(int slot) {
		return switch (slot) {
			case 1 -> "§lConvergence";
			case 2 -> "§lSlicing Exorcism";
			case 3 -> "§lPiercing Blood";
			case 4 -> "§lBlood Meteorite";
			case 5 -> "§5§lSupernova";
			default -> null;
		};
	}

	/**
	 * Blood Manipulation stage for the number of Wombs eaten.
	 */
	public static int yujiStageFor(int eaten) {
		// Thresholds are 1, 3, 6 and MAX (9): for example 7 eaten gives stage 3, 2 gives stage 1,
		// 0 or a negative count gives 0.
		if (eaten >= MAX) {
			return 4;
		}
		if (eaten >= 6) {
			return 3;
		}
		if (eaten >= 3) {
			return 2;
		}
		return eaten >= 1 ? 1 : 0;
	}

	/**
	 * Number of Blood slots unlocked at a stage; stage 4 unlocks all five.
	 */
	public static int unlockedBloodSlots(int stage) {
		// Stages 1-3 unlock one slot each, but stage 4 jumps from 3 to all 5 slots; any other
		// stage, including 0, unlocks none.
		return switch (stage) {
			case 1 -> 1;
			case 2 -> 2;
			case 3 -> 3;
			case 4 -> 5;
			default -> 0;
		};
	}

	/**
	 * Example: slot 4 at stage 3 is locked (4 > 3), at stage 4 it is open (4 <= 5); slot 0 is
	 * never unlocked.
	 */
	public static boolean isBloodSlotUnlocked(int slot, int stage) {
		return slot >= 1 && slot <= unlockedBloodSlots(stage);
	}

	/** True when a Yuji player's armed, unlocked slot matches the selected technique. */
	public static boolean isBloodSlotArmed(Entity entity) {
		// True only for a Yuji player whose armed slot is in 1-5, whose stage is positive and
		// unlocks that slot, and whose capability is present with Technique_Number equal to the
		// slot; every other path, including a capability failure, returns false.
		if (entity instanceof Player player) {
			if (!isYuji(player)) {
				return false;
			}
			int armed = getYujiBloodSlot(player);
			if (armed >= 1 && armed <= 5) {
				int stage = getYujiStage(player);
				if (stage > 0 && isBloodSlotUnlocked(armed, stage)) {
					try {
						Optional<JujutsuKaisenModVariables.PlayerVariables> variables = player
								.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
						if (variables.isEmpty()) {
							return false;
						}
						// Technique_Number is truncated before comparing, so with slot 2 armed, a
						// value of 2.7 still matches.
						return (int) variables.get().Technique_Number == armed;
					} catch (Exception e) {
						return false;
					}
				}
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * Slot to technique number; an unknown slot gives 0.0.
	 */
	public static double getBloodChargeForSlot(int slot) {
		return switch (slot) {
			case 1 -> TECHNIQUE_CONVERGENCE;
			case 2 -> TECHNIQUE_SLICING_EXORCISM;
			case 3 -> TECHNIQUE_PIERCING_BLOOD;
			case 4 -> TECHNIQUE_BLOOD_METEORITE;
			case 5 -> TECHNIQUE_SUPERNOVA;
			default -> 0.0;
		};
	}

	/**
	 * Persistent-data flag names per slot; resetProgress removes these, and unknown slots give
	 * null.
	 */
	public static String getChargeFlagForSlot(int slot) {
		return switch (slot) {
			case 1 -> "charge_convergence";
			case 2 -> "charge_slicing_exorcism";
			case 3 -> "charge_piercing_blood";
			case 4 -> "charge_blood_meteorite";
			case 5 -> "charge_supernova";
			default -> null;
		};
	}

	public static String describeYujiSkill(int slot) {
		return switch (slot) {
			case 1 -> "Convergence";
			case 2 -> "Slicing Exorcism";
			case 3 -> "Piercing Blood";
			case 4 -> "Blood Meteorite";
			case 5 -> "Supernova";
			default -> "Locked";
		};
	}

	/**
	 * Lists the same skills that unlockedBloodSlots opens for the stage.
	 */
	public static String describeYujiKit(int stage) {
		return switch (stage) {
			case 1 -> "Convergence";
			case 2 -> "Convergence, Slicing Exorcism";
			case 3 -> "Convergence, Slicing Exorcism, Piercing Blood";
			case 4 -> "Convergence, Slicing Exorcism, Piercing Blood, Blood Meteorite, Supernova";
			default -> "(none)";
		};
	}

	/**
	 * Stores the new eaten count and stage, and reapplies Choso's damage
	 * bonus for the new stack count.
	 *
	 * Returns the new total {@code eaten} count.
	 */
	public static int consumeAndAdvance(ServerPlayer player, int amountEatenAfter) {
		// amountEatenAfter is the new total, not an increment, so eaten, Choso stacks and the
		// derived stage are all overwritten together and stay equal to it.
		CompoundTag data = player.getPersistentData();
		data.m_128405_(KEY_EATEN, amountEatenAfter);
		data.m_128405_(KEY_YUJI_STAGE, yujiStageFor(amountEatenAfter));
		data.m_128405_(KEY_CHOSO_STACKS, amountEatenAfter);

		AttributeInstance atk = player.m_21051_(JujutsuKaisenModAttributes.ATTACK.get());
		if (atk != null) {
			// Removing first makes each call replace the bonus rather than stack it; the bonus is
			// computed from the total, e.g. 5 eaten gives +0.6 ATTACK.
			atk.m_22120_(CHOSO_DAMAGE_UUID);
			atk.m_22125_(new AttributeModifier(CHOSO_DAMAGE_UUID, "cursed_womb_choso",
					0.12 * amountEatenAfter, AttributeModifier.Operation.ADDITION));
		}
		// Vanilla attack damage gets the stack bonus too.
		AttributeInstance vanillaAtk = player.m_21051_(Attributes.f_22281_);
		if (vanillaAtk != null) {
			vanillaAtk.m_22120_(CHOSO_DAMAGE_UUID);
			// With 5 eaten this adds 3.5 vanilla attack damage.
			vanillaAtk.m_22125_(new AttributeModifier(CHOSO_DAMAGE_UUID,
					"cursed_womb_choso_vanilla", 0.7 * amountEatenAfter, AttributeModifier.Operation.ADDITION));
		}

		return amountEatenAfter;
	}

	/**
	 * Reverses this book's persistent state: the eaten/stage counters, the
	 * Reserve bonus recorded in {@link #KEY_RESERVE_GAINED}, the damage
	 * modifiers, technique attributes and charge flags.
	 */
	public static void resetProgress(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		int eaten = data.m_128451_(KEY_EATEN);
		// Nothing to undo when all four counters are zero or below; this also skips the attribute
		// and technique resets below.
		if (eaten <= 0 && data.m_128451_(KEY_YUJI_BLOOD_SLOT) <= 0
				&& data.m_128451_(KEY_YUJI_STAGE) <= 0 && data.m_128451_(KEY_CHOSO_STACKS) <= 0) {
			return;
		}
		data.m_128405_(KEY_EATEN, 0);
		data.m_128405_(KEY_YUJI_STAGE, 0);
		data.m_128405_(KEY_CHOSO_STACKS, 0);
		data.m_128405_(KEY_YUJI_BLOOD_SLOT, 0);

		// Fall back to `eaten * RESERVE_INCREASE` when no tracked total exists.
		double gained = data.m_128459_(KEY_RESERVE_GAINED);
		if (gained <= 0 && eaten > 0) {
			gained = eaten * RESERVE_INCREASE;
		}
		// The record is removed whether or not it was used, so a later reset never subtracts it
		// twice.
		data.m_128473_(KEY_RESERVE_GAINED);
		if (gained > 0) {
			try {
				AttributeInstance max = player.m_21051_(JujutsuKaisenModAttributes.MAXCURSEDENERGY.get());
				if (max != null) {
					// Subtracts the gained Reserve, floored at 0: 100 max minus 48 becomes 52.
					max.m_22100_(Math.max(0.0, max.m_22115_() - gained));
				}
				AttributeInstance cur = player.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
				if (cur != null && max != null) {
					// Current cursed energy is clamped to the new max, so 80 current with 52 max
					// becomes 52.
					cur.m_22100_(Math.min(cur.m_22135_(), max.m_22135_()));
				}
			} catch (Exception e) {
			}
		}

		try {
			// Removes both damage modifiers added by consumeAndAdvance; nothing happens if they
			// are absent.
			AttributeInstance atk = player.m_21051_(JujutsuKaisenModAttributes.ATTACK.get());
			if (atk != null) {
				atk.m_22120_(CHOSO_DAMAGE_UUID);
			}
			AttributeInstance vanillaAtk = player.m_21051_(Attributes.f_22281_);
			if (vanillaAtk != null) {
				vanillaAtk.m_22120_(CHOSO_DAMAGE_UUID);
			}
		} catch (Exception e) {
		}

		try {
			// Zeroes the technique number, tick, done and charge attributes; each step is skipped
			// if the attribute is missing, and any exception aborts the rest of this block
			// silently.
			AttributeInstance techNum = player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
			if (techNum != null) {
				techNum.m_22100_(0.0);
			}
			AttributeInstance tick = player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUETICK.get());
			if (tick != null) {
				tick.m_22100_(0.0);
			}
			AttributeInstance done = player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUEDONE.get());
			if (done != null) {
				done.m_22100_(0.0);
			}
			AttributeInstance charge = player.m_21051_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get());
			if (charge != null) {
				charge.m_22100_(0.0);
			}
		} catch (Exception e) {
		}

		// Clear every charge flag.
		for (int s = 1; s <= 5; s++) {
			String flag = getChargeFlagForSlot(s);
			if (flag != null) {
				data.m_128473_(flag);
			}
		}
		data.m_128473_("charge_convergence");
		data.m_128473_("charge_slicing_exorcism");
		data.m_128473_("charge_piercing_blood");
		data.m_128473_("charge_blood_meteorite");
		data.m_128473_("charge_supernova");

		// Reset the selected technique and refresh its displayed name.
		try {
			// Selects technique 1 in the capability and syncs it to the client, then reruns the
			// name procedure so the shown technique name matches.
			player.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.ifPresent(cap -> {
						cap.Technique_Number = 1.0;
						cap.syncPlayerVariables(player);
					});
			PlayerTecniquenameProcedure.execute(player.m_9236_(), player);
		} catch (Exception e) {
		}
	}
}
