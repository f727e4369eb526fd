// Stand-in for Minecraft's DustParticleOptions: only the members this mod calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        // Scale is kept as given here, while Minecraft clamps it to 0.01 through 4.
        this.scale = scale;
    }

    public Vector3f color() {
        return color;
    }

    public float scale() {
        return scale;
    }

    @Override
    public ParticleType<?> m_6012_() {
        return ParticleTypes.DUST_TYPE;
    }

    @Override
    public String toString() {
        return "dust(" + color.x + ", " + color.y + ", " + color.z + ", " + scale + ")";
    }
}
