/*
 * Reports which optional research table features the server's config lets a player use.
 */
package vellenix.research;

import net.minecraft.server.level.ServerPlayer;

import vellenix.config.TCConfig;

/** Which of the research table's revival features a player may use, as the server's config allows them. */
public final class ResearchTableAccess {
    /** sorting: the aspect list may be sorted (the sort buttons). */
    public record Access(boolean sorting) {}

    private ResearchTableAccess() {}

    /** The same for every player: the server's switches decide. */
    public static Access server(ServerPlayer player) {
        // The sorting switch is read from the config on each call, so every player gets the same
        // answer at a given moment.
        return new Access(TCConfig.SERVER.revival.tableSorting.getAsBoolean());
    }
}
