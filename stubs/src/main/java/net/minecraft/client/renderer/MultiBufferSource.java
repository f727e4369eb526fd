// Stand-in for Minecraft's MultiBufferSource: only the members this mod calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType renderType);

    /** One builder per render type; ending a batch drops what was built (nothing is drawn). */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new HashMap<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            BufferBuilder b = builders.computeIfAbsent(renderType, t -> new BufferBuilder(t.bufferSize()));
            if (!b.isBuilding()) {
                b.m_166779_(renderType.mode(), renderType.format());
            }
            return b;
        }

        public void m_109911_() {
            builders.keySet().forEach(this::m_109912_);
        }

        public void m_109912_(RenderType renderType) {
            BufferBuilder b = builders.get(renderType);
            if (b != null && b.isBuilding()) {
                b.m_231175_();
            }
        }
    }
}
