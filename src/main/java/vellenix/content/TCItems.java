/*
 * Registers every item of the mod in one deferred register while the class initialises, and gives
 * other code typed accessors for the items kept in private maps and lists. Single items are public
 * fields. Families come from helpers that register one item per enum constant, dye colour, ore
 * metadata, wand component, woodwork name or tube kind. Each item is built inside a supplier, so
 * block lookups such as TCArcane.X.get() happen only when the item registry fires. Calling
 * register(modBus) initialises the class first, so every registration is queued before the
 * register joins the bus.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's items. Blocks register before items, so the jar items find their blocks. */
public final class TCItems {
    /**
     * Every field and helper below calls ITEMS.register during class initialisation, so this must
     * remain the first static field; in any later position it would still be null when they use
     * it.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "thaumcraft");

    /** The jar blocks' own items; empty and unlabelled jars take this form. */
    public static final RegistryObject<EssentiaJarItem> ESSENTIA_JAR = ITEMS.register("essentia_jar", () -> new EssentiaJarItem(false, false));
    /**
     * The first constructor flag is true for both void jars and the second is true for both filled
     * jars, so the four fields cover each pairing exactly once.
     */
    public static final RegistryObject<EssentiaJarItem> VOID_JAR = ITEMS.register("void_jar", () -> new EssentiaJarItem(true, false));
    /** Jars holding essentia or a label; they stack to 1. */
    public static final RegistryObject<EssentiaJarItem> FILLED_ESSENTIA_JAR = ITEMS.register("filled_essentia_jar", () -> new EssentiaJarItem(false, true));
    /**
     * Filled jars are registry entries separate from empty ones, so the stack's item, and not only
     * its tag, tells an empty jar from a filled one.
     */
    public static final RegistryObject<EssentiaJarItem> FILLED_VOID_JAR = ITEMS.register("filled_void_jar", () -> new EssentiaJarItem(true, true));
    /**
     * Research notes and discovery share ResearchNotesItem::new and differ only by registry name,
     * so code has to check which item a stack holds to tell them apart.
     */
    public static final RegistryObject<ResearchNotesItem> RESEARCH_NOTES = ITEMS.register("research_notes", ResearchNotesItem::new);
    public static final RegistryObject<ScribingToolsItem> SCRIBING_TOOLS = ITEMS.register("scribing_tools", ScribingToolsItem::new);
    /** A finished note as it leaves the research table; it teaches its research to a player who lacks it. */
    public static final RegistryObject<ResearchNotesItem> DISCOVERY = ITEMS.register("discovery", ResearchNotesItem::new);
    /** The wooden table (TCTables) that becomes the research table. */
    public static final RegistryObject<BlockItem> TABLE = ITEMS.register("table", () -> new BlockItem(TCTables.TABLE.get(), new Item.Properties()));
    /**
     * The constructor flag is false here and true for the cheat edition.
     */
    public static final RegistryObject<ThaumonomiconItem> THAUMONOMICON = ITEMS.register("thaumonomicon", () -> new ThaumonomiconItem(false));
    /** The cheat-sheet edition; it completes everything only where the server config allows it. */
    public static final RegistryObject<ThaumonomiconItem> THAUMONOMICON_CHEAT = ITEMS.register("thaumonomicon_cheat", () -> new ThaumonomiconItem(true));
    public static final RegistryObject<ThaumometerItem> THAUMOMETER = ITEMS.register("thaumometer", ThaumometerItem::new);
    /** The goggles of revealing: worn on the head (or in the head curio slot) they show aura nodes (RevealingGear). */
    public static final RegistryObject<ArmorItem> GOGGLES = ITEMS.register("goggles", () -> new ArmorItem(SpecialArmorMaterial.INSTANCE, ArmorItem.Type.HELMET, new Item.Properties().m_41503_(350)));

