/*
 * Turns research-book JSON into text components. decode works out an identity (an object's own
 * "id" field, otherwise the path it was given) and lets content build the body from the JSON
 * shape: null, array, primitive, or an object with keys such as amendment_group,
 * amendment_summary, localized, aspect, research or item. Any identity puts a BookFlow marker in
 * front of the body. Nested parts go back through decode with path identities such as "p/extra/2",
 * so each part can get its own marker. Research links check hidden and an optional shared
 * linkedResearch set, and item entries build their stacks through item.
 */
package vellenix.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.ResearchBookActions;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchRequirements;

import thaumcraft.api.aspects.AspectViews;
import thaumcraft.api.client.ClientAspectViews;

public final class BookComponents {
    /**
     * Prefix of every CHANGE_PAGE target built here, followed by "aspect/<tag>" or
     * "research/<encoded key>#<encoded target>"; for example, key "A B" with no target gives
     * "thaumcraft:book/research/A+B#".
     */
    public static final String LINK = "thaumcraft:book/";
    /**
     * Joined to an aspect tag on the style of the icon glyph, so each aspect icon run carries its
     * tag.
     */
    public static final String ICON = "thaumcraft:aspect_icon/";
    public static final int RESEARCH_COLOR = ChatFormatting.LIGHT_PURPLE.m_126665_();
    public static final int ICON_WIDTH = 9;
    public static final ResourceLocation ICON_FONT = ResourceLocation.parse("thaumcraft:book_inline");

    private BookComponents() {
    }

    public static Component decode(JsonElement value) {
        return decode(value, null);
    }

    public static Component decode(JsonElement value, String identity) {
        return decode(value, identity, AspectTextColorMode.DEFAULT);
    }

    public static Component decode(JsonElement value, String identity, AspectTextColorMode defaultColorMode) {
        return decode(value, identity, defaultColorMode, null);
    }

    /**
     * Precondition: defaultColorMode is non-null. An "id" field on an object wins over the
     * identity argument, and with neither there is no marker. Example: decode(["a","b"], "p/text")
     * yields markers p/text, p/text/0 and p/text/1, each placed before its own content.
     */
    public static Component decode(JsonElement value, String identity, AspectTextColorMode defaultColorMode, Set<String> linkedResearch) {
        Objects.requireNonNull(defaultColorMode);
        String id = value != null && value.isJsonObject() && value.getAsJsonObject().has("id")
                ? value.getAsJsonObject().get("id").getAsString()
                : identity;
        Component component = content(value, id, defaultColorMode, linkedResearch);
        return id == null ? component : Component.m_237119_().m_7220_(BookFlow.marker(id)).m_7220_(component);
    }

