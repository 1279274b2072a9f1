// Stand-in for Mojang's DefaultVertexFormat (host): the vertex layouts this mod names.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}

    public static final VertexFormat f_85815_ = new VertexFormat("position_color"); // POSITION_COLOR
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity"); // NEW_ENTITY
    public static final VertexFormat f_85813_ = new VertexFormat("particle"); // PARTICLE
    public static final VertexFormat f_85817_ = new VertexFormat("position_tex"); // POSITION_TEX
}
