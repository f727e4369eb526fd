// Stand-in for Minecraft's LootItem: only the members this mod calls.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;

// A loot entry giving one item, with its weight, count functions and conditions.
public class LootItem {
    /**
     * The count is never clamped, so exactly(100) gives a stack of 100 and a negative value passes
     * through as it is; Minecraft's set_count clamps the count to between 0 and the item's max
     * stack size.
     */
    private final Item item;
    private final int weight;
    private final List<SetItemCountFunction> functions;
    private final List<LootItemRandomChanceCondition> conditions;

    private LootItem(Builder b) {
        this.item = b.item;
        this.weight = b.weight;
        this.functions = List.copyOf(b.functions);
        this.conditions = List.copyOf(b.conditions);
    }

    // lootTableItem
    public static Builder m_79579_(ItemLike item) {
        return new Builder(item.m_5456_());
    }

    public Item item() {
        return item;
    }

    public int weight() {
        return weight;
    }

    public List<SetItemCountFunction> functions() {
        return functions;
    }

    public List<LootItemRandomChanceCondition> conditions() {
        return conditions;
    }

    // The item, one of it unless a set_count function gives the count.
    public ItemStack createItemStack(RandomSource random) {
        int count = 1;
        for (SetItemCountFunction function : functions) count = (int) function.count().getFloat(random);
        return new ItemStack(item, count);
    }

    public static class Builder {
        private final Item item;
        private int weight = 1;
        private final List<SetItemCountFunction> functions = new ArrayList<>();
        private final List<LootItemRandomChanceCondition> conditions = new ArrayList<>();

        Builder(Item item) {
            this.item = item;
        }

        // setWeight
        public Builder m_79707_(int weight) {
            this.weight = weight;
            return this;
        }

        // apply
        public Builder m_79078_(SetItemCountFunction function) {
            functions.add(function);
            return this;
        }

        // when
        public Builder m_79080_(LootItemRandomChanceCondition condition) {
            conditions.add(condition);
            return this;
        }

        public LootItem build() {
            return new LootItem(this);
        }
    }
}
