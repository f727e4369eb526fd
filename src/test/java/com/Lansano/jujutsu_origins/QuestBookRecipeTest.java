package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.*;

import com.Lansano.jujutsu_origins.recipe.QuestBookCopyRecipe;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModItems;
import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class QuestBookRecipeTest {

    private static final ResourceLocation ID = new ResourceLocation("jujutsu_origins", "quest_book_copy");
    private static final String BOOK = "{\"item\": \"jujutsu_kaisen:questbook\"}";

    /** The copy recipe, read from its file, crafts a copy from one quest book and leaves the source book in its slot. */
    @Test
    void craftingACopyKeepsTheSourceBook() {
        QuestBookCopyRecipe recipe = read("[" + BOOK + "]");
        Item book = JujutsuKaisenModItems.QUESTBOOK.get();
        TransientCraftingContainer grid = grid();
        grid.m_6836_(4, new ItemStack(book));

        assertTrue(recipe.m_5818_(grid, TestGame.player().m_9236_()));
        assertSame(book, recipe.m_8043_(null).m_41720_());
        NonNullList<ItemStack> rest = recipe.m_7457_(grid);
        assertSame(book, rest.get(4).m_41720_());
        assertEquals(1, rest.get(4).m_41613_());
        assertTrue(rest.stream().filter(s -> !s.m_41619_()).count() == 1);
    }

    /** Only a lone book matches; the recipe reaches the client unchanged; no or too many ingredients are refused. */
    @Test
    void onlyALoneBookMatchesAndBadFilesAreRefused() {
        QuestBookCopyRecipe recipe = read("[" + BOOK + "]");
        TransientCraftingContainer grid = grid();
        grid.m_6836_(0, new ItemStack(JujutsuKaisenModItems.QUESTBOOK.get()));
        grid.m_6836_(8, new ItemStack(Items.f_42406_));
        assertFalse(recipe.m_5818_(grid, TestGame.player().m_9236_()));

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        serializer().m_6178_(buf, recipe);
        QuestBookCopyRecipe received = serializer().m_8005_(ID, buf);
        grid.m_6836_(8, ItemStack.f_41583_);
        assertTrue(received.m_5818_(grid, TestGame.player().m_9236_()));
        assertSame(JujutsuKaisenModItems.QUESTBOOK.get(), received.m_8043_(null).m_41720_());

        assertEquals("No ingredients for shapeless recipe",
                assertThrows(JsonParseException.class, () -> read("[]")).getMessage());
        assertEquals("Too many ingredients for shapeless recipe",
                assertThrows(JsonParseException.class, () -> read("[" + (BOOK + ",").repeat(9) + BOOK + "]")).getMessage());
    }

    @SuppressWarnings("unchecked")
    private static RecipeSerializer<QuestBookCopyRecipe> serializer() {
        return (RecipeSerializer<QuestBookCopyRecipe>) ForgeRegistries.RECIPE_SERIALIZERS.getValue(ID);
    }

    /** Reads the recipe as the recipe manager reads a data file of type jujutsu_origins:quest_book_copy. */
    private static QuestBookCopyRecipe read(String ingredients) {
        TestGame.game();
        JsonObject json = JsonParser.parseString("{\"type\": \"jujutsu_origins:quest_book_copy\", \"ingredients\": "
                + ingredients + ", \"result\": " + BOOK + "}").getAsJsonObject();
        return serializer().m_6729_(ID, json);
    }

    private static TransientCraftingContainer grid() {
        return new TransientCraftingContainer(TestGame.player().f_36095_, 3, 3);
    }
}
