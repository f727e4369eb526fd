// Stand-in for LWJGL's GL30 (OpenGL 3.0): only the members this mod calls.
package org.lwjgl.opengl;

// Binding a framebuffer and blitting between two change nothing that can be queried: there are no pixels.
public class GL30 extends GL11 {
    public static final int GL_READ_FRAMEBUFFER = 0x8CA8;
    public static final int GL_DRAW_FRAMEBUFFER = 0x8CA9;

    protected GL30() {
    }

    public static void glBindFramebuffer(int target, int framebuffer) {
    }

    public static void glBlitFramebuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1,
            int dstY1, int mask, int filter) {
    }
}
