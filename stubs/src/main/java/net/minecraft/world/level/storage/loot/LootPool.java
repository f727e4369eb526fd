// Stand-in for Minecraft's LootPool: only the members this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/**
 * Pools here have no conditions, functions or bonus rolls of their own, unlike Minecraft's.
 */
public class LootPool {
    private final String name;
    private final NumberProvider rolls;
    private final List<LootItem> entries;

    private LootPool(String name, NumberProvider rolls, List<LootItem> entries) {
        this.name = name;
        this.rolls = rolls;
        this.entries = entries;
    }

    // lootPool
    public static Builder m_79043_() {
        return new Builder();
    }

    // Forge: the pool's name
    public String getName() {
        return name;
    }

    public NumberProvider rolls() {
        return rolls;
    }

    public List<LootItem> entries() {
        return entries;
    }

    // Each roll picks one entry by weight among those whose conditions hold, and adds its item.
    public void addRandomItems(List<ItemStack> items, RandomSource random) {
        // The roll count is truncated, so 2.7 gives 2 rolls, whereas Minecraft rounds it to 3;
        // luck adds nothing here.
        for (int roll = (int) rolls.getFloat(random); roll > 0; roll--) {
            List<LootItem> open = entries.stream().filter(e -> e.conditions().stream().allMatch(c -> c.test(random))).toList();
            int pick = random.m_188503_(Math.max(1, open.stream().mapToInt(LootItem::weight).sum()));
            for (LootItem entry : open) {
                pick -= entry.weight();
                if (pick < 0) {
                    items.add(entry.createItemStack(random));
                    break;
                }
            }
        }
    }

    public static class Builder {
        private String name;
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F);
        private final List<LootItem> entries = new ArrayList<>();

        // setRolls
        public Builder m_165133_(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        // add
        public Builder m_79076_(LootItem.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        // Forge: name the pool
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        // build
        public LootPool m_79082_() {
            return new LootPool(name, rolls, List.copyOf(entries));
        }
    }
}
