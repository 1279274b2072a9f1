/*
 * Holds a priority-ordered list of handlers that a workbench charger consults about the block
 * entity beneath it, so addons can claim that block. process walks the handlers in registry order
 * and stops at the first that returns true. A false result leaves the block to the charger's own
 * handling.
 */
package thaumcraft.api.devices;

import java.util.Objects;
import java.util.function.BiPredicate;

import net.minecraft.world.level.block.entity.BlockEntity;

import vellenix.content.WorkbenchChargerBlockEntity;

import thaumcraft.api.util.ExtensionRegistry;

/**
 * Addon blocks a workbench charger can fill with vis. The charger asks these before its own cases
 * (the arcane workbench, the wand pedestal, open vis containers); a target draws what it needs
 * through the charger's consumeVis, which keeps to the charger's budget.
 */
public final class VisChargingTargets {
    private static final ExtensionRegistry<BiPredicate<WorkbenchChargerBlockEntity, BlockEntity>> TARGETS = new ExtensionRegistry<>();

    private VisChargingTargets() {}

    /** The handler answers true when it took care of the block entity below the charger. */
    public static void register(String id, int priority, BiPredicate<WorkbenchChargerBlockEntity, BlockEntity> handler) {
        TARGETS.register(id, priority, Objects.requireNonNull(handler));
    }

    /** The first handler that takes the block entity below ends the search; none is asked about an empty spot. */
    public static boolean process(WorkbenchChargerBlockEntity charger, BlockEntity below) {
        // With no block entity below there is nothing to claim, so a handler is never passed a
        // null block entity.
        if (below == null) return false;
        for (ExtensionRegistry.Entry<BiPredicate<WorkbenchChargerBlockEntity, BlockEntity>> entry : TARGETS.entries())
            if (entry.value().test(charger, below)) return true;
        return false;
    }
}
