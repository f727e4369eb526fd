/*
 * Carries two steering inputs from client to server and stores them in the sender's persistent
 * data under dabura_steer_f and dabura_steer_s. It does nothing else.
 */
package com.Lansano.jujutsu_origins.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class BloodlustSteerMessage {
	public final float forward;
	public final float strafe;

	/**
	 * Clamps both axes to [-1, 1]. decode also builds through this constructor, so values read off
	 * the wire are clamped too; for example, 3.5 becomes 1 and -2 becomes -1.
	 */
	public BloodlustSteerMessage(float forward, float strafe) {
		this.forward = Math.max(-1f, Math.min(1f, forward));
		this.strafe = Math.max(-1f, Math.min(1f, strafe));
	}

	/**
	 * The write order, forward then strafe, must match the read order in decode.
	 */
	public static void encode(BloodlustSteerMessage msg, FriendlyByteBuf buf) {
		buf.writeFloat(msg.forward);
		buf.writeFloat(msg.strafe);
	}

	public static BloodlustSteerMessage decode(FriendlyByteBuf buf) {
		return new BloodlustSteerMessage(buf.readFloat(), buf.readFloat());
	}

	public static void handler(BloodlustSteerMessage msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			if (player == null)
				return;
			try {
				CompoundTag data = player.getPersistentData();
				// Exceptions while writing are swallowed, so a failed write leaves the previous
				// values in place with no report.
				data.m_128350_("dabura_steer_f", msg.forward);
				data.m_128350_("dabura_steer_s", msg.strafe);
			} catch (Exception ignored) {
			}
		});
		ctx.get().setPacketHandled(true);
	}
}
