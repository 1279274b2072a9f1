package vellenix.content;

import java.util.LinkedHashMap;
import java.util.Map;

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
    public static final RegistryObject<ResearchNotesItem> RESEARCH_NOTES = ITEMS.register("research_notes", ResearchNotesItem::new);
    public static final RegistryObject<ScribingToolsItem> SCRIBING_TOOLS = ITEMS.register("scribing_tools", ScribingToolsItem::new);

    /** The wand; rod, cap and vis live in its tag (see CastingWandItem). */
    public static final RegistryObject<CastingWandItem> CASTING_WAND = ITEMS.register("casting_wand", () -> new CastingWandItem(new Item.Properties().m_41487_(1)));
    /** The charm a sceptre needs in the arcane grid. */
    public static final RegistryObject<Item> PRIMAL_CHARM = ITEMS.register("primal_charm", () -> new Item(new Item.Properties()));
    /** Caps and rods of the bundled wand parts, by WandComponent path. */
    private static final Map<String, RegistryObject<Item>> WAND_COMPONENTS = wandComponents();

    private TCItems() {}

    private static Map<String, RegistryObject<Item>> wandComponents() {
        Map<String, RegistryObject<Item>> items = new LinkedHashMap<>();
        for (WandComponent component : WandComponent.all())
            items.put(component.path(), ITEMS.register(component.path(), () -> new Item(new Item.Properties())));
        return Map.copyOf(items);
    }

    /** The item of a wand cap or rod by its path, e.g. wand_cap_gold; an unknown path throws. */
    public static Item wandComponent(String path) {
        RegistryObject<Item> item = WAND_COMPONENTS.get(path);
        if (item == null) throw new IllegalArgumentException("Unknown wand component " + path);
        return item.get();
    }

    public static void register(IEventBus modBus) { ITEMS.register(modBus); }
}
