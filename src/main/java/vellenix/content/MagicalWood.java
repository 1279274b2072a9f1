/*
 * Defines each magical wood set and registers its blocks, items and boat entity types through
 * three deferred registers that share one namespace. Each instance's constructor queues a full
 * family of blocks, block items and boats for its name, and every item it queues is recorded so
 * show can list them in a creative tab in registration order. register must be called with the mod
 * event bus so the registers fire and the common setup listener runs. That listener then adds the
 * sign blocks to the sign block entity types and installs dispenser behaviour for the boat items,
 * while strip separately maps logs and wood to their stripped forms.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.common.extensions.IForgeBlock;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class MagicalWood {
    /**
     * All three registers are created before the wood instances below because static fields
     * initialize in order and the constructors register into them; moving these after GREATWOOD
     * would leave them null during construction.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "thaumcraft");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "thaumcraft");
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "thaumcraft");

    /**
     * Each instance takes its log block from TCArcane rather than registering one, so the log gets
     * no item here and is not in the display list.
     */
    public static final MagicalWood GREATWOOD = new MagicalWood("greatwood", TCArcane.GREATWOOD_LOG, MapColor.f_283748_);
    public static final MagicalWood SILVERWOOD = new MagicalWood("silverwood", TCArcane.SILVERWOOD_LOG, MapColor.f_283942_);
    /**
     * Iterated by setup and strip, so a new instance must be added here to get sign, dispenser and
     * stripping support.
     */
    public static final List<MagicalWood> ALL = List.of(GREATWOOD, SILVERWOOD);

    public final String name;
    public final WoodType type;
    public final TagKey<Item> logs;
    public final RegistryObject<MagicalLogBlock> log;
    public final RegistryObject<MagicalLogBlock> wood;
    public final RegistryObject<MagicalLogBlock> strippedLog;
    public final RegistryObject<MagicalLogBlock> strippedWood;
    public final RegistryObject<FenceBlock> fence;
    public final RegistryObject<FenceGateBlock> gate;
    public final RegistryObject<DoorBlock> door;
    public final RegistryObject<TrapDoorBlock> trapdoor;
    public final RegistryObject<ButtonBlock> button;
    public final RegistryObject<PressurePlateBlock> plate;
    public final RegistryObject<StandingSignBlock> sign;
    public final RegistryObject<WallSignBlock> wallSign;
    public final RegistryObject<CeilingHangingSignBlock> hangingSign;
    public final RegistryObject<WallHangingSignBlock> wallHangingSign;
    public final RegistryObject<net.minecraft.world.entity.EntityType<MagicalBoats.Plain>> boatEntity;
    public final RegistryObject<net.minecraft.world.entity.EntityType<MagicalBoats.WithChest>> chestBoatEntity;
    public final RegistryObject<MagicalBoats.BoatItem> boat;
    public final RegistryObject<MagicalBoats.BoatItem> chestBoat;
    /**
     * Filled by item() in call order and read by show(), so the creative tab order follows the
     * constructor's order of item registrations.
     */
    private final List<RegistryObject<? extends net.minecraft.world.item.Item>> display = new ArrayList<>();

    private MagicalWood(String name, RegistryObject<MagicalLogBlock> log, MapColor color) {
        this.name = name;
        this.log = log;
        logs = ItemTags.create(id(name + "_logs"));

        // The block set type and wood type are both keyed by the namespaced name; the set is
        // shared by door, trapdoor, button and plate, and the wood type by the gate and all four
        // signs.
        BlockSetType set = BlockSetType.m_272115_(new BlockSetType("thaumcraft:" + name));
        type = WoodType.m_61844_(new WoodType("thaumcraft:" + name, set));

        wood = withItem(name + "_wood", () -> new MagicalLogBlock(false));
        strippedLog = withItem("stripped_" + name + "_log", () -> new MagicalLogBlock(false));
        strippedWood = withItem("stripped_" + name + "_wood", () -> new MagicalLogBlock(false));

        fence = withItem(name + "_fence", () -> new FlammableFence(BlockBehaviour.Properties.m_60926_(Blocks.f_50132_).m_284180_(color)));
        gate = withItem(name + "_fence_gate", () -> new FlammableGate(BlockBehaviour.Properties.m_60926_(Blocks.f_50192_).m_284180_(color), type));
        // The door is registered without withItem because it needs a DoubleHighBlockItem instead
        // of a plain BlockItem; the item supplier reads door.get() only when items are registered.
        door = BLOCKS.register(name + "_door", () -> new DoorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50154_).m_284180_(color), set));
        item(name + "_door", () -> new DoubleHighBlockItem(door.get(), new net.minecraft.world.item.Item.Properties()));
        trapdoor = withItem(name + "_trapdoor", () -> new TrapDoorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50216_).m_284180_(color), set));
        button = withItem(name + "_button", () -> new ButtonBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50251_), set, 30, true));
        plate = withItem(name + "_pressure_plate", () -> new PressurePlateBlock(PressurePlateBlock.Sensitivity.EVERYTHING, BlockBehaviour.Properties.m_60926_(Blocks.f_50167_).m_284180_(color), set));

        // The standing sign must be registered before the wall sign, whose properties read
        // sign.get(); suppliers run in registration order, so the standing sign already exists
        // then, and the single sign item places either block.
        sign = BLOCKS.register(name + "_sign", () -> new StandingSignBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50095_).m_284180_(color), type));
        wallSign = BLOCKS.register(name + "_wall_sign", () -> new WallSignBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50158_).m_284180_(color).m_60916_(sign.get()), type));
        // The sign item passes 16 to m_41487_, and the hanging sign item below does the same.
        item(name + "_sign", () -> new net.minecraft.world.item.SignItem(new net.minecraft.world.item.Item.Properties().m_41487_(16), sign.get(), wallSign.get()));

        // Same pairing as the signs: the wall variant reads the ceiling variant's block, and one
        // item covers both.
        hangingSign = BLOCKS.register(name + "_hanging_sign", () -> new CeilingHangingSignBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_244319_).m_284180_(color), type));
        wallHangingSign = BLOCKS.register(name + "_wall_hanging_sign", () -> new WallHangingSignBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_244093_).m_284180_(color).m_60916_(hangingSign.get()), type));
        item(name + "_hanging_sign", () -> new net.minecraft.world.item.HangingSignItem(hangingSign.get(), wallHangingSign.get(), new net.minecraft.world.item.Item.Properties().m_41487_(16)));

        // The entity factories capture this instance so each boat knows its wood; the boat items
        // reference the entity RegistryObjects, so those are created first.
        boatEntity = boatType(name + "_boat", (entity, level) -> new MagicalBoats.Plain(entity, level, this));
        chestBoatEntity = boatType(name + "_chest_boat", (entity, level) -> new MagicalBoats.WithChest(entity, level, this));
        boat = item(name + "_boat", () -> new MagicalBoats.BoatItem(boatEntity));
        chestBoat = item(name + "_chest_boat", () -> new MagicalBoats.BoatItem(chestBoatEntity));
    }

    /**
     * Builds a location in the fixed namespace used by every register here, for example
     * id("greatwood_logs").
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", path);
    }

    /**
     * Looks the planks up by name in TCArcane on each call, for example greatwood_planks for
     * GREATWOOD.
     */
    public Block planks() {
        return TCArcane.woodwork(name + "_planks");
    }

    /**
     * Registers a block and a plain BlockItem under the same path; the item supplier calls
     * block.get() only when items are registered, after blocks.
     */
    private <T extends Block> RegistryObject<T> withItem(String path, Supplier<T> factory) {
        RegistryObject<T> block = BLOCKS.register(path, factory);
        item(path, () -> new net.minecraft.world.item.BlockItem(block.get(), new net.minecraft.world.item.Item.Properties()));
        return block;
    }

    /**
     * Every item an instance registers passes through here, which is what puts it in the display
     * list.
     */
    private <T extends net.minecraft.world.item.Item> RegistryObject<T> item(String path, Supplier<T> factory) {
        RegistryObject<T> item = ITEMS.register(path, factory);
        display.add(item);
        return item;
    }

    /**
     * Each boat entity type is MISC, sized 1.375 by 0.5625, passes 10 to m_20702_, and is built
     * with the full namespaced id string.
     */
    private static <T extends net.minecraft.world.entity.vehicle.Boat> RegistryObject<net.minecraft.world.entity.EntityType<T>> boatType(
            String path, net.minecraft.world.entity.EntityType.EntityFactory<T> factory) {
        return ENTITIES.register(path, () -> net.minecraft.world.entity.EntityType.Builder.m_20704_(factory, net.minecraft.world.entity.MobCategory.MISC).m_20699_(1.375F, 0.5625F).m_20702_(10).m_20712_(id(path).toString()));
    }

    /**
     * Calls get on each RegistryObject, so this must only run after registration has finished.
     */
    public void show(net.minecraft.world.item.CreativeModeTab.Output output) {
        display.forEach(item -> output.m_246326_(item.get()));
    }

    /**
     * Must be called with the mod bus before the registry events fire, or none of the queued
     * entries are created and setup never runs.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        bus.addListener(MagicalWood::setup);
    }

    /**
     * The work is enqueued so it runs on the main thread after parallel setup, since it changes
     * shared block entity types and the dispenser table.
     */
    private static void setup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            for (MagicalWood wood : ALL) {
                addSignBlocks(BlockEntityType.f_58924_, wood.sign.get(), wood.wallSign.get());
                addSignBlocks(BlockEntityType.f_244529_, wood.hangingSign.get(), wood.wallHangingSign.get());
                for (MagicalBoats.BoatItem item : List.of(wood.boat.get(), wood.chestBoat.get())) {
                    net.minecraft.world.level.block.DispenserBlock.m_52672_(item, MagicalBoats.DISPENSE);
                }
            }
        });
    }

    // Turns a log or wood block into its stripped variant, keeping the axis.
    public static void strip(BlockEvent.BlockToolModificationEvent event) {
        // Other tool actions and held items that cannot strip leave the event's final state
        // unchanged.
        if (event.getToolAction() != ToolActions.AXE_STRIP || !event.getHeldItemStack().canPerformAction(ToolActions.AXE_STRIP))
            return;
        BlockState state = event.getState();
        for (MagicalWood wood : ALL) {
            // A state matches the log or wood block of at most one wood; other blocks give null
            // and the next wood is tried, and if none match the event is untouched.
            RegistryObject<MagicalLogBlock> stripped = state.m_60713_(wood.log.get()) ? wood.strippedLog : state.m_60713_(wood.wood.get()) ? wood.strippedWood : null;
            if (stripped == null)
                continue;
            // The stripped default state takes the axis value from the original, so a sideways log
            // stays sideways; the return stops the loop after the first match.
            event.setFinalState(stripped.get().m_49966_().m_61124_(net.minecraft.world.level.block.RotatedPillarBlock.f_55923_, state.m_61143_(net.minecraft.world.level.block.RotatedPillarBlock.f_55923_)));
            return;
        }
    }

    /**
     * Fence and gate mix this in to report flammability 20 and fire spread speed 5 for every
     * state, position and face.
     */
    private interface FenceFire extends IForgeBlock {
        @Override
        default int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
            return 20;
        }

        @Override
        default int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
            return 5;
        }
    }

    private static class FlammableFence extends FenceBlock implements FenceFire {
        FlammableFence(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }

    private static class FlammableGate extends FenceGateBlock implements FenceFire {
        FlammableGate(BlockBehaviour.Properties properties, WoodType type) {
            super(properties, type);
        }
    }

    // Adds the given blocks to the valid blocks of a sign block entity type.
    private static void addSignBlocks(BlockEntityType<?> type, net.minecraft.world.level.block.Block... signs) {
        // The current valid set is copied into a new HashSet and the field is replaced, rather
        // than adding to the existing set in place; blocks already present are not duplicated.
        java.util.HashSet<net.minecraft.world.level.block.Block> blocks = new java.util.HashSet<>(type.f_58915_);
        java.util.Collections.addAll(blocks, signs);
        type.f_58915_ = blocks;
    }
}
