/*
 * Handles an empty client packet on the server by flipping a "SureHitDisabled" flag in the
 * sender's persistent data. The handler first runs meetsRequirements, which needs a Player_Level
 * of at least 70 from the jujutsu_kaisen player capability and the
 * jujutsu_kaisen:barriertechnique_3 advancement check. A player who fails it has the flag forced
 * to false, gets revokeExploitAdvancement and a red denial message. A player who passes has the
 * flag inverted, gets a red or green chat message, and is then awarded each criterion of
 * jujutsu_origins:sure_hit_toggle unless m_8193_ already holds for its progress.
 */
package com.Lansano.jujutsu_origins.network;

import java.util.function.Supplier;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SureHitToggleMessage {

    /**
     * The packet has no fields, so nothing is written and decode just builds a fresh instance.
     */
    public static void encode(SureHitToggleMessage msg, FriendlyByteBuf buf) {}

    public static SureHitToggleMessage decode(FriendlyByteBuf buf) {
        return new SureHitToggleMessage();
    }

    public static double getPlayerLevel(ServerPlayer player) {
        // Falls back to 1.0 when the capability is absent, which is below the 70.0 threshold in
        // meetsRequirements.
        return player.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(v -> v.Player_Level)
                .orElse(1.0D);
    }

    public static boolean hasRequiredAdvancement(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        // With no server the advancement cannot be looked up, so the player is treated as lacking
        // it.
        if (server == null) return false;
        Advancement adv = server.m_129889_().m_136041_(
                new ResourceLocation("jujutsu_kaisen", "barriertechnique_3"));
        // An advancement missing from the server's list also yields false instead of throwing.
        return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
    }

    public static boolean meetsRequirements(ServerPlayer player) {
        // Level is tested first, and && skips the advancement lookup when it fails; for example,
        // 69.5 is rejected at once.
        return getPlayerLevel(player) >= 70.0D && hasRequiredAdvancement(player);
    }

    /**
     * Runs m_135998_ for each criterion listed by m_8220_, but only when m_8193_ is true on the
     * progress. A missing server or advancement makes it a no-op.
     */
    private static void revokeExploitAdvancement(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        Advancement adv = server.m_129889_().m_136041_(
                new ResourceLocation("jujutsu_origins", "sure_hit_toggle"));
        if (adv != null) {
            AdvancementProgress prog = player.m_8960_().m_135996_(adv);
            if (prog.m_8193_()) {
                for (String criterion : prog.m_8220_()) {
                    player.m_8960_().m_135998_(adv, criterion);
                }
            }
        }
    }

    public static void handler(SureHitToggleMessage msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The work is queued so that player data and advancements are changed on the main server
        // thread, not the network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            if (!meetsRequirements(player)) {
                // Denied players always end with the flag false, so a value set while they
                // qualified is cleared once they no longer do.
                player.getPersistentData().m_128379_("SureHitDisabled", false);
                revokeExploitAdvancement(player);
                player.m_213846_(Component.m_237115_("msg.jujutsu_origins.sure_hit_denied")
                        .m_130940_(ChatFormatting.RED));
                return;
            }

            // Inverts the stored value, true to false or false to true, and the new value picks
            // the message below.
            boolean nowDisabled = !player.getPersistentData().m_128471_("SureHitDisabled");
            player.getPersistentData().m_128379_("SureHitDisabled", nowDisabled);

            if (nowDisabled) {
                player.m_213846_(Component.m_237115_("msg.jujutsu_origins.sure_hit_disabled")
                        .m_130940_(ChatFormatting.RED));
            } else {
                player.m_213846_(Component.m_237115_("msg.jujutsu_origins.sure_hit_enabled")
                        .m_130940_(ChatFormatting.GREEN));
            }

            MinecraftServer server = player.m_20194_();
            if (server != null) {
                Advancement adv = server.m_129889_().m_136041_(
                        new ResourceLocation("jujutsu_origins", "sure_hit_toggle"));
                // The advancement is granted after the toggle message, criterion by criterion, and
                // skipped when m_8193_ already holds, so repeat toggles add nothing.
                if (adv != null && !player.m_8960_().m_135996_(adv).m_8193_()) {
                    for (String criterion : player.m_8960_().m_135996_(adv).m_8219_()) {
                        player.m_8960_().m_135988_(adv, criterion);
                    }
                }
            }
        });
        // The packet is marked handled right away, before the queued work has run.
        ctx.setPacketHandled(true);
    }
}
