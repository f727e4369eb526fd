// Stand-in for Minecraft's DifficultyInstance: only the members this mod calls.
package net.minecraft.world;

public class DifficultyInstance {
    private final float effectiveDifficulty;

    public DifficultyInstance(float effectiveDifficulty) {
        this.effectiveDifficulty = effectiveDifficulty;
    }

    // getEffectiveDifficulty
    public float m_19056_() {
        return effectiveDifficulty;
    }
}
