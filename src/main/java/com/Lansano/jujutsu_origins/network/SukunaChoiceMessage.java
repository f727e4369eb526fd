/*
 * Moves the option string a player picked in the Sukuna encounter screen from client to server as
 * a single string. On the main thread, the server passes that string and the sending player to
 * SukunaPossessionHandler.handleClientChoice.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.handler.SukunaPossessionHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * CLIENT -> SERVER: oyuncu Sukuna encounter GUI'sinde secim yapti.
 *
 * SukunaPossessionHandler.handleClientChoice cagrilir.
 */
public class SukunaChoiceMessage {

    private final String option;

    public SukunaChoiceMessage(String option) {
        // A null option becomes an empty string so encode always has a string to write; decode
        // also builds through this constructor.
        this.option = (option == null) ? "" : option;
    }

    public static void encode(SukunaChoiceMessage m, FriendlyByteBuf buf) {
        buf.m_130070_(m.option);
    }

    public static SukunaChoiceMessage decode(FriendlyByteBuf buf) {
        return new SukunaChoiceMessage(buf.m_130277_());
    }

    public static void handler(SukunaChoiceMessage m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer p = c.getSender();
            // Without a sending player there is no one to apply the choice to, so the packet is
            // dropped. Otherwise the option string is passed on unchanged.
            if (p == null) return;
            com.Lansano.jujutsu_origins.handler.SukunaPossessionHandler.handleClientChoice(p, m.option);
        });
        c.setPacketHandled(true);
    }
}
