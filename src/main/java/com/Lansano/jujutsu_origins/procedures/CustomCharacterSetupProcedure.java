package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.init.ModItems;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;
import com.Lansano.jujutsu_origins.utils.ModuloYujiSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.Optional;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModItems;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelAccessor;

/**
 * Sets up one of the four custom characters after selection: full heal, clear the cooltime / burnout effects, grant the
 * character's advancements, hand out a starting kit, reset all custom skill state and set the character attributes.
 *
 * <p>Character id mapping: 101 = Kusakabe, 102 = Uraume, 103 = Dabura, 104 = Modulo Yuji.
 */
public class CustomCharacterSetupProcedure {
	/**
	 * charId is a double compared with ==, so only exactly 101.0, 102.0, 103.0 or 104.0 get past
	 * the next check. A null entity, or a world where m_5776_() is true, returns before anything
	 * changes.
	 */
	public static void execute(LevelAccessor world, Entity entity, double charId) {
		if (entity == null || world.m_5776_())
			return;

		// only act on our four custom characters (ids 101..104); leaves every other selection untouched
		if (!(charId == 101 || charId == 102 || charId == 103 || charId == 104))
			return;

		if (entity instanceof LivingEntity le) {
			le.m_5634_(100.0F); // fully heal the character they picked

			// clear cooltime / burnout so the character starts ready to fight
			try {
				// Each effect removal has its own try, so one failing registry lookup does not
				// stop the remaining three from being cleared.
				le.m_21195_(JujutsuKaisenModMobEffects.COOLTIME_1.get());
			} catch (Exception _e) {
			}
			try {
				le.m_21195_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get());
			} catch (Exception _e) {
			}
			try {
				le.m_21195_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get());
			} catch (Exception _e) {
			}
			try {
				le.m_21195_(JujutsuKaisenModMobEffects.TECHNIQUECOOLTIME.get());
			} catch (Exception _e) {
			}

			// Advancements are awarded only to a ServerPlayer. Ids 103 and 104 get only their
			// character advancement, with no passive one.
			if (entity instanceof ServerPlayer player) {
				grantAdvancement(player, "jujutsu_kaisen", "adlifestart");
				grantAdvancement(player, "jujutsu_kaisen", "characteradvancement");
				if (charId == 101) {
					grantAdvancement(player, "jujutsu_origins", "characterkusakabe_1");
					grantAdvancement(player, "jujutsu_origins", "kusakabe_passive");
				} else if (charId == 102) {
					grantAdvancement(player, "jujutsu_origins", "characteruraume_1");
					grantAdvancement(player, "jujutsu_origins", "uraume_passive");
				} else if (charId == 103) {
					grantAdvancement(player, "jujutsu_origins", "characterdabura_1");
				} else if (charId == 104) {
					grantAdvancement(player, "jujutsu_origins", "charactermodulo_1");
				}
			}

			// hand out the chosen character's kit
			try {
				// This m_5776_() check repeats the guard at the top of execute, so it always
				// passes here.
				if (entity instanceof Player player && !world.m_5776_()) {
					if (charId == 101) {
						// coat armour, the Miwa katana (in hand when it is free) and food
						equip(player, EquipmentSlot.CHEST, new ItemStack(JujutsuKaisenModItems.KUSAKABECOAT_CHESTPLATE.get()));
						equip(player, EquipmentSlot.LEGS, new ItemStack(JujutsuKaisenModItems.KUSAKABECOAT_LEGGINGS.get()));
						give(player, new ItemStack(ModItems.MIWA_KATANA.get()), true);
						give(player, new ItemStack(Items.f_42406_, 8));
					} else if (charId == 102) {
						give(player, new ItemStack(Items.f_42580_, 8));
						give(player, new ItemStack(Items.f_42452_, 16));
						give(player, new ItemStack(Items.f_42406_, 4));
					} else if (charId == 103) {
						give(player, new ItemStack(Items.f_42580_, 8));
						give(player, new ItemStack(Items.f_42436_, 2));
					} else if (charId == 104) {
						give(player, new ItemStack(Items.f_42580_, 8));
						give(player, new ItemStack(Items.f_42406_, 4));
					}
				}
			} catch (Exception _e) {
			}

			// set the technique number
			try {
				Optional<JujutsuKaisenModVariables.PlayerVariables> c_character = le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
				if (c_character.isPresent()) {
					// All four characters get Technique_Number 1.
					c_character.get().Technique_Number = 1;
					c_character.get().syncPlayerVariables(entity);
				}
			} catch (Exception _e) {
			}

