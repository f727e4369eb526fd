// Stand-in for Minecraft's AbstractContainerMenu: only the members this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    private final int containerId;
    private final List<Slot> slots = new ArrayList<>();
    // The stack the player holds on the cursor.
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> menuType() {
        return menuType;
    }

    public int containerId() {
        return containerId;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /**
     * A left click on a slot, as the server runs the player's click: with nothing on the cursor it picks up
     * the slot's stack (a result slot hands on its result); a held stack goes into an empty slot that takes it.
     */
    public void clicked(int index, Player player) {
        Slot slot = getSlot(index);
        ItemStack here = slot.getItem();
        if (carried.m_41619_() && !here.m_41619_()) {
            carried = slot.remove(here.m_41613_());
            slot.onTake(player, carried);
        } else if (!carried.m_41619_() && here.m_41619_() && slot.mayPlace(carried)) {
            slot.set(carried);
            carried = ItemStack.f_41583_;
        }
    }

    /** Called when a container of this menu changes. */
    public void slotsChanged(Container container) {
    }

    // quickMoveStack
    public abstract ItemStack m_7648_(Player player, int index);

    // stillValid
    public abstract boolean m_6875_(Player player);
}
