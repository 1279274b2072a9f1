// Stand-in for Minecraft's BossEvent (host): a boss bar: its name, fill, colour and style; nothing is drawn.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {}

    /**
     * Stores nothing in this stub, where the game's BossEvent keeps the name and the progress.
     */
    public void m_6456_(Component value) {} // setName
    public void m_142711_(float value) {} // setProgress

    public enum BossBarColor { PURPLE }

    public enum BossBarOverlay { PROGRESS }
}
