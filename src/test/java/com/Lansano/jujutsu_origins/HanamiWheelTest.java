/*
 * Exercises the Hanami wood wheel: key C opens HanamiRadialScreen, whose three nodes on a ring
 * cast Cage, Branch Wall and Wood Surf when clicked. Each cast is checked through the entities it
 * leaves, the cursed energy it takes, and the player's persistent data. The second test sends
 * HanamiSkillSelectMessage directly to trigger each server refusal, and scrolls over the wall node
 * to size the wall before clicking it. hanami() turns the test player into character 8 with a set
 * amount of CE and no technique running; count() tallies live entities of a type in the player's
 * level.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.Lansano.jujutsu_origins.hanami.HanamiRadialScreen;
import com.Lansano.jujutsu_origins.hanami.WoodenBranchWallEntity;
import com.Lansano.jujutsu_origins.hanami.WoodenCageSegmentEntity;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.HanamiSkillSelectMessage;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class HanamiWheelTest {

    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        TestGame.game();
        saved = TestGame.save();
    }

    @AfterEach
    void tearDown() {
        Minecraft.m_91087_().m_91152_(null);
        ServerPlayer p = TestGame.player();
        saved.restore();
        // Client cooldown end times live in a static array, so it is emptied here; otherwise one
        // test's cooldowns would show in the next.
        ClientHanamiCooldowns.cooldownEndTimes = new long[0];
        p.receivedMessages().clear();
        TestGame.game().tick(1);
    }

    /** As Hanami, key C opens the wood wheel; Cage roots a nearby NPC, Branch Wall raises a wall (its cast animation held 100 ticks), Wood Surf starts, each paying CE. */
    @Test
    void wheelCastsCageWallAndSurf() {
        // With 200 CE the costs chain as follows: Cage takes 65 (leaving 135), Branch Wall 28
        // (leaving 107), and Wood Surf 30 (leaving 77).
        ServerPlayer p = hanami(200);
        // The mob stands 4 blocks along x so the Cage has a nearby NPC to root.
        TestGame.spawn(JujutsuKaisenModEntities.JOGO.get(), p.m_20185_() + 4, p.m_20186_(), p.m_20189_());

        Screen wheel = openWheel();
        // A point 100 pixels straight above the centre is node 0, which is Cage.
        TestGame.clickAt(wheel.f_96543_ / 2, wheel.f_96544_ / 2 - 100);
        assertNull(Minecraft.m_91087_().f_91080_);
        assertTrue(count(WoodenCageSegmentEntity.class) > 0);
        assertEquals(135, TestGame.cursedEnergy(p));
        openWheel();
        // Drawing the reopened wheel shows the Cage cooldown of 30 seconds in its text.
        List<String> text = TestGame.draw(0, 0);
        assertTrue(text.contains("30s") && text.contains("cooldown"), text.toString());
        // Pressing C while the wheel is open closes it, so the next openWheel starts from no
        // screen.
        TestGame.pressKey(GLFW.GLFW_KEY_C);

        node(openWheel(), 1);
        assertEquals(1, count(WoodenBranchWallEntity.class));
        assertEquals(107, TestGame.cursedEnergy(p));
        // The wall animation tag only appears after one tick; after 99 more, 100 in all, it is
        // gone.
        TestGame.game().tick(1);
        assertEquals("simple_domain", p.getPersistentData().m_128461_("hanamiWallAnimation"));
        TestGame.game().tick(99);
        assertFalse(p.getPersistentData().m_128441_("hanamiWallAnimation"));

        node(openWheel(), 2);
        assertEquals(1, p.getPersistentData().m_128451_("JujutsuOriginsWoodSurfState"));
        assertEquals(77, TestGame.cursedEnergy(p));
    }

    /** The server refuses another character, a cast on cooldown, too little CE and a technique in progress; scrolling sizes the wall. */
    @Test
    void refusalsAndWallSize() {
        ServerPlayer p = hanami(200);
        // Character 5 is not Hanami, so the server refuses before any other check.
        TestGame.character(p, 5);
        AddonNetworkHandler.CHANNEL.sendToServer(new HanamiSkillSelectMessage(1, 1f));
        assertEquals("Only Hanami can use this.", TestGame.lastMessage(p));

        TestGame.character(p, 8);
        // A technique number of 3 counts as a technique in progress; setting it back to 0 clears
        // the way for the wall checks below.
        TestGame.attribute(p, JujutsuKaisenModAttributes.TECHNIQUENUMBER).m_22100_(3);
        AddonNetworkHandler.CHANNEL.sendToServer(new HanamiSkillSelectMessage(1, 1f));
        assertEquals("A technique is already in progress.", TestGame.lastMessage(p));
        TestGame.attribute(p, JujutsuKaisenModAttributes.TECHNIQUENUMBER).m_22100_(0);

        Screen wheel = openWheel();
        int[] wall = nodePos(wheel, 1);
        // Drawing with the mouse on the wall node hovers it, so the following scroll steps resize
        // the wall.
        TestGame.draw(wall[0], wall[1]);
        for (int i = 0; i < 12; i++) {
            TestGame.game().scroll(1);
        }
        // Twelve scroll steps push the wall cost past the 200 CE held, so the click below is
        // refused and no wall appears.
        assertTrue(TestGame.draw(wall[0], wall[1]).contains("Total: 314 CE"));
        TestGame.clickAt(wall[0], wall[1]);
        assertEquals("Not enough cursed energy: 313 needed.", TestGame.lastMessage(p));
        assertEquals(0, count(WoodenBranchWallEntity.class));

        // At size 1 the wall costs 28, so 200 drops to 172.
        AddonNetworkHandler.CHANNEL.sendToServer(new HanamiSkillSelectMessage(1, 1f));
        assertEquals(172, TestGame.cursedEnergy(p));
        AddonNetworkHandler.CHANNEL.sendToServer(new HanamiSkillSelectMessage(1, 1f));
        // The second wall request comes straight after the first and is refused on cooldown, so
        // the wall count stays at 1.
        assertEquals("On cooldown: 20 s left.", TestGame.lastMessage(p));
        assertEquals(1, count(WoodenBranchWallEntity.class));
    }

    private static ServerPlayer hanami(double ce) {
        ServerPlayer p = TestGame.player();
        TestGame.character(p, 8);
        TestGame.cursedEnergy(p, ce);
        TestGame.attribute(p, JujutsuKaisenModAttributes.TECHNIQUENUMBER).m_22100_(0);
        TestGame.game().tick(1);
        return p;
    }

    private static Screen openWheel() {
        TestGame.pressKey(GLFW.GLFW_KEY_C);
        Screen wheel = Minecraft.m_91087_().f_91080_;
        assertInstanceOf(HanamiRadialScreen.class, wheel);
        return wheel;
    }

    /** The centre of node i of the three on the ring: 0 at the top, then clockwise every 120 degrees. */
    private static int[] nodePos(Screen wheel, int i) {
        // Example: i = 1 gives an angle of 30 degrees, so the node sits at (centre x + 86, centre
        // y + 50); i = 0 gives -90 degrees, 100 pixels straight up.
        double a = Math.toRadians(-90 + 120 * i);
        return new int[] {wheel.f_96543_ / 2 + (int) (100 * Math.cos(a)), wheel.f_96544_ / 2 + (int) (100 * Math.sin(a))};
    }

    private static void node(Screen wheel, int i) {
        int[] at = nodePos(wheel, i);
        TestGame.clickAt(at[0], at[1]);
    }

    private static long count(Class<? extends Entity> type) {
        // Entities flagged m_213877_ are left out, so only instances still present in the level
        // are counted.
        return TestGame.player().m_9236_().entityList().stream().filter(e -> type.isInstance(e) && !e.m_213877_()).count();
    }
}
