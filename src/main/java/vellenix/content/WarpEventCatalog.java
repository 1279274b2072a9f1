/*
 * Loads warp event rows from data packs into a table, picks an event id for a numeric roll, and
 * runs the picked event on a player. read turns each JSON row into an immutable Entry whose action
 * comes from WarpBehaviors. choose scans the server table for enabled entries whose inclusive
 * range holds the roll. apply posts a cancellable WarpEncounterEvent, then runs the entry's action
 * and shows its message.
 */
package vellenix.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

import vellenix.network.FocusEffectPacket;

import thaumcraft.api.data.PackDataTable;
import thaumcraft.api.research.WarpBehaviors;
import thaumcraft.api.research.WarpEncounterEvent;

public final class WarpEventCatalog {
    private static final String NONE = "thaumcraft:none";

    /**
     * Params are deep-copied on the way in and again on every read, so neither the source JSON nor
     * a behavior that edits its Context params can change the stored row.
     */
    public record Entry(String id, int low, int high, int priority, String behavior, JsonObject params, String message, boolean enabled, Consumer<WarpBehaviors.Context> action) {
        public Entry {
            params = params.deepCopy();
        }

        @Override
        public JsonObject params() {
            return params.deepCopy();
        }
    }

    /**
     * choose takes the minimum under this order: highest priority first, then the narrowest range,
     * then the id. Example: at equal priority, a 5..6 entry (width 1) beats a 0..10 entry (width
     * 10) for a roll of 5.
     */
    private static final Comparator<Entry> ORDER = Comparator.comparingInt(Entry::priority).reversed().thenComparingLong(entry -> (long) entry.high() - entry.low()).thenComparing(Entry::id);
    private static final PackDataTable<Entry> TABLE;

    static {
        // Runs before the table is registered because read resolves every row's behavior through
        // WarpBehaviors.require.
        WarpEvents.registerBehaviors();
        TABLE = PackDataTable.register("warp_events", false, WarpEventCatalog::read).builtins("thaumcraft", "defaults");
    }

    private WarpEventCatalog() {
    }

    /**
     * Calling it forces class loading, which runs the static block and registers the table.
     */
    public static void initialize() { }

    /**
     * Rejects ids without a colon, ranges that are not two integers with low not above high, and
     * bad params; intValueExact throws on fractions or values beyond int. Missing fields default
     * to priority 0 for thaumcraft keys and 1 otherwise, an empty message and enabled.
     */
    public static Entry read(JsonObject row) {
        String id = row.get("id").getAsString();
        if (!id.contains(":")) {
            throw new IllegalArgumentException("id requires a namespace: " + id);
        }
        ResourceLocation key = ResourceLocation.parse(id);
        JsonArray range = row.getAsJsonArray("range");
        if (range == null || range.size() != 2) {
            throw new IllegalArgumentException("range requires two inclusive integer bounds");
        }
        int low = range.get(0).getAsBigDecimal().intValueExact();
        int high = range.get(1).getAsBigDecimal().intValueExact();
        if (low > high) {
            throw new IllegalArgumentException("range minimum exceeds maximum");
        }
        String behavior = row.get("behavior").getAsString();
        JsonObject params = row.has("params") ? row.getAsJsonObject("params") : new JsonObject();
        WarpEvents.validateParameters(behavior, params);
        return new Entry(id, low, high, row.has("priority") ? row.get("priority").getAsBigDecimal().intValueExact() : key.m_135827_().equals("thaumcraft") ? 0 : 1, behavior, params, row.has("message") ? row.get("message").getAsString() : "", !row.has("enabled") || row.get("enabled").getAsBoolean(), WarpBehaviors.require(behavior));
    }

    public static String choose(int choice) {
        return TABLE.server().values().stream().filter(entry -> entry.enabled() && entry.low() <= choice && choice <= entry.high()).min(ORDER).map(Entry::id).orElse(NONE);
    }

    public static boolean apply(ServerPlayer player, String id, int strength, boolean showPulse) {
        if (WarpLoginProtection.isWaiting(player)) {
            return false;
        }
        WarpEncounterEvent event = new WarpEncounterEvent(player, ResourceLocation.parse(id), strength);
        // Listeners may cancel the encounter or swap its id, so the lookup below uses the event's
        // id rather than the argument.
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        Entry resolved = TABLE.server().get(event.getEventId().toString());
        if (resolved != null && !resolved.enabled()) {
            return false;
        }
        // An unknown id fails, but thaumcraft:none with no row still succeeds and shows only the
        // pulse.
        if (resolved == null && !event.getEventId().toString().equals(NONE)) {
            return false;
        }
        if (showPulse) {
            WarpEvents.visual(player, FocusEffectPacket.Kind.WARP_EVENT);
        }
        if (resolved != null) {
            resolved.action().accept(new WarpBehaviors.Context(player, resolved.id(), strength, resolved.params()));
            if (!resolved.message().isEmpty()) {
                WarpEvents.message(player, resolved.message());
            }
        }
        return true;
    }
}
