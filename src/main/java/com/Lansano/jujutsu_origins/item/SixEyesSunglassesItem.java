/*
 * Helmet-slot wearable built on a private, fixed-value ArmorMaterial, rare and unstackable, whose
 * tooltip adds one translated gray description line after the lines from the base ArmorItem.
 */
package com.Lansano.jujutsu_origins.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

public class SixEyesSunglassesItem extends ArmorItem {
	/**
	 * One anonymous material shared by every instance; each ArmorItem.Type gets the same 165 and
	 * 0, and both float members return 0, so no value varies by slot.
	 */
	private static final ArmorMaterial MATERIAL = new ArmorMaterial() {
		@Override
		public int m_266425_(ArmorItem.Type type) {
			return 165;
		}

		@Override
		public int m_7366_(ArmorItem.Type type) {
			return 0;
		}

		@Override
		public int m_6646_() {
			return 15;
		}

		@Override
		public SoundEvent m_7344_() {
			return SoundEvents.f_11678_;
		}

		@Override
		public Ingredient m_6230_() {
			// Items.f_42027_ is the single repair ingredient.
			return Ingredient.m_43929_(Items.f_42027_);
		}

		@Override
		public String m_6082_() {
			// Material name in namespace:path form under the jujutsu_origins namespace.
			return "jujutsu_origins:six_eyes_sunglasses";
		}

		@Override
		public float m_6651_() {
			return 0;
		}

		@Override
		public float m_6649_() {
			return 0;
		}
	};

	public SixEyesSunglassesItem() {
		super(MATERIAL, ArmorItem.Type.HELMET, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE));
	}

	@Override
	public void m_7373_(ItemStack itemstack, Level world, List<Component> list, TooltipFlag flag) {
		super.m_7373_(itemstack, world, list, flag);
		// The key is the item's m_5671_ id plus .description, so a language entry under that key
		// is needed, or the raw key is shown.
		list.add(Component.m_237115_(this.m_5671_(itemstack) + ".description").m_130940_(ChatFormatting.GRAY));
	}
}
