// Stand-in for Mojang's DefaultVertexFormat: only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * Each format holds only a name, no vertex elements.
     */
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity");
    public static final VertexFormat f_85814_ = new VertexFormat("position");
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
    public static final VertexFormat f_85817_ = new VertexFormat("position_color_tex");
    public static final VertexFormat f_85819_ = new VertexFormat("position_tex");

    private DefaultVertexFormat() {
    }
}
