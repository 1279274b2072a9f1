/*
 * Gives the research book one logging call for every stage of an opening, so client and server
 * code write the same format keyed by the same token. The log level depends on the stage, so
 * normal openings stay out of the log unless debug logging is on.
 */
package thaumcraft.api.research;

import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

/**
 * The stages one opening of the research book passes through, from the open packet to the screen
 * closing. Each stage is written to the debug log with its session token, so a book that fails to
 * show can be traced.
 */
public final class ResearchBookLifecycle {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The order of these stages is not checked; observe accepts any stage at any time.
     */
    public enum Stage { PACKET_RECEIVED, REJECTED, FAILED, SCREEN_CREATED, CLOSED }

    private ResearchBookLifecycle() {}

    /** player may be null where no player is at hand, such as in a client packet handler. */
    public static void observe(Stage stage, Player player, UUID token, String detail) {
        // FAILED is the only stage that means something broke, so it alone is a warning.
        if (stage == Stage.FAILED)
            LOGGER.warn("Research book {} token={} player={}: {}", stage, token, player == null ? "-" : player.m_20148_(), detail);
        else
            LOGGER.debug("Research book {} token={} player={}: {}", stage, token, player == null ? "-" : player.m_20148_(), detail);
    }
}
