// Stand-in for Minecraft's ParticleType: only the members this mod calls.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;
    String debugName;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    @Override
    public String toString() {
        return debugName != null ? debugName : super.toString();
    }
}
