/*
 * Base event for scripts that build ID-keyed entries by creating, modifying or removing them, then
 * publish them as one generated datapack JSON document. Each recorded entry gets the calling
 * script's source position at the same index in a parallel array, so script_lines[i] describes
 * entries[i]. Row wraps an entry object so scripts can set extra fields, while id, remove and
 * patch stay reserved for the event's own methods. invoke runs a behavior callback and reports
 * failure as false instead of throwing.
 */
package vellenix.compat.kubejs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.event.EventJS;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.latvian.mods.kubejs.script.data.DataPackEventJS;
import dev.latvian.mods.kubejs.util.JsonIO;
import dev.latvian.mods.rhino.Context;

import net.minecraft.resources.ResourceLocation;

public class PackRowsEvent extends EventJS {
    protected final JsonArray entries = new JsonArray();
    private final JsonArray scriptLines = new JsonArray();

    public static String scriptLocation() {
        var context = ScriptManager.getCurrentContext();
        if (context == null) return null;
        // A one-element array serves as the out parameter that receives the line number, giving
        // results such as "x.js#12"; outside a script context the result is null.
        int[] line = new int[1];
        var path = Context.getSourcePositionFromStack(context, line);
        return path == null ? null : path + "#" + line[0];
    }

    public static class Row {
        /**
         * This is the same object held in entries, so set edits the recorded entry directly.
         */
        protected final JsonObject data;

        public Row(JsonObject data) {
            this.data = data;
        }

        public Row set(String field, Object value) {
            // These keys are written only by create, modify and remove, so scripts cannot forge
            // patch or remove flags.
            if ("id".equals(field) || "remove".equals(field) || "patch".equals(field))
                throw new IllegalArgumentException("Use create, modify or remove for " + field);
            data.add(field, JsonIO.of(value));
            return this;
        }

        public Row research(String key) {
            return set("research", key);
        }

        public Row icon(String texture) {
            return set("icon", texture);
        }

        public Row behavior(String id) {
            return set("behavior", id);
        }

        public Row enabled(boolean enabled) {
            return set("enabled", enabled);
        }

        public Row params(Object params) {
            return set("params", params);
        }
    }

    protected JsonObject row(String id) {
        // Blank IDs and IDs over 256 characters are rejected; duplicate IDs are not checked here.
        if (id.isBlank() || id.length() > 256)
            throw new IllegalArgumentException("Invalid entry id " + id);
        var data = new JsonObject();
        data.addProperty("id", id);
        entries.add(data);
        // A null location is stored as JSON null, which keeps both arrays the same length.
        scriptLines.add(scriptLocation());
        return data;
    }

    public Row create(String id, JsonObject fields) {
        return fill(new Row(row(id)), fields);
    }

    public Row modify(String id, JsonObject fields) {
        var data = row(id);
        data.addProperty("patch", true);
        return fill(new Row(data), fields);
    }

    private static Row fill(Row row, JsonObject fields) {
        // Each field goes through Row.set, so reserved keys in fields are rejected as well.
        fields.entrySet().forEach(field -> row.set(field.getKey(), field.getValue()));
        return row;
    }

    public void remove(String id) {
        row(id).addProperty("remove", true);
    }

    public void publish(EventHandler handler, DataPackEventJS pack, String directory) {
        if (!handler.hasListeners()) return;
        handler.post(ScriptType.SERVER, this);
        // Nothing is written when listeners recorded no entries.
        if (entries.isEmpty()) return;
        var document = new JsonObject();
        document.addProperty("format", 1);
        document.add("entries", entries);
        document.add("script_lines", scriptLines);
        // A directory "x" produces kubejs:x/script.
        pack.addJson(new ResourceLocation("kubejs", directory + "/script"), document);
    }

    public static boolean invoke(String behavior, Runnable callback) {
        try {
            callback.run();
            return true;
        } catch (RuntimeException error) {
            ScriptType.SERVER.console.error("Thaumcraft behavior " + behavior, error);
            return false;
        }
    }
}
