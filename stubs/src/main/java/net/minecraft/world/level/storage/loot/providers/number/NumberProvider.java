// Stand-in for Minecraft's NumberProvider: only the members this mod calls.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public interface NumberProvider {
    float getFloat(RandomSource random);
}
