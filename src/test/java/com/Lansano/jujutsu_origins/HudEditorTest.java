/*
 * Drives the HUD settings screen opened with key L and its layout editor, reading
 * JujutsuOriginsHudConfig values after each click, drag and scroll. Save & Exit is verified
 * through the file: every entry is reset to its default in memory, the config is reloaded, and the
 * edited values must come back. The second test checks that Reset Pos leaves toggles alone, and
 * that the HUD Editor switch decides whether the synced RCT output overlay is drawn. tearDown
 * closes the screen, saves defaults to the file so later runs do not start from edited values,
 * removes jjo_rct_sync_out and ticks 5.
 */
package com.Lansano.jujutsu_origins;

import static com.Lansano.jujutsu_origins.config.JujutsuOriginsHudConfig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.Lansano.jujutsu_origins.client.gui.JjkHudConfigScreen;
import com.Lansano.jujutsu_origins.client.gui.JjkHudLayoutScreen;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.RctOutputSyncMessage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class HudEditorTest {

    @AfterEach
    void tearDown() {
        Minecraft.m_91087_().m_91152_(null);
        defaults();
        SPEC.save();
        TestGame.player().getPersistentData().m_128473_("jjo_rct_sync_out");
        TestGame.game().tick(5);
    }

    @SuppressWarnings("unchecked")
    private static void defaults() {
        // Sets every entry in SPEC back to its default; the unchecked cast is needed because set
        // cannot be called through ConfigValue<?>.
        for (ForgeConfigSpec.ConfigValue<?> v : SPEC.getValues().values()) {
            ((ForgeConfigSpec.ConfigValue<Object>) v).set(v.getDefault());
        }
    }

    /** Key L opens the HUD settings; a toggle, a scale slider, a layout drag and scroll, then Save & Exit store the config in its file. */
    @Test
    void editorChangesAndSavesTheHudConfig() {
        TestGame.pressKey(GLFW.GLFW_KEY_L);
        Screen screen = Minecraft.m_91087_().f_91080_;
        assertInstanceOf(JjkHudConfigScreen.class, screen);

        // Toggle labels include their current state, so the second click has to name the updated
        // label.
        TestGame.clickButton(screen, "RCT Output Bar: ENABLED");
        assertFalse(SHOW_RCT_OUTPUT.get());
        TestGame.clickButton(screen, "RCT Output Bar: DISABLED");
        assertTrue(SHOW_RCT_OUTPUT.get());
        TestGame.clickButton(screen, "Quest Overlay: ENABLED");
        assertFalse(SHOW_QUEST.get());
        // Clicking the horizontal middle of the Quest Scale slider gives 2.55.
        TestGame.clickAt(screen.f_96543_ / 2, questSliderY(screen));
        assertEquals(2.55, QUEST_SCALE.get(), 1e-9);

        TestGame.clickButton(screen, "Edit Layout");
        Screen layout = Minecraft.m_91087_().f_91080_;
        assertInstanceOf(JjkHudLayoutScreen.class, layout);
        // The press lands 30 pixels from the right and 40 from the bottom, then drags 20 right and
        // 10 up; one scroll while the button is held raises the scale to 1.1.
        int x = layout.f_96543_ - 30;
        int y = layout.f_96544_ - 40;
        TestGame.game().moveMouse(x, y);
        TestGame.game().holdMouse(0, true);
        TestGame.game().moveMouse(x + 20, y - 10);
        TestGame.game().scroll(1);
        TestGame.game().holdMouse(0, false);
        assertEquals(20, RCT_OUT_X.get());
        assertEquals(-10, RCT_OUT_Y.get());
        assertEquals(1.1, RCT_OUT_SCALE.get(), 1e-9);
        // The domain cut-in offset stays 0, so only the element under the pointer moved.
        assertEquals(0, DOMAIN_CUTIN_X.get());

        TestGame.clickButton(layout, "Save & Exit");
        assertNull(Minecraft.m_91087_().f_91080_);
        // Reset in memory first, so values that survive the load can only have come from the saved
        // file.
        defaults();
        ModLoadingContext.get().getConfigs().stream().filter(c -> c.getSpec() == SPEC).findFirst().orElseThrow().load();
        assertEquals(20, RCT_OUT_X.get());
        assertEquals(1.1, RCT_OUT_SCALE.get(), 1e-9);
        assertFalse(SHOW_QUEST.get());
    }

    /** Reset Pos zeroes offsets and scales but keeps the toggles; the RCT bar hides only while the editor switch is on. */
    @Test
    void resetPosAndTheMasterSwitch() {
        MAIN_STATUS_X.set(40);
        SIX_EYES_SCALE.set(2.0);
        SHOW_RCT_OUTPUT.set(false);
        TestGame.pressKey(GLFW.GLFW_KEY_L);
        TestGame.clickButton(Minecraft.m_91087_().f_91080_, "Reset Pos");
        // Reset Pos sets offsets to 0 and scales to 1.0, but the toggle set to false before it
        // stays false.
        assertEquals(0, MAIN_STATUS_X.get());
        assertEquals(1.0, SIX_EYES_SCALE.get());
        assertFalse(SHOW_RCT_OUTPUT.get());

        AddonNetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(TestGame::player),
                new RctOutputSyncMessage(40f, 40f, 20, 0f, true, true, 1f, 10f, 500f, 1000f));
        // While the editor switch is on, the drawn text lacks "100"; turning it off makes that
        // text appear.
        assertFalse(rctOverlayText().contains("100"));
        TestGame.clickButton(Minecraft.m_91087_().f_91080_, "HUD Editor: ENABLED");
        assertFalse(ENABLE_HUD_EDIT.get());
        assertTrue(rctOverlayText().contains("100"));
    }

    private static int questSliderY(Screen screen) {
        return screen.m_6702_().stream()
                .map(c -> (net.minecraft.client.gui.components.AbstractWidget) c)
                .filter(w -> w.m_6035_().getString().startsWith("Quest Scale"))
                .findFirst().orElseThrow().m_252907_() + 5;
    }

    private static List<String> rctOverlayText() {
        // One tick lets the overlay draw; the text is then read from what GuiGraphics recorded.
        TestGame.game().tick(1);
        return GuiGraphics.drawnText();
    }
}
