// Stand-in for Minecraft's LootItemRandomChanceCondition: only the members this mod calls.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;

public class LootItemRandomChanceCondition {
    private final float probability;

    private LootItemRandomChanceCondition(float probability) {
        this.probability = probability;
    }

    // randomChance
    public static LootItemRandomChanceCondition m_81927_(float probability) {
        return new LootItemRandomChanceCondition(probability);
    }

    /**
     * Takes a random source, where the game's condition is tested with a loot context.
     */
    public boolean test(RandomSource random) {
        return random.m_188501_() < probability;
    }
}
