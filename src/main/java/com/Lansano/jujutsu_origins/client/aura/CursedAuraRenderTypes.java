package com.Lansano.jujutsu_origins.client.aura;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The render type the aura is drawn through, created lazily and textured with
 * a plain white texture so the vertex colour decides the tint.
 */
public class CursedAuraRenderTypes {

    private static RenderType AURA;
    private static final ResourceLocation WHITE =
            new ResourceLocation("jujutsu_origins", "textures/common/white.png");

    /**
     * Built on the first call and then reused, so the layer's two calls with aura() pass the same
     * instance.
     */
    public static RenderType aura() {
        if (AURA == null) {
            AURA = RenderType.m_234338_(WHITE);
        }
        return AURA;
    }

}
