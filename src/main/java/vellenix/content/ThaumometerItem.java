/*
 * Drives a held scan through the item-use cycle: using the item starts a ServerScanSession, each
 * use tick advances it, and releasing it cancels it. SCANS links a server player to their session
 * between those calls, and an entry exists only while that scan is in the SCANNING state. When the
 * session ends, the item stops the use and sends the player any result and clue over TCNetwork.
 */
package vellenix.content;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import vellenix.network.CluePacket;
import vellenix.network.ScanFeedbackPacket;
import vellenix.network.TCNetwork;
import vellenix.research.ScanProgress;
import vellenix.research.ScanRules;
import vellenix.research.ServerScanSession;

/**
 * The thaumometer. Held up, it scans what the player looks at until the scan completes, the target
 * is lost or the player lets go (see ServerScanSession); held in either hand, its lens shows the
 * aspects of what was scanned (see ThaumometerLens).
 */
public class ThaumometerItem extends Item {
    /** Long enough that only letting go or the scan ending stops the use. */
    private static final int USE_TICKS = 72000;
    /** The running scan of each player; weak, so a player who leaves takes theirs along. */
    private static final Map<ServerPlayer, ServerScanSession> SCANS = new WeakHashMap<>();

    public ThaumometerItem() {
        // The item stacks to one.
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public int m_8105_(ItemStack stack) { return USE_TICKS; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer server) {
            // A new session on every use; the put below replaces any earlier entry for the same
            // player.
            ServerScanSession scan = new ServerScanSession(server);
            ScanProgress.State state = scan.begin();
            if (state == ScanProgress.State.KNOWN) known(server);
            // Any state but SCANNING, KNOWN included, ends here without starting the use or
            // storing a session.
            if (state != ScanProgress.State.SCANNING) return InteractionResultHolder.m_19100_(player.m_21120_(hand));
            SCANS.put(server, scan);
        }
        // Also reached on the client, where no session exists; the client keeps the use going
        // while the server runs the scan.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public void m_5929_(Level level, LivingEntity living, ItemStack stack, int remaining) {
        // Client ticks and players with no running scan are ignored.
        if (!(living instanceof ServerPlayer server) || !SCANS.containsKey(server)) return;
        ServerScanSession.Update update = SCANS.get(server).tick();
        if (update.state() == ScanProgress.State.SCANNING) return;
        // The entry is removed before the use is stopped, so m_5551_ finds no session for this
        // player and never cancels a scan that has already finished.
        SCANS.remove(server);
        server.m_5810_();
        if (update.state() == ScanProgress.State.KNOWN) known(server);
        // The result and the clue are each optional; one, both or neither may be sent.
        update.result().ifPresent(result -> TCNetwork.send(server, ScanFeedbackPacket.from(result)));
        update.clue().ifPresent(research -> TCNetwork.send(server, new CluePacket(research)));
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int remaining) {
        // Letting go early cancels the session and removes its entry.
        if (living instanceof ServerPlayer server && SCANS.containsKey(server)) SCANS.remove(server).cancel();
    }

    private static void known(ServerPlayer player) {
        // The same message as the KNOWN case at the start of a use, with an empty list.
        TCNetwork.send(player, new ScanFeedbackPacket(ScanRules.Status.KNOWN, "tc.knownobject", List.of()));
    }
}
