// Stand-in for Minecraft's ConstantValue: only the members this mod calls.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public class ConstantValue implements NumberProvider {
    private final float value;

    private ConstantValue(float value) {
        this.value = value;
    }

    // exactly
    public static ConstantValue m_165692_(float value) {
        return new ConstantValue(value);
    }

    /**
     * Takes a random source, where the game's number providers take a loot context.
     */
    @Override
    public float getFloat(RandomSource random) {
        return value;
    }

    @Override
    public String toString() {
        return "constant(" + value + ")";
    }
}
