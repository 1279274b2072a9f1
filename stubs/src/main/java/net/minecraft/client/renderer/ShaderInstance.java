// Stand-in for Minecraft's ShaderInstance (host): a named shader program and its uniforms; its definition must exist, but none is compiled.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;
    private final java.util.Map<String, com.mojang.blaze3d.shaders.Uniform> uniforms = new java.util.HashMap<>();

    ShaderInstance(String name) { this.name = name; }

    /** Forge's form: the core shader named by the location, read from shaders/core/<path>.json; a missing definition fails as in the game. */
    public ShaderInstance(net.minecraft.server.packs.resources.ResourceProvider resources, net.minecraft.resources.ResourceLocation location,
            com.mojang.blaze3d.vertex.VertexFormat format) throws java.io.IOException {
        this(location.toString());
        // Only checks the definition is there; the game also parses it and compiles and links its
        // programs.
        resources.m_215593_(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(location.m_135827_(), "shaders/core/" + location.m_135815_() + ".json"));
    }

    /** safeGetUniform: the uniform of that name; the program is not compiled, so each name gets one that keeps what is set. */
    public com.mojang.blaze3d.shaders.Uniform m_173356_(String name) { return uniforms.computeIfAbsent(name, ignored -> new com.mojang.blaze3d.shaders.Uniform()); }

    @Override public String toString() { return name; }
}
