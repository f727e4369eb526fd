// Stand-in for Minecraft's PostPass: only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class PostPass implements AutoCloseable {
    private final EffectInstance effect;
    public final RenderTarget inTarget;
    public final RenderTarget outTarget;

    /**
     * This takes a ready effect, where Minecraft's constructor loads it by name.
     */
    public PostPass(EffectInstance effect, RenderTarget inTarget, RenderTarget outTarget) {
        this.effect = effect;
        this.inTarget = inTarget;
        this.outTarget = outTarget;
    }

    public EffectInstance m_110074_() {
        return effect;
    }

    @Override
    public void close() {
        effect.close();
    }
}
