/*
 * Defines a finite liquid block whose amount lives in the QUANTA property, with CAPACITY handed to
 * FiniteFluidBlock. Both tick overrides hand off to the inherited flow, touching it hurts living
 * entities in proportion to QUANTA, its fluid state mirrors QUANTA into TCFluids.DEATH, and only a
 * block at capacity() can be scooped into a bucket.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import vellenix.client.AlchemyBubbleParticles;

public class LiquidDeathBlock extends FiniteFluidBlock implements BucketPickup {

	static final int CAPACITY = 4;

	public LiquidDeathBlock() {
		// The per-state value is (QUANTA - 1) * 8 / CAPACITY in integer math, capped at 15: QUANTA
		// 4 gives 3 * 8 / 4 = 6, and QUANTA 1 gives 0.
		super(BlockBehaviour.Properties.m_284310_()
				                .m_60910_().m_60955_().m_222994_().m_280170_()
				                .m_60977_().m_278166_(PushReaction.DESTROY)
				                .m_60953_(state -> Math.min(15, (state.m_61143_(QUANTA) - 1) * 8 / CAPACITY)), 1000, 1500, CAPACITY);
	}

	@Override
	public boolean liquidMaterial() {
		return true;
	}

	@Override
	public FluidState m_5888_(BlockState state) {
		// QUANTA is copied across so the fluid state reports the same amount as the block.
		return TCFluids.DEATH.get().m_76145_().m_61124_(QUANTA, state.m_61143_(QUANTA));
	}

	@Override
	public VoxelShape m_5940_(BlockState state,
	                          BlockGetter level, BlockPos pos, CollisionContext context) {
		return Shapes.m_83040_();
	}

	@Override
	public void m_213897_(BlockState state,
	                      ServerLevel level, BlockPos pos, RandomSource random) {
		// Both tick overrides run the same flow, so spreading does not depend on which tick path
		// fires.
		flow(level, pos, random);
	}

	@Override
	public void m_213898_(BlockState state,
	                      ServerLevel level, BlockPos pos, RandomSource random) {
		flow(level, pos, random);
	}

	@Override
	public void m_7892_(BlockState state,
	                    Level level, BlockPos pos, Entity entity) {
		// Skipped when level.f_46443_ is true; the damage amount equals QUANTA, so QUANTA 4 deals
		// 4 and QUANTA 1 deals 1.
		if (!level.f_46443_ && entity instanceof LivingEntity living)
			living.m_6469_(LiquidDeathDrops.source(level), state.m_61143_(QUANTA));
	}

	@Override
	public ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state) {
		// Pickup needs this block type at capacity() and a world state at pos that still equals
		// the given state; partial amounts yield ItemStack.f_41583_.
		if (state.m_60713_(this) && state.m_61143_(QUANTA) == capacity() && level.m_8055_(pos).equals(state)) {
			// The bucket is handed out only after the block was actually replaced with flag 3, so
			// a failed set cannot create liquid from nothing.
			if (!level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3))
				return ItemStack.f_41583_;
			return new ItemStack(TCItems.LIQUID_DEATH_BUCKET.get());
		}
		return ItemStack.f_41583_;
	}

	@Override
	public Optional<SoundEvent> m_142298_() {
		return Optional.empty();
	}

	@Override
	public void m_214162_(BlockState state,
	                      Level level, BlockPos pos, RandomSource random) {
		// Particles receive QUANTA - 1, e.g. 3 for QUANTA 4.
		AlchemyBubbleParticles.liquidDeath(level, pos, state.m_61143_(QUANTA) - 1, random);
	}
}
