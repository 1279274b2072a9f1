/*
 * Reports whether the auto-research addon is loaded, for the research table to decide whether to
 * refill notes itself. The answer comes only from the mod list, so it is the same for every
 * player.
 */
package vellenix.compat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

/**
 * The auto-research addon (TC4AutoResearch's port, mod id tcautoresearch) writes, solves and
 * files a player's research notes itself. While it runs, the research table's own auto refill
 * stands aside so the two never fight over the notes slot.
 */
public final class AutoResearchCompat {
    static final String MOD_ID = "tcautoresearch";

    private AutoResearchCompat() {}

    /** The addon drives every player's table once it is installed. */
    public static boolean running(ServerPlayer player) {
        return ModList.get().isLoaded(MOD_ID);
    }
}
