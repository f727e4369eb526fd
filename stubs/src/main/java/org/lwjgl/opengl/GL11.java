// Stand-in for LWJGL's GL11 (OpenGL 1.1): only the members this mod calls.
package org.lwjgl.opengl;

import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;

// A plain GPU with no pixels: it keeps the state that is set (enabled capabilities, write masks, scissor box)
// and answers queries from it, starting from OpenGL's defaults.
public class GL11 {
    public static final int GL_COLOR_BUFFER_BIT = 0x4000;
    public static final int GL_NEAREST = 0x2600;
    public static final int GL_CULL_FACE = 0x0B44;
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_DEPTH_WRITEMASK = 0x0B72;
    public static final int GL_STENCIL_TEST = 0x0B90;
    public static final int GL_BLEND = 0x0BE2;
    public static final int GL_SCISSOR_BOX = 0x0C10;
    public static final int GL_SCISSOR_TEST = 0x0C11;
    public static final int GL_COLOR_WRITEMASK = 0x0C23;

    private static final Set<Integer> ENABLED = new HashSet<>();
    private static final int[] SCISSOR_BOX = new int[4];
    private static final boolean[] COLOR_MASK = {true, true, true, true};
    private static boolean depthMask = true;

    protected GL11() {
    }

    public static void glEnable(int cap) {
        ENABLED.add(cap);
    }

    public static void glDisable(int cap) {
        ENABLED.remove(cap);
    }

    public static boolean glIsEnabled(int cap) {
        return ENABLED.contains(cap);
    }

    public static void glDepthMask(boolean flag) {
        depthMask = flag;
    }

    public static void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        COLOR_MASK[0] = red;
        COLOR_MASK[1] = green;
        COLOR_MASK[2] = blue;
        COLOR_MASK[3] = alpha;
    }

    public static void glScissor(int x, int y, int width, int height) {
        SCISSOR_BOX[0] = x;
        SCISSOR_BOX[1] = y;
        SCISSOR_BOX[2] = width;
        SCISSOR_BOX[3] = height;
    }

    public static boolean glGetBoolean(int pname) {
        return pname == GL_DEPTH_WRITEMASK ? depthMask : glIsEnabled(pname);
    }

    /** Writes the queried values from the buffer's position on, leaving the position where it was. */
    public static void glGetIntegerv(int pname, IntBuffer params) {
        int at = params.position();
        for (int i = 0; i < 4; i++) {
            if (pname == GL_SCISSOR_BOX) {
                params.put(at + i, SCISSOR_BOX[i]);
            } else if (pname == GL_COLOR_WRITEMASK) {
                params.put(at + i, COLOR_MASK[i] ? 1 : 0);
            }
        }
    }
}
