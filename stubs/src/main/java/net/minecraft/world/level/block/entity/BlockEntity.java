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
    /** The same position and level as f_58858_ and f_58857_, under the official names some of the mod's files use; setLevel keeps both. */
    protected final BlockPos worldPosition;
    protected Level level;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.worldPosition = f_58858_;
        this.blockState = state;
    }

    public BlockEntityType<?> m_58903_() { return type; } // getType
    public BlockPos m_58899_() { return f_58858_; } // getBlockPos
    public Level m_58904_() { return f_58857_; } // getLevel
    public void m_142339_(Level level) { f_58857_ = level; this.level = level; } // setLevel
    public BlockState m_58900_() { return blockState; } // getBlockState
    /** The level hands the entity its block's new state when the block changes but stays the same block. */
    public void m_155250_(BlockState state) { blockState = state; } // setBlockState
    /**
     * Does nothing here; Minecraft's marks the chunk as needing a save and updates comparators
     * next to the block.
     */
    public void m_6596_() {} // setChanged
    public BlockState getBlockState() { return m_58900_(); }
    public void setChanged() { m_6596_(); }

    private boolean removed;

    public boolean m_58901_() { return removed; } // isRemoved
    public boolean isRemoved() { return m_58901_(); }
    /**
     * Only sets the flag; Forge's setRemoved also invalidates the entity's capabilities.
     */
    public void m_7651_() { removed = true; } // setRemoved

    /** Forge's hook once the entity is in a loaded level; the base has nothing to set up. */
    public void onLoad() {}

    /** The base saves nothing of its own here; subclasses add their fields. Each SRG member forwards to its official twin, so an override under either name runs. */
    protected void m_183515_(CompoundTag tag) { saveAdditional(tag); } // saveAdditional
    protected void saveAdditional(CompoundTag tag) {}
    public void m_142466_(CompoundTag tag) { load(tag); } // load
    public void load(CompoundTag tag) {}
    public final CompoundTag m_187482_() { // saveWithoutMetadata
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }
    public final CompoundTag saveWithoutMetadata() { return m_187482_(); }

    /** What a client gets with the chunk; the base sends an empty tag. */
    public CompoundTag m_5995_() { return getUpdateTag(); } // getUpdateTag
    public CompoundTag getUpdateTag() { return new CompoundTag(); }
    /** The base sends no update packet. */
    public Packet<?> m_58483_() { return getUpdatePacket(); } // getUpdatePacket
    public Packet<?> getUpdatePacket() { return null; }

    /** A block event (Level.blockEvent) reached the entity; the base handles none. */
    public boolean m_7531_(int id, int value) { return false; } // triggerEvent

    /** Forge: the box a renderer culls the entity by; the base is its own block's cell. */
    public net.minecraft.world.phys.AABB getRenderBoundingBox() { return new net.minecraft.world.phys.AABB(f_58858_); }
    /** Forge: the chunk holding the entity unloaded; the base has nothing to let go. */
    public void onChunkUnloaded() {}
    /** Forge: capabilities handed out are dropped, and given anew on revive; the base offers none. */
    public void invalidateCaps() {}
    public void reviveCaps() {}

    /** Plain block entities offer no capabilities. */
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) { return LazyOptional.empty(); }
}
