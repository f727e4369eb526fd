// Stand-in for Minecraft's Camera: only the members this mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

// Position and angles as set (the launcher or a renderer sets them).
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;

    public Vec3 m_90583_() {
        return position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    /** The view rotation: yaw about Y, then pitch about X. */
    public Quaternionf rotation() {
        return new Quaternionf().rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180f),
                -xRot * ((float) Math.PI / 180f), 0f);
    }
}
