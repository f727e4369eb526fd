package com.Lansano.jujutsu_origins.client;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Plays or stops a player animation on the local client for a given entity,
 * using the jujutsu_kaisen player_animation layer. For the local player in
 * first person the third-person model is shown with both arms.
 */
public final class DaburaAnimClient {
    private DaburaAnimClient() {}

    /**
     * Does nothing if there is no level, the id is not a client player, or the player has no
     * jujutsu_kaisen player_animation layer.
     */
    @SuppressWarnings("unchecked")
    public static void handle(int entityId, String animName, boolean play) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        Entity e = level.m_6815_(entityId);
        if (!(e instanceof AbstractClientPlayer player)) return;

        ModifierLayer<IAnimation> layer = (ModifierLayer<IAnimation>)
                PlayerAnimationAccess.getPlayerAssociatedData(player)
                        .get(new ResourceLocation("jujutsu_kaisen", "player_animation"));
        if (layer == null) return;

        // Stopping ignores animName and clears whatever animation is on the layer.
        if (!play) {
            layer.setAnimation(null);
            return;
        }

        KeyframeAnimation anim = PlayerAnimationRegistry.getAnimation(
                new ResourceLocation("jujutsu_origins", animName));
        // Fall back to the jujutsu_kaisen namespace.
        if (anim == null) {
            anim = PlayerAnimationRegistry.getAnimation(
                    new ResourceLocation("jujutsu_kaisen", animName));
        }
        // A name found in neither namespace is ignored, and any animation already playing
        // continues.
        if (anim == null) return;

        KeyframeAnimationPlayer animPlayer = new KeyframeAnimationPlayer(anim);

        // This is a reference comparison, so the first-person setup is used only for the local
        // player's own view.
        boolean local = (player == Minecraft.m_91087_().f_91074_);
        if (local && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
            // First person: render the third-person model with both arms shown.
            animPlayer.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL)
                    .setFirstPersonConfiguration(new FirstPersonConfiguration()
                            .setShowRightArm(true)
                            .setShowLeftArm(true));
        }

        // This replaces any animation already on the layer.
        layer.setAnimation(animPlayer);
    }
}
