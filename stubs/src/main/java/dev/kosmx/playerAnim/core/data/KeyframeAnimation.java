// Stand-in for playerAnimator's KeyframeAnimation: only the members this mod calls.
package dev.kosmx.playerAnim.core.data;

// An animation's data; its keyframes are not read here.
public final class KeyframeAnimation {
    public KeyframeAnimation() {
    }
}
