// Stand-in for Minecraft's StringRepresentable (host): a value with a name for saves and block states.
package net.minecraft.util;

public interface StringRepresentable {
    String m_7912_(); // getSerializedName
}
