// Stand-in for Mojang's RenderSystem: only the members this mod calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

// Keeps the state that is set (matrices, shader, textures, flags); nothing reaches a GPU.
public final class RenderSystem {
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();
    private static final Matrix3f INVERSE_VIEW_ROTATION = new Matrix3f();
    private static final Object[] SHADER_TEXTURES = new Object[12];
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.f_276633_;
    private static Supplier<ShaderInstance> shader;
    private static boolean blend;
    private static boolean cull = true;
    private static boolean depthTest;
    private static boolean depthMask = true;

    private RenderSystem() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthMask(boolean flag) {
        depthMask = flag;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    public static ShaderInstance getShader() {
        return shader == null ? null : shader.get();
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        SHADER_TEXTURES[unit] = texture;
    }

    public static void setShaderTexture(int unit, int textureId) {
        SHADER_TEXTURES[unit] = textureId;
    }

    /** The texture (a ResourceLocation or a texture id) last set on a unit. */
    public static Object getShaderTexture(int unit) {
        return SHADER_TEXTURES[unit];
    }

    public static PoseStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    public static void applyModelViewMatrix() {
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    public static Matrix3f getInverseViewRotationMatrix() {
        return INVERSE_VIEW_ROTATION;
    }

    public static boolean isBlendEnabled() {
        return blend;
    }

    public static boolean isCullEnabled() {
        return cull;
    }

    public static boolean isDepthTestEnabled() {
        return depthTest;
    }

    public static boolean isDepthMaskEnabled() {
        return depthMask;
    }
}
