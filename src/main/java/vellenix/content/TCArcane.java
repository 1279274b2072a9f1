/*
 * Declares, as static RegistryObject fields, the arcane blocks, their block entity types, the
 * recipe types and serializers, and the menus, and queues each on one of five DeferredRegister
 * instances under the "thaumcraft" namespace. Static fields initialise top to bottom when the
 * class is first used, so every register call, including those the private helpers make in loops,
 * has run before register(modBus) attaches the registers to the bus. The suppliers handed to each
 * register call run later, when Forge fills the registries, and the public lookups resolve entries
 * through RegistryObject.get(), so they give values only after that.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Blocks of the arcane devices, their block entities, and the arcane recipe type. */
public final class TCArcane {
    /**
     * These five registers sit above every other field because the initialisers below call them; a
     * helper such as woodwork() or storageChestMenus() running before them would find them null
     * and the class would fail to initialise.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "thaumcraft");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "thaumcraft");
    private static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "thaumcraft");
    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "thaumcraft");
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "thaumcraft");

    /** Arcane workbench recipes: data/<ns>/recipes/*.json with "type": "thaumcraft:arcane". */
    public static final RegistryObject<RecipeType<ArcaneRecipe>> RECIPE_TYPE = RECIPE_TYPES.register("arcane",
            () -> RecipeType.simple(new ResourceLocation("thaumcraft", "arcane")));
    /**
     * The serializer is registered under the same path as the type, so both ids read
     * thaumcraft:arcane; a recipe file's "type" field picks the serializer by that id.
     */
    public static final RegistryObject<RecipeSerializer<ArcaneRecipe>> RECIPE_SERIALIZER = RECIPE_SERIALIZERS.register("arcane", ArcaneRecipe.Serializer::new);
    /** Crucible recipes: "type": "thaumcraft:crucible". */
    public static final RegistryObject<RecipeType<CrucibleRecipe>> CRUCIBLE_RECIPE_TYPE = RECIPE_TYPES.register("crucible",
            () -> RecipeType.simple(new ResourceLocation("thaumcraft", "crucible")));
    /**
     * Paired the same way, type and serializer both thaumcraft:crucible; each recipe class
     * supplies its own nested Serializer.
     */
    public static final RegistryObject<RecipeSerializer<CrucibleRecipe>> CRUCIBLE_RECIPE_SERIALIZER = RECIPE_SERIALIZERS.register("crucible", CrucibleRecipe.Serializer::new);
    /** Infusion recipes: "type": "thaumcraft:infusion". */
    public static final RegistryObject<RecipeType<InfusionRecipe>> INFUSION_RECIPE_TYPE = RECIPE_TYPES.register("infusion",
            () -> RecipeType.simple(new ResourceLocation("thaumcraft", "infusion")));
    public static final RegistryObject<RecipeSerializer<InfusionRecipe>> INFUSION_RECIPE_SERIALIZER = RECIPE_SERIALIZERS.register("infusion", InfusionRecipe.Serializer::new);
    /** Infernal furnace bonuses: "type": "thaumcraft:infernal_bonus". */
    public static final RegistryObject<RecipeType<InfernalBonusRecipe>> INFERNAL_BONUS_RECIPE_TYPE = RECIPE_TYPES.register("infernal_bonus",
            () -> RecipeType.simple(new ResourceLocation("thaumcraft", "infernal_bonus")));
    /**
     * Renaming the path of a type without its serializer, or the reverse, would leave the two with
     * different ids.
     */
    public static final RegistryObject<RecipeSerializer<InfernalBonusRecipe>> INFERNAL_BONUS_RECIPE_SERIALIZER = RECIPE_SERIALIZERS.register("infernal_bonus", InfernalBonusRecipe.Serializer::new);
    /** Jar labelling, a crafting grid recipe (so of the vanilla crafting type): "type": "thaumcraft:jar_label". */
    public static final RegistryObject<RecipeSerializer<JarLabelRecipe>> JAR_LABEL_RECIPE_SERIALIZER = RECIPE_SERIALIZERS.register("jar_label", JarLabelRecipe.Serializer::new);

