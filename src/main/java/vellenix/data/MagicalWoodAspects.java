/*
 * Derives aspect rules for extra magical wood blocks by copying aspect lists already declared in
 * the bundled explicit.json resource. build() reads that file once and indexes only its
 * unconditional rules. It then emits one rule per wood for the wood and stripped forms, and one
 * rule per suffix that covers both woods at once.
 */
package vellenix.data;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.item.ItemAspectRule;

/** Builds aspect rules for magical wood blocks from the explicit aspects of their log and oak counterparts. */
class MagicalWoodAspects {
  private MagicalWoodAspects() {}

  /**
   * Throws if the resource is missing, or if any source item it looks up has no unconditional
   * rule. Generation then stops rather than producing a rule with no aspects.
   */
  static List<ItemAspectRule> build() {
    var base = new HashMap<String, List<ItemAspectRule.Quantity>>();
    try (var input = new InputStreamReader(Objects.requireNonNull(MagicalWoodAspects.class
        .getResourceAsStream("/data/thaumcraft/item_aspects/explicit.json")), StandardCharsets.UTF_8)) {
      // Rules with a required tag or with NBT are skipped. If an item appears in several
      // unconditional rules, the last one read wins because put overwrites.
      for (var rule : ItemAspectJson.decode(JsonParser.parseReader(input)))
        if (rule.requiredTag() == null && rule.nbt().isEmpty())
          rule.items().forEach(item -> base.put(item, rule.aspects()));
    } catch (IOException failure) {
      throw new UncheckedIOException(failure);
    }

    var output = new ArrayList<ItemAspectRule>();
    // Each wood's wood block, stripped log and stripped wood inherit that wood's own log entry,
    // for example thaumcraft:greatwood_log.
    for (String wood : List.of("greatwood", "silverwood")) {
      String log = "thaumcraft:" + wood;
      output.add(new ItemAspectRule(List.of(log + "_wood",
          "thaumcraft:stripped_" + wood + "_log",
          "thaumcraft:stripped_" + wood + "_wood"), null,
          Objects.requireNonNull(base.get(log + "_log"))));
    }
    // Each suffix maps both woods to the oak item with the same suffix, so every
    // minecraft:oak_<suffix> must have an entry in explicit.json.
    for (String suffix : List.of("fence", "fence_gate", "door", "trapdoor", "button",
        "pressure_plate", "sign", "hanging_sign", "boat", "chest_boat"))
      output.add(new ItemAspectRule(List.of(
          "thaumcraft:greatwood_" + suffix,
          "thaumcraft:silverwood_" + suffix), null,
          Objects.requireNonNull(base.get("minecraft:oak_" + suffix))));
    return output;
  }
}
