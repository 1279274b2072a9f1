/*
 * Collects script edits to warp events as JSON rows, plus script callbacks that act as warp
 * behaviors. create, remove and modify each add a new row to entries, and Row's setters change
 * that row in place afterwards. publish hands the collected behaviors to WarpBehaviors and writes
 * the rows to one data pack file.
 */
package vellenix.compat.kubejs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.event.EventJS;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.latvian.mods.kubejs.script.data.DataPackEventJS;
import dev.latvian.mods.kubejs.util.JsonIO;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import thaumcraft.api.research.WarpBehaviors;

public final class WarpScriptData extends EventJS {

    /**
     * Rows stay in call order, and the same id can appear in several rows because nothing merges
     * them.
     */
    private final JsonArray entries = new JsonArray();
    /**
     * Keys are generated behavior ids; a second behavior for the same row id replaces the first
     * while keeping its first insertion position.
     */
    private final Map<String, Consumer<WarpBehaviors.Context>> behaviors = new LinkedHashMap<>();

    public Row create(String id) { return new Row(entry(id)); }
    public void remove(String id) { entry(id).addProperty("remove", true); }

    public void modify(String id, Object fields) {
        var row = entry(id);
        // Every field except id and remove is deep-copied into the row, and the row is then
        // flagged as a patch.
        JsonIO.of(fields).getAsJsonObject().entrySet().forEach(e -> { if (!e.getKey().equals("id") && !e.getKey().equals("remove")) row.add(e.getKey(), e.getValue().deepCopy()); });
        row.addProperty("patch", true);
    }

    private JsonObject entry(String raw) {
        // An id without a namespace gets thaumcraft, so "fear" becomes "thaumcraft:fear".
        var id = ResourceLocation.parse(raw.contains(":") ? raw : "thaumcraft:" + raw);
        var row = new JsonObject();
        row.addProperty("id", id.toString());
        // The row is stored before it is returned, so later Row calls change the stored JSON
        // directly.
        entries.add(row);
        return row;
    }

    public final class Row {
        private final JsonObject row;

        Row(JsonObject row) { this.row = row; }
        public Row range(int low, int high) {
            // Equal bounds are allowed; only a minimum above the maximum is rejected.
            if (low > high) throw new IllegalArgumentException("range minimum exceeds maximum");
            var values = new JsonArray(); values.add(low); values.add(high); row.add("range", values);
            return this;
        }
        public Row behaviorId(String id) { row.addProperty("behavior", ResourceLocation.parse(id).toString()); return this; }
        public Row behavior(Consumer<BehaviorContext> callback) {
            // Derived from the row id; "thaumcraft:fear" gives
            // "kubejs:thaumcraft_warp/thaumcraft/fear".
            var id = "kubejs:thaumcraft_warp/" + row.get("id").getAsString().replace(':', '/');
            behaviors.put(id, context -> {
                try {
                    callback.accept(new BehaviorContext(context));
                } catch (RuntimeException ex) {
                    ScriptType.SERVER.console.error("Warp behavior " + context.id(), ex);
                }
            });
            return behaviorId(id);
        }
        public Row params(Object params) { row.add("params", JsonIO.of(params).getAsJsonObject()); return this; }
        public Row message(String key) { row.addProperty("message", key); return this; }
        public Row priority(int value) { row.addProperty("priority", value); return this; }
        public Row enabled(boolean value) { row.addProperty("enabled", value); return this; }
    }

    public static final class BehaviorContext {
        public final ServerPlayer player;
        public final String id;
        public final int strength;
        public final JsonObject params;

        BehaviorContext(WarpBehaviors.Context context) {
            this.player = context.player();
            this.id = context.id();
            this.strength = context.strength();
            this.params = context.params();
        }
    }

    void publish(DataPackEventJS pack) {
        // This call comes before the empty check, so the behaviors map is handed over even when no
        // rows were added.
        WarpBehaviors.replaceScriptBehaviors(behaviors);
        if (entries.isEmpty()) return;
        var doc = new JsonObject();
        doc.addProperty("format", 1);
        doc.add("entries", entries);
        pack.addJson(ResourceLocation.parse("kubejs:warp_events/thaumcraft_scripts"), doc);
    }
}
