/*
 * Returns a new array of eleven game blocks on each call, so a caller may change its copy without
 * affecting later callers.
 */
package vellenix.data;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The game's blocks of TC4's rock and ground materials, which the excavation focus digs at full speed. */
public final class ExcavationMaterials {
    private ExcavationMaterials() {}

    public static Block[] vanilla() {
        return new Block[] {Blocks.f_50069_, Blocks.f_50652_, Blocks.f_50079_, Blocks.f_50222_, Blocks.f_50223_, Blocks.f_50224_,
                Blocks.f_50225_, Blocks.f_50080_, Blocks.f_50493_, Blocks.f_50440_, Blocks.f_50093_};
    }
}
