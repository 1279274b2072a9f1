// Stand-in for Minecraft's Weight (host): the weight of an entry in a weighted list.
package net.minecraft.util.random;

public final class Weight {
    private final int value;

    private Weight(int value) { this.value = value; }

    /**
     * Any value, a negative one too, is taken here, where the game's Weight.of throws on a
     * negative weight.
     */
    public static Weight m_146282_(int value) { return new Weight(value); } // of

    public int m_146281_() { return value; } // asInt
}
