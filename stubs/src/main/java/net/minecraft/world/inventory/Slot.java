// Stand-in for Minecraft's Slot: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// One slot of a menu: a view on one index of a container.
public class Slot {
    private final Container container;
    private final int slot;
    private final int x;
    private final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.m_8020_(slot);
    }

    public void set(ItemStack stack) {
        container.m_6836_(slot, stack);
    }

    /** Takes up to the amount out of the slot. */
    public ItemStack remove(int amount) {
        ItemStack here = getItem();
        ItemStack taken = here.m_255036_(Math.min(amount, here.m_41613_()));
        here.m_41774_(taken.m_41613_());
        set(here.m_41619_() ? ItemStack.f_41583_ : here);
        return taken;
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    /** Called when the player has taken the stack out of the slot. */
    public void onTake(Player player, ItemStack stack) {
    }
}
