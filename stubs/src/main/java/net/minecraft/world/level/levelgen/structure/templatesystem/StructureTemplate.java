// Stand-in for Minecraft's StructureTemplate (host): a structure file's size and blocks (the game's structure NBT layout: size, palette, blocks).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private Vec3i size = new Vec3i(0, 0, 0);
    private final List<Placed> blocks = new ArrayList<>();

    private record Placed(BlockPos pos, BlockState state) {}

    /** load: {size: [x, y, z], palette: [block states], blocks: [{pos: [x, y, z], state: palette index}]}. */
    public void m_74638_(HolderGetter<Block> lookup, CompoundTag tag) {
        ListTag dimensions = tag.m_128437_("size", 3);
        size = dimensions.size() == 3 ? new Vec3i(dimensions.m_128763_(0), dimensions.m_128763_(1), dimensions.m_128763_(2)) : new Vec3i(0, 0, 0);
        List<BlockState> palette = new ArrayList<>();
        // Only the single "palette" list is read, while the game also reads a "palettes" list.
        ListTag states = tag.m_128437_("palette", 10);
        for (int i = 0; i < states.size(); i++) palette.add(NbtUtils.m_247651_(lookup, states.m_128728_(i)));
        blocks.clear();
        ListTag entries = tag.m_128437_("blocks", 10);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.m_128728_(i);
            ListTag pos = entry.m_128437_("pos", 3);
            // A block entry's "nbt" data and the tag's "entities" are not read, unlike the game's
            // load.
            blocks.add(new Placed(new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)), palette.get(entry.m_128451_("state"))));
        }
    }

    public Vec3i m_163801_() { return size; } // getSize

    /** Host side: the template's blocks set with their lowest corner at origin (placeInWorld). */
    public void place(ServerLevel level, BlockPos origin) {
        for (Placed block : blocks) level.m_7731_(origin.m_121955_(block.pos()), block.state(), 2);
    }
}
