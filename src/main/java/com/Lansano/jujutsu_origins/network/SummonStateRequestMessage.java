/*
 * A client request with no payload that makes the server reply with a SummonStateMessage holding
 * the sender's active flags and shikigami count, the same data that syncState in
 * SummonSelectMessage sends after a summon change.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.SummonRegistry;

import java.util.function.Supplier;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class SummonStateRequestMessage {

	public static SummonStateRequestMessage decode(FriendlyByteBuf buf) {
		return new SummonStateRequestMessage();
	}

	/**
	 * Nothing is written, matching decode, which reads nothing.
	 */
	public static void encode(SummonStateRequestMessage msg, FriendlyByteBuf buf) {
	}

	public static void handler(SummonStateRequestMessage msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player == null)
				return;

			// Capture the count so it can be sent back
			AttributeInstance att = player.m_21051_(JujutsuKaisenModAttributes.SHIKIGAMIAMOUNT.get());
			int count = att != null ? (int) att.m_22135_() : 0;

			// The reply goes only to the requesting player's connection, and a missing attribute
			// is reported as a count of 0.
			AddonNetworkHandler.CHANNEL.sendTo(new SummonStateMessage(SummonRegistry.activeFlags(player), count),
					player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
		});
		context.setPacketHandled(true);
	}
}
