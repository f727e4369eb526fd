// Stand-in for GeckoLib's AnimationController: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

// Keeps the code's handler, the animation it sets and the ones triggered on it; nothing is played back.
public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    protected final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    protected RawAnimation currentRawAnimation;
    protected RawAnimation triggeredAnimation;
    protected State animationState = State.STOPPED;
    protected boolean needsAnimationReload;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    // Starts a triggerable animation registered under this name; false when there is none.
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) return false;
        triggeredAnimation = animation;
        animationState = State.RUNNING;
        return true;
    }

    public void setAnimation(RawAnimation animation) {
        if (animation == null || animation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (needsAnimationReload || !animation.equals(currentRawAnimation)) {
            currentRawAnimation = animation;
            needsAnimationReload = false;
            animationState = State.RUNNING;
        }
    }

    // The next setAnimation starts its animation again, even when it is the same one.
    public void forceAnimationReset() {
        needsAnimationReload = true;
    }

    public void stop() {
        animationState = State.STOPPED;
    }

    public State getAnimationState() {
        return animationState;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    public RawAnimation getTriggeredAnimation() {
        return triggeredAnimation;
    }

    // One run: the handler is given a state for this controller; STOP stops the controller unless a
    // triggered animation is playing.
    public PlayState process(AnimationState<T> state) {
        PlayState result = stateHandler.handle(state.withController(this));
        if (triggeredAnimation != null) animationState = State.RUNNING;
        else if (result == PlayState.STOP || currentRawAnimation == null) animationState = State.STOPPED;
        return result;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    public enum State {
        RUNNING, TRANSITIONING, PAUSED, STOPPED
    }
}
