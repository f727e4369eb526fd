/*
 * Carries a client's cursed aura settings to the server, where CursedAuraServer stores them for
 * the sender and then broadcasts them. The byte layout is defined by CursedAuraSettings.write and
 * read, and this class only delegates to them.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.aura.CursedAuraServer;
import com.Lansano.jujutsu_origins.aura.CursedAuraSettings;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CursedAuraSettingsMessage {

    public final CursedAuraSettings settings;

    public CursedAuraSettingsMessage(CursedAuraSettings settings) {
        this.settings = settings;
    }


    public static void encode(CursedAuraSettingsMessage m, FriendlyByteBuf buf) {
        m.settings.write(buf);
    }

    public static CursedAuraSettingsMessage decode(FriendlyByteBuf buf) {
        return new CursedAuraSettingsMessage(CursedAuraSettings.read(buf));
    }

    public static void handler(CursedAuraSettingsMessage m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sender = c.getSender();
            // Only runs when a sending player exists; store is called before broadcast, and the
            // settings are passed on as decoded, with no checks here.
            if (sender == null) return;
            CursedAuraServer.store(sender, m.settings);
            CursedAuraServer.broadcast(sender);
        });
        c.setPacketHandled(true);
    }
}
