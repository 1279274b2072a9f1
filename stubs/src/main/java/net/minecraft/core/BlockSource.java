// Stand-in for Minecraft's BlockSource (host): the dispenser a behaviour runs for: its level, position and state; the point is the block's centre.
package net.minecraft.core;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockSource extends Position {
    ServerLevel m_7727_(); // getLevel
    BlockPos m_7961_(); // getPos

    default BlockState m_6414_() { return m_7727_().m_8055_(m_7961_()); } // getBlockState
    @Override default double m_7096_() { return m_7961_().m_123341_() + 0.5D; } // x
    @Override default double m_7098_() { return m_7961_().m_123342_() + 0.5D; } // y
    @Override default double m_7094_() { return m_7961_().m_123343_() + 0.5D; } // z
}
