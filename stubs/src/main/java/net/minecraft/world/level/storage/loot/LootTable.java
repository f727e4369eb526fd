// Stand-in for Minecraft's LootTable: only the members this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    public LootTable() {
    }

    // Forge: adds a pool
    public void addPool(LootPool pool) {
        pools.add(pool);
    }

    public List<LootPool> pools() {
        return pools;
    }

    // getRandomItems: what each pool's rolls give
    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> items = new ArrayList<>();
        for (LootPool pool : pools) pool.addRandomItems(items, random);
        return items;
    }
}
