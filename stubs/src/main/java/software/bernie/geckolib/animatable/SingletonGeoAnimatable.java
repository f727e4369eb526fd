// Stand-in for GeckoLib's SingletonGeoAnimatable: only the members this mod calls.
package software.bernie.geckolib.animatable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface SingletonGeoAnimatable extends GeoAnimatable {
    // The animatables registered for synced triggers, in registration order.
    Set<GeoAnimatable> SYNCED_ANIMATABLES = Collections.synchronizedSet(new LinkedHashSet<>());

    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        SYNCED_ANIMATABLES.add(animatable);
    }

    // Triggers the animation on the controllers of the instance with this id (for items, a stack's id).
    default void triggerAnim(Entity relatedEntity, long instanceId, String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(instanceId).tryTriggerAnimation(controllerName, animName);
    }
}
