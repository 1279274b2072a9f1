/*
 * Saves editor rows into the world's editor pack as one labelled change, after reducing the label
 * to letters, digits, spaces, underscores and hyphens.
 */
package vellenix.aspect.editor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;

public class EditorPackStore {
    public record Saved(Path directory, String packId, long order, String displayName) {
    }

    /**
     * Strips the name, then requires 1 to 64 allowed characters. For example, "  Iron fix "
     * becomes "Iron fix", while "a/b" throws.
     */
    public static String safeName(String name) {
        name = name.strip();
        if (name.isEmpty() || name.length() > 64 || !name.matches("[\\p{L}\\p{N}_ -]+")) {
            throw new IllegalArgumentException("修改说明限文字、数字、空格、下划线和连字符（最多 64 字）");
        }
        return name;
    }

    /**
     * Turns each character outside letters, digits, underscore and hyphen into an underscore, so
     * "Ab.c" becomes "Ab_c". A result longer than 64 characters still throws.
     */
    public static String nextName(Path root, String player) throws IOException {
        return safeName(player.replaceAll("[^\\p{L}\\p{N}_-]", "_"));
    }

    public static Saved write(Path root, String name, String player, EditorDefinitions edits, long loadedOrder)
            throws IOException {
        JsonArray rows = new JsonArray();
        // Converts each definition entry into a row with a null second argument.
        edits.entries().forEach((target, amounts) -> rows.add(EditorWorldPack.set(target, null, amounts)));
        return write(root, name, player, rows);
    }

    /**
     * A blank name falls back to the label built from the player name. Each row is deep-copied
     * into the table under EditorWorldPack.key, so a later row with the same key replaces an
     * earlier one.
     */
    public static Saved write(Path root, String name, String player, JsonArray rows) throws IOException {
        String label = safeName(name.isBlank() ? nextName(root, player) : name);
        return EditorWorldPack.change(root, label, table -> {
            for (JsonElement value : rows) {
                JsonObject row = value.getAsJsonObject();
                table.put(EditorWorldPack.key(row), row.deepCopy());
            }
        }, false);
    }
}
