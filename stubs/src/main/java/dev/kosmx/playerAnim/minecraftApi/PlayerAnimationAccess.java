// Stand-in for playerAnimator's PlayerAnimationAccess: only the members this mod calls.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    private PlayerAnimationAccess() {
    }

    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        synchronized (DATA) {
            return DATA.computeIfAbsent(player, p -> new PlayerAssociatedAnimationData());
        }
    }

    // The animation layers of one client player, by id (a layer is there once something sets it).
    public static class PlayerAssociatedAnimationData {
        private final Map<ResourceLocation, IAnimation> layers = new HashMap<>();

        public IAnimation get(ResourceLocation id) {
            return layers.get(id);
        }

        public void set(ResourceLocation id, IAnimation animation) {
            if (animation == null) layers.remove(id);
            else layers.put(id, animation);
        }
    }
}
