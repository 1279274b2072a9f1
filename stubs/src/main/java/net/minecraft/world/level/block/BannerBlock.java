// Stand-in for Minecraft's BannerBlock (host): a standing banner, turned in sixteenths of a full turn.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Takes no dye colour and keeps the whole-cube outline; the game's banner has a colour and a
 * narrow post shape.
 */
public class BannerBlock extends Block implements EntityBlock {
    public static final IntegerProperty ROTATION = IntegerProperty.m_61631_("rotation", 0, 15);

    public BannerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Set directly, as m_7926_ adds no ROTATION.
        m_49959_(new BlockState(this, Map.of(ROTATION, 0)));
    }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BannerBlockEntity(pos, state); }

    /** Nothing collides with a banner. */
    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83040_(); }

    /** It stands on a block with a sturdy top. */
    @Override public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
    }
}
