package vellenix.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Blocks that take warp away. */
public final class TCCleansing {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "thaumcraft");

    /** Purifying water: a player washing with sanity soap while standing in it loses more warp. A liquid stops no one. */
    public static final RegistryObject<Block> PURE_WATER = BLOCKS.register("pure_water", () -> new Block(BlockBehaviour.Properties.m_284310_().m_60910_()));

    private TCCleansing() {}

    public static void register(IEventBus modBus) { BLOCKS.register(modBus); }
}
