/*
 * Turns two stacked alchemical constructs over a crucible into a two-block machine, then keeps the
 * halves working together. form() checks the stack, the player's research and the wand's vis, and
 * only then writes the lower and upper states. Each half has its own ThaumatoriumBlockEntity.
 * controller() resolves the one that does the work, and the menu, the neighbour refresh and the
 * drop on removal all go through it. Removing the upper half turns the lower one back into a
 * construct.
 */
package vellenix.content;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

/**
 * The thaumatorium, two blocks high over a crucible: the lower half (UPPER false) is the machine's
 * controller, the upper half defers to it. Both halves carry the same FACING, the side its output
 * leaves by.
 */
public class ThaumatoriumBlock extends BaseEntityBlock {
    public static final BooleanProperty UPPER = BooleanProperty.m_61465_("upper");
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public ThaumatoriumBlock() {
        super(BlockBehaviour.Properties.m_284310_());
        // The default state is a lower half facing north; form() always sets FACING and UPPER
        // itself.
        m_49959_(this.f_49792_.m_61090_().m_61124_(UPPER, false).m_61124_(FACING, Direction.NORTH));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(UPPER, FACING); } // createBlockStateDefinition

    /**
     * Both halves get a block entity, so the ticker, the menu and the removal code all go through
     * controller() instead of assuming the lower one.
     */
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ThaumatoriumBlockEntity(pos, state); }

    /** What forming the machine costs, in whole vis, as TC4 charged it. */
    private static final Map<String, Integer> FORMING_COST = Map.of("ignis", 15, "aqua", 30);

    /**
     * A wand used on either of two alchemical constructs stacked on a crucible forms the machine
     * there, on the server, for a player who has THAUMATORIUM and a wand that pays the cost; it
     * faces the side clicked (the player's way for a top or bottom click). False leaves all as it was.
     */
    public static boolean form(ItemStack wand, UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        BlockPos clicked = context.m_8083_();
        // Client calls, players that are not ServerPlayer, other items and clicks on anything but
        // a construct all stop here with nothing changed.
        if (level.f_46443_ || !(player instanceof ServerPlayer server) || !(wand.m_41720_() instanceof CastingWandItem item)
                || !level.m_8055_(clicked).m_60713_(TCArcane.ALCHEMICAL_CONSTRUCT.get())) return false;
        // The clicked construct may be the lower or the upper one: if the block under it is also a
        // construct, the click was on the upper one. Clicking at y=65 over a construct at y=64
        // gives lower y=64.
        BlockPos lower = level.m_8055_(clicked.m_7495_()).m_60713_(TCArcane.ALCHEMICAL_CONSTRUCT.get()) ? clicked.m_7495_() : clicked;
        // Needs a construct above lower and a crucible below it, and the player's saved knowledge
        // must list THAUMATORIUM. A player with no snapshot counts as not knowing it.
        if (!level.m_8055_(lower.m_7494_()).m_60713_(TCArcane.ALCHEMICAL_CONSTRUCT.get()) || !level.m_8055_(lower.m_7495_()).m_60713_(TCArcane.CRUCIBLE.get())
                || !KnowledgeSavedData.get(server.m_20194_()).snapshot(server.m_20148_()).map(known -> known.researchMarkers().contains("THAUMATORIUM")).orElse(false))
            return false;
        // The cost is keyed by Aspect, looked up by tag in the catalogue, giving ignis 15 and aqua
        // 30.
        Map<Aspect, Integer> cost = new LinkedHashMap<>();
        FORMING_COST.forEach((tag, vis) -> cost.put(TCAspects.catalog().require(tag), vis));
        // Paying comes after every block check and before any block is set, so a wand that cannot
        // pay leaves the world unchanged.
        if (!item.consumeForPlayer(wand, player, cost, true, true, true)) return false;
        Direction face = context.m_43719_();
        // A click on a horizontal side faces that side. A top or bottom click takes FACING from
        // the player's m_6350_ passed through m_122424_.
        BlockState state = TCArcane.THAUMATORIUM.get().m_49966_().m_61124_(FACING, face.m_122434_().m_122479_() ? face : player.m_6350_().m_122424_());
        // The lower half is written first, then the upper half with UPPER set; both share one
        // FACING. Flag 3 updates neighbours and sends the change to clients.
        level.m_7731_(lower, state, 3);
        level.m_7731_(lower.m_7494_(), state.m_61124_(UPPER, true), 3);
        return true;
    }

    /** Both halves tick: the lower one works, an upper one without its controller turns back into a construct. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Only this block's own entity type gets a ticker. It runs for both halves and on both
        // sides, so tick() decides what each one does.
        return type == TCArcane.THAUMATORIUM_ENTITY.get() ? (world, pos, blockState, machine) -> ((ThaumatoriumBlockEntity) machine).tick() : null;
    }

    /** A matrix fitted or taken away beside either half changes at once how many recipes the controller may hold. */
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block changed, BlockPos from, boolean moving) { // neighborChanged
        // Runs on the server only, and only when the changed half finds its controller. The
        // recount always runs on the controller, so a matrix next to the upper half counts too.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof ThaumatoriumBlockEntity machine && machine.controller() != null)
            machine.process().refreshLimit(machine.controller());
    }

    /** Either half opens the controller's menu; the client finds the controller again from the position sent. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // PASS when there is no entity or no controller, for example an upper half whose lower
        // half is gone, so the click falls through to normal use.
        if (!(level.m_7702_(pos) instanceof ThaumatoriumBlockEntity machine) || machine.controller() == null) return InteractionResult.PASS;
        if (!level.f_46443_ && player instanceof ServerPlayer server) NetworkHooks.openScreen(server, machine, pos);
        // Client and server both report the click as handled, each with its own side's result.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * The machine's one slot is dropped once, from the controller, whichever half goes. Losing the
     * upper half turns the lower one back into an alchemical construct; an upper half left alone
     * does the same on its own next tick.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // Acts only when the block really goes away, not when it changes to another state of this
        // same block, so changing UPPER or FACING never drops items.
        if (!replacement.m_60713_(this) && level.m_7702_(pos) instanceof ThaumatoriumBlockEntity machine) {
            ThaumatoriumBlockEntity core = machine.controller();
            if (core != null) {
                // Slot 0 is taken out of the controller, so when the other half is removed it
                // finds the slot empty and cannot drop the item twice.
                ItemStack input = core.m_8016_(0);
                BlockPos at = core.m_58899_();
                // The item drops at the controller's position, even when it was the upper half
                // that was broken.
                Containers.m_18992_(level, at.m_123341_(), at.m_123342_(), at.m_123343_(), input);
            }
            // Setting the controller's block here runs this method again for the lower half. There
            // the slot is already empty and UPPER is false, so the chain stops.
            if (state.m_61143_(UPPER) && core != null) level.m_7731_(core.m_58899_(), TCArcane.ALCHEMICAL_CONSTRUCT.get().m_49966_(), 3);
        }
        // Called last so the block entity is still present while the drop above reads it.
        super.m_6810_(state, level, pos, replacement, moved);
    }
}
