/*
 * Lists, in a fixed order, where a target's aspects come from. The order is: matching base and
 * bonus data files for its kind, a fallback line if none matched, legacy editor files that resolve
 * it, the chosen set override, every matching add and remove, then the final values. Each file
 * line names the pack recorded in the origins entry, or runtime when none is recorded.
 */
package vellenix.aspect.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.TCAspects;
import vellenix.aspect.item.AspectRegistryTargets;
import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.item.ItemAspectRule;
import vellenix.aspect.sync.AspectDataSet;

/** Resolves the auditable sources used in the target's current synchronized state. */
public final class AspectExplanation {
    private AspectExplanation() {}
    public static List<String> describe(AspectDataSet files,
            AspectOverrides overrides, String kind, String id, Predicate<String> tags,
            CompoundTag nbt, Map<String, String> state, Map<String, Integer> finalValues) {
        ArrayList<String> output = new ArrayList<>();
        // A missing origins entry becomes an empty object, so every file is then labelled runtime.
        JsonObject origins = files.directory("aspect_source_packs")
                .getOrDefault("thaumcraft:origins", new JsonObject()).getAsJsonObject();
        // Any kind other than item or block is searched in the entity directories.
        if (kind.equals("item")) for (String dir : List.of("item_aspects", "item_bonus_aspects")) {
            files.directory(dir).forEach((file, json) -> {
                // Files are decoded against the current catalog and listed when any rule matches
                // the id, tags and NBT.
                List<ItemAspectRule> rules = ItemAspectJson.decodeKnown(json, TCAspects.catalog(), AspectRegistryTargets::item);
                if (rules.stream().anyMatch(rule -> rule.matches(id, tags, nbt)))
                    output.add((file.equals("thaumcraft:advanced_inference") ? "推断" : dir.equals("item_aspects") ? "基础（取最大值）" : "附加（累加）")
                            + " · " + source(origins, dir, file));
            });
        } else for (String dir : kind.equals("block") ? List.of("block_aspects", "block_scan_targets")
                : List.of("entity_aspects", "entity_aspect_contributions")) {
            files.directory(dir).forEach((file, json) -> {
                // Scan-target files hold their rows under rules; the others use entries.
                var root = json.getAsJsonObject(); String field = dir.equals("block_scan_targets") ? "rules" : "entries";
                // A row without properties matches any state; with {"facing":"north"}, a state of
                // facing=east or no facing fails, since Objects.equals compares the missing value
                // as null.
                boolean matched = root.getAsJsonArray(field).asList().stream().map(JsonElement::getAsJsonObject)
                        .anyMatch(row -> row.has(kind) && row.get(kind).getAsString().equals(id) && (!row.has("properties")
                                || row.getAsJsonObject("properties").entrySet().stream().allMatch(e -> Objects.equals(
                                state.get(e.getKey()), e.getValue().getAsString()))));
                if (matched) output.add((file.equals("thaumcraft:advanced_inference") ? "推断" : dir.equals("entity_aspect_contributions") ? "附加/条件"
                        : "基础/映射") + " · " + source(origins, dir, file));
            });
        }
        // Only data-file matches count here, because editor and override lines are added
        // afterwards.
        if (output.isEmpty()) output.add("没有匹配的显式基础文件，按物品身份、配方、动态行为或默认值计算。");
        files.directory("aspect_editor").forEach((file, json) -> {
            EditorDefinitions legacy = EditorDefinitions.decode(json);
            if (legacy.resolve(kind, id, tags).isPresent()) output.add("旧编辑器覆盖 #" + legacy.order() + " · " + source(origins, "aspect_editor", file));
        });
        List<AspectOverrides.Rule> matching = overrides.match(kind, id, tags, nbt);
        // At most one set rule is shown, the one selection picks, while add and remove appear for
        // every matching rule.
        Optional<AspectOverrides.Rule> set = AspectOverrides.selection(matching);
        set.ifPresent(rule -> output.add("set " + rule.set() + " · " + rule.target() + " · " + rule.origin()));
        for (var rule : matching) { if (!rule.add().isEmpty()) output.add("add " + rule.add() + " · " + rule.origin());
            if (!rule.remove().isEmpty()) output.add("remove " + rule.remove() + " · " + rule.origin()); }
        output.add("最终 " + finalValues); return List.copyOf(output);
    }
    private static String source(JsonObject origins, String directory, String file) {
        // For example, item_aspects plus thaumcraft:foo gives the key item_aspects/thaumcraft:foo.
        String key = directory + "/" + file; return (origins.has(key) ? origins.get(key).getAsString() : "runtime") + " / " + key;
    }
}
