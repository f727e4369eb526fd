// Stand-in for Minecraft's AbstractContainerMenu: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    private final int containerId;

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

    // quickMoveStack
    public abstract ItemStack m_7648_(Player player, int index);

    // stillValid
    public abstract boolean m_6875_(Player player);
}
