package vellenix.content;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Blocks of the arcane devices. */
public final class TCArcane {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "thaumcraft");

    public static final RegistryObject<EssentiaJarBlock> ESSENTIA_JAR = BLOCKS.register("essentia_jar", EssentiaJarBlock::new);
    public static final RegistryObject<EssentiaJarBlock> VOID_JAR = BLOCKS.register("void_jar", EssentiaJarBlock::new);

    private TCArcane() {}

    public static void register(IEventBus modBus) { BLOCKS.register(modBus); }
}
