// Stand-in for Minecraft's RenderStateShard: only the members this mod calls.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

// A named piece of render state with its setup and clear actions; the actions run only when asked.
public abstract class RenderStateShard {
    protected final String name;
    protected final Runnable setupState;
    protected final Runnable clearState;

    /**
     * Every shard here has empty setup and clear actions, so running them changes no render state;
     * the game's shards enable blending, set the depth test, toggle culling and so on.
     */
    public static final TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency", () -> { }, () -> { });
    public static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency", () -> { }, () -> { });
    public static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", () -> { }, () -> { });
    public static final ShaderStateShard f_173091_ = new ShaderStateShard(() -> null);
    public static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=", 515);
    public static final CullStateShard f_110110_ = new CullStateShard(false);
    public static final LightmapStateShard f_110153_ = new LightmapStateShard(true);
    public static final OverlayStateShard f_110155_ = new OverlayStateShard(true);
    public static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true);
    public static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Optional<Supplier<ShaderInstance>> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            // The setup is empty here, where the game's makes this shader the current one.
            super("shader", () -> { }, () -> { });
            this.shader = Optional.of(shader);
        }

        public Optional<Supplier<ShaderInstance>> shader() {
            return shader;
        }
    }

    public static class BooleanStateShard extends RenderStateShard {
        protected final boolean enabled;

        public BooleanStateShard(String name, Runnable setupState, Runnable clearState, boolean enabled) {
            super(name, setupState, clearState);
            this.enabled = enabled;
        }

        public boolean enabled() {
            return enabled;
        }

        @Override
        public String toString() {
            return name + "[" + enabled + "]";
        }
    }

    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) {
            super("cull", () -> { }, () -> { }, cull);
        }
    }

    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean lightmap) {
            super("lightmap", () -> { }, () -> { }, lightmap);
        }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) {
            super("overlay", () -> { }, () -> { }, overlay);
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        private final String functionName;
        private final int function;

        public DepthTestStateShard(String functionName, int function) {
            super("depth_test", () -> { }, () -> { });
            this.functionName = functionName;
            this.function = function;
        }

        public int function() {
            return function;
        }

        @Override
        public String toString() {
            return name + "[" + functionName + "]";
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        private final boolean writeColor;
        private final boolean writeDepth;

        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask_state", () -> { }, () -> { });
            this.writeColor = writeColor;
            this.writeDepth = writeDepth;
        }

        @Override
        public String toString() {
            return name + "[writeColor=" + writeColor + ", writeDepth=" + writeDepth + "]";
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setupState, Runnable clearState) {
            super("texture", setupState, clearState);
        }

        EmptyTextureStateShard() {
            super("texture", () -> { }, () -> { });
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final Optional<ResourceLocation> texture;
        private final boolean blur;
        private final boolean mipmap;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // No texture is bound on setup here; the game's shard sets this texture's blur and
            // mipmap filter and binds it.
            super();
            this.texture = Optional.of(texture);
            this.blur = blur;
            this.mipmap = mipmap;
        }

        public Optional<ResourceLocation> texture() {
            return texture;
        }

        @Override
        public String toString() {
            return name + "[" + texture + "(blur=" + blur + ", mipmap=" + mipmap + ")]";
        }
    }
}
