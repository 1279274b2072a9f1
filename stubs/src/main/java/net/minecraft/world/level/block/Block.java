// Stand-in for Minecraft's Block (host): a block type and its default state.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.extensions.IForgeBlock;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * Unlike the game's Block, the collision shape ignores m_5940_: a block with its own outline still
 * collides as a whole cube unless it overrides m_5939_ too, while the game's collision follows the
 * outline. Only air can be replaced, where the game lets any block whose properties mark it
 * replaceable, such as water or tall grass, give way unless the held item is its own. Breaking
 * angers no piglins and sends no game event.
 */
public class Block extends BlockBehaviour implements ItemLike, IForgeBlock {
    private static final FluidState NO_FLUID = new FluidState(true);
    private BlockState defaultState = new BlockState(this);
    private final Holder.Reference<Block> holder = new Holder.Reference<>((ForgeRegistry<Block>) ForgeRegistries.BLOCKS, this);
    protected final net.minecraft.world.level.block.state.StateDefinition<Block, BlockState> f_49792_; // stateDefinition

    /** As in the game, the block's properties come from m_7926_ and its default state starts at their first values until the block registers its own. */
    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> builder = new net.minecraft.world.level.block.state.StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.create(BlockState::new);
        defaultState = f_49792_.m_61090_();
    }

    /** createBlockStateDefinition: a block with properties adds them here; runs while the block is being made. */
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> builder) {}

    /** Host side: a block with the default properties, as the stand-in's own blocks are made. */
    public Block() { this(BlockBehaviour.Properties.m_284310_()); }

    /** box: a shape from pixel coordinates (0 to 16 spans the block). */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) { return Shapes.m_83048_(x1 / 16.0D, y1 / 16.0D, z1 / 16.0D, x2 / 16.0D, y2 / 16.0D, z2 / 16.0D); }

    /** The states in the order they were first given an id. */
    private static final java.util.List<BlockState> STATE_IDS = new java.util.ArrayList<>();

    /** getId: the state's number, as the game sends states to clients; each state keeps the number it was first given. */
    public static synchronized int m_49956_(BlockState state) {
        // Numbers are handed out on first request, so they follow the order in which states are
        // asked about, found by a scan of the list; the game numbers every state when the blocks
        // register.
        int id = STATE_IDS.indexOf(state);
        if (id >= 0) return id;
        STATE_IDS.add(state);
        return STATE_IDS.size() - 1;
    }

    /** neighborChanged: the block beside this one (at from) changed; most blocks do not care. */
    public void m_6861_(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, Block changed, BlockPos from, boolean moving) {}

    /** playerWillDestroy: the player is about to break the block; the game's particles and sounds do nothing here. */
    public void m_5707_(net.minecraft.world.level.Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.player.Player player) {}

    protected final void m_49959_(BlockState state) { defaultState = state; } // registerDefaultState

    public BlockState m_49966_() { return defaultState; } // defaultBlockState
    public BlockState defaultBlockState() { return m_49966_(); }
    /** setBlock flags: tell the clients (2), and the neighbours as well (3). */
    public static final int UPDATE_CLIENTS = 2;
    /**
     * Only these two flags are named; the game's Block also names UPDATE_NEIGHBORS (1) and others.
     */
    public static final int UPDATE_ALL = 3;
    public Holder.Reference<Block> m_204297_() { return holder; } // builtInRegistryHolder

    /** "block.<namespace>.<path>" from the registry id. */
    public String m_7705_() { // getDescriptionId
        // Built anew on every call; the game caches the id.
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }

    public MutableComponent m_49954_() { return Component.m_237115_(m_7705_()); } // getName

    /** The item that registered itself as this block's (Item.f_41373_), or air. */
    @Override public Item m_5456_() { return Item.f_41373_.getOrDefault(this, net.minecraft.world.item.Items.f_41852_); }

    /**
     * Host side, in place of the game's block loot tables: what breaking the state drops. As the
     * plain "drops itself" table, one of the block's item (or of the block it drops like); nothing
     * for a block made without loot or without an item.
     */
    public java.util.List<net.minecraft.world.item.ItemStack> drops(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos) {
        // State, level and position are never read, so no tool, enchantment or block state changes
        // what drops.
        Item item = (dropsLike() == null ? this : dropsLike()).m_5456_();
        if (!hasLoot() || item == net.minecraft.world.item.Items.f_41852_) return new java.util.ArrayList<>();
        return new java.util.ArrayList<>(java.util.List.of(new net.minecraft.world.item.ItemStack(item)));
    }

    /** A whole cube unless the block says otherwise, or nothing for a block made without collision. */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return f_60443_ ? Shapes.m_83144_() : Shapes.m_83040_(); } // getCollisionShape

    public FluidState m_5888_(BlockState state) { return NO_FLUID; } // getFluidState

    /** The server replaced this state at the position with another (onRemove); the block entity is still there, and goes here when the block changes. */
    public void m_6810_(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }

    /** isRandomlyTicking: made with Properties.m_60977_; the level picks random positions for such blocks each tick. */
    public boolean m_49967_() { return isRandomlyTicking; }

    /** A tick the block scheduled came due (tick); most blocks schedule none. */
    public void m_213897_(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) {}

    /** The server placed this state at the position, replacing the old one (onPlace); most blocks do nothing. */
    public void m_6807_(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    /** The block's outline shape (getShape); a whole cube unless the block says otherwise. */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83144_(); }

    /** Whether a block being placed may take this one's place (canBeReplaced); only air, unless the block says otherwise. */
    public boolean m_6864_(BlockState state, net.minecraft.world.item.context.BlockPlaceContext context) { return state.m_60795_(); }

    /** Client side: the block's particles and sounds each frame (animateTick); nothing is drawn here. */
    public void m_214162_(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.util.RandomSource random) {}

    /** A random tick reached the block (randomTick); most blocks do nothing with it. */
    public void m_213898_(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) {}

    /** A block event reached the block (triggerEvent); plain blocks handle none. */
    public boolean m_8133_(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, int id, int data) { return false; }

    /** A player used the block with the item in the hand (use); most blocks let the item act instead. */
    public net.minecraft.world.InteractionResult m_6227_(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) { return net.minecraft.world.InteractionResult.PASS; }

    /** getStateForPlacement: the state a block item places; most blocks place their default state. */
    public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext context) { return m_49966_(); }

    /** The block was placed by the entity from the stack (setPlacedBy); most blocks keep nothing of it. */
    public void m_6402_(net.minecraft.world.level.Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.LivingEntity placer, net.minecraft.world.item.ItemStack stack) {}

    /** An entity is inside the block's cell (entityInside); most blocks do nothing to it. */
    public void m_7892_(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {}

    /** Whether the block can stay at the position; most blocks can stand anywhere. */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; } // canSurvive
}
