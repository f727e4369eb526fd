/*
 * Builds one cached render type that draws quads with the portal shader and binds the sky image
 * that YujiSkyDispatcher renders off-screen to texture unit 0. Shader and texture are both looked
 * up at setup time through suppliers, so a shader registered later or a target recreated after a
 * resize is used without rebuilding the type.
 */
package com.Lansano.jujutsu_origins.domain;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

public class YujiSkyRenderTypes extends RenderType {

    public YujiSkyRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode,
                              int bufferSize, boolean useDelegate, boolean needsSorting,
                              Runnable setup, Runnable clear) {
        super(name, format, mode, bufferSize, useDelegate, needsSorting, setup, clear);
    }

    /**
     * Null until customPortal first runs; every later call returns this same instance.
     */
    private static RenderType CACHED_PORTAL;

    public static RenderType customPortal() {
        if (CACHED_PORTAL == null) {
            CACHED_PORTAL = RenderType.m_173215_(
                    "jujutsu_origins_yuji_sky_portal",
                    DefaultVertexFormat.f_85814_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    false,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(new RenderStateShard.ShaderStateShard(YujiSkyShaders::get))
                            .m_173290_(new RenderStateShard.EmptyTextureStateShard(
                                    () -> {
                                        // The target stays null until the dispatcher has drawn a
                                        // frame with a live sphere; until then unit 0 keeps
                                        // whatever texture was bound before. The clear runnable
                                        // below undoes nothing.
                                        TextureTarget t = YujiSkyDispatcher.getTarget();
                                        if (t != null)
                                            RenderSystem
                                                    .setShaderTexture(0,
                                                        t.m_83975_());
                                    },
                                    () -> {}
                            ))
                            .m_110685_(RenderStateShard.f_110134_)
                            .m_110663_(RenderStateShard.f_110113_)
                            .m_110661_(RenderStateShard.f_110110_)
                            .m_110671_(RenderStateShard.f_110153_)
                            .m_110677_(RenderStateShard.f_110155_)
                            .m_110691_(false));
        }
        return CACHED_PORTAL;
    }
}
