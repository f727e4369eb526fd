// Stand-in for Minecraft's Recipe: only the members this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    boolean m_5818_(C container, Level level);

    ItemStack m_8043_(RegistryAccess registryAccess);

    /** The stack this recipe makes from the container's items. */
    ItemStack assemble(C container, RegistryAccess registryAccess);

    NonNullList<Ingredient> m_7527_();

    // getRemainingItems: what stays in each slot after crafting (the item's crafting remainder, else empty).
    default NonNullList<ItemStack> m_7457_(C container) {
        NonNullList<ItemStack> rest = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < rest.size(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.hasCraftingRemainingItem()) rest.set(i, stack.getCraftingRemainingItem());
        }
        return rest;
    }

    String m_6076_();

    RecipeSerializer<?> m_7707_();
}
