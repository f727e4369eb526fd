// Stand-in for GeckoLib's AnimatableInstanceCache: only the members this mod calls.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

// Holds the animation managers of one animatable, created when first asked for.
public abstract class AnimatableInstanceCache {
    protected final GeoAnimatable animatable;

    protected AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    public abstract <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId);
}
