// Stand-in for Forge's VertexConsumerWrapper: only the members this mod calls.
package net.minecraftforge.client.model.pipeline;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

// Hands each call on to the parent consumer; a subclass overrides the calls it changes.
public abstract class VertexConsumerWrapper implements VertexConsumer {
    protected final VertexConsumer parent;

    public VertexConsumerWrapper(VertexConsumer parent) {
        this.parent = parent;
    }

    @Override
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        parent.m_252986_(pose, x, y, z);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        parent.m_6122_(r, g, b, a);
        return this;
    }

    // A float colour goes through the int one, as the game's consumer passes it on.
    @Override
    public VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255f), (int) (g * 255f), (int) (b * 255f), (int) (a * 255f));
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        parent.m_7421_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int overlay) {
        parent.m_86008_(overlay);
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int light) {
        parent.m_85969_(light);
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        parent.m_5601_(x, y, z);
        return this;
    }

    @Override
    public void m_5752_() {
        parent.m_5752_();
    }
}
