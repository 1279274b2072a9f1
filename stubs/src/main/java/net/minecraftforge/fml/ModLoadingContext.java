// Stand-in for Forge's ModLoadingContext (host): the context of the mod being constructed.
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    /** The mod the loader is loading now; set as ModList records it, as Forge makes a mod's container active while constructing it. */
    private String active;

    public static ModLoadingContext get() { return INSTANCE; }

    void setActive(String modId) { active = modId; }

    /** getActiveNamespace: the mod being loaded, else minecraft. */
    public String getActiveNamespace() { return active == null ? "minecraft" : active; }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) { new ModConfig(type, spec, getActiveNamespace(), fileName); }
}
