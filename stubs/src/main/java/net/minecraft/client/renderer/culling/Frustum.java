// Stand-in for Minecraft's Frustum: only the members this mod calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

// A real view frustum built from the pose and projection matrices, relative to the camera position.
public class Frustum {
    private final FrustumIntersection intersection = new FrustumIntersection();
    private double camX;
    private double camY;
    private double camZ;

    public Frustum(Matrix4f pose, Matrix4f projection) {
        intersection.set(new Matrix4f(projection).mul(pose));
    }

    public void m_113002_(double x, double y, double z) {
        this.camX = x;
        this.camY = y;
        this.camZ = z;
    }

    public boolean m_113029_(AABB box) {
        return intersection.testAab((float) (box.f_82288_ - camX), (float) (box.f_82289_ - camY),
                (float) (box.f_82290_ - camZ), (float) (box.f_82291_ - camX), (float) (box.f_82292_ - camY),
                (float) (box.f_82293_ - camZ));
    }
}
