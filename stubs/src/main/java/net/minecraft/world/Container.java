// Stand-in for Minecraft's Container: only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    // getContainerSize
    int m_6643_();

    // getItem
    ItemStack m_8020_(int slot);

    // setItem
    void m_6836_(int slot, ItemStack stack);
}