    /**
     * The normal and void jars are built by the same constructor and share ESSENTIA_JAR_ENTITY
     * below; nothing in this class tells them apart but their registry id.
     */
    public static final RegistryObject<EssentiaJarBlock> ESSENTIA_JAR = BLOCKS.register("essentia_jar", EssentiaJarBlock::new);
    public static final RegistryObject<EssentiaJarBlock> VOID_JAR = BLOCKS.register("void_jar", EssentiaJarBlock::new);
    public static final RegistryObject<WardedBlock> WARDED = BLOCKS.register("warded", WardedBlock::new);
    /** The magical trees' logs; the rest of each wood set is MagicalWood's. */
    public static final RegistryObject<MagicalLogBlock> GREATWOOD_LOG = BLOCKS.register("greatwood_log", () -> new MagicalLogBlock(true));
    /**
     * Uses the same true argument as the greatwood log; SILVERWOOD_NODE_LOG further down is a
     * third registration of this class with that argument.
     */
    public static final RegistryObject<MagicalLogBlock> SILVERWOOD_LOG = BLOCKS.register("silverwood_log", () -> new MagicalLogBlock(true));
    /** Plain building blocks by name (greatwood_planks, silverwood_planks); TCItems gives each its item. */
    private static final Map<String, RegistryObject<Block>> WOODWORK = woodwork();
    public static final RegistryObject<ManaPodBlock> MANA_POD = BLOCKS.register("mana_pod", ManaPodBlock::new);
    // Essentia devices: alembic, crucible and its bellows, reservoir, tubes, item mirror, flux scrubber.
    public static final RegistryObject<AlembicBlock> ALEMBIC = BLOCKS.register("alembic", AlembicBlock::new);
    /**
     * CRUCIBLE_ENTITY binds CrucibleBlockEntity to this block alone; the thaumatorium has its own
     * block entity type.
     */
    public static final RegistryObject<CrucibleBlock> CRUCIBLE = BLOCKS.register("crucible", CrucibleBlock::new);
    /** Boils items into essentia for the alembics above it, as the crucible does, but burns fuel for heat. */
    public static final RegistryObject<AlchemyFurnaceBlock> ALCHEMY_FURNACE = BLOCKS.register("alchemy_furnace", AlchemyFurnaceBlock::new);
    public static final RegistryObject<BellowsBlock> BELLOWS = BLOCKS.register("bellows", BellowsBlock::new);
    public static final RegistryObject<EssentiaReservoirBlock> ESSENTIA_RESERVOIR = BLOCKS.register("essentia_reservoir", EssentiaReservoirBlock::new);
    /** One tube block a kind, in Kind order: essentia_tube, essentia_tube_valve, _buffer, _filter, _restricted, _oneway. */
    private static final List<RegistryObject<EssentiaTubeBlock>> ESSENTIA_TUBES = essentiaTubeBlocks();
    public static final RegistryObject<ItemMirrorBlock> ITEM_MIRROR = BLOCKS.register("item_mirror", ItemMirrorBlock::new);
    public static final RegistryObject<FluxScrubberBlock> FLUX_SCRUBBER = BLOCKS.register("flux_scrubber", FluxScrubberBlock::new);
    // Vis devices: aura nodes, relays, lamps and the lamps' light.
    public static final RegistryObject<AuraNodeBlock> AURA_NODE = BLOCKS.register("aura_node", AuraNodeBlock::new);
    /**
     * VisRelayBlock takes the block entity constructor to use, so the relay and WORKBENCH_CHARGER
     * share one block class and differ only in that factory and in the block entity type each is
     * listed under.
     */
    public static final RegistryObject<VisRelayBlock> VIS_RELAY = BLOCKS.register("vis_relay", () -> new VisRelayBlock(VisRelayBlockEntity::new));
    /**
     * The three lamps differ only in their Kind and all share ARCANE_LAMP_ENTITY; GROWTH_LAMP and
     * FERTILITY_LAMP further down are the same RegistryObjects as the last two, not extra blocks.
     */
    public static final RegistryObject<ArcaneLampBlock> ARCANE_LAMP = BLOCKS.register("arcane_lamp", () -> new ArcaneLampBlock(ArcaneLampBlock.Kind.LIGHT));
    public static final RegistryObject<ArcaneLampBlock> LAMP_OF_GROWTH = BLOCKS.register("lamp_of_growth", () -> new ArcaneLampBlock(ArcaneLampBlock.Kind.GROWTH));
    public static final RegistryObject<ArcaneLampBlock> LAMP_OF_FERTILITY = BLOCKS.register("lamp_of_fertility", () -> new ArcaneLampBlock(ArcaneLampBlock.Kind.FERTILITY));
    public static final RegistryObject<LampAirBlock> LAMP_AIR = BLOCKS.register("lamp_air", LampAirBlock::new);
    // The world: finite fluids, taint, the magical trees' leaves and saplings, ores and crystals.
    public static final RegistryObject<FluxGooBlock> FLUX_GOO = BLOCKS.register("flux_goo", FluxGooBlock::new);
    public static final RegistryObject<FluxGasBlock> FLUX_GAS = BLOCKS.register("flux_gas", FluxGasBlock::new);
    public static final RegistryObject<LiquidDeathBlock> LIQUID_DEATH = BLOCKS.register("liquid_death", LiquidDeathBlock::new);
    public static final RegistryObject<TaintFibreBlock> TAINT_FIBRES = BLOCKS.register("taint_fibres", TaintFibreBlock::new);
    // Crafting devices: the arcane workbench and its charger, the wand pedestal, the infusion altar.
    public static final RegistryObject<ArcaneWorkbenchBlock> BLOCK = BLOCKS.register("arcane_workbench", ArcaneWorkbenchBlock::new);
    /**
     * Registered as a VisRelayBlock, but with WorkbenchChargerBlockEntity::new as its factory, so
     * the block entities it creates are chargers rather than relays.
     */
    public static final RegistryObject<VisRelayBlock> WORKBENCH_CHARGER = BLOCKS.register("workbench_charger", () -> new VisRelayBlock(WorkbenchChargerBlockEntity::new));
    public static final RegistryObject<WandPedestalBlock> WAND_PEDESTAL = BLOCKS.register("wand_pedestal", WandPedestalBlock::new);
    public static final RegistryObject<ArcanePedestalBlock> ARCANE_PEDESTAL = BLOCKS.register("arcane_pedestal", ArcanePedestalBlock::new);
    public static final RegistryObject<InfusionMatrixBlock> INFUSION_MATRIX = BLOCKS.register("infusion_matrix", InfusionMatrixBlock::new);
    /**
     * Base and top pillars are one class, told apart by the boolean: false here, true for
     * INFUSION_PILLAR_TOP.
     */
    public static final RegistryObject<InfusionPillarBlock> INFUSION_PILLAR = BLOCKS.register("infusion_pillar", () -> new InfusionPillarBlock(false));
    public static final RegistryObject<InfusionPillarBlock> INFUSION_PILLAR_TOP = BLOCKS.register("infusion_pillar_top", () -> new InfusionPillarBlock(true));
    /** A crafting part; the workbench keeps the center input of its recipe (ArcaneWorkbenchMenu). */
    public static final RegistryObject<Block> ADVANCED_ALCHEMICAL_CONSTRUCT = BLOCKS.register("advanced_alchemical_construct", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<MagicalLeavesBlock> GREATWOOD_LEAVES = BLOCKS.register("greatwood_leaves", MagicalLeavesBlock::new);
    public static final RegistryObject<MagicalLeavesBlock> SILVERWOOD_LEAVES = BLOCKS.register("silverwood_leaves", MagicalLeavesBlock::new);
    public static final RegistryObject<MagicalSaplingBlock> GREATWOOD_SAPLING = BLOCKS.register("greatwood_sapling", () -> new MagicalSaplingBlock(MagicalSaplingBlock.Tree.GREATWOOD));
    public static final RegistryObject<MagicalSaplingBlock> SILVERWOOD_SAPLING = BLOCKS.register("silverwood_sapling", () -> new MagicalSaplingBlock(MagicalSaplingBlock.Tree.SILVERWOOD));
    /** TC4's eight ores by metadata (LegacyOreBlock), in stone and in deepslate. */
    private static final List<RegistryObject<LegacyOreBlock>> ORES = ores(false);
    /**
     * Each ores call registers eight blocks, so the two lists hold sixteen ores between them, each
     * indexed by metadata.
     */
    private static final List<RegistryObject<LegacyOreBlock>> DEEPSLATE_ORES = ores(true);
    /** The crystal clusters, one a shard type, in ShardType order. */
    private static final List<RegistryObject<CrystalClusterBlock>> CRYSTALS = crystals();
    // The thaumatorium: built from alchemical constructs over a crucible, with matrices fitted beside it.
    public static final RegistryObject<Block> ALCHEMICAL_CONSTRUCT = BLOCKS.register("alchemical_construct", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<ThaumatoriumBlock> THAUMATORIUM = BLOCKS.register("thaumatorium", ThaumatoriumBlock::new);
    public static final RegistryObject<MnemonicMatrixBlock> MNEMONIC_MATRIX = BLOCKS.register("mnemonic_matrix", MnemonicMatrixBlock::new);
    /**
     * The chaos matrix is built by the same constructor as the mnemonic matrix; only its id
     * differs here.
     */
    public static final RegistryObject<MnemonicMatrixBlock> CHAOS_MATRIX = BLOCKS.register("chaos_matrix", MnemonicMatrixBlock::new);
    /** What a research table draws on: brains in jars and tallow candles, one a dye colour in dye id order. */
    public static final RegistryObject<BrainJarBlock> BRAIN_JAR = BLOCKS.register("brain_jar", BrainJarBlock::new);
    /**
     * Sixteen candles with list index equal to dye id; candle(int) reads this list directly, so an
     * id outside 0 to 15 throws IndexOutOfBoundsException from the list.
     */
    private static final List<RegistryObject<TallowCandleBlock>> CANDLES = candles();
    // Crafting devices: the deconstruction table, the focal manipulator, the infernal furnace and the storage chests (slots each).
    public static final RegistryObject<DeconstructionTableBlock> DECONSTRUCTION_TABLE = BLOCKS.register("deconstruction_table", DeconstructionTableBlock::new);
    public static final RegistryObject<FocalManipulatorBlock> FOCAL_BLOCK = BLOCKS.register("focal_manipulator", FocalManipulatorBlock::new);
    public static final RegistryObject<InfernalFurnaceBlock> INFERNAL_FURNACE = BLOCKS.register("infernal_furnace", InfernalFurnaceBlock::new);
    public static final RegistryObject<StorageChestBlock> THAUMIUM_CHEST = BLOCKS.register("thaumium_chest", () -> new StorageChestBlock(54));
    /**
     * The slot counts given here, 54 and 108, are the first two sizes storageChestMenus receives;
     * 216 covers a double void chest, which has no block of its own.
     */
    public static final RegistryObject<StorageChestBlock> VOID_CHEST = BLOCKS.register("void_chest", () -> new StorageChestBlock(108));
    /** The levitator lifts what is above it; a portable hole stands in for a block for a while. */
    public static final RegistryObject<LevitatorBlock> LEVITATOR = BLOCKS.register("levitator", LevitatorBlock::new);
    public static final RegistryObject<PortableHoleBlock> PORTABLE_HOLE = BLOCKS.register("portable_hole", PortableHoleBlock::new);
    // TC4's building blocks and the devices the block and item tags name (TableBlockTags, LegacyItemTagProvider); TCItems gives the placeable ones items.
    public static final RegistryObject<Block> THAUMIUM_BLOCK = BLOCKS.register("thaumium_block", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> AMBER_BLOCK = BLOCKS.register("amber_block", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> ARCANE_STONE = BLOCKS.register("arcane_stone", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> ARCANE_STONE_BRICKS = BLOCKS.register("arcane_stone_bricks", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<SlabBlock> ARCANE_STONE_SLAB = BLOCKS.register("arcane_stone_slab", () -> new SlabBlock(BlockBehaviour.Properties.m_284310_()));
    /**
     * The stairs take their base state as a supplier, so ARCANE_STONE.get() and its m_49966_ call
     * run only when StairBlock asks for the state, not while this field initialises.
     */
    public static final RegistryObject<StairBlock> ARCANE_STONE_STAIRS = BLOCKS.register("arcane_stone_stairs", () -> new StairBlock(() -> ARCANE_STONE.get().m_49966_(), BlockBehaviour.Properties.m_284310_()));
    /** Paving stones: travel speeds walkers up, warding raises a barrier (WardingBarrierBlock) against mobs. */
    public static final RegistryObject<Block> TRAVEL_PAVING = BLOCKS.register("travel_paving", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> WARDING_PAVING = BLOCKS.register("warding_paving", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<WardingBarrierBlock> WARDING_BARRIER = BLOCKS.register("warding_barrier", WardingBarrierBlock::new);
    /**
     * Same properties as the plain blocks with m_60955_ chained on, as for the metal grate, node
     * jar and arcane door.
     */
    public static final RegistryObject<Block> WARDED_GLASS = BLOCKS.register("warded_glass", () -> new Block(BlockBehaviour.Properties.m_284310_().m_60955_()));
    public static final RegistryObject<Block> METAL_GRATE = BLOCKS.register("metal_grate", () -> new Block(BlockBehaviour.Properties.m_284310_().m_60955_()));
    public static final RegistryObject<Block> GOLEM_FETTER = BLOCKS.register("golem_fetter", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    /** The carved totems of hilltop stones are TCEldritch's; the node totem holds a node in TC4's. */
    public static final RegistryObject<ObsidianTotemBlock> OBSIDIAN_TOTEM = TCEldritch.OBSIDIAN_TOTEM;
    /**
     * OBSIDIAN_TOTEM above is the very RegistryObject TCEldritch declares, so it is registered
     * there and not on BLOCKS; the node totem is a separate registration of the same block class.
     */
    public static final RegistryObject<ObsidianTotemBlock> OBSIDIAN_NODE_TOTEM = BLOCKS.register("obsidian_node_totem", ObsidianTotemBlock::new);
    public static final RegistryObject<MagicalLogBlock> SILVERWOOD_NODE_LOG = BLOCKS.register("silverwood_node_log", () -> new MagicalLogBlock(true));
    public static final RegistryObject<Block> NODE_JAR = BLOCKS.register("node_jar", () -> new Block(BlockBehaviour.Properties.m_284310_().m_60955_()));
    public static final RegistryObject<Block> NODE_STABILIZER = BLOCKS.register("node_stabilizer", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> ADVANCED_NODE_STABILIZER = BLOCKS.register("advanced_node_stabilizer", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> NODE_CONVERTER = BLOCKS.register("node_converter", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> WAND_PEDESTAL_FOCUS = BLOCKS.register("wand_pedestal_focus", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> MAGIC_BOX = BLOCKS.register("magic_box", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> ARCANE_EAR = BLOCKS.register("arcane_ear", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    /**
     * Built with MOBS sensitivity, the stone block set type, and m_60910_ chained onto the
     * properties.
     */
    public static final RegistryObject<PressurePlateBlock> ARCANE_PRESSURE_PLATE = BLOCKS.register("arcane_pressure_plate",
            () -> new PressurePlateBlock(PressurePlateBlock.Sensitivity.MOBS, BlockBehaviour.Properties.m_284310_().m_60910_(), BlockSetType.STONE));
    public static final RegistryObject<Block> ARCANE_DOOR = BLOCKS.register("arcane_door", () -> new Block(BlockBehaviour.Properties.m_284310_().m_60955_()));
    /**
     * Held as a plain Block RegistryObject though built as ArcaneBoreBlock; ARCANE_BORE_ENTITY
     * only needs the Block it returns.
     */
    public static final RegistryObject<Block> ARCANE_BORE = BLOCKS.register("arcane_bore", ArcaneBoreBlock::new);
    public static final RegistryObject<Block> ARCANE_BORE_BASE = BLOCKS.register("arcane_bore_base", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> ARCANE_SPA = BLOCKS.register("arcane_spa", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> ALCHEMY_CENTRIFUGE = BLOCKS.register("alchemy_centrifuge", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> ESSENTIA_CRYSTALLIZER = BLOCKS.register("essentia_crystallizer", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> ADVANCED_ALCHEMY_FURNACE = BLOCKS.register("advanced_alchemy_furnace", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    /** The tags' names for the lamps of growth and fertility. */
    public static final RegistryObject<ArcaneLampBlock> GROWTH_LAMP = LAMP_OF_GROWTH;
    /**
     * Aliases, not registrations: each refers to the same RegistryObject as its LAMP_OF_ field, so
     * the ids stay lamp_of_growth and lamp_of_fertility.
     */
    public static final RegistryObject<ArcaneLampBlock> FERTILITY_LAMP = LAMP_OF_FERTILITY;
    /** Nitor: a floating flame that lights its surroundings and heats a crucible or thaumatorium above it (crucible_heat). */
    public static final RegistryObject<NitorBlock> NITOR = BLOCKS.register("nitor", NitorBlock::new);
    /** A chest that swallows the items that land on it. */
    public static final RegistryObject<HungryChestBlock> HUNGRY_CHEST = BLOCKS.register("hungry_chest", HungryChestBlock::new);

    /**
     * Each type is built from its block entity constructor and the blocks allowed to hold it, with
     * null passed to m_58966_. The supplier calls the blocks' get() when the type is created, so
     * those blocks must already be registered then; both jars share this one type.
     */
    public static final RegistryObject<BlockEntityType<EssentiaJarBlockEntity>> ESSENTIA_JAR_ENTITY = BLOCK_ENTITIES.register("essentia_jar",
            () -> BlockEntityType.Builder.m_155273_(EssentiaJarBlockEntity::new, ESSENTIA_JAR.get(), VOID_JAR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<WardedBlockEntity>> WARDED_ENTITY = BLOCK_ENTITIES.register("warded",
            () -> BlockEntityType.Builder.m_155273_(WardedBlockEntity::new, WARDED.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ManaPodBlockEntity>> MANA_POD_ENTITY = BLOCK_ENTITIES.register("mana_pod",
            () -> BlockEntityType.Builder.m_155273_(ManaPodBlockEntity::new, MANA_POD.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<AlembicBlockEntity>> ALEMBIC_ENTITY = BLOCK_ENTITIES.register("alembic",
            () -> BlockEntityType.Builder.m_155273_(AlembicBlockEntity::new, ALEMBIC.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<CrucibleBlockEntity>> CRUCIBLE_ENTITY = BLOCK_ENTITIES.register("crucible",
            () -> BlockEntityType.Builder.m_155273_(CrucibleBlockEntity::new, CRUCIBLE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<AlchemyFurnaceBlockEntity>> ALCHEMY_FURNACE_ENTITY = BLOCK_ENTITIES.register("alchemy_furnace",
            () -> BlockEntityType.Builder.m_155273_(AlchemyFurnaceBlockEntity::new, ALCHEMY_FURNACE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<BellowsBlockEntity>> BELLOWS_ENTITY = BLOCK_ENTITIES.register("bellows",
            () -> BlockEntityType.Builder.m_155273_(BellowsBlockEntity::new, BELLOWS.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<EssentiaReservoirBlockEntity>> ESSENTIA_RESERVOIR_ENTITY = BLOCK_ENTITIES.register("essentia_reservoir",
            () -> BlockEntityType.Builder.m_155273_(EssentiaReservoirBlockEntity::new, ESSENTIA_RESERVOIR.get()).m_58966_(null));
    /**
     * All tube kinds share one block entity type; essentiaTubes() resolves every tube
     * RegistryObject, and that list becomes the array of valid blocks.
     */
    public static final RegistryObject<BlockEntityType<EssentiaTubeBlockEntity>> ESSENTIA_TUBE_ENTITY = BLOCK_ENTITIES.register("essentia_tube",
            () -> BlockEntityType.Builder.m_155273_(EssentiaTubeBlockEntity::new, essentiaTubes().toArray(Block[]::new)).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ItemMirrorBlockEntity>> ITEM_MIRROR_ENTITY = BLOCK_ENTITIES.register("item_mirror",
            () -> BlockEntityType.Builder.m_155273_(ItemMirrorBlockEntity::new, ITEM_MIRROR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<FluxScrubberBlockEntity>> FLUX_SCRUBBER_ENTITY = BLOCK_ENTITIES.register("flux_scrubber",
            () -> BlockEntityType.Builder.m_155273_(FluxScrubberBlockEntity::new, FLUX_SCRUBBER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<AuraNodeBlockEntity>> AURA_NODE_ENTITY = BLOCK_ENTITIES.register("aura_node",
            () -> BlockEntityType.Builder.m_155273_(AuraNodeBlockEntity::new, AURA_NODE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<VisRelayBlockEntity>> VIS_RELAY_ENTITY = BLOCK_ENTITIES.register("vis_relay",
            () -> BlockEntityType.Builder.m_155273_(VisRelayBlockEntity::new, VIS_RELAY.get()).m_58966_(null));
    /**
     * The lamp of light, the lamp of growth and the lamp of fertility all use this single type.
     */
    public static final RegistryObject<BlockEntityType<ArcaneLampBlockEntity>> ARCANE_LAMP_ENTITY = BLOCK_ENTITIES.register("arcane_lamp",
            () -> BlockEntityType.Builder.m_155273_(ArcaneLampBlockEntity::new, ARCANE_LAMP.get(), LAMP_OF_GROWTH.get(), LAMP_OF_FERTILITY.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ArcaneWorkbenchBlockEntity>> ENTITY = BLOCK_ENTITIES.register("arcane_workbench",
            () -> BlockEntityType.Builder.m_155273_(ArcaneWorkbenchBlockEntity::new, BLOCK.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<WorkbenchChargerBlockEntity>> WORKBENCH_CHARGER_ENTITY = BLOCK_ENTITIES.register("workbench_charger",
            () -> BlockEntityType.Builder.m_155273_(WorkbenchChargerBlockEntity::new, WORKBENCH_CHARGER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<WandPedestalBlockEntity>> WAND_PEDESTAL_ENTITY = BLOCK_ENTITIES.register("wand_pedestal",
            () -> BlockEntityType.Builder.m_155273_(WandPedestalBlockEntity::new, WAND_PEDESTAL.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ArcanePedestalBlockEntity>> ARCANE_PEDESTAL_ENTITY = BLOCK_ENTITIES.register("arcane_pedestal",
            () -> BlockEntityType.Builder.m_155273_(ArcanePedestalBlockEntity::new, ARCANE_PEDESTAL.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<InfusionMatrixBlockEntity>> INFUSION_MATRIX_ENTITY = BLOCK_ENTITIES.register("infusion_matrix",
            () -> BlockEntityType.Builder.m_155273_(InfusionMatrixBlockEntity::new, INFUSION_MATRIX.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<InfusionPillarBlockEntity>> INFUSION_PILLAR_ENTITY = BLOCK_ENTITIES.register("infusion_pillar",
            () -> BlockEntityType.Builder.m_155273_(InfusionPillarBlockEntity::new, INFUSION_PILLAR.get()).m_58966_(null));

    /** The arcane workbench's menu; the client builds its side from the workbench position in the opening data. */
    public static final RegistryObject<MenuType<ArcaneWorkbenchMenu>> MENU = MENUS.register("arcane_workbench", () -> IForgeMenuType.create(ArcaneWorkbenchMenu::new));
    /** The client side finds the controller from the position in the opening data. */
    public static final RegistryObject<MenuType<ThaumatoriumMenu>> THAUMATORIUM_MENU = MENUS.register("thaumatorium", () -> IForgeMenuType.create(ThaumatoriumMenu::new));
    /**
     * Bound to THAUMATORIUM only; the alchemical constructs it is built from are plain Blocks with
     * no block entity.
     */
    public static final RegistryObject<BlockEntityType<ThaumatoriumBlockEntity>> THAUMATORIUM_ENTITY = BLOCK_ENTITIES.register("thaumatorium",
            () -> BlockEntityType.Builder.m_155273_(ThaumatoriumBlockEntity::new, THAUMATORIUM.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<DeconstructionTableBlockEntity>> DECONSTRUCTION_TABLE_ENTITY = BLOCK_ENTITIES.register("deconstruction_table",
            () -> BlockEntityType.Builder.m_155273_(DeconstructionTableBlockEntity::new, DECONSTRUCTION_TABLE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<FocalManipulatorBlockEntity>> FOCAL_ENTITY = BLOCK_ENTITIES.register("focal_manipulator",
            () -> BlockEntityType.Builder.m_155273_(FocalManipulatorBlockEntity::new, FOCAL_BLOCK.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<InfernalFurnaceBlockEntity>> INFERNAL_FURNACE_ENTITY = BLOCK_ENTITIES.register("infernal_furnace",
            () -> BlockEntityType.Builder.m_155273_(InfernalFurnaceBlockEntity::new, INFERNAL_FURNACE.get()).m_58966_(null));
    /**
     * Both chests share this type; the slot count, 54 or 108, is the argument each
     * StorageChestBlock was built with, not part of the type.
     */
    public static final RegistryObject<BlockEntityType<StorageChestBlockEntity>> STORAGE_CHEST_ENTITY = BLOCK_ENTITIES.register("storage_chest",
            () -> BlockEntityType.Builder.m_155273_(StorageChestBlockEntity::new, THAUMIUM_CHEST.get(), VOID_CHEST.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ArcaneBoreBlockEntity>> ARCANE_BORE_ENTITY = BLOCK_ENTITIES.register("arcane_bore",
            () -> BlockEntityType.Builder.m_155273_(ArcaneBoreBlockEntity::new, ARCANE_BORE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<LevitatorBlockEntity>> LEVITATOR_ENTITY = BLOCK_ENTITIES.register("levitator",
            () -> BlockEntityType.Builder.m_155273_(LevitatorBlockEntity::new, LEVITATOR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<PortableHoleBlockEntity>> PORTABLE_HOLE_ENTITY = BLOCK_ENTITIES.register("portable_hole",
            () -> BlockEntityType.Builder.m_155273_(PortableHoleBlockEntity::new, PORTABLE_HOLE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<HungryChestBlockEntity>> HUNGRY_CHEST_ENTITY = BLOCK_ENTITIES.register("hungry_chest",
            () -> BlockEntityType.Builder.m_155273_(HungryChestBlockEntity::new, HUNGRY_CHEST.get()).m_58966_(null));
    /** The hover harness's jar slot, opened on the harness in a hand (the hand travels in the opening data). */
    public static final RegistryObject<MenuType<HoverHarnessMenu>> HOVER_HARNESS_MENU = MENUS.register("hover_harness", () -> IForgeMenuType.create(HoverHarnessMenu::new));
    /** The deconstruction table's and focal manipulator's menus; their client sides find the block entity from the position in the opening data. */
    public static final RegistryObject<MenuType<DeconstructionTableMenu>> DECONSTRUCTION_TABLE_MENU = MENUS.register("deconstruction_table", () -> IForgeMenuType.create(DeconstructionTableMenu::new));
    /**
     * IForgeMenuType.create wraps a factory that also receives the opening data buffer, which is
     * how each menu constructor here reads the position or hand sent with it.
     */
    public static final RegistryObject<MenuType<FocalManipulatorMenu>> FOCAL_MENU = MENUS.register("focal_manipulator", () -> IForgeMenuType.create(FocalManipulatorMenu::new));
    /** The alchemical furnace's menu; its client side finds the furnace from the position in the opening data. */
    public static final RegistryObject<MenuType<AlchemyFurnaceMenu>> ALCHEMY_FURNACE_MENU = MENUS.register("alchemy_furnace", () -> IForgeMenuType.create(AlchemyFurnaceMenu::new));
    /** One storage chest menu a container size: a thaumium chest (54), a void chest or double thaumium chest (108), a double void chest (216). */
    private static final Map<Integer, RegistryObject<MenuType<StorageChestMenu>>> STORAGE_CHEST_MENUS = storageChestMenus(54, 108, 216);

    /**
     * No instances: the class only holds static fields and lookups.
     */
    private TCArcane() {}

    private static Map<String, RegistryObject<Block>> woodwork() {
        // A LinkedHashMap keeps insertion order, which is the order woodworkNames() later reports:
        // greatwood_planks, then silverwood_planks.
        Map<String, RegistryObject<Block>> blocks = new LinkedHashMap<>();
        // Each name is both the map key and the registry path, so woodwork("greatwood_planks")
        // finds the block registered as thaumcraft:greatwood_planks; all share the same plain
        // Block properties.
        for (String name : List.of("greatwood_planks", "silverwood_planks"))
            blocks.put(name, BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.m_284310_())));
        // Wrapped read-only so callers of woodworkNames() cannot add or drop entries from the map
        // the lookups rely on.
        return Collections.unmodifiableMap(blocks);
    }

    private static List<RegistryObject<LegacyOreBlock>> ores(boolean deepslate) {
        List<RegistryObject<LegacyOreBlock>> ores = new ArrayList<>();
        // Metadata 0 to 7 makes eight registrations per call, and the list index equals the
        // metadata, which ore(int) and deepslateOre(int) rely on.
        for (int metadata = 0; metadata < 8; metadata++) {
            // A copy of the loop counter, since the lambda below can capture only an effectively
            // final local; capturing metadata itself would not compile.
            int ore = metadata;
            // The deepslate branch takes its id from DeepslateOreBlock.name and builds a
            // DeepslateOreBlock; the stone branch takes its id from DeepslateOreBlock.stoneName
            // but builds a LegacyOreBlock. Both fit the list because DeepslateOreBlock is a
            // LegacyOreBlock.
            ores.add(deepslate ? BLOCKS.register(DeepslateOreBlock.name(ore), () -> new DeepslateOreBlock(ore))
                    : BLOCKS.register(DeepslateOreBlock.stoneName(ore), () -> new LegacyOreBlock(ore)));
        }
        // List.copyOf gives an immutable list, so the index-to-metadata mapping cannot change
        // after initialisation.
        return List.copyOf(ores);
    }

    private static List<RegistryObject<CrystalClusterBlock>> crystals() {
        List<RegistryObject<CrystalClusterBlock>> crystals = new ArrayList<>();
        // Iterates ShardType.values(), so list position equals the type's ordinal, the index
        // crystal(ShardType) reads; reordering the enum reorders this list with it.
        for (ShardType type : ShardType.values())
            crystals.add(BLOCKS.register(type.material() + "_crystal_cluster", () -> new CrystalClusterBlock(type)));
        return List.copyOf(crystals);
    }

    private static List<RegistryObject<TallowCandleBlock>> candles() {
        List<RegistryObject<TallowCandleBlock>> candles = new ArrayList<>();
        // Dye ids 0 to 15 in order, so CANDLES.get(id) is the candle for that id.
        for (int color = 0; color < 16; color++) {
            // Copied into an effectively final local for the lambda, as in ores().
            int dye = color;
            // The id is the string from the DyeColor of that id plus _tallow_candle, while the
            // block keeps the numeric id.
            candles.add(BLOCKS.register(DyeColor.m_41053_(dye).m_41065_() + "_tallow_candle", () -> new TallowCandleBlock(dye)));
        }
        return List.copyOf(candles);
    }

    /** The tallow candle of a dye id, 0 to 15. */
    public static TallowCandleBlock candle(int color) { return CANDLES.get(color).get(); }

    /** The client side of each stands in a plain container of the size for the chest. */
    private static Map<Integer, RegistryObject<MenuType<StorageChestMenu>>> storageChestMenus(int... sizes) {
        // Keyed by slot count in the order given, so the map holds 54, 108 and 216.
        Map<Integer, RegistryObject<MenuType<StorageChestMenu>>> menus = new LinkedHashMap<>();
        for (int size : sizes)
            menus.put(size, MENUS.register("storage_chest_" + size, () -> IForgeMenuType.create((id, inventory, data) -> new StorageChestMenu(id, inventory, new SimpleContainer(size)))));
        return Collections.unmodifiableMap(menus);
    }

    /** The storage chest menu for a container of that many slots; a size no chest has throws. */
    public static MenuType<StorageChestMenu> storageChestMenu(int slots) {
        // Exact slot-count lookup: storageChestMenu(108) returns the storage_chest_108 type, while
        // 27 finds no entry and reaches the throw.
        RegistryObject<MenuType<StorageChestMenu>> menu = STORAGE_CHEST_MENUS.get(slots);
        if (menu == null) throw new IllegalArgumentException("No storage chest holds " + slots + " slots");
        // get() resolves the registered type, so this returns a value only after registration.
        return menu.get();
    }

    /** The stone ore of a metadata, 0 to 7. */
    public static LegacyOreBlock ore(int metadata) { return ORES.get(metadata).get(); }
    /** The deepslate ore of a metadata, 0 to 7. */
    public static LegacyOreBlock deepslateOre(int metadata) { return DEEPSLATE_ORES.get(metadata).get(); }
    /**
     * Indexes CRYSTALS by ordinal, matching the ShardType.values() order crystals() registered
     * them in; every enum constant has an entry.
     */
    public static CrystalClusterBlock crystal(ShardType type) { return CRYSTALS.get(type.ordinal()).get(); }

    private static List<RegistryObject<EssentiaTubeBlock>> essentiaTubeBlocks() {
        List<RegistryObject<EssentiaTubeBlock>> tubes = new ArrayList<>();
        // One block per Kind in declaration order, which is the order essentiaTubes() returns and
        // ESSENTIA_TUBE_ENTITY lists its valid blocks in.
        for (EssentiaTubeFlow.Kind kind : EssentiaTubeFlow.Kind.values()) {
            // NORMAL keeps the bare name; any other kind appends its lowercased enum name, so a
            // kind VALVE becomes essentia_tube_valve. Locale.ROOT keeps the lowercasing the same
            // under every default locale, including Turkish, where a plain toLowerCase changes the
            // letter I.
            String name = kind == EssentiaTubeFlow.Kind.NORMAL ? "essentia_tube" : "essentia_tube_" + kind.name().toLowerCase(Locale.ROOT);
            // Each block is built with its own kind; the enhanced-for variable is effectively
            // final, so the lambda captures it without a copy.
            tubes.add(BLOCKS.register(name, () -> new EssentiaTubeBlock(kind)));
        }
        return List.copyOf(tubes);
    }

    /** The tube blocks, one a kind, in EssentiaTubeFlow.Kind order. */
    public static List<EssentiaTubeBlock> essentiaTubes() { return ESSENTIA_TUBES.stream().map(RegistryObject::get).toList(); }

    /** The woodwork block of that name; an unknown name throws. */
    public static Block woodwork(String name) {
        // Exact, case-sensitive map lookup; only the names woodworkNames() reports succeed, and
        // anything else reaches the throw.
        RegistryObject<Block> block = WOODWORK.get(name);
        if (block == null) throw new IllegalArgumentException("Unknown woodwork block " + name);
        return block.get();
    }

    /** The woodwork names, in registration order. */
    public static Set<String> woodworkNames() { return WOODWORK.keySet(); }

    /** Blocks register before their block entity types, which name them. */
    public static void register(IEventBus modBus) {
        // Each deferred register attaches itself to the mod bus here; its queued suppliers run
        // when Forge fires the registry event for that registry, not during this call.
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        RECIPE_TYPES.register(modBus);
        RECIPE_SERIALIZERS.register(modBus);
        // Menus are attached last; like the others they take effect only when the bus fires, so
        // this method has to run during mod construction, before those events.
        MENUS.register(modBus);
    }
}
