package vellenix.content;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's items. Blocks register before items, so the jar items find their blocks. */
public final class TCItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "thaumcraft");

    /** The jar blocks' own items; empty and unlabelled jars take this form. */
    public static final RegistryObject<EssentiaJarItem> ESSENTIA_JAR = ITEMS.register("essentia_jar", () -> new EssentiaJarItem(false, false));
    public static final RegistryObject<EssentiaJarItem> VOID_JAR = ITEMS.register("void_jar", () -> new EssentiaJarItem(true, false));
    /** Jars holding essentia or a label; they stack to 1. */
    public static final RegistryObject<EssentiaJarItem> FILLED_ESSENTIA_JAR = ITEMS.register("filled_essentia_jar", () -> new EssentiaJarItem(false, true));
    public static final RegistryObject<EssentiaJarItem> FILLED_VOID_JAR = ITEMS.register("filled_void_jar", () -> new EssentiaJarItem(true, true));

    private TCItems() {}

    public static void register(IEventBus modBus) { ITEMS.register(modBus); }
}
