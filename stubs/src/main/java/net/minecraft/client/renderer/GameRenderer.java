// Stand-in for Minecraft's GameRenderer: only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

// The built-in shaders are not loaded, so their getters give null unless a launcher sets them.
public class GameRenderer {
    private static ShaderInstance positionColorShader;
    private static ShaderInstance positionTexShader;
    private static ShaderInstance entityTranslucentShader;

    private final Camera mainCamera = new Camera();
    private PostChain postEffect;

    public Camera m_109153_() {
        return mainCamera;
    }

    public PostChain currentEffect() {
        return postEffect;
    }

    public void setPostEffect(PostChain effect) {
        if (postEffect != null) {
            postEffect.close();
        }
        postEffect = effect;
    }

    public void m_109086_() {
        if (postEffect != null) {
            postEffect.close();
        }
        postEffect = null;
    }

    public static ShaderInstance m_172811_() {
        return positionColorShader;
    }

    public static ShaderInstance m_172820_() {
        return positionTexShader;
    }

    public static ShaderInstance m_172679_() {
        return entityTranslucentShader;
    }

    public static void setShaders(ShaderInstance positionColor, ShaderInstance positionTex,
            ShaderInstance entityTranslucent) {
        positionColorShader = positionColor;
        positionTexShader = positionTex;
        entityTranslucentShader = entityTranslucent;
    }
}
