// Stand-in for Mojang's RenderSystem: only the members this mod calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

// Keeps the state that is set (matrices, shader, textures); the flags go to the GL stand-in, as the game's state
// manager sends them to the GPU.
public final class RenderSystem {
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();
    private static final Matrix3f INVERSE_VIEW_ROTATION = new Matrix3f();
    private static final Object[] SHADER_TEXTURES = new Object[12];
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.f_276633_;
    private static Supplier<ShaderInstance> shader;

    private RenderSystem() {
    }

    public static void enableBlend() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void disableBlend() {
        GL11.glDisable(GL11.GL_BLEND);
    }

    /**
     * Does nothing in this stub, unlike the game, which sets the standard alpha blend function.
     */
    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
        GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void disableCull() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    public static void enableDepthTest() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void disableDepthTest() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void depthMask(boolean flag) {
        GL11.glDepthMask(flag);
    }

    /**
     * Keeps the supplier and calls it on each getShader, where the game calls it once when the
     * shader is set.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    public static ShaderInstance getShader() {
        return shader == null ? null : shader.get();
    }

    /**
     * Stores the ResourceLocation itself, where the game looks up its texture id.
     */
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

    public static void setInverseViewRotationMatrix(Matrix3f matrix) {
        INVERSE_VIEW_ROTATION.set(matrix);
    }
}
