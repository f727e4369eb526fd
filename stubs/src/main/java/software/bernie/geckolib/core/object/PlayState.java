// Stand-in for GeckoLib's PlayState: only the members this mod calls.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE, STOP
}
