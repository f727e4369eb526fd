/*
 * Registers the serializer for the quest book copy recipe under jujutsu_origins:quest_book_copy.
 * Recipe files whose type field names that id are read through a QuestBookCopyRecipe.Serializer,
 * which is built only when registration runs.
 */
package com.Lansano.jujutsu_origins.init;

import com.Lansano.jujutsu_origins.recipe.QuestBookCopyRecipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "jujutsu_origins");

    public static final RegistryObject<RecipeSerializer<QuestBookCopyRecipe>> QUEST_BOOK_COPY =
            SERIALIZERS.register("quest_book_copy", QuestBookCopyRecipe.Serializer::new);
}
