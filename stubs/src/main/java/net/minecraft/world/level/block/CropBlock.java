// Stand-in for Minecraft's CropBlock (host): a farmland plant that ripens through ages 0 to 7; broken ripe it drops its produce and seeds, otherwise a seed. A random tick (the growth lamp gives one) grows it one age step.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends BushBlock implements BonemealableBlock {
    public static final IntegerProperty f_52244_ = IntegerProperty.m_61631_("age", 0, 7); // AGE

    /** What a ripe crop gives besides seeds; null: the seed item itself, as carrots and potatoes are. */
    private final Supplier<Item> produce;

    public CropBlock(BlockBehaviour.Properties properties) { this(properties, null); }

    /** Host side: a crop whose produce is another item than its seed, as wheat's is. */
    public CropBlock(BlockBehaviour.Properties properties, Supplier<Item> produce) {
        super(properties);
        this.produce = produce;
        m_49959_(new BlockState(this, Map.of(f_52244_, 0)));
    }

    /** mayPlaceOn: farmland only. */
    @Override protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) { return state.m_60713_(Blocks.f_50093_); }

    public boolean m_52307_(BlockState state) { return state.m_61143_(f_52244_) >= 7; } // isMaxAge

    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean clientSide) { return !m_52307_(state); }

    /** The game's growth chance (light, farmland around) is left out: every random tick is one age step. */
    @Override public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!m_52307_(state)) level.m_7731_(pos, state.m_61124_(f_52244_, state.m_61143_(f_52244_) + 1), 2);
    }

    /**
     * As the game's crop loot: ripe, one produce and 0 to 3 seeds (three tries at 4 in 7); unripe,
     * one seed. The seed is the block's item.
     */
    @Override public List<ItemStack> drops(BlockState state, ServerLevel level, BlockPos pos) {
        List<ItemStack> drops = new ArrayList<>();
        Item seed = m_5456_();
        if (!m_52307_(state)) {
            drops.add(new ItemStack(seed));
            return drops;
        }
        // The game's potatoes may also drop a poisonous potato; no crop here does.
        drops.add(new ItemStack(produce == null ? seed : produce.get()));
        int seeds = 0;
        // The game's loot adds one try per fortune level on the tool, but here it is always three.
        for (int i = 0; i < 3; i++) if (level.f_46441_.m_188501_() < 0.5714286F) seeds++;
        if (seeds > 0) drops.add(new ItemStack(seed, seeds));
        return drops;
    }
}
