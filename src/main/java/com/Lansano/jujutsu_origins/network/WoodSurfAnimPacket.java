/*
 * Plays or clears a keyframe animation on the local client player with the playerAnim library,
 * driven by a START/STOP action written by m_130068_ and read by m_130066_. START fetches the
 * jujutsu_kaisen:simple_domain animation and sets it on the player's
 * jujutsu_kaisen:player_animation modifier layer. STOP sets that same layer's animation to null.
 * Both paths return quietly when the layer or the animation is not registered.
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

public class WoodSurfAnimPacket {

    /**
     * There are only two values, so every packet either starts or stops the animation.
     */
    public enum Action { START, STOP }

    private final Action action;

    public WoodSurfAnimPacket(Action action) {
        this.action = action;
    }

    public static void encode(WoodSurfAnimPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
    }

    public static WoodSurfAnimPacket decode(FriendlyByteBuf buf) {
        return new WoodSurfAnimPacket(buf.m_130066_(Action.class));
    }

    public static void handler(WoodSurfAnimPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Acts on the receiving client's own player; the packet carries no entity id.
            AbstractClientPlayer player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;

            // Any action other than START, which here is only STOP, takes the stop branch.
            if (msg.action == Action.START) {
                playSurfAnim(player);
            } else {
                stopSurfAnim(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static void playSurfAnim(AbstractClientPlayer player) {
        KeyframeAnimation anim = PlayerAnimationRegistry.getAnimation(
                new ResourceLocation("jujutsu_kaisen", "simple_domain"));
        // A missing animation leaves whatever the layer currently plays untouched.
        if (anim == null) return;

        ModifierLayer layer =
                (ModifierLayer) PlayerAnimationAccess
                        .getPlayerAssociatedData(player)
                        .get(new ResourceLocation("jujutsu_kaisen", "player_animation"));
        if (layer == null) return;

        KeyframeAnimationPlayer animPlayer = new KeyframeAnimationPlayer(anim);
        // When m_92176_().m_90612_() holds, the animation renders the third-person model with both
        // arms shown; otherwise the default first-person mode stays.
        if (Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
            animPlayer.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL)
                    .setFirstPersonConfiguration(new FirstPersonConfiguration()
                            .setShowRightArm(true)
                            .setShowLeftArm(true));
        }
        // Replaces any animation the layer held before.
        layer.setAnimation(animPlayer);
    }

    private static void stopSurfAnim(AbstractClientPlayer player) {
        ModifierLayer layer =
                (ModifierLayer) PlayerAnimationAccess
                        .getPlayerAssociatedData(player)
                        .get(new ResourceLocation("jujutsu_kaisen", "player_animation"));
        // Setting null ends the animation; a missing layer means there is nothing to stop.
        if (layer != null) layer.setAnimation(null);
    }
}
