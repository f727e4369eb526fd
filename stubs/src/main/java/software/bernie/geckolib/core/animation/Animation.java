// Stand-in for GeckoLib's Animation: only the members this mod calls.
package software.bernie.geckolib.core.animation;

public final class Animation {
    private Animation() {
    }

    public enum LoopType {
        LOOP, PLAY_ONCE
    }
}