			// reset every custom skill's persistent state so a re-selected character never starts mid-skill
			try {
				CompoundTag pd = le.getPersistentData();
				pd.m_128347_("kusakabe_skill", 0);
				pd.m_128347_("kusakabe_tick", 0);
				pd.m_128347_("uraume_active", 0);
				pd.m_128347_("uraume_tick", 0);
				// Dabura per-skill timers/flags
				pd.m_128347_("dabura_beam_active", 0);
				pd.m_128347_("dabura_beam_tick", 0);
				pd.m_128347_("dabura_malicious_active", 0);
				pd.m_128347_("dabura_malicious_tick", 0);
				pd.m_128347_("dabura_malicious_reversed", 0);
				// This is the one key reset to -1 instead of 0. dabura_hits, just below, is
				// removed rather than zeroed.
				pd.m_128347_("dabura_malicious_aim", -1);
				pd.m_128347_("dabura_hardlight_active", 0);
				pd.m_128347_("dabura_hardlight_tick", 0);
				pd.m_128347_("dabura_lightspeed_active", 0);
				pd.m_128347_("dabura_lightspeed_tick", 0);
				pd.m_128347_("dabura_radiant_active", 0);
				pd.m_128347_("dabura_radiant_tick", 0);
				pd.m_128347_("dabura_radiant_shots", 0);
				pd.m_128347_("dabura_convergence_active", 0);
				pd.m_128347_("dabura_convergence_tick", 0);
				pd.m_128347_("dabura_convergence_sneak", 0);
				pd.m_128347_("dabura_convergence_back", 0);
				pd.m_128473_("dabura_hits");
				pd.m_128379_("use_simple_domain", false);
				// The util resets run after the raw tag writes above, so anything they set wins
				// over those zeroes.
				DaburaSkillsUtil.clearAllState(entity);
				ModuloYujiSkillsUtil.clearAllState(entity);
				com.Lansano.jujutsu_origins.utils.SkillAnim.resetSkillState(entity);
				// drop any movement effect left over from a skill
				le.m_21195_(MobEffects.f_19597_);
			} catch (Exception _e) {
			}

			// character attributes
			try {
				AttributeInstance ch = le.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
				// A missing attribute instance is skipped, so an entity without one of these
				// attributes still gets the others set.
				if (ch != null)
					ch.m_22100_(charId);
				AttributeInstance ssg = le.m_21051_(JujutsuKaisenModAttributes.SPECIALSKILLGAGE.get());
				if (ssg != null)
					ssg.m_22100_(0);
				AttributeInstance hv = le.m_21051_(JujutsuKaisenModAttributes.HOSTILEVALUE.get());
				if (hv != null)
					hv.m_22100_(1);
				AttributeInstance dt = le.m_21051_(JujutsuKaisenModAttributes.DOMAINTYPE.get());
				if (dt != null)
					dt.m_22100_(0);
			} catch (Exception _e) {
			}

			// remove one Character Select Dictionary from the inventory
			try {
				if (entity instanceof Player player) {
					Item dictionary = JujutsuKaisenModItems.CHARACTERSELECTDICTIONARY.get();
					// Count 1 caps the removal at a single dictionary, even when the player holds
					// several.
					player.m_150109_().m_36022_(stack -> stack.m_150930_(dictionary), 1, player.f_36095_.m_39730_());
					player.m_6915_();
				}
			} catch (Exception _e) {
			}

			// blank the Cursed_technique string
			try {
				Optional<JujutsuKaisenModVariables.PlayerVariables> v = le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
				if (v.isPresent()) {
					// Set to a single space, not an empty string.
					v.get().Cursed_technique = " ";
					v.get().syncPlayerVariables(entity);
				}
			} catch (Exception _e) {
			}

			// two ticks later, fill cursed energy up to its maximum
			try {
				JujutsuKaisenMod.queueServerWork(2, () -> {
					try {
						// The task runs two ticks later and holds le, so it checks le again first.
						// If either attribute is missing, cursed energy is left unchanged.
						if (!le.m_6084_())
							return;
						AttributeInstance max = le.m_21051_(JujutsuKaisenModAttributes.MAXCURSEDENERGY.get());
						AttributeInstance val = le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
						if (max != null && val != null)
							val.m_22100_(max.m_22135_());
					} catch (Exception _e) {
					}
				});
			} catch (Exception _e) {
			}
		}
	}

	// put the stack into the equipment slot, returning any displaced item to the inventory
	private static void equip(Player p, EquipmentSlot slot, ItemStack stack) {
		try {
			// An empty stack leaves the slot untouched.
			if (stack.m_41619_())
				return;
			ItemStack cur = p.m_6844_(slot);
			if (!cur.m_41619_())
				give(p, cur.m_41777_());
			p.m_8061_(slot, stack);
		} catch (Exception _e) {
		}
	}

	private static void give(Player p, ItemStack stack) {
		// Plain inventory add that never goes to the hand.
		give(p, stack, false);
	}

	// add a stack to the inventory; when preferMainHand and the main hand is empty, put it straight into the hand
	private static void give(Player p, ItemStack stack, boolean preferMainHand) {
		try {
			if (stack.m_41619_())
				return;
			// The hand is used only when it is empty; otherwise the stack goes through the normal
			// inventory add.
			if (preferMainHand && p.m_21205_().m_41619_()) {
				p.m_21008_(InteractionHand.MAIN_HAND, stack);
				return;
			}
			if (!p.m_150109_().m_36054_(stack)) // false when the stack couldn't all be added
				p.m_36176_(stack, false); // drop what didn't fit
		} catch (Exception _e) {
		}
	}

	// grant an advancement by awarding each of its remaining criteria
	private static void grantAdvancement(ServerPlayer sp, String namespace, String path) {
		try {
			Advancement adv = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation(namespace, path));
			// An unknown advancement id grants nothing and raises nothing.
			if (adv == null)
				return;
			AdvancementProgress progress = sp.m_8960_().m_135996_(adv);
			// An advancement that is already done is left as is.
			if (progress.m_8193_())
				return;
			for (String criterion : progress.m_8219_())
				sp.m_8960_().m_135988_(adv, criterion);
		} catch (Exception _e) {
		}
	}
}
