/*
 * Checks the character-select book pages this mod adds to the host: the page count, the name on a
 * page and what SelectCharactersProcedure does when that page is chosen. Each test starts with two
 * dictionary books in the inventory and a maximum cursed energy of 500. choosePage turns a page
 * number into its name and hands the name to the select procedure, and dictionaries() counts books
 * so a test can see whether a choice used one up. tearDown turns the custom-techniques game rule
 * back on and restores the snapshot along with the listed advancements.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModItems;
import net.mcreator.jujutsukaisen.procedures.ReturnCharacterNamesProcedure;
import net.mcreator.jujutsukaisen.procedures.SelectCharactersProcedure;
import net.mcreator.jujutsukaisen.procedures.SlotAmountProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The custom pages of the host's character book and what choosing one sets up. */
class CharacterSelectionTest {

    /**
     * Passed to restore, so the advancements these choices are checked to grant do not carry into
     * the next test.
     */
    private static final String[] ADVANCEMENTS = {"jujutsu_kaisen:adlifestart", "jujutsu_kaisen:characteradvancement",
        "jujutsu_kaisen:character_ysukuna_1", "jujutsu_origins:characterdabura_1", "jujutsu_origins:characteruraume_1",
        "jujutsu_origins:uraume_passive"};

    private final ServerPlayer player = TestGame.player();
    private final Item dictionary = JujutsuKaisenModItems.CHARACTERSELECTDICTIONARY.get();
    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        saved = TestGame.save();
        // Two books, so a choice that takes one leaves exactly one to count, and a refused choice
        // leaves two.
        player.m_150109_().m_36054_(new ItemStack(dictionary, 2));
        // 500 is the value the Dabura test later expects cursed energy to be filled to.
        player.m_21051_(JujutsuKaisenModAttributes.MAXCURSEDENERGY.get()).m_22100_(500);
    }

    @AfterEach
    void tearDown() {
        TestGame.game().command("gamerule jjoCustomTechniquesEnabled true");
        saved.restore(ADVANCEMENTS);
    }

    private void choosePage(int page) {
        // The page number is first turned into a character name; the select procedure works from
        // that name.
        SelectCharactersProcedure.execute(player.m_9236_(), player, ReturnCharacterNamesProcedure.execute(page));
    }

    private int dictionaries() {
        return player.m_150109_().m_36022_(s -> s.m_150930_(dictionary), 0, null);
    }

    /** The book has 22 pages; choosing page 21 makes the player Dabura (103), takes one book and fills CE. */
    @Test
    void choosingPage21MakesThePlayerDabura() {
        // SlotAmountProcedure returns the page count as a double, 22 here, and the name on page 21
        // is Dabura Karaba.
        assertEquals(22.0, SlotAmountProcedure.execute(player));
        assertEquals("Dabura Karaba", ReturnCharacterNamesProcedure.execute(21));
        choosePage(21);

        // Dabura is character 103 with technique 1.
        assertEquals(103.0, TestGame.attribute(player, JujutsuKaisenModAttributes.CHARACTERNUMBER).m_22135_());
        assertEquals(1.0, TestGame.vars(player).Technique_Number);
        assertEquals(1, dictionaries());
        assertTrue(TestGame.advancementDone(player, "jujutsu_origins:characterdabura_1"));
        // Cursed energy is checked only after two ticks, when it reads the 500 maximum.
        TestGame.game().tick(2);
        assertEquals(500.0, TestGame.cursedEnergy(player));
    }

    /** Page 18 sets the player up as standalone Sukuna (100). */
    @Test
    void choosingPage18MakesThePlayerStandaloneSukuna() {
        // Page 18 gives character 100, grants the standalone Sukuna advancement and uses up one
        // book.
        choosePage(18);

        assertEquals(100.0, TestGame.attribute(player, JujutsuKaisenModAttributes.CHARACTERNUMBER).m_22135_());
        assertTrue(TestGame.advancementDone(player, "jujutsu_kaisen:character_ysukuna_1"));
        assertEquals(1, dictionaries());
    }

    /** With the custom-techniques game rule off, choosing Uraume only tells the player why. */
    @Test
    void customCharactersOffByGameRule() {
        // With the rule off, page 20 leaves the character at 0, keeps both books, grants nothing
        // and posts a message that must be the last one in chat.
        TestGame.game().command("gamerule jjoCustomTechniquesEnabled false");
        choosePage(20);

        assertEquals(0.0, TestGame.attribute(player, JujutsuKaisenModAttributes.CHARACTERNUMBER).m_22135_());
        assertEquals(2, dictionaries());
        assertFalse(TestGame.advancementDone(player, "jujutsu_origins:characteruraume_1"));
        assertEquals("Custom characters are disabled (gamerule jjoCustomTechniquesEnabled)",
            TestGame.messages(player).get(TestGame.messages(player).size() - 1));
    }
}
