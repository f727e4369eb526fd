// Stand-in for Mojang's RenderTarget: only the members this mod calls.
package com.mojang.blaze3d.pipeline;

// Nothing is drawn: a target keeps its size, clear colour and bound state.
public abstract class RenderTarget {
    public int f_83915_;
    public int f_83916_;
    public int f_83920_;
    public final boolean useDepth;
    protected final float[] clearColor = {1f, 1f, 1f, 0f};
    private boolean boundForWrite;

    public RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    /** Sets the size (the launcher and TextureTarget use it). */
    public void setSize(int width, int height, boolean onOsx) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }

    public void m_83947_(boolean setViewport) {
        boundForWrite = true;
    }

    public void m_83970_() {
        boundForWrite = false;
    }

    public boolean isBoundForWrite() {
        return boundForWrite;
    }

    public void m_83954_(boolean onOsx) {
    }

    public void m_83930_() {
        f_83920_ = -1;
    }

    public int m_83975_() {
        return f_83920_;
    }

    public void m_83931_(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }
}
