/*
 * Sapling that grows one of two magical trees in two steps. The random tick checks the light and a
 * one-in-seven roll, then advanceTree either raises STAGE from 0 to 1 or clears the spot and asks
 * the chosen Tree to grow. Each Tree constant holds its species' growth call, which returns
 * whether a tree was placed. A false result makes advanceTree put the sapling back as it was.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A greatwood or silverwood sapling. In enough light it grows as a vanilla sapling does: a random
 * tick in seven advances its stage, and the next grows the tree in its place.
 */
public class MagicalSaplingBlock extends SaplingBlock {
    /**
     * Only two values: 0 is a fresh sapling, and 1 grows into a tree on its next successful tick.
     */
    public static final IntegerProperty STAGE = IntegerProperty.m_61631_("stage", 0, 1);

    public enum Tree {
        GREATWOOD {
            @Override boolean grow(ServerLevel level, BlockPos pos, RandomSource random) { return GreatwoodGrowth.grow(level, pos, random); }
        },
        SILVERWOOD {
            // The same size as the silverwood feature (MagicalTreeFeature.Kind.SILVERWOOD).
            @Override boolean grow(ServerLevel level, BlockPos pos, RandomSource random) { return SilverwoodGrowth.natural(level, pos, random, 7, 4); }
        };

        /**
         * Returns true when the tree was placed; the sapling's spot is already air when this runs.
         */
        abstract boolean grow(ServerLevel level, BlockPos pos, RandomSource random);
    }

    private final Tree tree;

    public MagicalSaplingBlock(Tree tree) {
        super(BlockBehaviour.Properties.m_284310_().m_60977_());
        this.tree = tree;
        // Registers STAGE 0 as the default state, so a newly placed sapling always starts at the
        // first stage.
        m_49959_(this.f_49792_.m_61090_().m_61124_(STAGE, 0));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(STAGE); } // createBlockStateDefinition

    /**
     * Example: with light 9 and a roll of 0 out of 0..6, a stage-0 sapling moves to stage 1, and a
     * second such tick grows the tree, so on average fourteen lit ticks pass before growth.
     */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Light 9 or more above the sapling, as vanilla saplings need.
        if (level.m_46803_(pos.m_7494_()) >= 9 && random.m_188503_(7) == 0) advanceTree(level, pos, state, random);
    }

    /**
     * A first-stage sapling moves to the second stage; a second-stage one makes way for its tree.
     * The growth code needs the spot clear, and the sapling comes back if the tree does not fit.
     */
    public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.m_61143_(STAGE) == 0) {
            level.m_7731_(pos, state.m_61124_(STAGE, 1), 4);
            return;
        }
        // Cleared to air before growth is attempted, because the growth code needs the spot free.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 4);
        // On failure the original stage-1 state is restored, so the sapling tries again on a later
        // tick.
        if (!tree.grow(level, pos, random)) level.m_7731_(pos, state, 4);
    }
}
