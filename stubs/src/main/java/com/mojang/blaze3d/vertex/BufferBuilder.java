// Stand-in for Mojang's BufferBuilder: only the members this mod calls.
package com.mojang.blaze3d.vertex;

// Counts vertices between begin and end; nothing is uploaded or drawn.
public class BufferBuilder implements VertexConsumer {
    private final int capacity;
    private boolean building;
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private int vertices;

    public BufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        this.building = true;
        this.mode = mode;
        this.format = format;
        this.vertices = 0;
    }

    public RenderedBuffer m_231175_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        return new RenderedBuffer(mode, format, vertices);
    }

    /** Drops what was built so far. */
    public void m_85730_() {
        building = false;
        vertices = 0;
    }

    public boolean isBuilding() {
        return building;
    }

    /**
     * Each element call ignores its values and returns this builder, where the game writes them
     * into the buffer; only m_5752_ has an effect, counting a vertex.
     */
    @Override
    public VertexConsumer m_252986_(org.joml.Matrix4f pose, float x, float y, float z) {
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        return this;
    }

    @Override
    public VertexConsumer m_85950_(float r, float g, float b, float a) {
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int overlay) {
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int light) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
        vertices++;
    }

    /** What one begin/end produced. */
    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
    }
}
