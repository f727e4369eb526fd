/*
 * Tests Yuji's blood-technique radial screen and the YujiBloodSelectMessage the server handles.
 * yuji(n) makes the player character 1 with n wombs eaten and the matching stage in persistent
 * data. openWheel presses C and expects the radial screen, and node clicks a point on its ring.
 * Results are read from the drawn text, CursedWombUtil's blood slot, the host variables on both
 * the server and the client player, and chat. tearDown closes the screen, restores state, zeroes
 * ClientYujiBloodState and clears messages.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.YujiBloodSelectMessage;
import com.Lansano.jujutsu_origins.utils.CursedWombUtil;
import com.Lansano.jujutsu_origins.yuji.YujiBloodRadialScreen;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class YujiBloodWheelTest {

    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        // Called before save so the harness is running when the snapshot is taken.
        TestGame.game();
        saved = TestGame.save();
    }

    @AfterEach
    void tearDown() {
        Minecraft.m_91087_().m_91152_(null);
        saved.restore();
        // Client-side static state that the restore call does not cover, so it is zeroed by hand.
        ClientYujiBloodState.eaten = 0;
        ClientYujiBloodState.stage = 0;
        TestGame.player().receivedMessages().clear();
        TestGame.game().tick(1);
    }

    /** Yuji's blood wheel shows what three wombs unlock; clicking Slicing Exorcism arms blood slot 2 on server and client. */
    @Test
    void clickingAnUnlockedSkillArmsItsSlot() {
        ServerPlayer p = yuji(3);
        Screen wheel = openWheel();
        // Draws the open screen with the mouse at 0, 0 and returns its text lines.
        List<String> text = TestGame.draw(0, 0);
        assertTrue(text.contains("3/9 wombs") && text.contains("Locked"), text.toString());

        // Node 1 is unlocked with three wombs; clicking it closes the wheel.
        node(wheel, 1);
        assertNull(Minecraft.m_91087_().f_91080_);
        assertEquals(2, CursedWombUtil.getYujiBloodSlot(p));
        assertEquals(2, TestGame.vars(p).Technique_Number);
        assertEquals("\u00a7lSlicing Exorcism", TestGame.vars(p).Technique_Name);
        // The client player's variables match the server's, so the selection has synced.
        assertEquals(2, TestGame.vars(TestGame.game().clientPlayer).Technique_Number);
        assertEquals("Selected: Slicing Exorcism", TestGame.lastMessage(p));
    }

    /** A locked node does nothing; the server refuses a locked skill, a technique in progress and another character. */
    @Test
    void lockedSkillsAndRefusals() {
        ServerPlayer p = yuji(3);
        Screen wheel = openWheel();
        // Node 2 is locked, so the click leaves the same screen open.
        node(wheel, 2);
        assertSame(wheel, Minecraft.m_91087_().f_91080_);

        // Sends the message directly, without the wheel, to show the server refuses the locked
        // skill on its own.
        AddonNetworkHandler.CHANNEL.sendToServer(new YujiBloodSelectMessage(2));
        assertEquals("Locked: eat 6 Cursed Wombs to unlock.", TestGame.lastMessage(p));
        // A non-zero technique number on the attribute counts as a technique in progress, so even
        // slot 0 is refused.
        TestGame.attribute(p, JujutsuKaisenModAttributes.TECHNIQUENUMBER).m_22100_(5);
        AddonNetworkHandler.CHANNEL.sendToServer(new YujiBloodSelectMessage(0));
        assertEquals("A technique is already in progress.", TestGame.lastMessage(p));
        TestGame.character(p, 4);
        AddonNetworkHandler.CHANNEL.sendToServer(new YujiBloodSelectMessage(0));
        assertEquals("Only Yuji can use blood techniques.", TestGame.lastMessage(p));
        // Every refusal left the blood slot at 0.
        assertEquals(0, CursedWombUtil.getYujiBloodSlot(p));
    }

    private static ServerPlayer yuji(int eaten) {
        ServerPlayer p = TestGame.player();
        TestGame.character(p, 1);
        p.getPersistentData().m_128405_(CursedWombUtil.KEY_EATEN, eaten);
        // The stage is derived with yujiStageFor, so the eaten count and the stage agree.
        p.getPersistentData().m_128405_(CursedWombUtil.KEY_YUJI_STAGE, CursedWombUtil.yujiStageFor(eaten));
        // One tick so the new character and data take effect before the wheel opens.
        TestGame.game().tick(1);
        return p;
    }

    private static Screen openWheel() {
        TestGame.pressKey(GLFW.GLFW_KEY_C);
        Screen wheel = Minecraft.m_91087_().f_91080_;
        assertInstanceOf(YujiBloodRadialScreen.class, wheel);
        return wheel;
    }

    /** Clicks node i of the five on the ring: 0 at the top, then clockwise every 72 degrees. */
    private static void node(Screen wheel, int i) {
        // Angle measured from the top: node 1 is -90 + 72 = -18 degrees, so the click lands
        // (int)(100·cos) = 95 px right of centre and (int)(100·sin) = -30, that is 30 px up, on a
        // 100 px radius.
        double a = Math.toRadians(-90 + 72 * i);
        TestGame.clickAt(wheel.f_96543_ / 2 + (int) (100 * Math.cos(a)), wheel.f_96544_ / 2 + (int) (100 * Math.sin(a)));
    }
}
