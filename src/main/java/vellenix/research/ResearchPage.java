/*
 * Holds one decoded research book page and the recipe tree its crafting pages show. decode()
 * deep-copies a page row, checks the fields its Type needs, and turns any "recipe" object into a
 * Recipe through recipe() and elements(). Pages built in code use the seven-argument constructor.
 * withId() gives either kind of page an id by copying its properties. The compact constructor
 * rejects nulls and freezes aspects, while properties stays the mutable object the book edits.
 */
package vellenix.research;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * One page of a research entry. component is the page text as chat component JSON, and text its
 * lang key when the component is {"translate": key}; properties is the page's whole JSON, where the
 * layout and amendment fields live. The book edits properties in place, so it is handed out as is.
 */
public record ResearchPage(Type type, Optional<String> text, Optional<String> research, Optional<String> image,
        Map<String, Integer> aspects, Optional<ResearchDefinition.Stack> output, Recipe recipe, String id,
        JsonElement component, JsonObject properties) {

    public enum Type {
        // CUSTOM is drawn by the ResearchPageRenderers entry its "renderer" field names.
        TEXT, TEXT_CONCEALED, IMAGE, ILLUSTRATION, ITEM, DIVIDER, CUSTOM, NORMAL_CRAFTING, ARCANE_CRAFTING,
        CRUCIBLE_CRAFTING, INFUSION_CRAFTING, INFUSION_ENCHANTMENT, COMPOUND_CRAFTING, SMELTING;

        /** Text and inline widgets run on within a page; the other pages take a page of their own. */
        boolean flows() { return this == TEXT || this == TEXT_CONCEALED || this == ITEM || this == DIVIDER || this == ILLUSTRATION; }

        /**
         * This relies on declaration order: every constant from NORMAL_CRAFTING on is a crafting
         * page. A new non-crafting type must therefore be declared before it.
         */
        boolean crafting() { return ordinal() >= NORMAL_CRAFTING.ordinal(); }
    }

    /** What a crafting page shows: nothing, recipes by key, one stack, or a list shown in turn. */
    public sealed interface Recipe permits Empty, Reference, Item, Sequence, Ore {}

    public record Empty() implements Recipe {}

    /**
     * Recipes by key: source "modern" names recipe ids of the recipe manager, "display" names
     * entries of the research page recipes. Several keys are shown in turn, one a second.
     */
    public record Reference(String source, List<String> keys) implements Recipe {
        public Reference {
            // decode() fills source from the row's "class" field, and any value other than these
            // two names is rejected.
            if (!source.equals("modern") && !source.equals("display"))
                throw new IllegalArgumentException("Unknown recipe reference class " + source);
            // The keys are copied before the emptiness check, so later changes to the caller's
            // list never reach the record.
            keys = List.copyOf(keys);
            if (keys.isEmpty()) throw new IllegalArgumentException("Recipe reference without keys");
        }

        /**
         * The key switches every 1000 ms, and floorMod keeps negative times in range. With three
         * keys and time 7500, 7500 / 1000 = 7 and 7 mod 3 = 1, so keys.get(1) is shown.
         */
        public String displayKey(long time) { return keys.get((int) Math.floorMod(time / 1000L, (long) keys.size())); }
    }

    public record Item(ResearchDefinition.Stack stack) implements Recipe {
        /**
         * An item recipe without a stack is rejected when it is built.
         */
        public Item { Objects.requireNonNull(stack); }
    }

    /** Steps shown in turn. */
    public record Sequence(List<Recipe> elements) implements Recipe {
        public Sequence { elements = List.copyOf(elements); }
    }

    /** Interchangeable ingredients shown in turn. */
    public record Ore(List<Recipe> elements) implements Recipe {
        public Ore { elements = List.copyOf(elements); }
    }

    public ResearchPage {
        Objects.requireNonNull(type); Objects.requireNonNull(text); Objects.requireNonNull(research);
        Objects.requireNonNull(image); Objects.requireNonNull(output); Objects.requireNonNull(recipe);
        Objects.requireNonNull(id); Objects.requireNonNull(component); Objects.requireNonNull(properties);
        // Aspects are copied into an unmodifiable map that keeps their insertion order.
        aspects = Collections.unmodifiableMap(new LinkedHashMap<>(aspects));
    }

    /** A page built in code: its component translates its text key, and it has no id or properties yet. */
    public ResearchPage(Type type, Optional<String> text, Optional<String> research, Optional<String> image,
            Map<String, Integer> aspects, Optional<ResearchDefinition.Stack> output, Recipe recipe) {
        // With no text key the component is JSON null, the same value decode() gives a page
        // without text.
        this(type, text, research, image, aspects, output, recipe, "", text.<JsonElement>map(ResearchPage::translate)
                .orElse(JsonNull.INSTANCE), new JsonObject());
    }

    public ResearchPage withId(String id) {
        // Working on a copy leaves the receiver's properties untouched, so the old and new pages
        // each keep their own id in their JSON.
        JsonObject copy = properties.deepCopy();
        copy.addProperty("id", id);
        return new ResearchPage(type, text, research, image, aspects, output, recipe, id, component, copy);
    }

    /** A page that asks to start on a fresh book page. */
    public boolean pageBreak() { return properties.has("page_break") && properties.get("page_break").getAsBoolean(); }

    public boolean flow() { return type.flows(); }

    /**
     * Reads one page row. id and type are required; text pages need text, pictures an image, item
     * rows an items array and crafting pages a recipe. Unknown fields stay in properties.
     */
    public static ResearchPage decode(JsonObject source) {
        // The copy keeps the caller's JSON unchanged and becomes this page's properties.
        JsonObject json = source.deepCopy();
        // A missing id fails here with a NullPointerException, before the blank check.
        String id = json.get("id").getAsString();
        if (id.isBlank()) throw new IllegalArgumentException("Research page without id");
        // The type must exactly name a constant, in upper case; anything else makes valueOf throw.
        Type type = Type.valueOf(json.get("type").getAsString());
        // Through present(), an explicit JSON null counts as absent, just like a missing field.
        JsonElement textValue = present(json, "text") ? json.get("text") : null;
        Optional<String> text = Optional.empty();
        JsonElement component = JsonNull.INSTANCE;
        if (textValue != null) {
            // Read as Minecraft reads components: a bare string is literal text.
            component = textValue.deepCopy();
            if (textValue.isJsonObject() && textValue.getAsJsonObject().has("translate"))
                text = Optional.of(textValue.getAsJsonObject().get("translate").getAsString());
        }
        Optional<String> image = present(json, "image") ? Optional.of(json.get("image").getAsString()) : Optional.empty();
        LinkedHashMap<String, Integer> aspects = new LinkedHashMap<>();
        if (present(json, "aspects"))
            json.getAsJsonObject("aspects").entrySet().forEach(e -> aspects.put(e.getKey(), e.getValue().getAsInt()));
        // Recipes are parsed before validation, so a malformed recipe fails with its own error
        // even on a page type that ignores it.
        Recipe recipe = present(json, "recipe") ? recipe(json.get("recipe")) : new Empty();
        if ((type == Type.TEXT || type == Type.TEXT_CONCEALED) && textValue == null
                || (type == Type.IMAGE || type == Type.ILLUSTRATION) && image.isEmpty()
                || type == Type.ITEM && !(present(json, "items") && json.get("items").isJsonArray())
                || type == Type.CUSTOM && !present(json, "renderer")
                || type.crafting() && recipe instanceof Empty)
            throw new IllegalArgumentException("Incomplete " + type + " research page " + id);
        return new ResearchPage(type, text,
                present(json, "research") ? Optional.of(json.get("research").getAsString()) : Optional.empty(),
                image, aspects,
                present(json, "output") ? Optional.of(ResearchCatalog.stack(json.get("output"))) : Optional.empty(),
                recipe, id, component, json);
    }

    /** {"kind":"reference","class":"modern","keys":[...]}, {"kind":"item", stack fields}, or sequence/ore with "elements". */
    static Recipe recipe(JsonElement source) {
        JsonObject json = source.getAsJsonObject();
        return switch (json.get("kind").getAsString()) {
            case "empty" -> new Empty();
            case "reference" -> {
                ArrayList<String> keys = new ArrayList<>();
                json.getAsJsonArray("keys").forEach(key -> keys.add(key.getAsString()));
                // A reference without "class" defaults to "modern".
                yield new Reference(json.has("class") ? json.get("class").getAsString() : "modern", keys);
            }
            case "item" -> new Item(ResearchCatalog.stack(json));
            case "sequence" -> new Sequence(elements(json));
            case "ore" -> new Ore(elements(json));
            default -> throw new IllegalArgumentException("Unknown page recipe kind " + json.get("kind"));
        };
    }

    private static List<Recipe> elements(JsonObject json) {
        ArrayList<Recipe> elements = new ArrayList<>();
        // Each element goes back through recipe(), so sequences and ores can nest to any depth.
        json.getAsJsonArray("elements").forEach(element -> elements.add(recipe(element)));
        return elements;
    }

    private static boolean present(JsonObject json, String field) {
        return json.has(field) && !json.get(field).isJsonNull();
    }

    private static JsonObject translate(String key) {
        JsonObject component = new JsonObject();
        component.addProperty("translate", key);
        return component;
    }
}
