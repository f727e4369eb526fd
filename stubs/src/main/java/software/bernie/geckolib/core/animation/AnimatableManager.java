// Stand-in for GeckoLib's AnimatableManager: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

// The controllers the animatable registers in registerControllers, by name.
public class AnimatableManager<T extends GeoAnimatable> {
    private final T animatable;
    private final Map<String, AnimationController<T>> animationControllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        this.animatable = (T) animatable;
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        for (AnimationController<? extends GeoAnimatable> controller : registrar.controllers())
            animationControllers.put(controller.getName(), (AnimationController<T>) controller);
    }

    /**
     * This is a read-only view here; GeckoLib returns its controller map itself.
     */
    public Map<String, AnimationController<T>> getAnimationControllers() {
        return Collections.unmodifiableMap(animationControllers);
    }

    // A null controller name tries every controller.
    public void tryTriggerAnimation(String controllerName, String animName) {
        for (AnimationController<T> controller : animationControllers.values()) {
            if ((controllerName == null || controllerName.equals(controller.getName())) && controller.tryTriggerAnimation(animName))
                return;
        }
    }

    // Runs every controller's handler once, as a frame of animation would.
    public void runControllers(boolean isMoving) {
        // Limb swing, limb swing amount and partial tick are all passed as 0 on every run; only
        // isMoving comes from the caller.
        for (AnimationController<T> controller : animationControllers.values())
            controller.process(new AnimationState<>(animatable, 0, 0, 0, isMoving));
    }

    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            Collections.addAll(this.controllers, controllers);
            return this;
        }
    }
}
