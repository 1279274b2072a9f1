// Stand-in for Forge's RegisterClientTooltipComponentFactoriesEvent (host): collects the factories that turn tooltip data into client components.
package net.minecraftforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientTooltipComponentFactoriesEvent extends Event {
    private final Map<Class<?>, Function<TooltipComponent, ClientTooltipComponent>> factories = new HashMap<>();

    public <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        // Kept only in this map, which nothing reads; in Forge the map feeds the client's tooltip
        // lookup.
        if (factories.putIfAbsent(type, component -> factory.apply(type.cast(component))) != null)
            throw new IllegalStateException("Factory already registered for " + type.getName());
    }
}
