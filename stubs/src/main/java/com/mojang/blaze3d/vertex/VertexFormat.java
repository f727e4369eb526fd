// Stand-in for Mojang's VertexFormat: only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "VertexFormat[" + name + "]";
    }

    public enum Mode {
        TRIANGLE_STRIP,
        QUADS
    }
}
