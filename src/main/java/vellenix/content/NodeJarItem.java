/*
 * Item that releases the node stored in its tag. useOn finds the space in front of the clicked
 * face, places an aura node block there on the server, and configures it from NodeJarData. Outside
 * creative mode, each release uses up one jar.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** A jarred aura node; its tag holds the node (see NodeJarData). Used on a block, it sets the node free in the space before that face. */
public class NodeJarItem extends Item implements StoredAspectItem {
    public NodeJarItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) { // useOn
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        // A space that is not air fails on both sides, so a node is never placed into an occupied
        // block.
        if (!level.m_46859_(pos)) return InteractionResult.FAIL;
        // The client stops here with a success result; only the server places and configures the
        // node.
        if (level.f_46443_) return InteractionResult.m_19078_(true);
        ItemStack stack = context.m_43722_();
        // A stack without a tag is read from an empty tag, so its type is normal and it has no
        // modifier.
        CompoundTag tag = stack.m_41782_() ? stack.m_41783_() : new CompoundTag();
        NodeJarData node = NodeJarData.read(tag);
        level.m_7731_(pos, TCArcane.AURA_NODE.get().m_49966_(), 3);
        if (level.m_7702_(pos) instanceof AuraNodeBlockEntity released)
            // A jar without its node's id gives the node the id of where it now stands.
            released.configure(node.aspects(), AuraNodeType.named(node.type()), node.modifier(), tag.m_128441_("nodeid") ? tag.m_128461_("nodeid") : released.nodeId(), true);
        Player player = context.m_43723_();
        // With no player, the jar is always used up; a player keeps it only when the ability flag
        // checked here is set.
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(false);
    }
}
