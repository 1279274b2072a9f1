/*
 * Shows the sealed research message above the hotbar, at most once per REPEAT_MS.
 */
package vellenix.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Feedback shown to the player while browsing research. */
public final class ClientResearchFeedback {
    /** Repeats within this time are dropped, since search refreshes may report the same seal on every key. */
    private static final long REPEAT_MS = 2_000L;
    /**
     * Starting at 0, the first call always shows, as the current time is far more than two seconds
     * past the epoch.
     */
    private static long lastSealed = 0L;

    private ClientResearchFeedback() {}

    /** Eldritch research cannot be reached before the seal is broken: said above the hotbar. */
    public static void sealedResearch() {
        var player = Minecraft.m_91087_().f_91074_;
        long now = System.currentTimeMillis();
        // Without a player the method returns before lastSealed is set, so no quiet period starts.
        if (player == null || now - lastSealed < REPEAT_MS) return;
        lastSealed = now;
        player.m_5661_(Component.m_237115_("thaumcraft.research.eldritch_sealed").m_130940_(ChatFormatting.DARK_PURPLE), true);
    }
}
