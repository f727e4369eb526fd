// Stand-in for Minecraft's KeyboardHandler: the keys and typed characters the client gets.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.glfw.GLFW;

// A key goes to the open screen, else to the key mappings bound to it; then Forge's InputEvent.Key is posted.
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A key pressed or let go (GLFW_PRESS, GLFW_RELEASE), as GLFW reports it. */
    public void keyPress(int key, int scanCode, int action, int modifiers) {
        Screen screen = minecraft.f_91080_;
        boolean down = action != GLFW.GLFW_RELEASE;
        if (screen != null) {
            if (down) {
                screen.m_7933_(key, scanCode, modifiers);
            } else {
                screen.m_7920_(key, scanCode, modifiers);
            }
        } else {
            KeyMapping.set(new InputConstants.Key(key), down);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }

    /** A character typed: it goes to the open screen. */
    public void charTyped(char c, int modifiers) {
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_5534_(c, modifiers);
        }
    }
}
