// Stand-in for Minecraft's ModelPart: only the members this mod calls.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

// A part's offset and rotation, its cubes and its named children. Rendering poses each part and
// hands its cubes' corners to the buffer.
public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /** The named child; a part the (unloaded) layer lacks is added empty. */
    public ModelPart childOrEmpty(String name) {
        return children.computeIfAbsent(name, n -> new ModelPart(List.of(), new java.util.HashMap<>()));
    }

    public void copyFrom(ModelPart other) {
        this.f_104203_ = other.f_104203_;
        this.f_104204_ = other.f_104204_;
        this.f_104205_ = other.f_104205_;
        this.f_104200_ = other.f_104200_;
        this.f_104201_ = other.f_104201_;
        this.f_104202_ = other.f_104202_;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16f, f_104201_ / 16f, f_104202_ / 16f);
        if (f_104203_ != 0f || f_104204_ != 0f || f_104205_ != 0f) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }

    public void m_104306_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red,
            float green, float blue, float alpha) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) {
            return;
        }
        poseStack.m_85836_();
        translateAndRotate(poseStack);
        for (Cube cube : cubes) {
            cube.compile(poseStack.m_85850_(), buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    public void m_171309_(PoseStack poseStack, Visitor visitor) {
        walk(poseStack, visitor, "");
    }

    private void walk(PoseStack poseStack, Visitor visitor, String path) {
        if (cubes.isEmpty() && children.isEmpty()) {
            return;
        }
        poseStack.m_85836_();
        translateAndRotate(poseStack);
        for (int i = 0; i < cubes.size(); i++) {
            visitor.visit(poseStack.m_85850_(), path, i, cubes.get(i));
        }
        String prefix = path + "/";
        children.forEach((name, child) -> child.walk(poseStack, visitor, prefix + name));
        poseStack.m_85849_();
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    public static class Cube {
        public final float f_104335_;
        public final float f_104336_;
        public final float f_104337_;
        public final float f_104338_;
        public final float f_104339_;
        public final float f_104340_;

        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.f_104335_ = minX;
            this.f_104336_ = minY;
            this.f_104337_ = minZ;
            this.f_104338_ = maxX;
            this.f_104339_ = maxY;
            this.f_104340_ = maxZ;
        }

        void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b,
                float a) {
            // Emits a single quad, the face at minimum Z, with zero texture coordinates and a
            // fixed normal of (0, 0, -1). Minecraft's Cube writes all six faces with their UVs and
            // posed normals.
            float[][] corners = {{f_104335_, f_104336_, f_104337_}, {f_104338_, f_104336_, f_104337_},
                    {f_104338_, f_104339_, f_104337_}, {f_104335_, f_104339_, f_104337_}};
            for (float[] c : corners) {
                buffer.m_252986_(pose.m_252922_(), c[0] / 16f, c[1] / 16f, c[2] / 16f).m_85950_(r, g, b, a)
                        .m_7421_(0f, 0f).m_86008_(overlay).m_85969_(light).m_5601_(0f, 0f, -1f).m_5752_();
            }
        }
    }
}
