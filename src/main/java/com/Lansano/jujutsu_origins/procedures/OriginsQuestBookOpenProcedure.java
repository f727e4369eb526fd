package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.init.ModGameRules;
import com.Lansano.jujutsu_origins.world.inventory.OriginsQuestMenu;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.network.NetworkHooks;

public class OriginsQuestBookOpenProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;
		// Ignore the click while the held item is still on its re-open cooldown.
		if (entity instanceof Player player && player.m_36335_().m_41519_(player.m_21205_().m_41720_())) {
			return;
		}
		// Quest-system kill-switch: with the gamerule off, show a short reason instead of the menu.
		try {
			// If this check throws, the exception is swallowed and the menu opens as if quests
			// were enabled.
			if (world instanceof Level _lev && _lev.m_46469_() != null
					&& !_lev.m_46469_().m_46207_(ModGameRules.ORIGINS_QUESTS_ENABLED)) {
				if (entity instanceof Player _p && !_p.m_9236_().m_5776_())
					_p.m_5661_(Component.m_237115_("msg.jujutsu_origins.quest_disabled"), true);
				return;
			}
		} catch (Exception ignored) {
		}

		// A quest member who is already in a quest dimension while a quest is running is told
		// "Loading..." instead of getting the menu.
		if (entity instanceof ServerPlayer _spQ && !_spQ.m_9236_().m_5776_()) {
			boolean inOurDim = OriginsQuestState.isOurQuestDim(
					_spQ.m_9236_().m_46472_().m_135782_());
			// Membership is read from the player's persistent data flag.
			boolean member = _spQ.getPersistentData().m_128471_("jujutsu_origins_in_quest");
			if (inOurDim && member
					&& OriginsQuestState.phase != OriginsQuestState.Phase.IDLE) {
				_spQ.m_5661_(Component.m_237113_("Loading..."), true);
				return;
			}
		}

		// Only a server player gets the menu and the sound. A client-side Player still reaches the
		// cooldown below.
		if (entity instanceof ServerPlayer serverPlayer) {
			BlockPos pos = BlockPos.m_274561_(x, y, z);
			NetworkHooks.openScreen(serverPlayer, new MenuProvider() {
				@Override
				public Component m_5446_() {
					return Component.m_237115_("gui.jujutsu_origins.origins_quest.label_title");
				}

				@Override
				public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
					// The buffer carries only the block position to the menu.
					return new OriginsQuestMenu(id, inventory, new FriendlyByteBuf(Unpooled.buffer()).m_130064_(pos));
				}
			}, pos);
			world.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_11713_,
					SoundSource.PLAYERS, 1.0F, 1.0F);
		}
		// Throttle re-clicks: 20-tick (~1s) cooldown on the held item.
		if (entity instanceof Player player) {
			try {
				player.m_36335_().m_41524_(player.m_21205_().m_41720_(), 20);
			} catch (Exception ignored) {
			}
		}
	}
}
