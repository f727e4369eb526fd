// Stand-in for Minecraft's ItemColors: only the members this mod calls.
package net.minecraft.client.color.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

// Keeps the tint function registered per item; an item without one is untinted (-1).
public class ItemColors {
    private final Map<Item, ItemColor> colors = new HashMap<>();

    public void m_92689_(ItemColor color, ItemLike... items) {
        for (ItemLike item : items) {
            colors.put(item.m_5456_(), color);
        }
    }

    public int getColor(ItemStack stack, int tintIndex) {
        ItemColor color = colors.get(stack.m_41720_());
        return color == null ? -1 : color.getColor(stack, tintIndex);
    }
}
