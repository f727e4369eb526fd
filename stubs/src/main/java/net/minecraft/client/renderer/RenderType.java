// Stand-in for Minecraft's RenderType: only the members this mod calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

// A named draw state; nothing is drawn. The texture factories give one instance per texture.
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> BY_TEXTURE = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static RenderType m_110452_(ResourceLocation texture) {
        return textured("entity_cutout", texture, false);
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return textured("entity_cutout_no_cull", texture, false);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return textured("entity_translucent", texture, true);
    }

    public static RenderType m_234338_(ResourceLocation texture) {
        return textured("entity_translucent_emissive", texture, true);
    }

    private static RenderType textured(String name, ResourceLocation texture, boolean translucent) {
        // Each of these gets only a texture and a transparency shard; the game's also carry a
        // shader, lightmap and overlay, and its no-cull and translucent ones turn culling off, so
        // entity_cutout and entity_cutout_no_cull differ here only by name.
        return BY_TEXTURE.computeIfAbsent(name + "|" + texture, k -> m_173215_(name, DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, true, translucent,
                CompositeState.m_110628_()
                        .m_173290_(new TextureStateShard(texture, false, false))
                        .m_110685_(translucent ? f_110139_ : f_110134_)
                        .m_110691_(true)));
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public int bufferSize() {
        return bufferSize;
    }

    public boolean affectsCrumbling() {
        return affectsCrumbling;
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    /** A render type built from a composite state: its setup runs each shard in order. */
    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.shards.forEach(RenderStateShard::setupRenderState),
                    () -> state.shards.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        public CompositeState state() {
            return state;
        }

        @Override
        public String toString() {
            return "RenderType[" + name + ":" + state + "]";
        }
    }

    public static final class CompositeState {
        final List<RenderStateShard> shards;
        final boolean outline;

        CompositeState(List<RenderStateShard> shards, boolean outline) {
            this.shards = shards;
            this.outline = outline;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public List<RenderStateShard> shards() {
            return shards;
        }

        @Override
        public String toString() {
            return "CompositeState" + shards;
        }

        public static class CompositeStateBuilder {
            private EmptyTextureStateShard texture;
            private ShaderStateShard shader;
            private TransparencyStateShard transparency;
            private DepthTestStateShard depthTest;
            private CullStateShard cull;
            private LightmapStateShard lightmap;
            private OverlayStateShard overlay;
            private WriteMaskStateShard writeMask;

            CompositeStateBuilder() {
            }

            public CompositeStateBuilder m_173290_(EmptyTextureStateShard texture) {
                this.texture = texture;
                return this;
            }

            public CompositeStateBuilder m_173292_(ShaderStateShard shader) {
                this.shader = shader;
                return this;
            }

            public CompositeStateBuilder m_110685_(TransparencyStateShard transparency) {
                this.transparency = transparency;
                return this;
            }

            public CompositeStateBuilder m_110663_(DepthTestStateShard depthTest) {
                this.depthTest = depthTest;
                return this;
            }

            public CompositeStateBuilder m_110661_(CullStateShard cull) {
                this.cull = cull;
                return this;
            }

            public CompositeStateBuilder m_110671_(LightmapStateShard lightmap) {
                this.lightmap = lightmap;
                return this;
            }

            public CompositeStateBuilder m_110677_(OverlayStateShard overlay) {
                this.overlay = overlay;
                return this;
            }

            public CompositeStateBuilder m_110687_(WriteMaskStateShard writeMask) {
                this.writeMask = writeMask;
                return this;
            }

            public CompositeState m_110691_(boolean outline) {
                // Unset shards are left out of the list here, while the game's builder starts each
                // at a default (no texture, no shader, the default depth test, culling on and so
                // on) and keeps them all; its list also has layering, output, texturing, line and
                // colour-logic shards that this one lacks.
                List<RenderStateShard> list = new ArrayList<>();
                for (RenderStateShard s : new RenderStateShard[] {texture, shader, transparency, depthTest, cull,
                        lightmap, overlay, writeMask}) {
                    if (s != null) {
                        list.add(s);
                    }
                }
                return new CompositeState(List.copyOf(list), outline);
            }
        }
    }
}
