// Stand-in for Minecraft's GameConfig (host): the start options; only the quick-play part passes through the initial screen's setup.
package net.minecraft.client.main;

public class GameConfig {
    /** What --quickPlay asked to join at start; the stand-in client is never started with it. */
    public static final class QuickPlayData {
    }
}
