// Stand-in for GeckoLib's GeoEntity: only the members this mod calls.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoEntity extends GeoAnimatable {
    // Triggers the animation on this entity's own controllers (its manager is keyed by the entity id).
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).m_19879_()).tryTriggerAnimation(controllerName, animName);
    }
}
