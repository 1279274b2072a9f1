package vellenix.content;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Blocks of the arcane devices, their block entities, and the arcane recipe type. */
public final class TCArcane {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "thaumcraft");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "thaumcraft");
    private static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "thaumcraft");
    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "thaumcraft");

    /** Arcane workbench recipes: data/<ns>/recipes/*.json with "type": "thaumcraft:arcane". */
    public static final RegistryObject<RecipeType<ArcaneRecipe>> RECIPE_TYPE = RECIPE_TYPES.register("arcane",
            () -> RecipeType.simple(new ResourceLocation("thaumcraft", "arcane")));
    public static final RegistryObject<RecipeSerializer<ArcaneRecipe>> RECIPE_SERIALIZER = RECIPE_SERIALIZERS.register("arcane", ArcaneRecipe.Serializer::new);
    /** Crucible recipes: "type": "thaumcraft:crucible". */
    public static final RegistryObject<RecipeType<CrucibleRecipe>> CRUCIBLE_RECIPE_TYPE = RECIPE_TYPES.register("crucible",
            () -> RecipeType.simple(new ResourceLocation("thaumcraft", "crucible")));
    public static final RegistryObject<RecipeSerializer<CrucibleRecipe>> CRUCIBLE_RECIPE_SERIALIZER = RECIPE_SERIALIZERS.register("crucible", CrucibleRecipe.Serializer::new);
    /** Infusion recipes: "type": "thaumcraft:infusion". */
    public static final RegistryObject<RecipeType<InfusionRecipe>> INFUSION_RECIPE_TYPE = RECIPE_TYPES.register("infusion",
            () -> RecipeType.simple(new ResourceLocation("thaumcraft", "infusion")));
    public static final RegistryObject<RecipeSerializer<InfusionRecipe>> INFUSION_RECIPE_SERIALIZER = RECIPE_SERIALIZERS.register("infusion", InfusionRecipe.Serializer::new);

    public static final RegistryObject<EssentiaJarBlock> ESSENTIA_JAR = BLOCKS.register("essentia_jar", EssentiaJarBlock::new);
    public static final RegistryObject<EssentiaJarBlock> VOID_JAR = BLOCKS.register("void_jar", EssentiaJarBlock::new);
    public static final RegistryObject<WardedBlock> WARDED = BLOCKS.register("warded", WardedBlock::new);
    /** The magical trees' logs; the rest of each wood set is MagicalWood's. */
    public static final RegistryObject<MagicalLogBlock> GREATWOOD_LOG = BLOCKS.register("greatwood_log", () -> new MagicalLogBlock(true));
    public static final RegistryObject<MagicalLogBlock> SILVERWOOD_LOG = BLOCKS.register("silverwood_log", () -> new MagicalLogBlock(true));
    /** Plain building blocks by name (greatwood_planks, silverwood_planks); TCItems gives each its item. */
    private static final Map<String, RegistryObject<Block>> WOODWORK = woodwork();
    public static final RegistryObject<ManaPodBlock> MANA_POD = BLOCKS.register("mana_pod", ManaPodBlock::new);

    public static final RegistryObject<BlockEntityType<EssentiaJarBlockEntity>> ESSENTIA_JAR_ENTITY = BLOCK_ENTITIES.register("essentia_jar",
            () -> BlockEntityType.Builder.m_155273_(EssentiaJarBlockEntity::new, ESSENTIA_JAR.get(), VOID_JAR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<WardedBlockEntity>> WARDED_ENTITY = BLOCK_ENTITIES.register("warded",
            () -> BlockEntityType.Builder.m_155273_(WardedBlockEntity::new, WARDED.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ManaPodBlockEntity>> MANA_POD_ENTITY = BLOCK_ENTITIES.register("mana_pod",
            () -> BlockEntityType.Builder.m_155273_(ManaPodBlockEntity::new, MANA_POD.get()).m_58966_(null));

    private TCArcane() {}

    private static Map<String, RegistryObject<Block>> woodwork() {
        Map<String, RegistryObject<Block>> blocks = new LinkedHashMap<>();
        for (String name : List.of("greatwood_planks", "silverwood_planks"))
            blocks.put(name, BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.m_284310_())));
        return Collections.unmodifiableMap(blocks);
    }

    /** The woodwork block of that name; an unknown name throws. */
    public static Block woodwork(String name) {
        RegistryObject<Block> block = WOODWORK.get(name);
        if (block == null) throw new IllegalArgumentException("Unknown woodwork block " + name);
        return block.get();
    }

    /** The woodwork names, in registration order. */
    public static Set<String> woodworkNames() { return WOODWORK.keySet(); }

    /** Blocks register before their block entity types, which name them. */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        RECIPE_TYPES.register(modBus);
        RECIPE_SERIALIZERS.register(modBus);
    }
}
