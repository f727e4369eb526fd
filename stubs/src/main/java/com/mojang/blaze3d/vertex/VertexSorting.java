// Stand-in for Mojang's VertexSorting: only the members this mod calls.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting f_276633_ = new VertexSorting() {
        @Override
        public String toString() {
            return "VertexSorting[orthographic_z]";
        }
    };
}