    /** The wand; rod, cap and vis live in its tag (see CastingWandItem). */
    public static final RegistryObject<CastingWandItem> CASTING_WAND = ITEMS.register("casting_wand", () -> new CastingWandItem(new Item.Properties().m_41487_(1)));
    /** The shock focus: a held beam, or chain lightning and the earth-shock orb by upgrade. */
    public static final RegistryObject<ShockFocusItem> SHOCK_FOCUS = ITEMS.register("shock_focus", ShockFocusItem::new);
    /** The charm a sceptre needs in the arcane grid; carried, it now and then gives off primal orbs. */
    public static final RegistryObject<PrimalCharmItem> PRIMAL_CHARM = ITEMS.register("primal_charm", PrimalCharmItem::new);
    public static final RegistryObject<CrimsonRitesItem> CRIMSON_RITES = ITEMS.register("crimson_rites", CrimsonRitesItem::new);
    public static final RegistryObject<KnowledgeFragmentItem> KNOWLEDGE_FRAGMENT = ITEMS.register("knowledge_fragment", KnowledgeFragmentItem::new);
    public static final RegistryObject<ManaBeanItem> MANA_BEAN = ITEMS.register("mana_bean", ManaBeanItem::new);
    public static final RegistryObject<SanitySoapItem> SANITY_SOAP = ITEMS.register("sanity_soap", SanitySoapItem::new);
    public static final RegistryObject<ZombieBrainItem> ZOMBIE_BRAIN = ITEMS.register("zombie_brain", ZombieBrainItem::new);
    public static final RegistryObject<TravellerBootsItem> TRAVELLER_BOOTS = ITEMS.register("traveller_boots", TravellerBootsItem::new);
    public static final RegistryObject<HoverHarnessItem> HOVER_HARNESS = ITEMS.register("hover_harness", HoverHarnessItem::new);
    public static final RegistryObject<HoverGirdleItem> HOVER_GIRDLE = ITEMS.register("hover_girdle", HoverGirdleItem::new);
    /** Caps and rods of the bundled wand parts, by WandComponent path. */
    private static final Map<String, RegistryObject<Item>> WAND_COMPONENTS = wandComponents();

