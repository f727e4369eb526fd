// Stand-in for Minecraft's FluidState: only the members this mod calls.
package net.minecraft.world.level.material;

// The fluid in a block: none, water or lava.
public class FluidState {
    public static final FluidState EMPTY = new FluidState("empty");
    public static final FluidState WATER = new FluidState("water");
    public static final FluidState LAVA = new FluidState("lava");
    private final String name;

    private FluidState(String name) {
        this.name = name;
    }

    // isEmpty
    public boolean m_76178_() {
        return this == EMPTY;
    }

    @Override
    public String toString() {
        return "FluidState[" + name + "]";
    }
}
