// Stand-in for Minecraft's OptionInstance (host): one setting's value.
package net.minecraft.client;

public class OptionInstance<T> {
    /**
     * Fixed once built, while the game's option can also be set.
     */
    private final T value;

    public OptionInstance(T value) { this.value = value; }

    public T m_231551_() { return value; } // get
}
