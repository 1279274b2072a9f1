/*
 * A table's state says through PART whether it is a plain table or one half of a two-block
 * research table. On both halves, FACING points from the master to the extension. Scribing tools
 * pair a plain table with the first plain neighbour found, and using either half afterwards opens
 * the menu of the master's block entity. The removal hook drops a demoted master's slots and turns
 * the surviving half back into a plain table, so a pair never outlives either of its blocks.
 */
package vellenix.content;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The wooden table. Scribing tools used on a plain table beside another make the two a research
 * table: the clicked one becomes the MASTER, which keeps the table's slots and bonuses, and the
 * other its EXTENSION, FACING the way from the master to the extension. Every part keeps a block
 * entity so the table can change part in place; only the master's one works.
 */
public class TableBlock extends BaseEntityBlock {
    /**
     * Block state files and saved states store these lowercase names, such as master for MASTER,
     * so renaming a constant breaks both.
     */
    public enum Part implements StringRepresentable {
        TABLE, MASTER, EXTENSION;

        @Override public String m_7912_() { return name().toLowerCase(Locale.ROOT); }
    }

    public static final EnumProperty<Part> PART = EnumProperty.m_61587_("part", Part.class);
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /** The sides a plain table looks for its partner on, in this order. */
    private static final List<Direction> SIDES = List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);

    public TableBlock() {
        super(BlockBehaviour.Properties.m_284310_());
        m_49959_(this.f_49792_.m_61090_().m_61124_(PART, Part.TABLE).m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(PART, FACING); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ResearchTableBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The same ticker goes to every part in every level, so the block entities of plain tables
        // and extensions are ticked too.
        return type == TCTables.TABLE_ENTITY.get() ? (world, pos, blockState, table) -> ResearchTableBlockEntity.tick(world, pos, blockState, (ResearchTableBlockEntity) table) : null;
    }

    /** The position of the master of a research table part. */
    private static BlockPos master(BlockState state, BlockPos pos) {
        // For example, a master at (0,64,0) paired east has its extension at (1,64,0) with FACING
        // EAST, and one step west from the extension returns (0,64,0). A master or a plain table
        // is its own master.
        return state.m_61143_(PART) == Part.EXTENSION ? pos.m_121945_(state.m_61143_(FACING).m_122424_()) : pos;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (state.m_61143_(PART) == Part.TABLE) {
            if (!ScribingToolsItem.accepts(player.m_21120_(hand))) return InteractionResult.PASS;
            // The first plain table in SIDES order wins, so with plain tables both north and
            // south, the north one becomes the extension.
            for (Direction side : SIDES) {
                BlockPos other = pos.m_121945_(side);
                BlockState there = level.m_8055_(other);
                if (!there.m_60713_(this) || there.m_61143_(PART) != Part.TABLE) continue;
                if (!level.f_46443_) {
                    // The clicked table is set first, which runs the removal hook with this block
                    // as the replacement, so nothing drops and no partner is reset.
                    level.m_7731_(pos, state.m_61124_(PART, Part.MASTER).m_61124_(FACING, side), 3);
                    level.m_7731_(other, there.m_61124_(PART, Part.EXTENSION).m_61124_(FACING, side), 3);
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
            return InteractionResult.PASS;
        }
        BlockPos at = master(state, pos);
        // The click passes when an extension's master is gone or is not a
        // ResearchTableBlockEntity, or when owner() is false.
        if (!(level.m_7702_(at) instanceof ResearchTableBlockEntity table) || !table.owner()) return InteractionResult.PASS;
        if (!level.f_46443_ && player instanceof ServerPlayer server) NetworkHooks.openScreen(server, table, at);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * A master that stops being one drops its slots. A research table part that is removed turns
     * its partner back into a plain table.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        boolean stays = replacement.m_60713_(this);
        // This also fires when a surviving master is demoted to TABLE, so a master left alone
        // still drops its slots.
        if (state.m_61143_(PART) == Part.MASTER && (!stays || replacement.m_61143_(PART) != Part.MASTER)
                && level.m_7702_(pos) instanceof ResearchTableBlockEntity table) table.dropContents();
        // Only a block that is actually leaving resets its partner. The demotion below replaces
        // the partner with this same block, so the partner's hook stops here and the two calls
        // never recurse.
        if (!stays && state.m_61143_(PART) != Part.TABLE) {
            BlockPos partner = state.m_61143_(PART) == Part.MASTER ? pos.m_121945_(state.m_61143_(FACING)) : master(state, pos);
            BlockState there = level.m_8055_(partner);
            if (there.m_60713_(this) && there.m_61143_(PART) != Part.TABLE) level.m_7731_(partner, there.m_61124_(PART, Part.TABLE), 3);
        }
        // This stays last because the parent call discards the block entity when the block
        // changes, and dropContents above reads that block entity first.
        super.m_6810_(state, level, pos, replacement, moved);
    }
}
