/*
 * Keeps one update handler per rod tag in a concurrent map. When called for a wand, it runs the
 * handler named by that wand's rod tag. Stacks of other items, and rods without a handler, are
 * skipped.
 */
package thaumcraft.api.wands;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import vellenix.content.CastingWandItem;

/**
 * Per-rod behaviour run while a wand sits in a player's inventory, on every tick and on both sides;
 * handlers decide for themselves how often and where they act.
 */
public final class WandRod {
    private static final Map<String, BiConsumer<ItemStack, Player>> UPDATES = new ConcurrentHashMap<>();

    private WandRod() {}

    /**
     * One handler per rod tag. A later registration replaces the earlier one, since startup scripts
     * install theirs again each time a server starts.
     */
    public static void registerUpdate(String rodId, BiConsumer<ItemStack, Player> update) {
        // Null tags and handlers are refused; ConcurrentHashMap cannot hold nulls, and update
        // reads a null lookup as no handler.
        UPDATES.put(Objects.requireNonNull(rodId), Objects.requireNonNull(update));
    }

    /** Runs the handler of the wand's rod, if it has one. */
    public static void update(ItemStack wand, Player player) {
        if (!(wand.m_41720_() instanceof CastingWandItem item)) return;
        BiConsumer<ItemStack, Player> update = UPDATES.get(item.rod(wand).tag);
        if (update != null) update.accept(wand, player);
    }
}
