// Stand-in for Minecraft's MultiBufferSource: only the members this mod calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType renderType);

    /**
     * One builder per render type. Ending a batch draws what was built, if anything: the render type's state is set up,
     * the buffer goes to the uploader (no pixels), the state is cleared, and the render type is recorded as drawn.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new HashMap<>();
        private final List<RenderType> drawn = new ArrayList<>();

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
                BufferBuilder.RenderedBuffer buffer = b.m_231175_();
                if (buffer.vertexCount() > 0) {
                    renderType.setupRenderState();
                    BufferUploader.m_231202_(buffer);
                    renderType.clearRenderState();
                    drawn.add(renderType);
                }
            }
        }

        /** The render types drawn since the last clear, in order. */
        public List<RenderType> drawn() {
            return List.copyOf(drawn);
        }

        public void clearDrawn() {
            drawn.clear();
        }
    }
}
