// Stand-in for Pehkui's ScaleTypes: only the members this mod calls.
package virtuoel.pehkui.api;

public class ScaleTypes {
    public static final ScaleType WIDTH = new ScaleType();
    public static final ScaleType HEIGHT = new ScaleType();
}
