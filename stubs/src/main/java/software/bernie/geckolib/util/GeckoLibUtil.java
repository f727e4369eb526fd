// Stand-in for GeckoLib's GeckoLibUtil: only the members this mod calls.
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animatable.instance.InstancedAnimatableInstanceCache;
import software.bernie.geckolib.core.animatable.instance.SingletonAnimatableInstanceCache;

public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        // Only a SingletonGeoAnimatable gets the singleton cache here, whereas GeckoLib gives it
        // to anything that is not an entity or block entity.
        return animatable instanceof SingletonGeoAnimatable
                ? new SingletonAnimatableInstanceCache(animatable)
                : new InstancedAnimatableInstanceCache(animatable);
    }
}
