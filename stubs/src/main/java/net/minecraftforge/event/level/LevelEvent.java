// Stand-in for Forge's LevelEvent (host): events about one level.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
    private final Level level;

    public LevelEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    /** Posted when a level is unloaded, for example as the server stops. */
    public static class Unload extends LevelEvent {
        public Unload(Level level) { super(level); }
    }
}
