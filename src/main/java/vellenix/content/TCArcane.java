package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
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

    public static final RegistryObject<EssentiaJarBlock> ESSENTIA_JAR = BLOCKS.register("essentia_jar", EssentiaJarBlock::new);
    public static final RegistryObject<EssentiaJarBlock> VOID_JAR = BLOCKS.register("void_jar", EssentiaJarBlock::new);
    public static final RegistryObject<WardedBlock> WARDED = BLOCKS.register("warded", WardedBlock::new);

    public static final RegistryObject<BlockEntityType<EssentiaJarBlockEntity>> ESSENTIA_JAR_ENTITY = BLOCK_ENTITIES.register("essentia_jar",
            () -> BlockEntityType.Builder.m_155273_(EssentiaJarBlockEntity::new, ESSENTIA_JAR.get(), VOID_JAR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<WardedBlockEntity>> WARDED_ENTITY = BLOCK_ENTITIES.register("warded",
            () -> BlockEntityType.Builder.m_155273_(WardedBlockEntity::new, WARDED.get()).m_58966_(null));

    private TCArcane() {}

    /** Blocks register before their block entity types, which name them. */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        RECIPE_TYPES.register(modBus);
        RECIPE_SERIALIZERS.register(modBus);
    }
}
