/*
 * Registers two blocks, a pure water block and a plain tallow block, in a deferred register that
 * register(modBus) attaches to the mod event bus.
 */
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

    /**
     * PureWaterBlock::new is only a supplier. The block instance is built when the block registry
     * event fires, not when this class loads.
     */
    public static final RegistryObject<PureWaterBlock> PURE_WATER = BLOCKS.register("pure_water", PureWaterBlock::new);
    /** Rendered tallow in a block, as TC4's cosmetic solid; TCItems gives it its item. */
    public static final RegistryObject<Block> TALLOW_BLOCK = BLOCKS.register("tallow_block", () -> new Block(BlockBehaviour.Properties.m_284310_()));

    private TCCleansing() {}

    public static void register(IEventBus modBus) { BLOCKS.register(modBus); }
}
