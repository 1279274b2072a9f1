// Stand-in for Minecraft's LevelAccessor (host): a world that can be read and changed, with its difficulty and light.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;

public interface LevelAccessor extends LevelReader {
    Difficulty m_46791_(); // getDifficulty
    int m_46803_(BlockPos pos); // getMaxLocalRawBrightness
    boolean m_7731_(BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags); // setBlock
    void m_186460_(BlockPos pos, net.minecraft.world.level.block.Block block, int delay); // scheduleTick
}
