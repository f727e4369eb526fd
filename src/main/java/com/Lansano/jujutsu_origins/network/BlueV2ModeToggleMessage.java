/*
 * An empty server-bound request that flips the sender's Blue V2 teleport mode and reports the
 * result. The handler checks the sender, reads the current mode from GojoBlueV2Util, stores the
 * inverse, sends the new value in a BlueV2ModeSyncMessage, and shows the player a translated on or
 * off message.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class BlueV2ModeToggleMessage {

	public BlueV2ModeToggleMessage() {
	}

	public static void encode(BlueV2ModeToggleMessage message, FriendlyByteBuf buffer) {
	}

	public static BlueV2ModeToggleMessage decode(FriendlyByteBuf buffer) {
		return new BlueV2ModeToggleMessage();
	}

	public static void handler(BlueV2ModeToggleMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();

			if (player == null) {
				return;
			}

			// Players who fail isGojo are ignored silently: no message, no sync and no change.
			if (!GojoBlueV2Util.isGojo(player)) {
				return;
			}

			// Players passing the m_7500_ check skip the advancement requirement. Anyone else
			// without it gets the locked message and a false sync, which forces their client out
			// of teleport mode, while the stored mode stays unchanged.
			if (!player.m_7500_() && !GojoBlueV2Util.hasBlueV2Advancement(player)) {
				player.m_5661_(
						net.minecraft.network.chat.Component
								.m_237115_("msg.jujutsu_origins.blue_v2_locked"),
						true);

				AddonNetworkHandler.CHANNEL.sendTo(
						new BlueV2ModeSyncMessage(false),
						player.f_8906_.f_9742_,
						net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT);

				return;
			}

			// Starting from off, next is true: the stored mode becomes on, the client receives
			// true, and the teleport_on text is shown in aqua. Starting from on, it is the
			// reverse, and the text is blue.
			boolean next = !GojoBlueV2Util.isTeleportMode(player);
			GojoBlueV2Util.setTeleportMode(player, next);

			AddonNetworkHandler.CHANNEL.sendTo(
					new BlueV2ModeSyncMessage(next),
					player.f_8906_.f_9742_,
					net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT);

			player.m_5661_(
					net.minecraft.network.chat.Component
							.m_237115_(next
									? "msg.jujutsu_origins.blue_v2_teleport_on"
									: "msg.jujutsu_origins.blue_v2_teleport_off")
							.m_130940_(
									next
											? net.minecraft.ChatFormatting.AQUA
											: net.minecraft.ChatFormatting.BLUE),
					true);
		});

		context.setPacketHandled(true);
	}
}
