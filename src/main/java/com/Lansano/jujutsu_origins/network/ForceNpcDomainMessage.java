package com.Lansano.jujutsu_origins.network;

import java.util.function.Supplier;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: sets domain_size in the NBT of the given living entity and
 * raises its domain expansion attribute to 1 if it is not above 0.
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
            if (player == null) return;

            Entity entity = player.m_9236_().m_6815_(msg.entityId);
            if (!(entity instanceof LivingEntity living)) return;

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
