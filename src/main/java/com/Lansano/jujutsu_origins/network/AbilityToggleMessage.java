/*
 * Carries an ability key and a disabled flag from client to server. The handler stores the flag in
 * the sender's persistent data under "ability_disabled_" plus the key. encode and decode must
 * write and then read the string before the boolean, in that same order.
 */
package com.Lansano.jujutsu_origins.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Network message for toggling individual abilities.
 */
public class AbilityToggleMessage {
    private final String abilityKey;
    private final boolean disabled;

    public AbilityToggleMessage(String key, boolean disabled) {
        this.abilityKey = key;
        this.disabled = disabled;
    }

    public static void encode(AbilityToggleMessage msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.abilityKey);
        buf.writeBoolean(msg.disabled);
    }

    public static AbilityToggleMessage decode(FriendlyByteBuf buf) {
        return new AbilityToggleMessage(buf.m_130277_(), buf.readBoolean());
    }

    public static void handler(AbilityToggleMessage msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The write is queued onto the main thread rather than done on the network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // The sender is null when no server player sent the message; the packet is then
            // ignored.
            if (player == null) return;
            
            player.getPersistentData().m_128379_("ability_disabled_" + msg.abilityKey, msg.disabled);
        });
        ctx.setPacketHandled(true);
    }
}
