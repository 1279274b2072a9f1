/*
 * Runs at the end of each server tick and sends each player holding a thaumometer, in either hand,
 * a LensPacket for their current scan target. The packet is only sent when it differs from the
 * last one sent on that player's connection. SENT remembers the last packet per connection. Once
 * the thaumometer is no longer held, one empty-target packet goes out if it differs from the
 * stored one, and the entry is then dropped. Aspects and node details are filled in only when the
 * player's knowledge snapshot shows the target identity as scanned. Logout and server stop clear
 * SENT.
 */
package vellenix.research;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import vellenix.content.NodeJarData;
import vellenix.content.TCItems;
import vellenix.network.LensPacket;
import vellenix.network.TCNetwork;

import thaumcraft.api.research.ScannerViews;

public class ThaumometerLens {
    /**
     * Keys are compared by reference, so each live connection has its own entry.
     */
    private static final Map<Connection, LensPacket> SENT = new IdentityHashMap<>();

    private ThaumometerLens() {
    }

    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // The saved data is loaded at most once per tick, by the first player who gets past the
        // skip checks, and then reused.
        KnowledgeSavedData data = null;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            var connection = player.f_8906_.f_9742_;
            var held = player.m_21205_().m_150930_(TCItems.THAUMOMETER.get())
                || player.m_21206_().m_150930_(TCItems.THAUMOMETER.get());
            // A player who is not holding the thaumometer and has no entry has nothing to clear,
            // so no packet is built.
            if (!held && !SENT.containsKey(connection)) continue;
            // While held, refresh only on every other tick.
            if (held && SENT.containsKey(connection) && (player.f_19797_ & 1) != 0) continue;
            var selection = held ? ScanTargetSelector.select(player) : Optional.<ScanTargetSelector.Selection>empty();
            var name = selection.map(ScanTargetSelector.Selection::name).orElse(Component.m_237119_());
            List<LensPacket.Value> values = List.of();
            var details = Component.m_237119_();
            if (data == null) data = KnowledgeSavedData.get(player.m_20194_());
            var knowledge = data.snapshot(player.m_20148_());
            if (selection.isPresent()) {
                var target = selection.get().target();
                // A target without an identity, or a player without a snapshot, gets a name but no
                // aspect values.
                if (knowledge.isPresent() && target.identity()
                        .filter(identity -> knowledge.get().scanned(target.kind(), identity)).isPresent()) {
                    var node = selection.get().node();
                    // A node's own aspects take the place of the target's aspects.
                    var aspects = node.map(NodeJarData::aspects).orElseGet(target::aspects);
                    if (node.isPresent()) {
                        var nodeJar = node.get();
                        var component = Component.m_237115_("nodetype." + nodeJar.type() + ".name");
                        // Without a modifier, the details show only the node type.
                        if (nodeJar.modifier() != null) {
                            component.m_130946_(", ").m_7220_(Component.m_237115_("nodemod." + nodeJar.modifier() + ".name"));
                        }
                        details = component;
                    }
                    values = aspects.alphabetical().stream().map(aspect -> new LensPacket.Value(aspect.tag(), aspects.amount(aspect))).toList();
                    // A scanned target with no aspects gets a placeholder value. This keeps its
                    // list non-empty, unlike an unscanned target's list.
                    if (values.isEmpty()) values = List.of(new LensPacket.Value("_empty", 0));
                }
            }
            var base = new LensPacket(player.m_9236_().m_46472_().m_135782_(), name, values, details);
            // ScannerViews.lens gets the player, the target and the knowledge, passing null for
            // whichever is missing, and returns the packet that is actually compared and sent.
            var packet = ScannerViews.lens(new ScannerViews.Lens(player, selection.map(ScanTargetSelector.Selection::target).orElse(null),
                knowledge.orElse(null)), base);
            // When there is no stored packet, equals compares against null, so the packet is sent.
            if (!packet.equals(SENT.get(connection))) TCNetwork.send(player, packet);
            if (held) SENT.put(connection, packet);
            else SENT.remove(connection);
        }
    }

    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) SENT.remove(player.f_8906_.f_9742_);
    }

    public static void stopped(ServerStoppedEvent event) {
        SENT.clear();
    }
}
