package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.handler.SukunaPossessionHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * CLIENT -> SERVER: oyuncu Sukuna ile etkilesime gecti.
 * Yalnizca vessel olan ve server tarafinda finger >= 4 olan oyuncu icin
 * onRightClickSukunaInDomain tetiklenir; aksi halde istek yok sayilir.
 */
public class SukunaEncounterPingMessage {

    private final int fingers; // client tarafindaki finger sayisi

    public SukunaEncounterPingMessage(int fingers) {
        this.fingers = fingers;
    }

    public static void encode(SukunaEncounterPingMessage m, FriendlyByteBuf buf) {
        buf.writeInt(m.fingers);
    }

    public static SukunaEncounterPingMessage decode(FriendlyByteBuf buf) {
        return new SukunaEncounterPingMessage(buf.readInt());
    }

    /**
     * The checks run in order: sender present, vessel, then a server-side finger count of at least
     * 4. Failing any of them silently drops the ping.
     */
    public static void handler(SukunaEncounterPingMessage m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer p = c.getSender();
            if (p == null) return;
            // Sadece vessel ise dikkate al
            if (!com.Lansano.jujutsu_origins.handler.SukunaPossessionHandler.isVessel(p)) return;
            // Finger check server tarafindaki degerle yapilir, client degeri kullanilmaz.
            if (com.Lansano.jujutsu_origins.handler.SukunaPossessionHandler.getFingers(p) < 4) return;
            // For example, a vessel with 3 fingers on the server is ignored even if the client
            // sent 10.
            com.Lansano.jujutsu_origins.handler.SukunaPossessionHandler.onRightClickSukunaInDomain(p);
        });
        c.setPacketHandled(true);
    }
}
