/*
 * Maps a numeric roll directly to the mob effect registered under that id, with no range check, so
 * callers must handle a null result.
 */
package vellenix.content;

import net.minecraft.world.effect.MobEffect;

/** The effect a mana bean gives for a roll: the effect registered under that numeric id. */
public final class ManaBeanEffects {
    private ManaBeanEffects() {}

    /** Id 0 and ids nothing is registered under give no effect (null), so some rolls do nothing. */
    public static MobEffect at(int roll) {
        return MobEffect.m_19453_(roll);
    }
}
