/*
 * Holds the three deferred registers behind the research table: the table block, the block entity
 * type that every part of the table carries, and the menu type its screen opens with. All three
 * use the thaumcraft namespace. Each handle becomes usable only after register(IEventBus) has put
 * its register on the mod bus and the registry event has run.
 */
package vellenix.content;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The wooden table that becomes the research table, its block entity and the research table's menu. */
public final class TCTables {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "thaumcraft");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "thaumcraft");
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "thaumcraft");

    public static final RegistryObject<TableBlock> TABLE = BLOCKS.register("table", TableBlock::new);
    /**
     * The type is valid on TABLE blocks of any part, which is what lets a part change in place and
     * keep its block entity. Its id, research_table, differs from the block's id, table.
     */
    public static final RegistryObject<BlockEntityType<ResearchTableBlockEntity>> TABLE_ENTITY = BLOCK_ENTITIES.register("research_table",
            () -> BlockEntityType.Builder.m_155273_(ResearchTableBlockEntity::new, TABLE.get()).m_58966_(null));
    /** The client side reads the master's position from the opening data. */
    public static final RegistryObject<MenuType<ResearchTableMenu>> RESEARCH_MENU = MENUS.register("research_table",
            () -> IForgeMenuType.create(ResearchTableMenu::new));

    private TCTables() {}

    /** Blocks register before their block entity types, which name them. */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
    }
}
