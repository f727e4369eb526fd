/*
 * Answers a client's request for nearby domain-capable mobs. The payload is empty and only
 * triggers the handler. On the server, the handler gathers each nearby Mob that carries the
 * DOMAINEXPANSION attribute and replies to the same player with an NpcDomainListResponseMessage.
 */
package com.Lansano.jujutsu_origins.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class NpcDomainListRequestMessage {

    /**
     * Nothing is written because the request carries no data, and decode reads nothing, so both
     * sides stay in step.
     */
    public static void encode(NpcDomainListRequestMessage msg, FriendlyByteBuf buf) {}

    public static NpcDomainListRequestMessage decode(FriendlyByteBuf buf) {
        return new NpcDomainListRequestMessage();
    }

    public static void handler(NpcDomainListRequestMessage msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // The work runs on the main thread through enqueueWork, and a request with no sending
            // player has nobody to answer, so it is dropped.
            if (player == null) return;

            // --- Server-side NPC collection ---
            List<NpcDomainListResponseMessage.Entry> entries = new ArrayList<>();
            // Mobs are gathered from the player's level using a box built from the player's bounds
            // with a 30.0 argument, so changing 30.0 changes how far the search reaches.
            List<Mob> nearby = player.m_9236_().m_45976_(
                Mob.class,
                player.m_20191_().m_82400_(30.0)
            );
            for (Mob mob : nearby) {
                AttributeInstance dp = mob.m_21051_(
                    JujutsuKaisenModAttributes.DOMAINEXPANSION.get()
                );
                // Mobs without the attribute are skipped, so the list holds only domain-capable
                // mobs. A mob whose m_22135_ value is above zero, for example 1.0, is flagged
                // true, while 0.0 sends false.
                if (dp == null) continue;
                entries.add(new NpcDomainListResponseMessage.Entry(
                    mob.m_19879_(),
                    mob.m_5446_().getString(),
                    player.m_20270_(mob),
                    dp.m_22135_() > 0.0
                ));
            }

            // The reply is sent only to the connection reached through the requesting player, not
            // to everyone nearby.
            AddonNetworkHandler.CHANNEL.sendTo(
                new NpcDomainListResponseMessage(entries),
                player.f_8906_.f_9742_,
                NetworkDirection.PLAY_TO_CLIENT
            );
        });
        ctx.setPacketHandled(true);
    }
}
