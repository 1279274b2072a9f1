/*
 * When the server config enables it, this runs on server start and after each /reload, reads four
 * JSON files, and computes aspects for registered items that resolve to none and for entity types
 * that have no authored rules. Items that already resolve to aspects, plus the verified values,
 * seed an InferenceEngine run over the exported recipes. Keyword matches and explicit fallbacks
 * are used only when the recipes stall. The results go to ItemAspects.inference as rules. Entities
 * get only keyword matches of the entity kind, which go to EntityAspects.inference. run is
 * synchronized, so a reload cannot overlap a start-up run.
 */
package vellenix.aspect.inference;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.EditorResources;
import vellenix.aspect.entity.EntityAspectRule;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.item.ItemAspectRule;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.recipe.InferenceLimits;
import vellenix.config.TCConfig;

/**
 * Gives inferred aspects to registered items, and to entities where a keyword rule names them,
 * that have none otherwise. Runs after every datapack load, because a reload puts the authored
 * rules back in place. The files in config/thaumcraft/advanced-inference decide the values:
 * verify.json (pinned values by key), jei-recipes.json (recipes from a JEI export),
 * item-fallback.json (values by key) and keyword-fallback.json (regex rules on the id).
 */
public class AdvancedAspectInference {
    /**
     * One keyword-fallback.json rule: a regex searched for anywhere in the id, aspect tags with
     * their amounts in file order, and the kinds the rule applies to.
     */
    private record Keyword(Pattern pattern, Map<String, Integer> aspects, Set<String> kinds) { }

    /** The server config only holds its real values from this event on. */
    public static void serverStarting(ServerAboutToStartEvent event) {
        run();
    }

    /** A null player marks the sync that follows /reload; joining players have their own. */
    public static void datapackSync(OnDatapackSyncEvent event) {
        if (event.getPlayer() == null) run();
    }

    /** The inference key of a stack: its item id, followed by its NBT when it has any. */
    public static String key(ItemStack stack) {
        // The NBT text is appended straight after the id with no separator, so stacks of one item
        // with different tags get different keys.
        return ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + (stack.m_41782_() ? stack.m_41783_().m_7916_() : "");
    }

    /** A recipe row of jei-recipes.json: {"id", "output": amount, "inputs": [[amount, ...], ...]}. */
    public static JsonObject recipeJson(InferenceEngine.Recipe recipe) {
        // The exact inverse of recipe(row), so an exported row reads back as the same recipe.
        var row = new JsonObject();
        row.addProperty("id", recipe.id());
        row.add("output", amountJson(recipe.output()));
        var inputs = new JsonArray();
        for (var slot : recipe.inputs()) {
            var alternatives = new JsonArray();
            slot.forEach(input -> alternatives.add(amountJson(input)));
            inputs.add(alternatives);
        }
        row.add("inputs", inputs);
        return row;
    }

    private static JsonObject amountJson(InferenceEngine.Amount amount) {
        var value = new JsonObject();
        value.addProperty("key", amount.key());
        value.addProperty("amount", amount.amount());
        return value;
    }

    private static InferenceEngine.Recipe recipe(JsonObject row) {
        var inputs = new ArrayList<List<InferenceEngine.Amount>>();
        // Each slot is an array of alternatives; a missing field or a wrong shape throws, and run
        // catches and logs it.
        for (var slot : row.getAsJsonArray("inputs"))
            inputs.add(slot.getAsJsonArray().asList().stream().map(input -> amount(input.getAsJsonObject())).toList());
        return new InferenceEngine.Recipe(row.get("id").getAsString(), amount(row.getAsJsonObject("output")), inputs);
    }

    private static InferenceEngine.Amount amount(JsonObject value) {
        // Amounts are read as doubles, so fractions of a bucket survive.
        return new InferenceEngine.Amount(value.get("key").getAsString(), value.get("amount").getAsDouble());
    }

    /**
     * A failure leaves the authored data alone and is logged, so a broken file costs the inferred
     * aspects but never the server start or the reload.
     */
    private static synchronized void run() {
        // When the feature is disabled nothing is read or replaced, so the authored data stays as
        // it was loaded.
        if (!TCConfig.SERVER.advancedAspectInference.get()) return;
        try {
            InferenceFiles.defaults();
            apply(TCAspects.catalog());
        } catch (IOException | RuntimeException error) {
            VelleNix.LOGGER.error("Advanced aspect inference failed; only authored aspects apply", error);
        }
    }

