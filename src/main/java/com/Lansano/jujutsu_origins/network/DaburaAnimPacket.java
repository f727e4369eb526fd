/*
 * Sends an entity's animation name and a play flag to clients, where DaburaAnimClient handles
 * them. send builds the packet from the entity's id and targets the players tracking that entity
 * plus the entity itself.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.client.DaburaAnimClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Synced to tracking players so everyone sees the entity's Dabura animation. */
public class DaburaAnimPacket {
	private final int entityId;
	private final String anim;
	private final boolean play;

	public DaburaAnimPacket(int entityId, String anim, boolean play) {
		// A null name becomes an empty string, so encode always has text to write.
		this.entityId = entityId; this.anim = anim == null ? "" : anim; this.play = play;
	}
	public static void encode(DaburaAnimPacket p, FriendlyByteBuf b) {
		// The write and the read both use the limit 64, and the two must stay equal.
		b.writeInt(p.entityId); b.m_130072_(p.anim, 64); b.writeBoolean(p.play);
	}
	public static DaburaAnimPacket decode(FriendlyByteBuf b) {
		return new DaburaAnimPacket(b.readInt(), b.m_130136_(64), b.readBoolean());
	}
	public static void handler(DaburaAnimPacket p, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
				() -> () -> DaburaAnimClient.handle(p.entityId, p.anim, p.play)));
		ctx.get().setPacketHandled(true);
	}
	public static void send(Entity e, String anim, boolean play) {
		// Nothing is sent for a null entity or when this level check is true, and any exception
		// thrown while sending is swallowed.
		if (e == null || e.m_9236_().m_5776_()) return;
		try {
			AddonNetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> e),
					new DaburaAnimPacket(e.m_19879_(), anim, play));
		} catch (Exception ignored) {}
	}
}
