// Stand-in for Minecraft's SlabBlock (host): a half block, in the lower or upper half of its cell, or both halves (double).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block {
    public static final EnumProperty<SlabType> f_56353_ = EnumProperty.m_61587_("type", SlabType.class); // TYPE

    public SlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_56353_, SlabType.BOTTOM));
    }

    /**
     * Registers only the type; Minecraft's slab also registers a waterlogged property.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_56353_); }

    /** The half (or the whole cell) the slab fills, for collision and outline alike. */
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.m_61143_(f_56353_)) {
            case BOTTOM -> Shapes.m_83048_(0.0D, 0.0D, 0.0D, 1.0D, 0.5D, 1.0D);
            case TOP -> Shapes.m_83048_(0.0D, 0.5D, 0.0D, 1.0D, 1.0D, 1.0D);
            case DOUBLE -> Shapes.m_83144_();
        };
    }

    /**
     * Ignores the block's collision flag, where Minecraft's base collision shape is empty for a
     * block made without collision.
     */
    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return m_5940_(state, level, pos, context); }
}
