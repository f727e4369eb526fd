// Stand-in for GeckoLib's RenderUtils: only the members this mod calls.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

// Applies a bone's pose to a PoseStack; bone positions and pivots are in pixels (1/16 block).
public final class RenderUtils {
    private RenderUtils() {
    }

    public static void translateMatrixToBone(PoseStack poseStack, CoreGeoBone bone) {
        poseStack.m_85837_(-bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
    }

    public static void rotateMatrixAroundBone(PoseStack poseStack, CoreGeoBone bone) {
        if (bone.getRotZ() != 0) poseStack.m_252781_(new Quaternionf().rotationZ(bone.getRotZ()));
        if (bone.getRotY() != 0) poseStack.m_252781_(new Quaternionf().rotationY(bone.getRotY()));
        if (bone.getRotX() != 0) poseStack.m_252781_(new Quaternionf().rotationX(bone.getRotX()));
    }

    public static void scaleMatrixForBone(PoseStack poseStack, CoreGeoBone bone) {
        poseStack.m_85841_(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
    }

    public static void translateToPivotPoint(PoseStack poseStack, CoreGeoBone bone) {
        poseStack.m_85837_(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
    }

    public static void translateAwayFromPivotPoint(PoseStack poseStack, CoreGeoBone bone) {
        poseStack.m_85837_(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
    }
}