    private static void apply(AspectCatalog catalog) throws IOException {
        var keywords = keywords(InferenceFiles.read("keyword-fallback.json"));
        var verified = amounts(InferenceFiles.read("verify.json"), catalog);
        var fallback = amounts(InferenceFiles.read("item-fallback.json"), catalog);
        var recipes = new ArrayList<InferenceEngine.Recipe>();
        var exported = InferenceFiles.read("jei-recipes.json");
        if (exported.has("recipes")) {
            // The format is checked only when the file holds recipes; a missing "format" then
            // throws and is logged like any other failure.
            if (exported.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unsupported jei-recipes.json format");
            exported.getAsJsonArray("recipes").forEach(row -> recipes.add(recipe(row.getAsJsonObject())));
        }
        // Items with aspects are the known inputs. An item with a direct or editor definition
        // that resolves to nothing is known too, as empty: that definition must stand.
        var direct = ItemAspects.directResolver();
        var known = new HashMap<String, AspectAmounts>();
        var targets = new ArrayList<String>();
        // Ids are sorted, so the targets, and with them the rule order and the logged counts, do
        // not depend on registry iteration order.
        for (var id : ForgeRegistries.ITEMS.getKeys().stream().map(ResourceLocation::toString).sorted().toList()) {
            var stack = new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id)));
            // Items whose default stack is empty become neither known items nor targets.
            if (stack.m_41619_()) continue;
            // An empty resolution counts as no aspects, so such an item becomes a target unless a
            // direct definition names it.
            var resolved = ItemStackAspects.resolve(stack).filter(amounts -> !amounts.isEmpty());
            if (resolved.isPresent() || direct.contains(id)) known.put(id, resolved.orElseGet(AspectAmounts::new));
            else targets.add(id);
        }
        // Verified values pin a key that has no aspects of its own; the server's values win.
        verified.forEach(known::putIfAbsent);
        var fallbacks = new HashMap<String, AspectAmounts>();
        // Only targets get keyword fallbacks, so a known item never picks one up.
        for (var id : targets) keyword(keywords, "item", id, catalog).ifPresent(amounts -> fallbacks.put(id, amounts));
        // An explicit fallback for a key replaces its keyword match.
        fallbacks.putAll(fallback);
        // Known keys come back unchanged, so only the targets are read from the result below.
        var values = new InferenceEngine(recipes, InferenceLimits.server()).infer(known, fallbacks);
        var rules = new ArrayList<ItemAspectRule>();
        int fromRecipes = 0;
        for (var id : targets) {
            var amounts = values.get(id);
            if (amounts == null || amounts.isEmpty()) continue;
            // This compares identity, not equality. infer stores the very verified and fallback
            // objects it was given, so a value that is neither of them came from a recipe.
            if (amounts != verified.get(id) && amounts != fallbacks.get(id)) fromRecipes++;
            rules.add(new ItemAspectRule(List.of(id), null, quantities(amounts), true));
        }
        // ItemAspects.inference is called only when at least one rule was built.
        if (!rules.isEmpty()) ItemAspects.inference(rules);

        // Entities get only keyword rules that name the "entity" kind, and only when neither the
        // entity tables nor the editor give them aspects. The player always has its own.
        var authored = new HashSet<String>();
        // Every entity id that has any authored rule, whatever its variant, is skipped below.
        EntityAspects.resolver().rules().forEach(rule -> authored.add(rule.entity()));
        var entityRules = new ArrayList<EntityAspectRule>();
        for (var id : ForgeRegistries.ENTITY_TYPES.getKeys().stream().map(ResourceLocation::toString).sorted().toList()) {
            // The player is skipped, as is any type with an authored rule and any type the server
            // editor resources name as "entity:" plus its id. A keyword match that resolves to no
            // aspects adds no rule, so that entity still has none.
            if (id.equals("minecraft:player") || authored.contains(id) || EditorResources.server().get("entity:" + id).isPresent()) continue;
            // The legacy name defaults to the id, as in an entity_aspects row that names none.
            keyword(keywords, "entity", id, catalog).filter(amounts -> !amounts.isEmpty())
                    .ifPresent(amounts -> entityRules.add(new EntityAspectRule(id, id, EntityAspectRule.ANY, "", false, quantities(amounts))));
        }
        if (!entityRules.isEmpty()) EntityAspects.inference(entityRules);
        // fromRecipes counts only the items whose value came from a recipe rather than from a
        // verified or fallback entry.
        VelleNix.LOGGER.info("Advanced aspect inference: {} items ({} from {} recipes), {} entities",
                rules.size(), fromRecipes, recipes.size(), entityRules.size());
    }

    /**
     * Rules without "kinds" apply to items. Kinds other than item and entity have nowhere to go
     * and are ignored.
     */
    private static List<Keyword> keywords(JsonObject root) {
        var result = new ArrayList<Keyword>();
        // A file without "rules" gives no keywords, so no item or entity gets a keyword fallback.
        if (!root.has("rules")) return result;
        for (var element : root.getAsJsonArray("rules")) {
            var rule = element.getAsJsonObject();
            var aspects = new LinkedHashMap<String, Integer>();
            // A rule without "aspects" or "pattern" throws, and that fails the whole run.
            rule.getAsJsonObject("aspects").entrySet().forEach(e -> aspects.put(e.getKey(), quantity(e.getValue())));
            var kinds = new HashSet<String>();
            if (rule.has("kinds")) rule.getAsJsonArray("kinds").forEach(kind -> kinds.add(kind.getAsString()));
            else kinds.add("item");
            // An invalid regex throws PatternSyntaxException, a RuntimeException that run logs.
            result.add(new Keyword(Pattern.compile(rule.get("pattern").getAsString()), aspects, kinds));
        }
        return result;
    }

    /** The first rule of the kind whose pattern occurs in the id wins, so specific rules go first. */
    private static Optional<AspectAmounts> keyword(List<Keyword> keywords, String kind, String id, AspectCatalog catalog) {
        // find searches anywhere in the id, so "ingot" matches "minecraft:iron_ingot". A match
        // whose aspects are all unknown or zero still ends the search and returns an empty value.
        for (var rule : keywords)
            if (rule.kinds().contains(kind) && rule.pattern().matcher(id).find()) return Optional.of(known(rule.aspects(), catalog));
        return Optional.empty();
    }

    /** A file of {"key": {"aspect": amount}}, as item-fallback.json and verify.json hold. */
    private static Map<String, AspectAmounts> amounts(JsonObject root, AspectCatalog catalog) {
        var result = new HashMap<String, AspectAmounts>();
        // Keys are used exactly as written, so they must match the form that key(stack) produces.
        root.entrySet().forEach(e -> {
            var values = new LinkedHashMap<String, Integer>();
            e.getValue().getAsJsonObject().entrySet().forEach(v -> values.put(v.getKey(), quantity(v.getValue())));
            result.put(e.getKey(), known(values, catalog));
        });
        return result;
    }

    /** Whole numbers from 0 to 10000, as the config screen accepts them. */
    private static int quantity(JsonElement value) {
        // intValueExact throws on a fraction such as 2.5 or on a number beyond int, so only whole
        // values get through to the range check.
        int amount = value.getAsBigDecimal().intValueExact();
        if (amount < 0 || amount > 10_000) throw new IllegalArgumentException("Aspect amount out of range: " + amount);
        return amount;
    }

    /** Aspects the catalog does not know are skipped, as in every other aspect file. */
    private static AspectAmounts known(Map<String, Integer> values, AspectCatalog catalog) {
        var result = new AspectAmounts();
        // Zero amounts are dropped as well as unknown tags, so {"terra": 0} yields an empty
        // result.
        values.forEach((tag, amount) -> { if (amount > 0) catalog.find(tag).ifPresent(aspect -> result.add(aspect, amount)); });
        return result;
    }

    private static List<ItemAspectRule.Quantity> quantities(AspectAmounts amounts) {
        // Inferred values are clamped to 10000, the same ceiling that quantity enforces on file
        // values; entries keep the order of the view.
        return amounts.view().entrySet().stream().map(e -> new ItemAspectRule.Quantity(e.getKey().tag(), Math.min(e.getValue(), 10_000))).toList();
    }

    private AdvancedAspectInference() { }
}
