/*
 * Single-stack, EPIC-rarity item whose use action hands the world, the player's position and the
 * player to OriginsQuestBookOpenProcedure on the server side only, then returns the unchanged
 * result of the base Item use.
 */
package com.Lansano.jujutsu_origins.item;

import com.Lansano.jujutsu_origins.procedures.OriginsQuestBookOpenProcedure;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class OriginsQuestBookItem extends Item {
	public OriginsQuestBookItem() {
		super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC));
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level world, Player entity, InteractionHand hand) {
		entity.m_21120_(hand);
		InteractionResultHolder<ItemStack> ar = super.m_7203_(world, entity, hand);
		// The client side returns here, so the procedure runs once per use, on the server.
		if (world.m_5776_())
			return ar;
		OriginsQuestBookOpenProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
		return ar;
	}
}
