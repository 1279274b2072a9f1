/*
 * Checks that two linked item mirrors carry dropped items from one to the other as the server
 * ticks, and what happens when the receiving mirror is broken. Each test starts a server on its
 * own temporary world and calls link so a mirror stands at first and a second mirror is placed at
 * second from the same stack. It then spawns item entities inside the block at first and counts
 * stack sizes in each mirror's block with items.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

class ItemMirrorTest {
    @TempDir Path world;
    /**
     * The mirrors are ten blocks apart on x at the same height, and the spawn point 0.5, 65.5, 0.5
     * lies inside the block at first.
     */
    private final BlockPos first = new BlockPos(0, 65, 0), second = new BlockPos(10, 65, 0);

    @Test void anItemDroppedIntoAMirrorComesOutOfItsLinkedMirror() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            link(server);
            level.m_7967_(new ItemEntity(level, 0.5, 65.5, 0.5, new ItemStack(Items.f_42416_, 3)));
            // Thirty ticks is more than the 20 ticks the receiving mirror holds items, so all 3
            // items are out at second by the checks.
            server.tick(30);
            assertEquals(0, items(level, first));
            assertEquals(3, items(level, second));
        }
    }

    @Test void aBrokenMirrorDropsWhatWasStillToComeOutAndItsPartnerSendsNoMore() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            link(server);
            level.m_7967_(new ItemEntity(level, 0.5, 65.5, 0.5, new ItemStack(Items.f_42416_, 3)));
            // Queued at the second mirror, which lets nothing out in its first 20 ticks.
            server.tick(2);
            // Two ticks in, the 3 items are still held by the second mirror, so finding 3 at
            // second after it is replaced shows they were dropped when it broke.
            level.m_7731_(second, Blocks.f_50016_.m_49966_(), 3);
            assertEquals(3, items(level, second));
            // Items thrown in after the break stay at first: the 2 spawned here are all counted
            // there 30 ticks later.
            level.m_7967_(new ItemEntity(level, 0.5, 65.5, 0.5, new ItemStack(Items.f_42416_, 2)));
            server.tick(30);
            assertEquals(2, items(level, first));
        }
    }

    /** The player uses a stack of mirrors on the first mirror, then places the second from it. */
    private void link(TestServer server) {
        var level = server.server().m_129783_();
        var player = server.player();
        level.m_7731_(first, TCArcane.ITEM_MIRROR.get().m_49966_(), 3);
        ItemStack mirrors = new ItemStack(TCItems.ITEM_MIRROR.get(), 2);
        player.m_21008_(InteractionHand.MAIN_HAND, mirrors);
        // The stack is used on first before the placement below, so the second mirror is placed
        // from a stack that has already been used on first.
        TCItems.ITEM_MIRROR.get().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(first), Direction.UP, first, false)));
        TCItems.ITEM_MIRROR.get().m_40576_(new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, mirrors, second));
        server.tick(1);
    }

    private static int items(ServerLevel level, BlockPos at) {
        // The count adds stack sizes rather than entities, so one entity holding 3 items counts 3,
        // and only entities inside the one-block box at the position are seen.
        return level.m_45976_(ItemEntity.class, new AABB(at)).stream().mapToInt(item -> item.m_32055_().m_41613_()).sum();
    }
}
