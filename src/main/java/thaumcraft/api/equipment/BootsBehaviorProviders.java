/*
 * Two separate registries shape how traveller boots behave. Air-speed providers form a pipeline in
 * which each receives the speed the previous one returned. Repair providers answer in turn until
 * one gives a firm answer. A caller passes its own speed into airSpeed and uses whatever comes
 * out, and a PASS from repair tells it that no addon decided.
 */
package thaumcraft.api.equipment;

import java.util.function.BiFunction;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.util.ExtensionRegistry;

/**
 * Extension points of the traveller boots: addons can change the boots' air speed and decide what
 * mends them. Entries run in ExtensionRegistry order.
 */
public final class BootsBehaviorProviders {
    /** The wearer's movement state as the boots see it; vanilla is the speed before any boots. */
    public record MovementContext(Player player, ItemStack boots, boolean flying, boolean hovering,
                                  boolean forward, boolean onGround, float vanilla) {}

    /** A provider's answer on a repair material: PASS leaves it to the next one, then to the armour material. */
    public enum Repair { ACCEPT, REJECT, PASS }

    /** Takes the speed so far and returns the new one. */
    @FunctionalInterface
    public interface AirSpeed {
        float apply(MovementContext context, float speed);
    }

    private static final ExtensionRegistry<AirSpeed> AIR_SPEED = new ExtensionRegistry<>();
    private static final ExtensionRegistry<BiFunction<ItemStack, ItemStack, Repair>> REPAIR = new ExtensionRegistry<>();

    private BootsBehaviorProviders() {}

    public static void registerAirSpeed(String id, int priority, AirSpeed provider) { AIR_SPEED.register(id, priority, provider); }

    public static void registerRepair(String id, int priority, BiFunction<ItemStack, ItemStack, Repair> provider) { REPAIR.register(id, priority, provider); }

    /** Each provider in turn adjusts the speed; with none, the speed passes through unchanged. */
    public static float airSpeed(MovementContext context, float speed) {
        // Order matters. With provider A returning speed * 2, provider B returning speed + 0.1 and
        // a starting speed of 0.5, A then B gives 1.1, while B then A gives 1.2.
        for (ExtensionRegistry.Entry<AirSpeed> entry : AIR_SPEED.entries()) speed = entry.value().apply(context, speed);
        return speed;
    }

    /** The first provider that does not PASS decides; PASS when none does. */
    public static Repair repair(ItemStack boots, ItemStack material) {
        for (ExtensionRegistry.Entry<BiFunction<ItemStack, ItemStack, Repair>> entry : REPAIR.entries()) {
            Repair answer = entry.value().apply(boots, material);
            // ACCEPT and REJECT both end the search, so an earlier provider's REJECT hides a later
            // provider's ACCEPT for the same material.
            if (answer != Repair.PASS) return answer;
        }
        return Repair.PASS;
    }
}
