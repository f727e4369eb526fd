// Stand-in for Minecraft's AbstractWidget: only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

// Bounds, message, hover state (from the last render) and left clicks inside the bounds.
public abstract class AbstractWidget implements GuiEventListener {
    protected int f_93618_;
    protected int f_93619_;
    private int x;
    private int y;
    private Component message;
    protected boolean isHovered;
    private boolean focused;
    public boolean active = true;
    public boolean visible = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getWidth() {
        return f_93618_;
    }

    public int getHeight() {
        return f_93619_;
    }

    public Component m_6035_() {
        return message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public boolean m_198029_() {
        return isHovered || focused;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** Updates the hover state from the mouse, then draws the widget. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        // The game sets the hover state from the bounds alone, but this stub uses isMouseOver,
        // which also needs active, so an inactive widget is never hovered here.
        isHovered = isMouseOver(mouseX, mouseY);
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return active && visible && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!active || !visible || button != 0 || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        // The game plays the widget's click sound before onClick; this stub plays none.
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // The game calls onRelease for a left-button release; this stub only reports it as
        // handled.
        return button == 0;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0) {
            return false;
        }
        onDrag(mouseX, mouseY, dragX, dragY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
    }
}
