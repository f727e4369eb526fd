// Stand-in for playerAnimator's PlayerAnimationRegistry: only the members this mod calls.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.HashMap;
import java.util.Map;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import net.minecraft.resources.ResourceLocation;

// The animations known by id; no animation files are loaded here, so it holds only animations registered to it.
public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, KeyframeAnimation> ANIMATIONS = new HashMap<>();

    private PlayerAnimationRegistry() {
    }

    public static void register(ResourceLocation id, KeyframeAnimation animation) {
        ANIMATIONS.put(id, animation);
    }

    public static KeyframeAnimation getAnimation(ResourceLocation id) {
        return ANIMATIONS.get(id);
    }
}
