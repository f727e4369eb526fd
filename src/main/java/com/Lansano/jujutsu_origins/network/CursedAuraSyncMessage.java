/*
 * Sends one player's cursed aura settings to a client, keyed by that player's UUID, and the client
 * records them in CursedAuraClientState. The UUID is written before the settings, and decode reads
 * them in the same order.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.aura.CursedAuraSettings;
import com.Lansano.jujutsu_origins.client.aura.CursedAuraClientState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class CursedAuraSyncMessage {

    public final UUID player;
    public final CursedAuraSettings settings;

    public CursedAuraSyncMessage(UUID player, CursedAuraSettings settings) {
        this.player = player;
        this.settings = settings;
    }


    public static void encode(CursedAuraSyncMessage m, FriendlyByteBuf buf) {
        buf.m_130077_(m.player);
        m.settings.write(buf);
    }

    public static CursedAuraSyncMessage decode(FriendlyByteBuf buf) {
        return new CursedAuraSyncMessage(buf.m_130259_(), CursedAuraSettings.read(buf));
    }

    public static void handler(CursedAuraSyncMessage m, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor limits the put to the client dist, so receiving this on a server does
        // nothing beyond marking the packet handled.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> CursedAuraClientState.put(m.player, m.settings)));
        ctx.get().setPacketHandled(true);
    }
}