    /**
     * Builds the body without this level's marker; all recursion goes back through decode so that
     * children get markers.
     */
    private static Component content(JsonElement value, String identity, AspectTextColorMode defaultColorMode, Set<String> linkedResearch) {
        if (value == null || value.isJsonNull()) {
            return Component.m_237119_();
        }
        if (value.isJsonArray()) {
            MutableComponent result = Component.m_237119_();
            int index = 0;
            for (JsonElement element : value.getAsJsonArray()) {
                // Children are numbered identity/0, identity/1 and so on. With no identity they
                // stay unmarked unless they carry their own "id".
                result.m_7220_(decode(element, identity == null ? null : identity + "/" + index++, defaultColorMode, linkedResearch));
            }
            return result;
        }
        if (value.isJsonPrimitive()) {
            return Component.m_237113_(value.getAsString());
        }

        // Works on a deep copy, so the removals below never change the caller's JSON.
        JsonObject json = value.getAsJsonObject().deepCopy();
        json.remove("id");

        // A group summary is built entirely by BookAmendments, and every other field of the object
        // is ignored.
        if (json.has("amendment_group")) {
            return BookAmendments.groupSummary(json);
        }

        // Show-text hover contents are book JSON themselves. They are decoded without an identity
        // (so with no marker) and stored back as JSON, so the parsing further down sees only
        // standard component JSON.
        if (json.has("hoverEvent")) {
            JsonObject hover = json.getAsJsonObject("hoverEvent");
            if (hover.has("action") && hover.get("action").getAsString().equals("show_text")) {
                // "contents" is used when both fields are present.
                String field = hover.has("contents") ? "contents" : "value";
                if (hover.has(field)) {
                    hover.add(field, Component.Serializer.m_130716_(decode(hover.get(field))));
                }
            }
        }

        MutableComponent result;
        // Summary, extra and hoverEvent are taken out here. Because extra is removed, the shared
        // extra handling below finds nothing for this branch. The hover contents become the
        // heading, and summary, if present, becomes the label.
        if (json.has("amendment_summary")) {
            json.remove("amendment_summary");
            JsonElement summary = json.remove("summary");
            Component body = decode(json.remove("extra"), null, defaultColorMode);
            JsonObject header = json.remove("hoverEvent").getAsJsonObject();
            MutableComponent heading = Component.Serializer.m_130691_(header.get("contents"));
            Component label = summary == null ? null : decode(summary, null, defaultColorMode);
            result = BookAmendments.summary(body, heading, label);
        } else if (json.has("localized")) {
            JsonObject languages = json.remove("localized").getAsJsonObject();
            String locale = BookTypography.locale();
            JsonElement selected = languages.has(locale) ? languages.get(locale) : languages.get("en_us");
            result = decode(selected, identity == null ? null : identity + "/localized", defaultColorMode, linkedResearch).m_6881_();
        } else if (json.has("aspect")) {
            String tag = json.remove("aspect").getAsString();
            Aspect aspect = TCAspects.catalog().require(tag);
            AspectTextColorMode colorMode = json.has("color_mode")
                    ? AspectTextColorMode.valueOf(json.remove("color_mode").getAsString().toUpperCase(Locale.ROOT))
                    : defaultColorMode;
            AspectViews.Appearance appearance = ClientAspectViews.view(aspect);
            MutableComponent name = Component.m_237113_(appearance.displayName())
                    .m_130938_(s -> s.m_178520_(colorMode.color(appearance.color())).m_131162_(true));
            result = Component.m_237119_()
                    .m_7220_(Component.m_237113_("\ue000")
                            .m_130938_(s -> s.m_131150_(ICON_FONT).m_131138_(ICON + tag).m_131162_(false).m_131136_(false).m_131155_(false)))
                    .m_7220_(name);
            result.m_130938_(s -> s.m_131142_(new ClickEvent(ClickEvent.Action.CHANGE_PAGE, LINK + "aspect/" + tag)));
        } else if (json.has("research") && !json.has("item")) {
            String key = ResearchRequirements.canonical(json.remove("research").getAsString());
            String target = json.has("target") ? json.remove("target").getAsString() : "";
            result = researchComponent(key, target, hidden(key), linkedResearch);
        } else if (json.has("item")) {
            ItemStack stack = item(json.remove("item"));
            String key = json.has("research") ? json.remove("research").getAsString() : firstResearch(stack);
            String target = json.has("target") ? json.remove("target").getAsString() : "";
            result = stack.m_41786_().m_6881_()
                    .m_130938_(s -> s
                            .m_131162_(true)
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130832_, new HoverEvent.ItemStackInfo(stack))));
            if (!key.isEmpty()) {
                result.m_130938_(s -> s.m_131142_(new ClickEvent(ClickEvent.Action.CHANGE_PAGE, LINK + "research/" + encode(key) + "#" + encode(target))));
            }
        } else {
            // Nested extra and with arrays are resolved to standard JSON first, so book-specific
            // objects inside them are parsed correctly. A null parse gives an empty component.
            if (json.has("extra")) {
                json.add("extra", resolveArray(json.getAsJsonArray("extra"), identity == null ? null : identity + "/extra", defaultColorMode, linkedResearch));
            }
            if (json.has("with")) {
                json.add("with", resolveArray(json.getAsJsonArray("with"), identity == null ? null : identity + "/with", defaultColorMode, linkedResearch));
            }
            MutableComponent decoded = Component.Serializer.m_130691_(json);
            return decoded == null ? Component.m_237119_() : decoded;
        }

        // Fields left over on a special object are style only. Setting text to "" lets them parse
        // as an empty component whose style is then combined with the result's own style before
        // the children from extra are added.
        JsonElement extra = json.remove("extra");
        json.addProperty("text", "");
        MutableComponent styled = Component.Serializer.m_130691_(json);
        if (styled != null) {
            result.m_6270_(styled.m_7383_().m_131146_(result.m_7383_()));
        }
        if (extra != null) {
            int index = 0;
            for (JsonElement element : extra.getAsJsonArray()) {
                result.m_7220_(decode(element, identity == null ? null : identity + "/extra/" + index++, defaultColorMode, linkedResearch));
            }
        }
        return result;
    }

    /**
     * Same numbering as the array branch, but returns JSON for the serializer rather than
     * components.
     */
    private static JsonArray resolveArray(JsonArray input, String identity, AspectTextColorMode defaultColorMode, Set<String> linkedResearch) {
        JsonArray output = new JsonArray();
        int index = 0;
        for (JsonElement element : input) {
            output.add(Component.Serializer.m_130716_(decode(element, identity == null ? null : identity + "/" + index++, defaultColorMode, linkedResearch)));
        }
        return output;
    }

    /**
     * The name comes from "tc.research_name." + key. It is styled and linked only when the key is
     * visible and, if a set is given, newly added to it, so a second mention of the same key in
     * one set stays plain.
     */
    static MutableComponent researchComponent(String key, String target, boolean hidden, Set<String> linkedResearch) {
        MutableComponent result = Component.m_237115_("tc.research_name." + key);
        if (!hidden && (linkedResearch == null || linkedResearch.add(key))) {
            result.m_130938_(s -> s
                    .m_178520_(RESEARCH_COLOR)
                    .m_131162_(true)
                    .m_131142_(new ClickEvent(ClickEvent.Action.CHANGE_PAGE, LINK + "research/" + encode(key) + "#" + encode(target))));
        }
        return result;
    }

    /**
     * Hidden when the key is not in the bundled catalog or no knowledge snapshot exists. Otherwise
     * it is hidden only if the key is absent from the research markers and ResearchBookActions
     * does not find it visible.
     */
    public static boolean hidden(String key) {
        key = ResearchRequirements.canonical(key);
        ResearchCatalog catalog = ResearchCatalogs.bundled();
        Optional<ResearchDefinition> definition = catalog.find(key);
        if (definition.isEmpty()) {
            return true;
        }
        // The lambda needs an effectively final copy, because key was reassigned above.
        String canonical = key;
        return ClientKnowledge.displaySnapshot()
                .map(k -> !k.researchMarkers().contains(canonical)
                        && !new ResearchBookActions(TCAspects.catalog(), catalog, ResearchCatalogs::enabled).visible(k, definition.get()))
                .orElse(true);
    }

    /**
     * URL form encoding in UTF-8: a space becomes '+' and '#' becomes "%23", so the '#' between
     * key and target in links stays unambiguous.
     */
    public static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    public static String uncode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /**
     * Accepts an id string, or an object with "id" (else "item"), an optional "count" (default 1)
     * and an optional "nbt" string. An id that fails to parse or is not registered gives
     * ItemStack.f_41583_. NBT that fails to parse raises IllegalArgumentException.
     */
    public static ItemStack item(JsonElement input) {
        JsonObject json = input.isJsonObject() ? input.getAsJsonObject() : new JsonObject();
        // For a plain string, json is a fresh empty object, so count and nbt fall back to their
        // defaults.
        String id = input.isJsonPrimitive() ? input.getAsString() : json.get(json.has("id") ? "id" : "item").getAsString();
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null || !ForgeRegistries.ITEMS.containsKey(location)) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(location), json.has("count") ? json.get("count").getAsInt() : 1);
        if (json.has("nbt")) {
            try {
                stack.m_41751_(TagParser.m_129359_(json.get("nbt").getAsString()));
            } catch (CommandSyntaxException e) {
                throw new IllegalArgumentException("Invalid book item NBT", e);
            }
        }
        return stack;
    }

    public static String firstResearch(ItemStack stack) {
        return BookItemResearch.first(stack);
    }
}
