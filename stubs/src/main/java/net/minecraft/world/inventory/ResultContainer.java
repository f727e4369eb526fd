// Stand-in for Minecraft's ResultContainer: the one stack a crafting result slot shows, and the recipe that made it.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;

public class ResultContainer implements Container {
    private ItemStack result = ItemStack.f_41583_;
    private CraftingRecipe recipeUsed;

    @Override
    public int m_6643_() {
        return 1;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot == 0 ? result : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot == 0) result = stack;
    }

    public CraftingRecipe getRecipeUsed() {
        return recipeUsed;
    }

    public void setRecipeUsed(CraftingRecipe recipe) {
        this.recipeUsed = recipe;
    }
}
