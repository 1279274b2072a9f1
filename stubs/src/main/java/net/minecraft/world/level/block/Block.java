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

public class Block extends BlockBehaviour implements ItemLike, IForgeBlock {
    private static final FluidState NO_FLUID = new FluidState(true);
    private BlockState defaultState = new BlockState(this);
    private final Holder.Reference<Block> holder = new Holder.Reference<>((ForgeRegistry<Block>) ForgeRegistries.BLOCKS, this);

    public Block(BlockBehaviour.Properties properties) { super(properties); }

    /** Host side: a block with the default properties, as the stand-in's own blocks are made. */
    public Block() { this(BlockBehaviour.Properties.m_284310_()); }

    protected final void m_49959_(BlockState state) { defaultState = state; } // registerDefaultState

    public BlockState m_49966_() { return defaultState; } // defaultBlockState
    public Holder.Reference<Block> m_204297_() { return holder; } // builtInRegistryHolder

    /** "block.<namespace>.<path>" from the registry id. */
    public String m_7705_() { // getDescriptionId
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }

    public MutableComponent m_49954_() { return Component.m_237115_(m_7705_()); } // getName

    /** The item that registered itself as this block's (Item.f_41373_), or air. */
    @Override public Item m_5456_() { return Item.f_41373_.getOrDefault(this, net.minecraft.world.item.Items.f_41852_); }

    /** A whole cube unless the block says otherwise, or nothing for a block made without collision. */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return f_60443_ ? Shapes.m_83144_() : Shapes.m_83040_(); } // getCollisionShape

    public FluidState m_5888_(BlockState state) { return NO_FLUID; } // getFluidState

    /** Whether the block can stay at the position; most blocks can stand anywhere. */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; } // canSurvive
}
