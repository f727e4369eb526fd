// Stand-in for Minecraft's SoundType: only the members this mod calls.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56736_ = new SoundType(1.0F, 1.0F);

    private final float volume;
    private final float pitch;

    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }

    public float volume() {
        return volume;
    }

    public float pitch() {
        return pitch;
    }
}
