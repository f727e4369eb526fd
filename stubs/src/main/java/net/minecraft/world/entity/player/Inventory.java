// Stand-in for Minecraft's Inventory: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

// Slots 0-35 are the main items (0-8 the hotbar), 36-39 armour (feet to head), 40 the offhand.
public class Inventory implements Container {
    public static final int ITEMS = 36;
    public static final int ARMOR_START = 36;
    public static final int OFFHAND = 40;

    public final Player f_35978_;
    private final ItemStack[] slots = new ItemStack[41];
    // The selected hotbar slot.
    public int selected;

    public Inventory(Player player) {
        this.f_35978_ = player;
        java.util.Arrays.fill(slots, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return slots.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < slots.length) slots[slot] = stack == null ? ItemStack.f_41583_ : stack;
    }

    public ItemStack selectedItem() {
        return slots[selected];
    }

    // Fills matching stacks first, then empty main slots; true when any of the stack went in.
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        // Minecraft tries the selected slot and the offhand before slots 0-35; this stub scans
        // only 0-35 in order.
        for (int i = 0; i < ITEMS && !stack.m_41619_(); i++) {
            ItemStack here = slots[i];
            if (!here.m_41619_() && sameItemSameTags(here, stack) && here.m_41613_() < here.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), here.m_41741_() - here.m_41613_());
                here.m_41764_(here.m_41613_() + moved);
                stack.m_41774_(moved);
            }
        }
        for (int i = 0; i < ITEMS && !stack.m_41619_(); i++) {
            if (slots[i].m_41619_()) {
                // The whole remainder goes into one empty slot even past its stack limit, where
                // Minecraft moves at most a full stack per slot and keeps going.
                slots[i] = stack.m_41777_();
                stack.m_41764_(0);
            }
        }
        if (stack.m_41613_() == before && f_35978_.m_150110_().f_35937_) {
            stack.m_41764_(0);
            return true;
        }
        return stack.m_41613_() < before;
    }

    // Counts the matching items (in this inventory and the extra container); removes up to maxCount of them
    // when maxCount is not 0 (-1 removes all).
    public int m_36022_(Predicate<ItemStack> predicate, int maxCount, Container extra) {
        int count = 0;
        boolean remove = maxCount != 0;
        for (int i = 0; i < slots.length; i++) {
            count += take(i, predicate, maxCount, count, remove, slots[i]);
        }
        // Minecraft also counts or removes the item held on the cursor; this stub does not.
        if (extra != null) {
            for (int i = 0; i < extra.m_6643_(); i++) {
                ItemStack stack = extra.m_8020_(i);
                if (stack.m_41619_() || !predicate.test(stack)) continue;
                int n = maxCount < 0 ? stack.m_41613_() : Math.min(maxCount - count, stack.m_41613_());
                if (!remove) n = stack.m_41613_();
                count += n;
                if (remove) stack.m_41774_(n);
            }
        }
        return count;
    }

    private int take(int slot, Predicate<ItemStack> predicate, int maxCount, int sofar, boolean remove, ItemStack stack) {
        if (stack.m_41619_() || !predicate.test(stack)) return 0;
        int n = !remove || maxCount < 0 ? stack.m_41613_() : Math.min(maxCount - sofar, stack.m_41613_());
        if (remove) {
            stack.m_41774_(n);
            if (stack.m_41619_()) slots[slot] = ItemStack.f_41583_;
        }
        return n;
    }

    private static boolean sameItemSameTags(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.m_41783_(), b.m_41783_());
    }
}
