/*
 * A container menu with no item slots that stores a block position taken from the opening buffer,
 * falling back to a fixed default when no buffer is given, and copies that position into the x, y
 * and z fields of access.
 */
package com.Lansano.jujutsu_origins.world.inventory;

import com.Lansano.jujutsu_origins.init.ModMenus;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

public class OriginsQuestMenu extends AbstractContainerMenu implements Supplier<Map<Integer, Slot>> {

	public final static HashMap<String, Object> guistate = new HashMap<>();
	public final LevelAccessData access = new LevelAccessData();
	private final ContainerLevelAccess canAccess;
	public final ItemStackHandler internal;
	public final BlockPos pos;

	public OriginsQuestMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(ModMenus.ORIGINS_QUEST.get(), id);
		this.internal = new ItemStackHandler(0);
		// The buffer must begin with a BlockPos. With no buffer, canAccess gets a constant instead
		// of being bound to the player's level.
		this.pos = extraData != null ? extraData.m_130135_() : BlockPos.f_121853_;
		this.canAccess = extraData != null ? ContainerLevelAccess.m_39289_(inv.f_35978_.m_9236_(), pos) : ContainerLevelAccess.f_39287_;
		this.access.x = pos.m_123341_();
		this.access.y = pos.m_123342_();
		this.access.z = pos.m_123343_();
	}

	@Override
	public boolean m_6875_(Player player) {
		// There is no distance or block check, so the menu stays valid for every player.
		return true;
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		// Shift-clicking moves nothing.
		return ItemStack.f_41583_;
	}

	@Override
	public Map<Integer, Slot> get() {
		// Returns a new empty map on each call, as the menu has no slots.
		return new HashMap<>();
	}

	public static class LevelAccessData {
		public int x, y, z;
	}
}
