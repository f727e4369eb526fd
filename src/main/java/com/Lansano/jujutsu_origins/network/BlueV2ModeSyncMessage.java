/*
 * A client-bound message that sets the client's teleport mode through
 * BlueV2Client.setTeleportMode, on the main thread and only on a physical client.
 * BlueV2ModeToggleMessage sends it with the new mode after each toggle, and with false when the
 * toggle is refused.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.client.BlueV2Client;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class BlueV2ModeSyncMessage {
	private final boolean teleport;

	public BlueV2ModeSyncMessage(boolean teleport) {
		this.teleport = teleport;
	}

	public static void encode(BlueV2ModeSyncMessage msg, FriendlyByteBuf buf) {
		// The single boolean is the whole payload, so decode reads back exactly one.
		buf.writeBoolean(msg.teleport);
	}

	public static BlueV2ModeSyncMessage decode(FriendlyByteBuf buf) {
		return new BlueV2ModeSyncMessage(buf.readBoolean());
	}

	public static void handler(BlueV2ModeSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
					() -> () -> BlueV2Client.setTeleportMode(msg.teleport));
		});
		ctx.get().setPacketHandled(true);
	}
}
