// Stand-in for Minecraft's BossEvent (host): a boss bar: its name, fill, colour and style.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private Component name;
    private float progress;
    private final BossBarColor color;
    private final BossBarOverlay overlay;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
        this.progress = 1.0F;
    }

    public void m_6456_(Component value) { name = value; } // setName
    public void m_142711_(float value) { progress = value; } // setProgress

    public enum BossBarColor { PURPLE }

    public enum BossBarOverlay { PROGRESS }
}
