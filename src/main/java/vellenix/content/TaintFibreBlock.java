/*
 * The fibre block's state carries one flag per direction, each set when the neighbour that way can
 * hold it. faces(...) recomputes every flag from the world, while the survival check reads only
 * the stored flags. A state that never went through faces(...) therefore has no flags set and
 * cannot survive.
 */
package vellenix.content;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Taint fibres: a thin growth clinging to the faces of the solid blocks around it. */
public class TaintFibreBlock extends Block {
    /** One flag a side, in Direction order: the fibre lies on the neighbour that way. */
    private static final Map<Direction, BooleanProperty> FACES = faceProperties();

    public TaintFibreBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60910_().m_60955_());
        BlockState state = this.f_49792_.m_61090_();
        // All six flags start false, so the default state fails the survival check until
        // faces(...) fills it in.
        for (BooleanProperty face : FACES.values()) state = state.m_61124_(face, false);
        m_49959_(state);
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACES.values().toArray(BooleanProperty[]::new)); } // createBlockStateDefinition

    private static Map<Direction, BooleanProperty> faceProperties() {
        // Insertion follows the order of Direction.values(), which fixes the property order of the
        // state definition and the order faces(...) walks.
        Map<Direction, BooleanProperty> faces = new LinkedHashMap<>();
        for (Direction side : Direction.values()) faces.put(side, BooleanProperty.m_61465_(side.m_7912_()));
        return faces;
    }

    /** The state with a flag set for every neighbour whose facing side is sturdy enough to hold fibres. */
    public static BlockState faces(BlockState state, Level level, BlockPos pos) {
        for (Map.Entry<Direction, BooleanProperty> face : FACES.entrySet()) {
            BlockPos neighbour = pos.m_121945_(face.getKey());
            // Each neighbour is tested on the face turned back toward the fibre, so for UP the
            // block above is checked on its DOWN side. Every flag is overwritten, which clears a
            // side that has lost its support.
            state = state.m_61124_(face.getValue(), level.m_8055_(neighbour).m_60783_(level, neighbour, face.getKey().m_122424_()));
        }
        return state;
    }

    /** Fibres need at least one face to cling to. */
    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // This reads the stored flags rather than the world, so it is only as current as the last
        // faces(...) call.
        return FACES.values().stream().anyMatch(state::m_61143_);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    /** Event 1 is the sparkle of fresh fibres on clients; there is nothing to do on the server. */
    @Override
    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int data) {
        return id == 1;
    }
}
