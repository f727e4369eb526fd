// Stand-in for GeckoLib's AnimatableIdCache: only the members this mod calls.
package software.bernie.geckolib.cache;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.level.ServerLevel;

// Hands out animatable ids, counting up from 0.
public final class AnimatableIdCache {
    private static final AtomicLong LAST_ID = new AtomicLong();

    private AnimatableIdCache() {
    }

    public static long getFreeId(ServerLevel level) {
        return LAST_ID.getAndIncrement();
    }
}
