/*
 * Plays or stops a player animation on the receiving client. HanamiSkillSelectMessage sends START
 * when a wall or cage cast begins and STOP when its 100-tick timer ends. The packet carries only
 * an Action, and the handler applies it to the local client player, not to the sender.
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

public class HanamiWallAnimPacket {

    public enum Action { START, STOP }

    private final Action action;

    public HanamiWallAnimPacket(Action action) {
        this.action = action;
    }

    public static void encode(HanamiWallAnimPacket p, FriendlyByteBuf buf) {
        // The enum goes through m_130068_ and comes back through m_130066_ with Action.class, so
        // both sides must declare START and STOP in the same order.
        buf.m_130068_(p.action);
    }

    public static HanamiWallAnimPacket decode(FriendlyByteBuf buf) {
        return new HanamiWallAnimPacket(buf.m_130066_(Action.class));
    }

    public static void handler(HanamiWallAnimPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The animation is applied to the local player; if no local player exists yet, the
            // packet does nothing.
            AbstractClientPlayer player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;
            if (p.action == Action.START) {
                playWallAnim(player);
            } else {
                stopWallAnim(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * A missing "simple_domain" animation or a missing "player_animation" layer ends the call
     * silently, with nothing played.
     */
    private static void playWallAnim(AbstractClientPlayer player) {
        KeyframeAnimation anim = PlayerAnimationRegistry.getAnimation(
                new ResourceLocation("jujutsu_kaisen", "simple_domain"));
        if (anim == null) return;
        ModifierLayer layer = (ModifierLayer) PlayerAnimationAccess
                .getPlayerAssociatedData(player)
                .get(new ResourceLocation("jujutsu_kaisen", "player_animation"));
        if (layer == null) return;
        KeyframeAnimationPlayer animPlayer = new KeyframeAnimationPlayer(anim);
        // When the local camera is in first person, the animation is shown with the third-person
        // model and both arms visible.
        if (Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
            animPlayer
                .setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL)
                .setFirstPersonConfiguration(new FirstPersonConfiguration()
                    .setShowRightArm(true)
                    .setShowLeftArm(true));
        }
        // Replaces whatever the layer was playing, so a repeated START restarts the animation.
        layer.setAnimation(animPlayer);
    }

    private static void stopWallAnim(AbstractClientPlayer player) {
        ModifierLayer layer = (ModifierLayer) PlayerAnimationAccess
                .getPlayerAssociatedData(player)
                .get(new ResourceLocation("jujutsu_kaisen", "player_animation"));
        // Setting a null animation clears the layer, which is how STOP ends the animation.
        if (layer != null) layer.setAnimation(null);
    }
}
