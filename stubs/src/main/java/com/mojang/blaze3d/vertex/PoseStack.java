// Stand-in for Mojang's PoseStack: only the members this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

// Real matrices: translate, scale and rotate act on the top pose and its normal matrix.
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        Pose p = poses.getLast();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0f) {
                p.normal.scale(-1f);
            }
            return;
        }
        float ix = 1f / x, iy = 1f / y, iz = 1f / z;
        float cbrt = (float) Math.cbrt(ix * iy * iz);
        p.normal.scale(cbrt * ix, cbrt * iy, cbrt * iz);
    }

    public void m_252781_(Quaternionf rotation) {
        Pose p = poses.getLast();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    public void m_85836_() {
        Pose p = poses.getLast();
        poses.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    public void m_85849_() {
        poses.removeLast();
    }

    public Pose m_85850_() {
        return poses.getLast();
    }

    public void m_166856_() {
        Pose p = poses.getLast();
        p.pose.identity();
        p.normal.identity();
    }

    public void m_252931_(Matrix4f matrix) {
        Pose p = poses.getLast();
        p.pose.mul(matrix);
        p.normal.mul(new Matrix3f(matrix).invert().transpose());
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() {
            return pose;
        }

        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
