/*
 * Tests QuestBookCopyRecipe in the player's 2×2 inventory crafting grid, where slot 0 is the
 * result and slots 1 to 4 are the grid. place moves a stack into a grid slot with two menu clicks.
 * The tests cover matching, keeping the source book when the copy is taken, a network round trip
 * of the recipe, and the ingredient-count limits of its JSON reader, which read builds on.
 * tearDown empties the grid and the cursor before restoring saved state.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.*;

import com.Lansano.jujutsu_origins.recipe.QuestBookCopyRecipe;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModItems;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class QuestBookRecipeTest {

    private static final ResourceLocation ID = new ResourceLocation("jujutsu_origins", "quest_book_copy");
    /**
     * The base mod's quest book as a JSON ingredient. read uses it both for the ingredients and
     * for the result.
     */
    private static final String BOOK = "{\"item\": \"jujutsu_kaisen:questbook\"}";

    private final ServerPlayer player = TestGame.player();
    private final InventoryMenu menu = player.f_36095_;
    private final Item book = JujutsuKaisenModItems.QUESTBOOK.get();
    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        saved = TestGame.save();
    }

    @AfterEach
    void tearDown() {
        // Clearing the grid and the cursor stops a book from one test sitting in the grid when the
        // next one starts.
        for (int slot = 1; slot <= 4; slot++) menu.getSlot(slot).set(ItemStack.f_41583_);
        menu.setCarried(ItemStack.f_41583_);
        saved.restore();
    }

    /** One quest book in the player's crafting grid shows a copy from the loaded recipe; taking it leaves the source book. */
    @Test
    void craftingACopyKeepsTheSourceBook() {
        place(new ItemStack(book), 2);
        assertSame(book, menu.getSlot(0).getItem().m_41720_());

        // Clicking result slot 0 takes the copy onto the cursor.
        menu.clicked(0, player);
        assertSame(book, menu.getCarried().m_41720_());
        assertEquals(1, menu.getCarried().m_41613_());
        // Slot 2 still holds exactly one book, so crafting the copy did not consume the source.
        assertSame(book, menu.getSlot(2).getItem().m_41720_());
        assertEquals(1, menu.getSlot(2).getItem().m_41613_());
        assertSame(book, menu.getSlot(0).getItem().m_41720_());
    }

    /** A book with another item crafts nothing; the recipe reaches the client unchanged; no or too many ingredients are refused. */
    @Test
    void onlyALoneBookMatchesAndBadFilesAreRefused() {
        place(new ItemStack(book), 1);
        // The recipe is fetched while the grid holds only the book. orElseThrow fails the test if
        // nothing matches.
        QuestBookCopyRecipe recipe = (QuestBookCopyRecipe) player.f_8924_.getRecipeManager()
                .getCraftingRecipeFor(menu.m_39730_(), player.m_9236_()).orElseThrow();
        place(new ItemStack(Items.f_42406_), 4);
        assertTrue(menu.getSlot(0).getItem().m_41619_());

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The recipe is written to a buffer and read back, the same way it is sent to a client.
        serializer().m_6178_(buf, recipe);
        QuestBookCopyRecipe received = serializer().m_8005_(ID, buf);
        // With an empty cursor, clicking slot 4 picks up the other item and leaves the book alone
        // in the grid, so the received recipe should match again.
        menu.clicked(4, player);
        assertTrue(received.m_5818_(menu.m_39730_(), player.m_9236_()));
        assertSame(book, received.m_8043_(null).m_41720_());

        assertEquals("No ingredients for shapeless recipe",
                assertThrows(JsonParseException.class, () -> read("[]")).getMessage());
        assertEquals("Too many ingredients for shapeless recipe",
                assertThrows(JsonParseException.class, () -> read("[" + (BOOK + ",").repeat(9) + BOOK + "]")).getMessage());
    }

    /** Gives the player the stack in the last inventory slot (menu slot 40), then clicks it into the grid slot (1-4). */
    private void place(ItemStack stack, int gridSlot) {
        player.m_150109_().m_6836_(35, stack);
        menu.clicked(40, player);
        menu.clicked(gridSlot, player);
    }

    @SuppressWarnings("unchecked")
    private static RecipeSerializer<QuestBookCopyRecipe> serializer() {
        // The registry returns a serializer of unknown type, so the cast to the quest book recipe
        // type cannot be checked.
        return (RecipeSerializer<QuestBookCopyRecipe>) ForgeRegistries.RECIPE_SERIALIZERS.getValue(ID);
    }

    /** Reads a recipe file of type jujutsu_origins:quest_book_copy with these ingredients. */
    private static QuestBookCopyRecipe read(String ingredients) {
        JsonObject json = JsonParser.parseString("{\"type\": \"jujutsu_origins:quest_book_copy\", \"ingredients\": "
                + ingredients + ", \"result\": " + BOOK + "}").getAsJsonObject();
        return serializer().m_6729_(ID, json);
    }
}
