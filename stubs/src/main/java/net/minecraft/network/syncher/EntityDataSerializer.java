// Stand-in for Minecraft's EntityDataSerializer (host): how one type of synced entity value travels.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** Values are shared between the copies; the mutable kinds copy themselves here. */
    default T m_7020_(T value) { return value; } // copy
}
