// Stand-in for playerAnimator's ModifierLayer: only the members this mod calls.
package dev.kosmx.playerAnim.api.layered;

// A layer on a player holding the animation set on it (null for none).
public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private T animation;

    public ModifierLayer() {
    }

    public ModifierLayer(T animation) {
        this.animation = animation;
    }

    public void setAnimation(T animation) {
        this.animation = animation;
    }

    public T getAnimation() {
        return animation;
    }
}
