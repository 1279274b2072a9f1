// Stand-in for Minecraft's ShaderInstance (host): a named shader program; none is compiled.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    ShaderInstance(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
