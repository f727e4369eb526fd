/*
 * Drives an origins quest from the client side. The player holds the quest book and uses it to
 * open OriginsQuestScreen, and the test clicks rows at positions computed from the panel size. It
 * follows the static OriginsQuestState through the phases IDLE, COUNTDOWN, ACTIVE and RESULT.
 * setUp waits out any book cooldown, saves game state and records the player's XP level and
 * progress. tearDown undoes everything a quest can change: the screen, the game rule, the quest
 * state, the player's dimension, the item in hand, the XP and the trial advancement. It then waits
 * out the cooldown again, so the next test starts with a usable book.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.Lansano.jujutsu_origins.client.gui.OriginsQuestScreen;
import com.Lansano.jujutsu_origins.init.ModItems;
import com.Lansano.jujutsu_origins.procedures.OriginsQuestState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OriginsQuestTest {

    /**
     * The maze grants this advancement on a clear. tearDown passes it to restore so it does not
     * carry over into other tests.
     */
    private static final String ADVANCEMENT = "jujutsu_origins:forest_veil_trial";
    private final ServerPlayer player = TestGame.player();
    private final Item book = ModItems.ORIGINS_QUEST_BOOK.get();
    private TestGame.Saved saved;
    private int levels;
    private float progress;

    @BeforeEach
    void setUp() {
        // The wait comes before the snapshot, so a cooldown left by an earlier test is never part
        // of this test's start.
        waitForBook();
        saved = TestGame.save();
        player.m_6021_(5, 64, 5);
        // XP level and progress are kept by hand, because the maze test zeroes them and its reward
        // adds XP.
        levels = player.f_36078_;
        progress = player.f_36080_;
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(book));
    }

    @AfterEach
    void tearDown() {
        Minecraft.m_91087_().m_91152_(null);
        rule(true);
        OriginsQuestState.reset();
        TestGame.game().tick(1);
        // The player is teleported back only when a quest has left them in another level, such as
        // the arena dimension.
        if (player.m_9236_() != TestGame.game().server.m_129783_()) {
            player.m_8999_(TestGame.game().server.m_129783_(), 5, 64, 5, 0, 0);
        }
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.f_36078_ = levels;
        player.f_36080_ = progress;
        player.m_6915_();
        saved.restore(ADVANCEMENT);
        waitForBook();
    }

    /**
     * Ticks in steps of one second until the book's cooldown has ended.
     */
    private void waitForBook() {
        while (player.m_36335_().m_41519_(book)) TestGame.game().tick(20);
    }

    private void rule(boolean on) {
        TestGame.game().command("gamerule jjoOriginsQuestsEnabled " + on);
    }

    /** Right-clicks with the book, once the client has it in hand. */
    private void useBook() {
        TestGame.game().tick(1);
        TestGame.game().use();
    }

    /** Clicks the Start button of a quest row (0 = the maze) or the No button (-1). */
    private void click(int row) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        // The quest panel is 240 wide and 238 high, centred on the screen. On a 320×240 screen,
        // left is 40 and top is 1. Row 0's Start button is then clicked at (220, 31), row 1 at
        // (220, 63) and No at (160, 214).
        int left = (screen.f_96543_ - 240) / 2;
        int top = (screen.f_96544_ - 238) / 2;
        if (row < 0) TestGame.clickAt(left + 120, top + 238 - 25);
        else TestGame.clickAt(left + 180, top + 30 + 32 * row);
    }

    private List<LivingEntity> questMobs() {
        return player.m_284548_().m_6443_(LivingEntity.class,
                new AABB(player.m_20183_()).m_82400_(64), e -> e.m_19880_().contains("origins_quest_mob"));
    }

    /** The quest book opens the quests; the maze counts down, sends the player to the arena, and pays out on a clear. */
    @Test
    void theMazeRunsFromTheBookToTheReward() {
        // Starting from level 0 with no progress makes the reward's XP gain checkable as an exact
        // level.
        player.f_36078_ = 0;
        player.f_36080_ = 0;
        useBook();
        assertTrue(Minecraft.m_91087_().f_91080_ instanceof OriginsQuestScreen);
        List<String> shown = TestGame.draw(0, 0);
        assertTrue(shown.containsAll(List.of("Origins Quests", "Quest 10: Forest Veil Trial", "3 waves, 3 minutes", "Start")), shown.toString());
        // Start is ignored in the book's first second, so 20 ticks pass before the click.
        TestGame.game().tick(20);
        click(0);
        assertEquals(OriginsQuestState.Phase.COUNTDOWN, OriginsQuestState.phase);
        assertTrue(TestGame.messages(player).contains("The quest countdown has begun!"));

        // 15 seconds of countdown is 300 ticks. The extra tick lets the switch to ACTIVE land.
        TestGame.game().tick(15 * 20 + 1);
        assertEquals(OriginsQuestState.Phase.ACTIVE, OriginsQuestState.phase);
        assertEquals(OriginsQuestState.DIM_SUKUNA, player.m_9236_().m_46472_().m_135782_());
        assertEquals(Blocks.f_50069_, player.m_9236_().m_8055_(player.m_20183_().m_7495_()).m_60734_(), "the arena template's floor");

        // 100 ticks give the first wave time to appear around the player.
        TestGame.game().tick(100);
        assertEquals(Set.of("jujutsu_kaisen:cursedspiritgrade_35", "jujutsu_kaisen:cursedspiritgrade_36",
                "jujutsu_kaisen:cursedspiritgrade_31", "jujutsu_kaisen:cursedspiritgrade_32"),
                questMobs().stream().map(e -> ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString()).collect(Collectors.toSet()),
                "the first wave's curses");
        questMobs().forEach(LivingEntity::m_6074_);
        // Two ticks after the first wave is killed, the second wave is expected.
        TestGame.game().tick(2);
        List<LivingEntity> wave = questMobs();
        assertFalse(wave.isEmpty(), "the second wave comes");
        wave.forEach(LivingEntity::m_6074_);
        TestGame.game().tick(2);
        assertEquals(OriginsQuestState.Phase.ACTIVE, OriginsQuestState.phase, "no win while the spawn lock holds");
        // 40 more ticks outlast the spawn lock, and only then does the win register as RESULT.
        TestGame.game().tick(40);
        assertEquals(OriginsQuestState.Phase.RESULT, OriginsQuestState.phase);

        // The result phase lasts 15 seconds. It then returns to IDLE with the player back at the
        // overworld start point, x = 5.
        TestGame.game().tick(15 * 20);
        assertEquals(OriginsQuestState.Phase.IDLE, OriginsQuestState.phase);
        assertEquals(Level.f_46428_, player.m_9236_().m_46472_());
        assertEquals(5, player.m_20185_(), 0.01);
        assertTrue(TestGame.messages(player).contains("§2First Bloom — Maze Veil Complete! +500 EXP + Wooden Cage insight."));
        assertTrue(TestGame.advancementDone(player, ADVANCEMENT));
        // Using the standard XP curve, levels 0 to 16 cost 352 points and levels 16, 17 and 18
        // cost 42, 47 and 52. That totals 493, so 500 points stop at level 19 with 7 points spare.
        assertEquals(19, player.f_36078_, "500 points from level 0");
    }

    /** With the game rule off the book only says so. */
    @Test
    void theBookStaysShutWithTheRuleOff() {
        rule(false);
        useBook();
        // No screen opens at all, so only the chat message shows the rule is off.
        assertNull(Minecraft.m_91087_().f_91080_);
        assertTrue(TestGame.messages(player).contains("Origins quests are disabled."));
    }

    /** Start does nothing in the book's first second; No shuts the book; one quest runs at a time. */
    @Test
    void earlyClicksAndNoStartNothingAndASecondStartIsRefused() {
        useBook();
        // This click comes straight after use, inside the book's first second, so it must not
        // start anything.
        click(0);
        assertEquals(OriginsQuestState.Phase.IDLE, OriginsQuestState.phase, "the book is still on cooldown");
        TestGame.game().tick(20);
        click(-1);
        assertNull(Minecraft.m_91087_().f_91080_, "No closed the screen");

        useBook();
        TestGame.game().tick(20);
        click(0);
        assertEquals(OriginsQuestState.Phase.COUNTDOWN, OriginsQuestState.phase);
        useBook();
        TestGame.game().tick(20);
        // Row 1 is a different quest. The refusal keeps quest id 101, the one row 0 started.
        click(1);
        assertEquals(101, OriginsQuestState.quest);
        assertTrue(TestGame.messages(player).contains("A quest is already under way."));
    }
}
