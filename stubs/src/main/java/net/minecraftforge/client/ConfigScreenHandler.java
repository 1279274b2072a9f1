// Stand-in for Forge's ConfigScreenHandler (host): the extension point through which a mod gives the Mods list its config screen.
package net.minecraftforge.client;

import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

public class ConfigScreenHandler {
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {}

    private ConfigScreenHandler() {}

    /** What the Mods list's Config button opens for the mod, if it registered a factory. */
    public static Optional<BiFunction<Minecraft, Screen, Screen>> getScreenFactoryFor(IModInfo mod) {
        return ModList.get().getModContainerById(mod.getModId())
                .flatMap(container -> container.getCustomExtension(ConfigScreenFactory.class))
                .map(ConfigScreenFactory::screenFunction);
    }
}
