/*
 * Carries the server's summon state to the client: one boolean per summon plus the shikigami
 * count. The handler stores both in ClientSummonState on the client thread, replacing the previous
 * array rather than merging into it.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.ClientSummonState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SummonStateMessage {

	private final boolean[] active;
	private final int shikigamiCount;

	public SummonStateMessage(boolean[] active, int shikigamiCount) {
		this.active = active;
		this.shikigamiCount = shikigamiCount;
	}

	/**
	 * The wire format is a length-prefixed boolean list followed by the count, mirroring encode;
	 * the array size comes from the packet itself.
	 */
	public static SummonStateMessage decode(FriendlyByteBuf buf) {
		int len = buf.readInt();
		boolean[] a = new boolean[len];
		for (int i = 0; i < len; i++)
			a[i] = buf.readBoolean();
		int count = buf.readInt();
		return new SummonStateMessage(a, count);
	}

	public static void encode(SummonStateMessage msg, FriendlyByteBuf buf) {
		buf.writeInt(msg.active.length);
		for (boolean b : msg.active)
			buf.writeBoolean(b);
		buf.writeInt(msg.shikigamiCount);
	}

	public static void handler(SummonStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			ClientSummonState.active = msg.active;
			ClientSummonState.shikigamiCount = msg.shikigamiCount;
		});
		context.setPacketHandled(true);
	}
}
