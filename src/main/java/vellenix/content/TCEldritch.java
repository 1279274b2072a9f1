/*
 * Registers the eldritch blocks, their block entity type and their items in three deferred
 * registers, and holds the key of the outer_lands dimension. Loot crates and urns are built as
 * lists indexed by rarity, one block each for common, uncommon and rare, and loot(crate, rarity)
 * picks from those lists. Static fields initialise in order, so BLOCKS and RARITIES must come
 * before the lists that read them. The monument entity type and the block items resolve their
 * blocks only inside suppliers.
 */
package vellenix.content;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The eldritch side of the mod: the Outer Lands dimension, which comes from datapack JSON, and the loot crates and urns of eldritch places. */
public final class TCEldritch {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "thaumcraft");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "thaumcraft");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "thaumcraft");
    /**
     * A rarity number is an index into this list: 0 is common, 1 uncommon and 2 rare. The size of
     * the list decides how many crates and urns exist.
     */
    private static final List<String> RARITIES = List.of("common", "uncommon", "rare");

    public static final ResourceKey<Level> OUTER_LANDS = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("thaumcraft", "outer_lands"));
    /** Wooden crates and stone urns, one of each by rarity 0 (common) to 2 (rare), e.g. loot_crate_rare. */
    private static final List<RegistryObject<Block>> CRATES = lootBlocks(true);
    /**
     * This uses the same builder as the crates but with crate set to false, so URNS.get(2) is the
     * block registered as loot_urn_rare.
     */
    private static final List<RegistryObject<Block>> URNS = lootBlocks(false);
    /** The carved obsidian of hilltop stones (HilltopStones): floor tiles and totem segments. */
    public static final RegistryObject<Block> OBSIDIAN_TILE = BLOCKS.register("obsidian_tile", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<ObsidianTotemBlock> OBSIDIAN_TOTEM = BLOCKS.register("obsidian_totem", ObsidianTotemBlock::new);
    /** The monuments of eldritch places (EldritchMonumentBlock), and the eyes an altar takes. */
    public static final RegistryObject<EldritchMonumentBlock> OBELISK = BLOCKS.register("eldritch_obelisk", () -> new EldritchMonumentBlock(EldritchMonumentBlock.Kind.OBELISK));
    public static final RegistryObject<EldritchMonumentBlock> OBELISK_SEGMENT = BLOCKS.register("eldritch_obelisk_segment", () -> new EldritchMonumentBlock(EldritchMonumentBlock.Kind.SEGMENT));
    public static final RegistryObject<EldritchMonumentBlock> ALTAR = BLOCKS.register("eldritch_altar", () -> new EldritchMonumentBlock(EldritchMonumentBlock.Kind.ALTAR));
    /**
     * The supplier calls get() on the three monument blocks. That works only because it runs at
     * block entity registration, after the block registry has fired; called any earlier, it would
     * throw.
     */
    public static final RegistryObject<BlockEntityType<EldritchMonumentBlockEntity>> MONUMENT_ENTITY = BLOCK_ENTITIES.register("eldritch_monument",
            () -> BlockEntityType.Builder.m_155273_(EldritchMonumentBlockEntity::new, OBELISK.get(), OBELISK_SEGMENT.get(), ALTAR.get()).m_58966_(null));
    public static final RegistryObject<Item> ELDRITCH_EYE = ITEMS.register("eldritch_eye", () -> new Item(new Item.Properties()));
    /** The outer lands' blocks: the crystal that steadies an infusion, the ancient stone's slab and stairs, and the unbreakable void. */
    public static final RegistryObject<Block> CRYSTAL = BLOCKS.register("eldritch_crystal", () -> new Block(BlockBehaviour.Properties.m_284310_().m_60955_()));
    public static final RegistryObject<SlabBlock> SLAB = BLOCKS.register("ancient_stone_slab", () -> new SlabBlock(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<StairBlock> STAIRS = BLOCKS.register("ancient_stone_stairs", () -> new StairBlock(Blocks.f_50069_::m_49966_, BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> VOID = BLOCKS.register("eldritch_void", () -> new Block(BlockBehaviour.Properties.m_284310_().m_222994_().m_60913_(-1.0F, 3600000.0F)));
    /**
     * Each of the three blocks gets a BlockItem under the block's own path, read from getId(),
     * which is known at once. block.get() waits inside the supplier until the items register.
     */
    private static final List<RegistryObject<BlockItem>> BLOCK_ITEMS = List.of(CRYSTAL, SLAB, STAIRS).stream()
            .map(block -> ITEMS.register(block.getId().m_135815_(), () -> new BlockItem(block.get(), new Item.Properties()))).toList();

    private TCEldritch() {}

    public static void register(IEventBus modBus) {
        // Each call attaches one deferred register, and all three must be attached before the
        // registry events fire.
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ITEMS.register(modBus);
    }

    /** A crate (true) or urn (false) of rarity 0 to 2; any other rarity throws. */
    public static Block loot(boolean crate, int rarity) {
        // List.get throws IndexOutOfBoundsException for a rarity outside 0 to 2. For example,
        // loot(false, 1) returns loot_urn_uncommon.
        return (crate ? CRATES : URNS).get(rarity).get();
    }

    private static List<RegistryObject<Block>> lootBlocks(boolean crate) {
        // The rarity runs from 0 to 2 and goes into both the registry name and the
        // EldritchLootBlock. The cast widens each supplier so the list can hold
        // RegistryObject<Block>.
        return IntStream.range(0, RARITIES.size()).mapToObj(rarity -> BLOCKS.register((crate ? "loot_crate_" : "loot_urn_") + RARITIES.get(rarity),
                () -> (Block) new EldritchLootBlock(crate, rarity))).toList();
    }
}
