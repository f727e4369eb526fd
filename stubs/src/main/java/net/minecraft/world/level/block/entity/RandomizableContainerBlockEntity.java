// Stand-in for Minecraft's RandomizableContainerBlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

// A container of 27 slots that keeps the loot table it will be filled from: opened (its items first looked at) on
// the server, it fills from the table with the seed it was given.
public class RandomizableContainerBlockEntity extends BlockEntity implements Container {
    protected ResourceLocation lootTable;
    protected long lootTableSeed;
    private final ItemStack[] items = new ItemStack[27];

    public RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        Arrays.fill(items, ItemStack.f_41583_);
    }

    // setLootTable(level, random, pos, table): sets the table on the container at pos, if there is one
    public static void m_222766_(BlockGetter level, RandomSource random, BlockPos pos, ResourceLocation table) {
        if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity c) {
            c.lootTable = table;
            c.lootTableSeed = random.m_188505_();
        }
    }

    public ResourceLocation lootTable() {
        return lootTable;
    }

    // unpackLootTable: the table's items go into empty slots picked at random, once
    public void unpackLootTable() {
        if (lootTable == null || level == null || level.m_7654_() == null) return;
        Random random = new Random(lootTableSeed);
        List<ItemStack> loot = level.m_7654_().lootData().getLootTable(lootTable).getRandomItems(new RandomSource.Plain(random));
        lootTable = null;
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < items.length; i++) if (items[i].m_41619_()) free.add(i);
        Collections.shuffle(free, random);
        for (int i = 0; i < loot.size() && i < free.size(); i++) items[free.get(i)] = loot.get(i);
    }

    @Override
    public int m_6643_() {
        return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        unpackLootTable();
        return items[slot];
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        unpackLootTable();
        items[slot] = stack;
    }
}
