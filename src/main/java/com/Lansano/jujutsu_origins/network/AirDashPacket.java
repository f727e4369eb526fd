/*
 * Handles an empty client request by launching the sender horizontally along their look direction.
 * The launch happens only when the long stored under yuta_dash_ready_tick in their persistent data
 * is nonzero, at least 3 ticks older than the level's current time, and a further player check
 * passes. The handler sets the motion, sends it to the client at once, spawns a burst effect, and
 * last calls into the persistent data again on the same key.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.utils.YutaVisuals;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class AirDashPacket {
	public static void encode(AirDashPacket msg, FriendlyByteBuf buf) {}
	public static AirDashPacket decode(FriendlyByteBuf buf) { return new AirDashPacket(); }

	public static void handler(AirDashPacket msg, java.util.function.Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			if (player == null) return;
			
			long dashReadyTick = player.getPersistentData().m_128454_("yuta_dash_ready_tick");
			if (dashReadyTick == 0L) return;
			
			long now = player.m_9236_().m_46467_();
			// With a stored tick of 100, a request at tick 102 is ignored and one at tick 103 goes
			// ahead.
			if (now - dashReadyTick < 3L) return;
			if (!player.m_6047_()) return;

			Vec3 look = player.m_20154_();
			// Keeps the first and third components of the look vector and drops the vertical one,
			// so looking up or down does not tilt the dash.
			Vec3 forward = new Vec3(look.f_82479_, 0.0, look.f_82481_);
			// If the flattened vector measures below 1.0E-3, which happens when looking nearly
			// straight up or down, the code falls back to a fixed direction instead of normalizing
			// nearly nothing.
			if (forward.m_82556_() < 1.0E-3) forward = new Vec3(0.0, 0.0, -1.0);
			forward = forward.m_82541_();

			// A forward of (1, 0, 0) gives a motion of (2.5, 0.20, 0): a strong horizontal push
			// with a small lift.
			player.m_20334_(forward.f_82479_ * 2.5, 0.20, forward.f_82481_ * 2.5);
			player.f_19812_ = true;

			// Sends the new motion straight to this player's own connection as an entity-motion
			// packet, so their client applies it right away.
			player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(player.m_19879_(), player.m_20184_()));

			Level level = player.m_9236_();
			if (level instanceof ServerLevel server) {
				YutaVisuals.spawnStrongJumpBurst(server, player.m_20185_(), player.m_20186_(), player.m_20189_());
			}

			player.getPersistentData().m_128473_("yuta_dash_ready_tick");
		});
		ctx.get().setPacketHandled(true);
	}
}
