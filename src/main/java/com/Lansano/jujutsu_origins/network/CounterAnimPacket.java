/*
 * Tells the client to play the "sharp_strike" animation on the local player; the packet carries no
 * data. The handler queues playCounterAnim, which finds the animation and the player's
 * "player_animation" layer and replaces whatever that layer is playing. The lookup and
 * first-person setup are the same as in ClashAnimPacket.playAnimation.
 */
package com.Lansano.jujutsu_origins.network;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

public class CounterAnimPacket {

    /**
     * Writes nothing, so decode reads nothing and just builds an empty instance.
     */
    public static void encode(CounterAnimPacket p, FriendlyByteBuf buf) {}

    public static CounterAnimPacket decode(FriendlyByteBuf buf) {
        return new CounterAnimPacket();
    }

    public static void handler(CounterAnimPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            AbstractClientPlayer player = Minecraft.m_91087_().f_91074_;
            // Skipped when the client player field is null at the time the queued work runs.
            if (player == null) return;
            playCounterAnim(player);
        });
        ctx.get().setPacketHandled(true);
    }

    private static void playCounterAnim(AbstractClientPlayer player) {
        KeyframeAnimation anim = PlayerAnimationRegistry.getAnimation(
                new ResourceLocation("jujutsu_kaisen", "sharp_strike"));
        // A missing animation or layer ends the call quietly, with no fallback animation.
        if (anim == null) return;
        ModifierLayer layer = (ModifierLayer) PlayerAnimationAccess.getPlayerAssociatedData(player)
                .get(new ResourceLocation("jujutsu_kaisen", "player_animation"));
        if (layer == null) return;
        KeyframeAnimationPlayer animPlayer = new KeyframeAnimationPlayer(anim);
        // When this check passes, both arms of the third-person model are shown.
        if (Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
            animPlayer.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL)
                    .setFirstPersonConfiguration(new FirstPersonConfiguration()
                            .setShowRightArm(true)
                            .setShowLeftArm(true));
        }
        layer.setAnimation(animPlayer);
    }
}
