// Stand-in for Minecraft's Options: only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    public final KeyMapping f_92086_ = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    public final KeyMapping f_92087_ = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    public final KeyMapping f_92088_ = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    /** The hotbar keys 1 to 9. */
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    /** The field of view set, in degrees. */
    public int fov = 70;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /**
     * Unlike the game's Options, which is built from the client and its options file and loads the
     * saved settings, this stub loads nothing, so every key keeps its default binding.
     */
    public Options() {
        for (int i = 0; i < keyHotbarSlots.length; i++) {
            keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), GLFW.GLFW_KEY_1 + i, "key.categories.inventory");
        }
    }

    public CameraType m_92176_() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
