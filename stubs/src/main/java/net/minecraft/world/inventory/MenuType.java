// Stand-in for Minecraft's MenuType: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    private final MenuType.MenuSupplier<T> constructor;

    public MenuType(MenuType.MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    // create(id, inventory)
    public T m_39985_(int containerId, Inventory inventory) {
        return constructor.m_39994_(containerId, inventory);
    }

    // Forge's create with the extra data the server sent
    @Override
    public T create(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        if (constructor instanceof IContainerFactory<T> factory) return factory.create(containerId, inventory, extraData);
        return constructor.m_39994_(containerId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T m_39994_(int containerId, Inventory inventory);
    }
}
