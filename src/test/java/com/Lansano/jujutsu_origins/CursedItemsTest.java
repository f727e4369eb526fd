/*
 * Exercises two items through the simulated client: the Cursed Womb Death Painting, which
 * characters 1 and 13 eat for cursed energy or Choso's bonuses, and the cursed compass. Each test
 * puts a stack in the main hand and triggers use through TestGame's game. It then reads the
 * results from persistent data, attributes, effects and the messages the player received, compared
 * by translation key. cleanUp clears the Choso damage modifiers and then restores the snapshot.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.init.ModItems;
import com.Lansano.jujutsu_origins.utils.CursedWombUtil;

import net.mcreator.jujutsukaisen.entity.Cursedspiritgradespecial1Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CursedItemsTest {

    private final ServerPlayer player = TestGame.player();
    /**
     * Both fields are created each time JUnit builds an instance for a test, so this snapshot is
     * taken before setUp moves the player and sets cursed energy, and restore undoes those changes
     * too.
     */
    private final TestGame.Saved saved = TestGame.save();

    @BeforeEach
    void setUp() {
        // Puts the player at 600.5, 0, 600.5; the compass test spawns its entities along x from
        // this point.
        player.m_7678_(600.5, 0, 600.5, 0f, 0f);
        // Maximum 100 and current 50 cursed energy are the baseline a painting adds 12 to, giving
        // the 112 and 62 asserted below.
        TestGame.attribute(player, JujutsuKaisenModAttributes.MAXCURSEDENERGY).m_22100_(100);
        TestGame.attribute(player, JujutsuKaisenModAttributes.CURSEDENERGYVALUE).m_22100_(50);
    }

    @AfterEach
    void cleanUp() {
        // Choso's bonus is a modifier under CHOSO_DAMAGE_UUID on two attack attributes; it is
        // cleared from both so it doesn't carry into later tests.
        player.m_21051_(JujutsuKaisenModAttributes.ATTACK.get()).m_22120_(CursedWombUtil.CHOSO_DAMAGE_UUID);
        player.m_21051_(Attributes.f_22281_).m_22120_(CursedWombUtil.CHOSO_DAMAGE_UUID);
        saved.restore();
    }

    /** Yuji eats a painting in 32 ticks: +12 maximum and current CE, blood stage 1; Choso's next gives Strength and damage. */
    @Test
    void yujiAndChosoEatPaintings() {
        TestGame.character(player, 1);
        // Two paintings, so one is left for Choso's turn after Yuji eats the first.
        ItemStack paintings = hold(2);
        eat();

        assertEquals(1, CursedWombUtil.getEaten(player));
        assertEquals(1, CursedWombUtil.getYujiStage(player));
        assertEquals(112, TestGame.attribute(player, JujutsuKaisenModAttributes.MAXCURSEDENERGY).m_22115_());
        assertEquals(62, TestGame.attribute(player, JujutsuKaisenModAttributes.CURSEDENERGYVALUE).m_22115_());
        assertEquals(1, paintings.m_41613_());
        assertTrue(keys().contains("msg.jujutsu_origins.cursed_womb_yuji_unlocked"));
        // The consumed message comes last, after the message that unlocks stage 1.
        assertEquals("msg.jujutsu_origins.cursed_womb_consumed", keys().get(keys().size() - 1));

        // Switches the same player to character 13 with the eaten count of 1 kept, so the second
        // painting goes through Choso's path.
        TestGame.character(player, 13);
        double damage = player.m_21133_(Attributes.f_22281_);
        eat();
        assertEquals(2, CursedWombUtil.getEaten(player));
        // The effect from the doc comment, at amplifier 1.
        assertEquals(1, player.m_21124_(MobEffects.f_19600_).m_19564_());
        // Attack damage rises by exactly 0.7 over the value read before eating.
        assertEquals(damage + 0.7, player.m_21133_(Attributes.f_22281_), 1e-9);
        // Both paintings are eaten, so the stack is empty.
        assertTrue(paintings.m_41619_());
    }

    /** Other characters cannot eat it, nine is the limit, and a Yuji holding Sukuna loses the painting for nothing. */
    @Test
    void thePaintingRefusesWhoCannotGainFromIt() {
        // The default character is neither 1 nor 13, so eating never begins, as the assertFalse
        // below checks.
        hold(2);
        use();
        assertFalse(player.m_6117_());
        assertEquals("msg.jujutsu_origins.death_painting_incompatible", keys().get(keys().size() - 1));

        TestGame.character(player, 1);
        // Nine eaten is the cap, so this use reports the limit instead of eating.
        player.getPersistentData().m_128405_(CursedWombUtil.KEY_EATEN, 9);
        use();
        assertEquals("msg.jujutsu_origins.death_painting_limit", keys().get(keys().size() - 1));

        player.getPersistentData().m_128405_(CursedWombUtil.KEY_EATEN, 0);
        // One Sukuna finger on a Yuji: eating now spends a painting with no gain, so the eaten
        // count stays 0 and maximum energy stays 100.
        TestGame.attribute(player, JujutsuKaisenModAttributes.SUKUNAFINGERAMOUNT).m_22100_(1);
        // The stack from hold(2); the refused uses above took nothing from it, so eating one
        // leaves 1.
        ItemStack paintings = player.m_21205_();
        eat();
        assertEquals(1, paintings.m_41613_());
        assertEquals(0, CursedWombUtil.getEaten(player));
        assertEquals(100, TestGame.attribute(player, JujutsuKaisenModAttributes.MAXCURSEDENERGY).m_22115_());
        assertTrue(keys().contains("msg.jujutsu_origins.cursed_womb_destroyed_by_sukuna"));
    }

    /** The compass finds the nearest of the host's curses, makes it glow and names its distance; then it cools down. */
    @Test
    void compassFindsTheNearestCursedSpirit() {
        ItemStack compass = new ItemStack(ModItems.CURSED_COMPASS.get());
        player.m_21008_(InteractionHand.MAIN_HAND, compass);
        // A mod entity three blocks away that the compass does not count, so the first use finds
        // nothing.
        TestGame.spawn(ModEntities.SHOKO.get(), 603.5, 0, 600.5);

        use();
        assertEquals("msg.jujutsu_origins.no_cursed_spirit_nearby", keys().get(keys().size() - 1));
        // A failed search writes no tag, so the compass takes no Damage.
        assertFalse(compass.m_41782_());

        // Spawned 30 and 12 blocks east of the player on one line; only the nearer one may be
        // picked.
        Cursedspiritgradespecial1Entity far = curse(630.5);
        Cursedspiritgradespecial1Entity near = curse(612.5);
        use();

        assertTrue(near.m_21023_(MobEffects.f_19619_));
        assertFalse(far.m_21023_(MobEffects.f_19619_));
        MutableComponent found = (MutableComponent) last();
        assertEquals("msg.jujutsu_origins.cursed_compass_found", found.getKey());
        // The second message argument is the distance in whole blocks: 612.5 - 600.5 = 12.
        assertEquals(12, found.getArgs()[1]);
        // A successful search adds 1 to the compass's Damage tag.
        assertEquals(1, compass.m_41783_().m_128451_("Damage"));
        // With the old messages cleared, the check below sees only what the third use sends, which
        // is nothing while the compass cools down.
        player.receivedMessages().clear();
        use();
        assertEquals(List.of(), keys());
    }

    /**
     * Puts a new stack of count paintings in the main hand and returns it, so a test can watch its
     * count.
     */
    private ItemStack hold(int count) {
        ItemStack stack = new ItemStack(ModItems.CURSED_WOMB_DEATH_PAINTING.get(), count);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Right-clicks with what the player holds, once the client has it. */
    private void use() {
        TestGame.game().tick(1);
        TestGame.game().use();
    }

    /** Eats what the player holds: the right button held for the eating time. */
    private void eat() {
        TestGame.game().tick(1);
        // 32 ticks with the button held is the eating time; the following tick lets the results
        // reach the player before the test reads them.
        TestGame.game().use(32);
        TestGame.game().tick(1);
    }

    private Cursedspiritgradespecial1Entity curse(double x) {
        return TestGame.spawn(JujutsuKaisenModEntities.CURSEDSPIRITGRADESPECIAL_1.get(), x, 0, 600.5);
    }

    private Component last() {
        List<Component> messages = player.receivedMessages();
        return messages.get(messages.size() - 1);
    }

    /**
     * Maps each message to its translation key, or to its plain text when it has none, so tests
     * compare keys and ignore arguments.
     */
    private List<String> keys() {
        return player.receivedMessages().stream()
                .map(m -> m instanceof MutableComponent c && c.getKey() != null ? c.getKey() : m.getString()).toList();
    }
}
