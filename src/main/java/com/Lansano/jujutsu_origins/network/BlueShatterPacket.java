/*
 * A client-bound signal carrying one boolean that chooses a BlueShatterShaderHandler effect: true
 * triggers the burst, false the windup. The handler runs the call on the main thread, and only on
 * a physical client.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.client.BlueShatterShaderHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class BlueShatterPacket {
	private final boolean burst;

	public BlueShatterPacket(boolean burst) {
		this.burst = burst;
	}

	public static void encode(BlueShatterPacket msg, FriendlyByteBuf buf) {
		buf.writeBoolean(msg.burst);
	}

	public static BlueShatterPacket decode(FriendlyByteBuf buf) {
		return new BlueShatterPacket(buf.readBoolean());
	}

	public static void handler(BlueShatterPacket msg, Supplier<NetworkEvent.Context> ctx) {
		final boolean burst = msg.burst;
		ctx.get().enqueueWork(() -> {
			// The DistExecutor guard keeps the client-only handler class from being loaded on a
			// dedicated server.
			net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
					() -> () -> {
						if (burst) {
							BlueShatterShaderHandler.triggerBurst();
						} else {
							BlueShatterShaderHandler.triggerWindup();
						}
					});
		});
		ctx.get().setPacketHandled(true);
	}
}
