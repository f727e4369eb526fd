// Stand-in for GeckoLib's SingletonAnimatableInstanceCache: only the members this mod calls.
package software.bernie.geckolib.core.animatable.instance;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

// One shared animatable (an item), one manager per instance id (per stack).
public class SingletonAnimatableInstanceCache extends AnimatableInstanceCache {
    private final Map<Long, AnimatableManager<?>> managers = new HashMap<>();

    public SingletonAnimatableInstanceCache(GeoAnimatable animatable) {
        super(animatable);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        return (AnimatableManager<T>) managers.computeIfAbsent(uniqueId, id -> new AnimatableManager<>(animatable));
    }
}
