// Stand-in for Minecraft's ShapelessRecipe: only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Keeps whatever the constructor gets and hands it back; only the recipe serializer differs from
 * Minecraft's.
 */
public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, String group, CraftingBookCategory category, ItemStack result,
            NonNullList<Ingredient> ingredients) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public String m_6076_() {
        return group;
    }

    @Override
    public CraftingBookCategory m_245232_() {
        return category;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return ingredients;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return result;
    }

    @Override
    public ItemStack assemble(CraftingContainer container, RegistryAccess registryAccess) {
        return result.m_41777_();
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        // The serializer is null in this stub, unlike Minecraft, which returns the shared
        // shapeless recipe serializer.
        return null;
    }

    // matches: the filled slots, in any order, pair up one-to-one with the ingredients
    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_()) stacks.add(stack);
        }
        return stacks.size() == ingredients.size() && assign(stacks, 0, new boolean[ingredients.size()]);
    }

    private boolean assign(List<ItemStack> stacks, int index, boolean[] used) {
        if (index == stacks.size()) return true;
        for (int i = 0; i < ingredients.size(); i++) {
            if (!used[i] && ingredients.get(i).test(stacks.get(index))) {
                used[i] = true;
                if (assign(stacks, index + 1, used)) return true;
                used[i] = false;
            }
        }
        return false;
    }
}
