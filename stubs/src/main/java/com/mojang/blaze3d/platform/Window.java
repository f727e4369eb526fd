// Stand-in for Mojang's Window: only the members this mod calls.
package com.mojang.blaze3d.platform;

// A plain 854x480 window at GUI scale 2; both are settable.
public class Window {
    private int width = 854;
    private int height = 480;
    private double guiScale = 2.0;

    public int m_85441_() {
        return width;
    }

    public int m_85442_() {
        return height;
    }

    public int m_85445_() {
        int w = (int) (width / guiScale);
        return width / guiScale > w ? w + 1 : w;
    }

    public int m_85446_() {
        int h = (int) (height / guiScale);
        return height / guiScale > h ? h + 1 : h;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setGuiScale(double guiScale) {
        this.guiScale = guiScale;
    }
}
