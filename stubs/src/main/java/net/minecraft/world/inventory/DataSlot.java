// Stand-in for Minecraft's DataSlot (host): one int of a menu that its client screen mirrors.
package net.minecraft.world.inventory;

/** A data slot names get and set either way; each name forwards to the other, so a slot overrides one of each. */
public abstract class DataSlot {
    /**
     * Overriding neither name recurses endlessly; the game's DataSlot declares both abstract.
     */
    public int m_6501_() { return get(); } // get: the server's current value
    public int get() { return m_6501_(); }
    public void m_6422_(int value) { set(value); } // set: the client receives the value
    public void set(int value) { m_6422_(value); }
}