    public static final RegistryObject<SinisterStoneItem> SINISTER_STONE = ITEMS.register("sinister_stone", () -> new SinisterStoneItem(new Item.Properties()));
    // Outputs that cost warp to craft (CraftingWarp); each gets its own item class with its own step.
    public static final RegistryObject<Item> HELLBAT_FOCUS = ITEMS.register("hellbat_focus", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> PRIMAL_FOCUS = ITEMS.register("primal_focus", () -> new Item(new Item.Properties().m_41487_(1)));
    /**
     * The brain jar's block comes from TCArcane.BRAIN_JAR and is looked up only when this item
     * registers.
     */
    public static final RegistryObject<BlockItem> BRAIN_JAR = ITEMS.register("brain_jar", () -> new BlockItem(TCArcane.BRAIN_JAR.get(), new Item.Properties()));
    /** A bucket of liquid death: a real BucketItem of its fluid, so bucket code and tooltips find the fluid in it. */
    public static final RegistryObject<Item> LIQUID_DEATH_BUCKET = ITEMS.register("liquid_death_bucket", () -> new BucketItem(TCFluids.DEATH, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> TAINT_BOTTLE = ITEMS.register("taint_bottle", () -> new Item(new Item.Properties()));
    /** The cultist portal's prize; it drops as a SpecialItemEntity that never despawns. */
    public static final RegistryObject<Item> PRIMORDIAL_PEARL = ITEMS.register("primordial_pearl", () -> new Item(new Item.Properties()));
    /** One golem placer a body material, e.g. flesh_golem. */
    private static final Map<GolemMaterial, RegistryObject<Item>> GOLEMS = byType(GolemMaterial.class, material -> material.name().toLowerCase(Locale.ROOT) + "_golem",
            material -> new GolemPlacerItem(new Item.Properties(), material, TCEntities.GOLEM::get));
    /** The crystal shards, one a ShardType, registered as air_shard ... balanced_shard. */
    private static final Map<ShardType, RegistryObject<Item>> SHARDS = byType(ShardType.class, ShardType::path, type -> new Item(new Item.Properties()));
    /** The crafting materials (thaumium_ingot, enchanted_fabric, ...). */
    private static final Map<MaterialType, RegistryObject<Item>> MATERIALS = byType(MaterialType.class, MaterialType::path, type -> new Item(new Item.Properties()));
    /**
     * ThaumiumToolType::create and ThaumiumArmorType::create build each item themselves, so what
     * each tool or armour piece is comes from those methods, not from this class.
     */
    private static final Map<ThaumiumToolType, RegistryObject<Item>> TOOLS = byType(ThaumiumToolType.class, ThaumiumToolType::path, ThaumiumToolType::create);
    private static final Map<ThaumiumArmorType, RegistryObject<Item>> ARMOR = byType(ThaumiumArmorType.class, ThaumiumArmorType::path, ThaumiumArmorType::create);
    /** Binds to a golem and marks the blocks it works with. */
    public static final RegistryObject<GolemBellItem> GOLEM_BELL = ITEMS.register("golem_bell", () -> new GolemBellItem(new Item.Properties()));

    /** Written labels name an aspect in their tag; jars, alembics and filter tubes take it from them. */
    public static final RegistryObject<JarLabelItem> JAR_LABEL = ITEMS.register("jar_label", JarLabelItem::new);
    /** Empty, or holding 8 of one aspect in its tag; fills from and pours into jars (EssentiaVessel.acceptsPhials). */
    public static final RegistryObject<EssentiaPhialItem> ESSENTIA_PHIAL = ITEMS.register("essentia_phial", () -> new EssentiaPhialItem(new Item.Properties()));
    /** The essentia devices' blocks (TCArcane) as items. */
    public static final RegistryObject<BlockItem> ALEMBIC = ITEMS.register("alembic", AlembicItem::new);
    /**
     * Each device item wraps the block of the TCArcane field with the same name, read with get()
     * inside the supplier at item registration.
     */
    public static final RegistryObject<BlockItem> ALCHEMY_FURNACE = ITEMS.register("alchemy_furnace", () -> new BlockItem(TCArcane.ALCHEMY_FURNACE.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> CRUCIBLE = ITEMS.register("crucible", () -> new BlockItem(TCArcane.CRUCIBLE.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> BELLOWS = ITEMS.register("bellows", () -> new BlockItem(TCArcane.BELLOWS.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> ESSENTIA_RESERVOIR = ITEMS.register("essentia_reservoir", () -> new BlockItem(TCArcane.ESSENTIA_RESERVOIR.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> FLUX_SCRUBBER = ITEMS.register("flux_scrubber", () -> new BlockItem(TCArcane.FLUX_SCRUBBER.get(), new Item.Properties()));
    /** The thaumatorium's parts (TCArcane); the machine itself is formed from constructs, not placed. */
    public static final RegistryObject<BlockItem> ALCHEMICAL_CONSTRUCT = ITEMS.register("alchemical_construct", () -> new BlockItem(TCArcane.ALCHEMICAL_CONSTRUCT.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> MNEMONIC_MATRIX = ITEMS.register("mnemonic_matrix", () -> new BlockItem(TCArcane.MNEMONIC_MATRIX.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> CHAOS_MATRIX = ITEMS.register("chaos_matrix", () -> new BlockItem(TCArcane.CHAOS_MATRIX.get(), new Item.Properties()));
    /**
     * The item mirror is an item class of its own, with no TCArcane block behind it here.
     */
    public static final RegistryObject<ItemMirrorItem> ITEM_MIRROR = ITEMS.register("item_mirror", () -> new ItemMirrorItem(new Item.Properties()));
    /** The vis devices' blocks (TCArcane) as items, and the jarred node that sets a node free. */
    public static final RegistryObject<BlockItem> VIS_RELAY = ITEMS.register("vis_relay", () -> new BlockItem(TCArcane.VIS_RELAY.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> ARCANE_LAMP = ITEMS.register("arcane_lamp", () -> new BlockItem(TCArcane.ARCANE_LAMP.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> LAMP_OF_GROWTH = ITEMS.register("lamp_of_growth", () -> new BlockItem(TCArcane.LAMP_OF_GROWTH.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> LAMP_OF_FERTILITY = ITEMS.register("lamp_of_fertility", () -> new BlockItem(TCArcane.LAMP_OF_FERTILITY.get(), new Item.Properties()));
    // Crafting devices (TCArcane); the infusion pillars are built in place and have no item.
    public static final RegistryObject<BlockItem> ARCANE_WORKBENCH = ITEMS.register("arcane_workbench", () -> new BlockItem(TCArcane.BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> WORKBENCH_CHARGER = ITEMS.register("workbench_charger", () -> new BlockItem(TCArcane.WORKBENCH_CHARGER.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> WAND_PEDESTAL = ITEMS.register("wand_pedestal", () -> new BlockItem(TCArcane.WAND_PEDESTAL.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> ARCANE_PEDESTAL = ITEMS.register("arcane_pedestal", () -> new BlockItem(TCArcane.ARCANE_PEDESTAL.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> INFUSION_MATRIX = ITEMS.register("infusion_matrix", () -> new BlockItem(TCArcane.INFUSION_MATRIX.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> ADVANCED_ALCHEMICAL_CONSTRUCT = ITEMS.register("advanced_alchemical_construct", () -> new BlockItem(TCArcane.ADVANCED_ALCHEMICAL_CONSTRUCT.get(), new Item.Properties()));
    public static final RegistryObject<NodeJarItem> NODE_JAR = ITEMS.register("node_jar", () -> new NodeJarItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<BlockItem> DECONSTRUCTION_TABLE = ITEMS.register("deconstruction_table", () -> new BlockItem(TCArcane.DECONSTRUCTION_TABLE.get(), new Item.Properties()));
    /**
     * The focal manipulator item is built on TCArcane.FOCAL_BLOCK and the arcane workbench on
     * TCArcane.BLOCK; neither item name follows its block's field name.
     */
    public static final RegistryObject<BlockItem> FOCAL_MANIPULATOR = ITEMS.register("focal_manipulator", () -> new BlockItem(TCArcane.FOCAL_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> INFERNAL_FURNACE = ITEMS.register("infernal_furnace", () -> new BlockItem(TCArcane.INFERNAL_FURNACE.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> THAUMIUM_CHEST = ITEMS.register("thaumium_chest", () -> new BlockItem(TCArcane.THAUMIUM_CHEST.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> VOID_CHEST = ITEMS.register("void_chest", () -> new BlockItem(TCArcane.VOID_CHEST.get(), new Item.Properties()));
    /** One item a tube kind, named as its block. */
    private static final List<RegistryObject<EssentiaTubeItem>> ESSENTIA_TUBES = essentiaTubes();

    /** The magical trees' logs and the woodwork blocks (TCArcane) as items. */
    public static final RegistryObject<BlockItem> GREATWOOD_LOG = ITEMS.register("greatwood_log", () -> new BlockItem(TCArcane.GREATWOOD_LOG.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> SILVERWOOD_LOG = ITEMS.register("silverwood_log", () -> new BlockItem(TCArcane.SILVERWOOD_LOG.get(), new Item.Properties()));
    /** The magical trees' leaves and saplings (TCArcane). */
    public static final RegistryObject<BlockItem> GREATWOOD_LEAVES = ITEMS.register("greatwood_leaves", () -> new BlockItem(TCArcane.GREATWOOD_LEAVES.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> SILVERWOOD_LEAVES = ITEMS.register("silverwood_leaves", () -> new BlockItem(TCArcane.SILVERWOOD_LEAVES.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> GREATWOOD_SAPLING = ITEMS.register("greatwood_sapling", () -> new BlockItem(TCArcane.GREATWOOD_SAPLING.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> SILVERWOOD_SAPLING = ITEMS.register("silverwood_sapling", () -> new BlockItem(TCArcane.SILVERWOOD_SAPLING.get(), new Item.Properties()));
    /**
     * Woodwork items are keyed by the names that TCArcane.woodworkNames() returns, so that method
     * decides which woodwork(name) lookups succeed.
     */
    private static final Map<String, RegistryObject<BlockItem>> WOODWORK = woodwork();
    /** The tallow candles (TCArcane), one a dye colour in dye id order, and the ores in stone and deepslate, as items. */
    private static final List<RegistryObject<BlockItem>> CANDLES = candles();
    /**
     * This list has sixteen entries: stone ores at indices 0 to 7 and deepslate ores at 8 to 15.
     * For example, deepslate metadata 3 sits at index 11.
     */
    private static final List<RegistryObject<BlockItem>> ORES = ores();
    public static final RegistryObject<BlockItem> THAUMIUM_BLOCK = ITEMS.register("thaumium_block", () -> new BlockItem(TCArcane.THAUMIUM_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> ARCANE_STONE_SLAB = ITEMS.register("arcane_stone_slab", () -> new BlockItem(TCArcane.ARCANE_STONE_SLAB.get(), new Item.Properties()));
    public static final RegistryObject<BlockItem> ARCANE_STONE_STAIRS = ITEMS.register("arcane_stone_stairs", () -> new BlockItem(TCArcane.ARCANE_STONE_STAIRS.get(), new Item.Properties()));
    /** The vis amulets, lesser and full, holding 25 and 250 vis of each primal. */
    public static final RegistryObject<VisAmuletItem> LESSER_VIS_AMULET = ITEMS.register("lesser_vis_amulet", () -> new VisAmuletItem(new Item.Properties().m_41487_(1), 2500));
    /**
     * The constructor takes 2500 and 25000, a hundred times the vis counts given above. Only the
     * full amulet passes Rarity.RARE.
     */
    public static final RegistryObject<VisAmuletItem> VIS_AMULET = ITEMS.register("vis_amulet", () -> new VisAmuletItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 25000));
    /** Worn on the belt, it holds the foci a wand changes to. */
    public static final RegistryObject<Item> FOCUS_POUCH = ITEMS.register("focus_pouch", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ELEMENTAL_AXE = ITEMS.register("elemental_axe", () -> new Item(new Item.Properties().m_41487_(1).m_41503_(1500)));
    /** One arrow a primal shard (not the balanced one), e.g. fire_arrow. */
    public static final Collection<RegistryObject<Item>> PRIMAL_ARROWS = Arrays.stream(ShardType.values()).filter(type -> type != ShardType.BALANCED)
            .map(type -> ITEMS.register(type.material() + "_arrow", () -> new Item(new Item.Properties()))).toList();
    /**
     * Runic baubles are named runic_ plus the lowercased constant, and each is built with
     * RunicBaubleItem's no-argument constructor.
     */
    private static final Map<RunicBaubleType, RegistryObject<Item>> RUNIC_BAUBLES = byType(RunicBaubleType.class, type -> "runic_" + type.name().toLowerCase(Locale.ROOT), type -> new RunicBaubleItem());
    /**
     * Rings end in _ring and mundane baubles start with mundane_. All names are lowercased with
     * Locale.ROOT, so they do not change with the JVM's default locale.
     */
    private static final Map<ElementalRingType, RegistryObject<Item>> ELEMENTAL_RINGS = byType(ElementalRingType.class,
            type -> type.name().toLowerCase(Locale.ROOT) + "_ring", type -> new Item(new Item.Properties().m_41487_(1)));
    private static final Map<MundaneBaubleType, RegistryObject<Item>> BAUBLES = byType(MundaneBaubleType.class, type -> "mundane_" + type.name().toLowerCase(Locale.ROOT),
            type -> new Item(new Item.Properties().m_41487_(1)));
    /** Native clusters (ore purification) and the mod's nuggets, e.g. iron_cluster, thaumium_nugget. */
    private static final Map<ClusterType, RegistryObject<Item>> CLUSTERS = byType(ClusterType.class, type -> type.name().toLowerCase(Locale.ROOT) + "_cluster",
            type -> new Item(new Item.Properties()));
    /**
     * Nuggets follow the same pattern as clusters: a constant named X registers x_nugget.
     */
    private static final Map<NuggetType, RegistryObject<Item>> NUGGETS = byType(NuggetType.class, type -> type.name().toLowerCase(Locale.ROOT) + "_nugget",
            type -> new Item(new Item.Properties()));

    private TCItems() {}

    private static List<RegistryObject<BlockItem>> candles() {
        List<RegistryObject<BlockItem>> items = new ArrayList<>();
        // There are sixteen colours, 0 to 15. dye is a copy of color because the supplier lambda
        // needs an effectively final variable.
        for (int color = 0; color < 16; color++) {
            int dye = color;
            // Both the name and the block come from the dye id, so a candle's index in CANDLES
            // equals the id that candle(int) takes. TCArcane.candle(dye) is called only when the
            // items register.
            items.add(ITEMS.register(DyeColor.m_41053_(dye).m_41065_() + "_tallow_candle", () -> new BlockItem(TCArcane.candle(dye), new Item.Properties())));
        }
        // List.copyOf makes the list unmodifiable, and candle(int) with a value outside 0 to 15
        // throws IndexOutOfBoundsException.
        return List.copyOf(items);
    }

    /** Stone ores first, then the deepslate ones, each by metadata. */
    private static List<RegistryObject<BlockItem>> ores() {
        // The ArrayList collects entries in loop order and List.copyOf fixes that order, so ORES
        // indices never shift after class initialisation.
        List<RegistryObject<BlockItem>> items = new ArrayList<>();
        for (boolean deepslate : new boolean[] {false, true})
            for (int metadata = 0; metadata < 8; metadata++) {
                int ore = metadata;
                // Deepslate ores take their name from DeepslateOreBlock.name and their block from
                // TCArcane.deepslateOre. Stone ores take stoneName and TCArcane.ore. Both use the
                // same metadata, 0 to 7.
                items.add(deepslate ? ITEMS.register(DeepslateOreBlock.name(ore), () -> new BlockItem(TCArcane.deepslateOre(ore), new Item.Properties()))
                        : ITEMS.register(DeepslateOreBlock.stoneName(ore), () -> new BlockItem(TCArcane.ore(ore), new Item.Properties())));
            }
        return List.copyOf(items);
    }

    /**
     * Components come from WandComponent.all(), so exactly that list decides which caps and rods
     * are registered.
     */
    private static Map<String, RegistryObject<Item>> wandComponents() {
        Map<String, RegistryObject<Item>> items = new LinkedHashMap<>();
        // Each component registers under its path, and the path is also its key, so
        // wandComponent("wand_cap_gold") finds the item registered as wand_cap_gold. Two
        // components with the same path would register that name twice.
        for (WandComponent component : WandComponent.all())
            items.put(component.path(), ITEMS.register(component.path(), () -> new Item(new Item.Properties())));
        // Map.copyOf returns an unmodifiable map that rejects nulls and does not keep the
        // LinkedHashMap's order; only lookups by path use it.
        return Map.copyOf(items);
    }

    /** One item a constant of the enum, under the path the constant names. */
    private static <E extends Enum<E>> Map<E, RegistryObject<Item>> byType(Class<E> type, Function<E, String> path, Function<E, Item> item) {
        // EnumMap iterates in the enum's declaration order and throws on a null key in put.
        Map<E, RegistryObject<Item>> items = new EnumMap<>(type);
        // Every constant gets an entry, so a lookup by any non-null constant finds its item.
        // item.apply runs inside the supplier, only when the item registry fires. For example, a
        // GolemMaterial constant named FLESH, with the golem path function, registers flesh_golem.
        for (E constant : type.getEnumConstants()) items.put(constant, ITEMS.register(path.apply(constant), () -> item.apply(constant)));
        return Collections.unmodifiableMap(items);
    }

    private static Map<String, RegistryObject<BlockItem>> woodwork() {
        Map<String, RegistryObject<BlockItem>> items = new LinkedHashMap<>();
        for (String name : TCArcane.woodworkNames())
            items.put(name, ITEMS.register(name, () -> new BlockItem(TCArcane.woodwork(name), new Item.Properties())));
        // unmodifiableMap keeps the order of woodworkNames() from the LinkedHashMap.
        return Collections.unmodifiableMap(items);
    }

    private static List<RegistryObject<EssentiaTubeItem>> essentiaTubes() {
        List<RegistryObject<EssentiaTubeItem>> items = new ArrayList<>();
        for (EssentiaTubeFlow.Kind kind : EssentiaTubeFlow.Kind.values()) {
            // NORMAL registers essentia_tube, and any other kind gets essentia_tube_ plus its
            // lowercased name; a kind named X would register essentia_tube_x.
            String name = kind == EssentiaTubeFlow.Kind.NORMAL ? "essentia_tube" : "essentia_tube_" + kind.name().toLowerCase(Locale.ROOT);
            // The block is picked by kind.ordinal(), so TCArcane.essentiaTubes() must list its
            // blocks in Kind.values() order. For example, the kind at ordinal 2 takes that list's
            // third block.
            items.add(ITEMS.register(name, () -> new EssentiaTubeItem(TCArcane.essentiaTubes().get(kind.ordinal()))));
        }
        return List.copyOf(items);
    }

    /** The tallow candle of a dye id, 0 to 15, as an item. */
    public static Item candle(int color) { return CANDLES.get(color).get(); }
    /**
     * Each accessor looks its constant up in an EnumMap that has an entry for every constant. A
     * null type makes Map.get return null, so the following get() throws NullPointerException.
     */
    public static Item runicBauble(RunicBaubleType type) { return RUNIC_BAUBLES.get(type).get(); }
    public static Item elementalRing(ElementalRingType type) { return ELEMENTAL_RINGS.get(type).get(); }
    public static Item bauble(MundaneBaubleType type) { return BAUBLES.get(type).get(); }
    public static Item cluster(ClusterType type) { return CLUSTERS.get(type).get(); }
    public static Item nugget(NuggetType type) { return NUGGETS.get(type).get(); }

    /** The golem placer of a body material. */
    public static Item golem(GolemMaterial material) { return GOLEMS.get(material).get(); }

    public static Item shard(ShardType type) { return SHARDS.get(type).get(); }
    public static Item material(MaterialType type) { return MATERIALS.get(type).get(); }
    public static Item tool(ThaumiumToolType type) { return TOOLS.get(type).get(); }
    public static Item armor(ThaumiumArmorType type) { return ARMOR.get(type).get(); }

    /** The item of a woodwork block (TCArcane.woodwork); an unknown name throws. */
    public static Item woodwork(String name) {
        RegistryObject<BlockItem> item = WOODWORK.get(name);
        // Unlike the enum accessors, an unknown key here fails with an IllegalArgumentException
        // that names the key, not with a NullPointerException.
        if (item == null) throw new IllegalArgumentException("Unknown woodwork block " + name);
        return item.get();
    }

    /** The item of a wand cap or rod by its path, e.g. wand_cap_gold; an unknown path throws. */
    public static Item wandComponent(String path) {
        RegistryObject<Item> item = WAND_COMPONENTS.get(path);
        // This is the same check as in woodwork(name), made against the wand component paths.
        if (item == null) throw new IllegalArgumentException("Unknown wand component " + path);
        return item.get();
    }

    /**
     * Attach this once to the mod bus. Until the item registry event has filled them, get() on any
     * RegistryObject in this class throws.
     */
    public static void register(IEventBus modBus) { ITEMS.register(modBus); }
}
