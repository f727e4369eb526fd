// Stand-in for Minecraft's Rotations: only the members this mod calls.
package net.minecraft.core;

public class Rotations {
    protected final float x;
    protected final float y;
    protected final float z;

    public Rotations(float x, float y, float z) {
        // Angles stay as given in this stub; Minecraft wraps each one modulo 360.
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Rotations r && r.x == x && r.y == y && r.z == z;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "Rotations[" + x + ", " + y + ", " + z + "]";
    }
}
