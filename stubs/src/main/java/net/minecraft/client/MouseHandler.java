// Stand-in for Minecraft's MouseHandler: the cursor, the buttons and the wheel.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;

// The cursor is kept in GUI-scaled coordinates, the ones screens take. A button, a drag with a button held and the
// wheel go to the open screen at the cursor; with no screen open a button goes to the key mappings bound to it.
public class MouseHandler {
    private final Minecraft minecraft;
    private double x;
    private double y;
    private int heldButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return x;
    }

    public double ypos() {
        return y;
    }

    /** The cursor moves to (x, y); with a button held the open screen is dragged by the move. */
    public void onMove(double x, double y) {
        double dx = x - this.x;
        double dy = y - this.y;
        this.x = x;
        this.y = y;
        if (minecraft.f_91080_ != null && heldButton != -1) {
            minecraft.f_91080_.m_7979_(x, y, heldButton, dx, dy);
        }
    }

    /** A button (GLFW's 0 left, 1 right) pressed or let go. */
    public void onPress(int button, boolean down) {
        Screen screen = minecraft.f_91080_;
        heldButton = down ? button : -1;
        if (screen != null) {
            if (down) {
                screen.m_6375_(x, y, button);
            } else {
                screen.m_6348_(x, y, button);
            }
        } else {
            KeyMapping.set(new InputConstants.Key(InputConstants.Type.MOUSE, button), down);
        }
    }

    /** The wheel turned by the amount (up is positive): the open screen scrolls at the cursor. */
    public void onScroll(double amount) {
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_6050_(x, y, amount);
        }
    }
}
