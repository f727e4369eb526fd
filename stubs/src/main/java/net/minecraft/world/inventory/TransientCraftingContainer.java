// Stand-in for Minecraft's TransientCraftingContainer: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer implements CraftingContainer {
    private final NonNullList<ItemStack> items;
    private final AbstractContainerMenu menu;

    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
        this.menu = menu;
        this.items = NonNullList.m_122780_(width * height, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // A negative slot gives the empty stack in this stub, while Minecraft checks only the
        // upper bound and throws on it.
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    // setItem: the menu hears of the change
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        menu.slotsChanged(this);
    }
}
