// Stand-in for Minecraft's BlockEntity (host): the extra state of a block at one position, with Forge's capabilities.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos f_58858_; // worldPosition
    protected Level f_58857_; // level
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    public BlockEntityType<?> m_58903_() { return type; } // getType
    public BlockPos m_58899_() { return f_58858_; } // getBlockPos
    public Level m_58904_() { return f_58857_; } // getLevel
    public void m_142339_(Level level) { f_58857_ = level; } // setLevel
    public BlockState m_58900_() { return blockState; } // getBlockState
    public void m_6596_() {} // setChanged

    private boolean removed;

    public boolean m_58901_() { return removed; } // isRemoved
    public void m_7651_() { removed = true; } // setRemoved

    /** Forge's hook once the entity is in a loaded level; the base has nothing to set up. */
    public void onLoad() {}

    /** The base saves nothing of its own here; subclasses add their fields. */
    protected void m_183515_(CompoundTag tag) {} // saveAdditional
    public void m_142466_(CompoundTag tag) {} // load
    public final CompoundTag m_187482_() { // saveWithoutMetadata
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** What a client gets with the chunk; the base sends an empty tag. */
    public CompoundTag m_5995_() { return new CompoundTag(); } // getUpdateTag
    /** The base sends no update packet. */
    public Packet<?> m_58483_() { return null; } // getUpdatePacket

    /** Plain block entities offer no capabilities. */
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) { return LazyOptional.empty(); }
}
