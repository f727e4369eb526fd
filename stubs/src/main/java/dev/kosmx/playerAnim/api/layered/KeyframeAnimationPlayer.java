// Stand-in for playerAnimator's KeyframeAnimationPlayer: only the members this mod calls.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

// Plays one keyframe animation; keeps it and the first-person settings given to it.
public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
    private FirstPersonConfiguration firstPersonConfiguration = new FirstPersonConfiguration();

    /**
     * Nothing here ever advances or applies the keyframes; in playerAnimator this player ticks
     * through the animation to transform the player's model.
     */
    public KeyframeAnimationPlayer(KeyframeAnimation animation) {
        this.data = animation;
    }

    public KeyframeAnimation getData() {
        return data;
    }

    public KeyframeAnimationPlayer setFirstPersonMode(FirstPersonMode firstPersonMode) {
        this.firstPersonMode = firstPersonMode;
        return this;
    }

    public KeyframeAnimationPlayer setFirstPersonConfiguration(FirstPersonConfiguration configuration) {
        this.firstPersonConfiguration = configuration;
        return this;
    }

    public FirstPersonMode getFirstPersonMode() {
        return firstPersonMode;
    }

    public FirstPersonConfiguration getFirstPersonConfiguration() {
        return firstPersonConfiguration;
    }
}
