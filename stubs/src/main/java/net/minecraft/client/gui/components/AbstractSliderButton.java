// Stand-in for Minecraft's AbstractSliderButton: only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

// Value 0..1 set by clicking or dragging along the track (4 px in from each end) or by the arrow
// keys while focused; a change calls applyValue then updateMessage.
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (m_252754_() + 4)) / (f_93618_ - 8));
    }

    private void setValue(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (old != f_93577_) {
            m_5697_();
        }
        m_5695_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) {
            float step = keyCode == GLFW.GLFW_KEY_LEFT ? -1f : 1f;
            setValue(f_93577_ + step / (f_93618_ - 8));
            return true;
        }
        return false;
    }

    /** Draws the message centred (recorded as drawn text). */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + f_93618_ / 2,
                m_252907_() + (f_93619_ - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }
}
