package com.Lansano.jujutsu_origins.network;

import java.util.function.Supplier;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: sets domain_size in the NBT of the given mob and raises its
 * domain expansion attribute to 1 if it is not above 0. Only a sender who may
 * open the settings screen (operator level 4 or creative) can force, and only
 * a mob the NPC list offers: one within 30 blocks.
 */
public class ForceNpcDomainMessage {

    private final int entityId;

    public ForceNpcDomainMessage(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(ForceNpcDomainMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
    }

    public static ForceNpcDomainMessage decode(FriendlyByteBuf buf) {
        return new ForceNpcDomainMessage(buf.readInt());
    }

    public static void handler(ForceNpcDomainMessage msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || !(player.m_20310_(4) || player.m_7500_())) return;

            Entity entity = player.m_9236_().m_6815_(msg.entityId);
            if (!(entity instanceof Mob living) || !player.m_20191_().m_82400_(30.0).m_82381_(entity.m_20191_())) return;

            entity.getPersistentData().m_128347_("domain_size", 22.0);

            AttributeInstance attr = living.m_21051_(
                    JujutsuKaisenModAttributes.DOMAINEXPANSION.get());
            if (attr != null && attr.m_22135_() <= 0) {
                attr.m_22100_(1.0);
            }
        });
        ctx.setPacketHandled(true);
    }
}
