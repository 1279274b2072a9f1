// Stand-in for Minecraft's ClipContext (host): a ray between two points and what it collides with.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final CollisionContext collisionContext;

    /** Fluids never stop a ray here: the stand-in world holds no fluid blocks. */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.collisionContext = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
    }

    public Vec3 m_45702_() { return from; } // getFrom
    public Vec3 m_45693_() { return to; } // getTo

    /** COLLIDER clips against the collision shape; OUTLINE and VISUAL against the outline, so blocks without collision (nodes, plants) are hit too. */
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) { // getBlockShape
        // Minecraft's VISUAL uses the block's visual shape, which by default is its collision
        // shape, not the outline used here.
        return block == Block.COLLIDER ? state.m_60742_(level, pos, collisionContext) : state.m_60734_().m_5940_(state, level, pos, collisionContext);
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL }

    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
