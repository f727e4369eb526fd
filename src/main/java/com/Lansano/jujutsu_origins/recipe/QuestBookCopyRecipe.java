/*
 * Defines a shapeless recipe that matches only when exactly one grid slot holds an item and the
 * normal shapeless check also passes. When crafted, an item registered as
 * `jujutsu_kaisen:questbook` stays in its slot as a single copy, while other items leave their
 * crafting remainder. The nested `Serializer` builds the recipe from JSON fields and writes and
 * reads its network form in a fixed order.
 */
package com.Lansano.jujutsu_origins.recipe;

import com.Lansano.jujutsu_origins.init.ModRecipes;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 万咒书复制配方：只含单个材料的无序配方，合成后作为材料的万咒书保留在槽位中。
 */
public class QuestBookCopyRecipe extends ShapelessRecipe {

    public QuestBookCopyRecipe(ResourceLocation id, String group, CraftingBookCategory category,
                               ItemStack output, NonNullList<Ingredient> ingredients) {
        super(id, group, category, output, ingredients);
    }

    @Override
    public boolean m_5818_(CraftingContainer inv, Level level) {
        // Counts the non-empty slots. For example, a book plus any second item gives 2, so the
        // recipe fails before the shapeless check runs.
        int filled = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (!inv.m_8020_(i).m_41619_()) filled++;
        }
        // 只接受「单个材料」（无序，任何槽位摆放均算），其余交给 ShapelessRecipe 判定。
        return filled == 1 && super.m_5818_(inv, level);
    }

    public NonNullList<ItemStack> m_7457_(CraftingContainer inv) {
        // The remainder list matches the grid size, and each slot defaults to an empty stack.
        NonNullList<ItemStack> rest = NonNullList.m_122780_(inv.m_6643_(), ItemStack.f_41583_);
        // The lookup is by registry id. If the item is not registered, the result is null and the
        // keep-the-book branch is skipped.
        var questBook = ForgeRegistries.ITEMS.getValue(new ResourceLocation("jujutsu_kaisen", "questbook"));
        for (int i = 0; i < rest.size(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (questBook != null && stack.m_150930_(questBook)) {
                // 作为材料的万咒书不消耗，留一本在原槽位。
                rest.set(i, stack.m_255036_(1));
            } else if (stack.hasCraftingRemainingItem()) {
                // Items other than the book return their normal remainder, such as an empty
                // container.
                rest.set(i, stack.getCraftingRemainingItem());
            }
        }
        return rest;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return com.Lansano.jujutsu_origins.init.ModRecipes.QUEST_BOOK_COPY.get();
    }

    public static class Serializer implements RecipeSerializer<QuestBookCopyRecipe> {

        @Override
        public QuestBookCopyRecipe m_6729_(ResourceLocation id, JsonObject json) {
            String group = GsonHelper.m_13851_(json, "group", "");
            // A missing or unknown category falls back to `MISC`.
            CraftingBookCategory category = CraftingBookCategory.f_244644_.m_262792_(
                    GsonHelper.m_13851_(json, "category", null), CraftingBookCategory.MISC);
            var ingredients = itemsFromJson(GsonHelper.m_13933_(json, "ingredients"));
            // Ingredients that match nothing are dropped first, so a list made only of such
            // entries also fails here. More than 9 entries cannot fit a 3×3 grid.
            if (ingredients.isEmpty()) throw new JsonParseException("No ingredients for shapeless recipe");
            if (ingredients.size() > 9)
                throw new JsonParseException("Too many ingredients for shapeless recipe");
            ItemStack result = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result"));
            return new QuestBookCopyRecipe(id, group, category, result, ingredients);
        }

        private static NonNullList<Ingredient> itemsFromJson(JsonArray array) {
            NonNullList<Ingredient> list = NonNullList.m_122779_();
            for (int i = 0; i < array.size(); i++) {
                Ingredient ingredient = Ingredient.m_43917_(array.get(i));
                // Ingredients that match no items are left out of the list.
                if (!ingredient.m_43947_()) list.add(ingredient);
            }
            return list;
        }

        @Override
        public QuestBookCopyRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            String group = buf.m_130277_();
            CraftingBookCategory category = buf.m_130066_(CraftingBookCategory.class);
            int count = buf.m_130242_();
            // The length is read first, so the list can be pre-filled with empty ingredients and
            // then overwritten in order.
            NonNullList<Ingredient> ingredients = NonNullList.m_122780_(count, Ingredient.f_43901_);
            for (int i = 0; i < ingredients.size(); i++) ingredients.set(i, Ingredient.m_43940_(buf));
            ItemStack result = buf.m_130267_();
            return new QuestBookCopyRecipe(id, group, category, result, ingredients);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, QuestBookCopyRecipe recipe) {
            // Writes group, category, ingredient count, each ingredient, then the result. This is
            // the exact order `m_8005_` reads them in, so changing one side breaks the other.
            buf.m_130070_(recipe.m_6076_());
            buf.m_130068_(recipe.m_245232_());
            buf.m_130130_(recipe.m_7527_().size());
            for (Ingredient ingredient : recipe.m_7527_()) ingredient.m_43923_(buf);
            // The result is fetched with a null argument and sent to clients as part of the
            // recipe.
            buf.m_130055_(recipe.m_8043_(null));
        }
    }
}
