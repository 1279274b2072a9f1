/*
 * Implements flux goo as a finite fluid block whose QUANTA level drives its behaviour: it slows
 * and weakens entities inside it, feeds thaumic slimes, and on each tick flows and then may spawn
 * slimes, taint the area or thin out. Random and scheduled ticks share one routine. That routine
 * calls the parent flow first and then reads the block state again, because after flowing the goo
 * may no longer be at this position. The fluid state is TCFluids.GOO with the same QUANTA. Both
 * shapes are empty, so entities pass into the goo.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import vellenix.client.CrucibleEffects;
import vellenix.config.TCConfig;

public class FluxGooBlock extends FiniteFluidBlock {

    public FluxGooBlock() {
        // The state-dependent function here maps QUANTA to (QUANTA - 1) * 7 / 8 in integer math,
        // so 8 quanta give 6 and 1 quanta gives 0.
        super(BlockBehaviour.Properties.m_284310_()
            .m_60910_()
            .m_60955_()
            .m_222994_()
            .m_60977_()
            .m_278166_(PushReaction.DESTROY)
            .m_60953_(state -> (state.m_61143_(QUANTA) - 1) * 7 / 8)
            , 8, 6000);
    }

    @Override
    protected int density(BlockState state) {
        // f_49990_ states report the largest int as their density, so no other density the parent
        // compares against them can exceed it.
        return state.m_60713_(Blocks.f_49990_) ? Integer.MAX_VALUE : super.density(state);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return TCFluids.GOO.get().m_76145_().m_61124_(QUANTA, state.m_61143_(QUANTA));
    }

    /// Thin layers (quanta ≤ 2) can be replaced by placed blocks.
    @Override
    public boolean m_6864_(BlockState state, BlockPlaceContext ctx) {
        return state.m_61143_(QUANTA) <= 2;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // With no collision shape, entities sink into the goo, and the movement slowdown in
        // m_7892_ applies instead.
        return Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83040_();
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // metadata is QUANTA - 1, so QUANTA 1 maps to 0.
        final var metadata = state.m_61143_(QUANTA) - 1;
        if (entity instanceof ThaumicSlimeEntity slime) {
            // The slime grows only on the server, only while it is smaller than metadata, and only
            // on a coin flip: goo at QUANTA 5 (metadata 4) can grow a slime up to size 4.
            if (!level.f_46443_ && slime.slimeSize() < metadata && level.f_46441_.m_188499_()) {
                slime.setSlimeSize(slime.slimeSize() + 1);
                // Absorbs by one quanta. We return air if there's no goo left.
                if (metadata > 1) {
                    // Writing metadata back lowers QUANTA by exactly one, so QUANTA 4 becomes 3;
                    // at QUANTA 2 (metadata 1) the block becomes air instead.
                    level.m_7731_(pos, state.m_61124_(QUANTA, metadata), 3);
                } else {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        } else {
            // Thicker goo slows horizontal movement more.
            final double factor = 1 - state.m_61143_(QUANTA) / 8.0;
            entity.m_20256_(entity.m_20184_().m_82542_(factor, 1, factor));

            if (!level.f_46443_ && entity instanceof LivingEntity living) {
                // Lasts 600 ticks with amplifier metadata / 3, so QUANTA 8 gives amplifier 2 and
                // QUANTA 1 to 3 give 0.
                final var effect = new MobEffectInstance(TCEffects.VIS_EXHAUST.get(), 600, metadata / 3, true, true);
                // An empty curative list means no item removes the effect early.
                effect.setCurativeItems(List.of());
                living.m_7292_(effect);
            }
        }
    }

    /// Flows, then may spawn slimes, spread taint, or thin out and release flux gas above.
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource rand) {
        flow(level, pos, rand);
        final var block = level.m_8055_(pos);
        // Read again after flowing: if the goo has left this position, metadata is 0.
        final int metadata = block.m_60713_(this) ? block.m_61143_(QUANTA) - 1 : 0;
        // canSpawn checks the position above; it gates slimes, taint and the release of flux gas.
        final boolean canSpawn = level.m_46859_(pos.m_7494_());

        // Middle goo (metadata 2 to 5) spawns a size-1 slime one time in 25; when that draw fails,
        // control falls through to the thinning branch, which thick goo with a blocked top also
        // reaches.
        if (metadata >= 2 && metadata < 6 && canSpawn && rand.m_188503_(25) == 0) {
            spawnSlime(level, pos, 1);
        } else if (metadata >= 6 && canSpawn) {
            // Thick goo (metadata 6 or more) with space above tries a size-2 slime one time in 25,
            // or else taint one time in 50 when enabled; it never thins while canSpawn is true.
            if (rand.m_188503_(25) == 0) {
                spawnSlime(level, pos, 2);
            } else if (TCConfig.SERVER.taintFromFlux.get() && rand.m_188503_(50) == 0) {
                // Taint the biome column and grow fibres here
                WorldBiomeChanges.changeColumn(level, pos, TCBiomes.TAINTED_LAND);
                final var tainted = TCArcane.TAINT_FIBRES.get();
                final var fibre = TaintFibreBlock.faces(tainted.m_49966_(), level, pos);
                level.m_7731_(pos, fibre, 3);
                level.m_7696_(pos, tainted, 1, 0);
            }
        } else if (rand.m_188503_(30) == 0) {
            // Nothing to thin if the goo has flowed away.
            if (!block.m_60713_(this)) return;
            else if (metadata == 0) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            else {
                // The level drops by one QUANTA, so QUANTA 3 becomes 2.
                level.m_7731_(pos, block.m_61124_(QUANTA, metadata), 3);
                // Half of the thinning steps that have room above also place flux gas there.
                if (rand.m_188499_() && canSpawn) {
                    level.m_7731_(pos.m_7494_(), TCArcane.FLUX_GAS.get().m_49966_(), 3);
                }
            }
        }
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource rand) {
        // Scheduled ticks behave like random ticks
        m_213897_(state, level, pos, rand);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rand) {
        // Passes metadata (QUANTA - 1) to the goo effects at this position.
        CrucibleEffects.goo(level, pos, state.m_61143_(QUANTA) - 1);
    }

    private void spawnSlime(ServerLevel level, BlockPos pos, int size) {
        final var slime = TCEntities.THAUMIC_SLIME.get().m_20615_(level);
        if (slime == null) return;

        // The slime is placed at the block's horizontal centre and at the block's lower y.
        slime.m_7678_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, 0, 0);
        slime.setSlimeSize(size);
        // We only decay away if we actually spawn the slime
        if (!level.m_7967_(slime)) return;
        // The whole goo block is removed whatever its QUANTA, and the sound plays only after a
        // successful spawn.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        slime.m_5496_(TCSounds.GORE.get(), 1.f, 1.f);
    }
}
