/*
 * Builds the client-side list of research book pages: it drops pages and text replacement rules
 * whose client conditions fail, merges amendment pages that share a kind and provider into one
 * group page, and rewrites page text through the replacement rules. View caches a filtered list
 * and rebuilds it only when the input pages or any condition result change. expand and legacy
 * apply the rules to pages, while summary and groupSummary build the underlined labels whose hover
 * text holds the full change. The static warned set is shared by every call, so each distinct rule
 * warning is logged once.
 */
package vellenix.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;

import org.slf4j.Logger;

import vellenix.config.TCConfig;
import vellenix.research.ResearchPage;

public final class BookAmendments {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Keys are rule, locale and reason joined with colons; nothing here removes entries, so a
     * repeated warning is logged only the first time.
     */
    private static final Set<String> warned = new HashSet<>();
    /**
     * Ends a summary at the first line break, colon, semicolon or full-width stop, or at '.', '!'
     * or '?' followed by whitespace or the end; "Adds 3.5 slots. More" gives "Adds 3.5 slots",
     * because the dot in 3.5 is not followed by whitespace.
     */
    private static final Pattern SUMMARY_END = Pattern.compile("[\\r\\n：:。；;]|[.!?](?:\\s|$)");

    private BookAmendments() {
    }

    /**
     * The label text comes from label when one is given, otherwise from the first sentence of
     * body; the tooltip holds heading, a newline, then every styled part of body.
     */
    public static MutableComponent summary(Component body, Component heading, Component label) {
        String text = ChatFormatting.m_126649_(label == null ? body.getString() : label.getString()).strip();
        if (label == null) {
            // Splitting with limit 2 keeps only the text before the first match; an explicit label
            // is never cut this way.
            text = SUMMARY_END.split(text, 2)[0].strip();
        }
        // Two specific characters are removed and whitespace runs collapse to single spaces, so
        // the width measured below matches the visible label.
        text = text.replace("\uE000", "").replace("\u200B", "").replaceAll("\\s+", " ");
        Font font = Minecraft.m_91087_().f_91062_;
        // Truncate the visible label to 139 pixels, ending with an ellipsis.
        if (font.m_92895_(text) > 139) {
            // With a text 150 wide and an ellipsis 6 wide, the text is cut to 133, trailing spaces
            // are stripped and the ellipsis is added, so the result stays within 139.
            text = font.m_92834_(text, 139 - font.m_92895_("…")).stripTrailing() + "…";
        }
        var details = Component.m_237119_();
        // Returning empty keeps the visit going through every part; each part is rebuilt as plain
        // text in white with its hover removed, so the tooltip carries no nested hover.
        body.m_7451_((style, part) -> {
            details.m_7220_(Component.m_237113_(ChatFormatting.m_126649_(part))
                .m_6270_(style.m_131140_(ChatFormatting.WHITE).m_131162_(false).m_131144_(null)));
            return Optional.empty();
        }, Style.f_131099_);
        var tooltip = Component.m_237119_().m_7220_(heading).m_130946_("\n").m_7220_(details);
        return Component.m_237113_(text).m_130938_(style -> style.m_131162_(true)
            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, tooltip)));
    }

    /**
     * Evaluates the object's "client_conditions" member through Forge with an empty context.
     */
    private static boolean visible(JsonObject object) {
        return CraftingHelper.processConditions(object, "client_conditions", ICondition.IContext.EMPTY);
    }

    /**
     * Per-view cache: source is the last input list, localConditions the JSON objects carrying
     * client conditions, state their last results and result the last filtered list.
     */
    public static final class View {
        private List<ResearchPage> source = List.of();
        private List<ResearchPage> result = List.of();
        private final List<JsonObject> localConditions = new ArrayList<>();
        private List<Boolean> state = List.of();

        public List<ResearchPage> visible(List<ResearchPage> pages) {
            // Pages are compared by reference, so a new list of equal but different page instances
            // still counts as changed and rescans the conditions.
            boolean changed = source.size() != pages.size();
            for (int i = 0; !changed && i < pages.size(); ++i) changed = source.get(i) != pages.get(i);
            if (changed) {
                source = List.copyOf(pages);
                localConditions.clear();
                for (var page : pages) {
                    var p = page.properties();
                    // Both page properties and individual replacement rules with conditions are
                    // tracked, since either can change what the filtered list contains.
                    if (p.has("client_conditions")) localConditions.add(p);
                    if (p.has("text_replacements")) for (var rule : p.getAsJsonArray("text_replacements"))
                        if (rule.getAsJsonObject().has("client_conditions")) localConditions.add(rule.getAsJsonObject());
                }
            }
            // Conditions are evaluated on every call, so a flip in any result forces a rebuild
            // even when the same pages are passed in.
            var current = localConditions.stream().map(BookAmendments::visible).toList();
            if (changed || !current.equals(state)) {
                state = current;
                // Delegates to the static filter; the same result instance is returned until a
                // change is seen.
                result = BookAmendments.visible(pages);
            }
            return result;
        }
    }

    /**
     * Drops pages whose client conditions fail and filters their replacement rules. Kept pages
     * that change get a copy of their properties object.
     */
    public static List<ResearchPage> visible(List<ResearchPage> source) {
        var result = new ArrayList<ResearchPage>();
        // Tracks whether the last kept page had an "amendment" property; pages dropped by their
        // conditions leave it unchanged.
        boolean precedingAmendment = false;
        for (ResearchPage page : source) {
            // Edits go to a deep copy, so the source page keeps its properties; the copy is used
            // only when something changed.
            var properties = page.properties().deepCopy();
            if (!properties.has("client_conditions") || visible(properties)) {
                boolean changed = false;
                if (properties.has("amendment_join_start") && precedingAmendment) {
                    // Joining onto a preceding amendment drops this page's break.
                    properties.remove("page_break");
                    changed = true;
                }
                if (properties.has("text_replacements")) {
                    var active = new JsonArray();
                    for (JsonElement rule : properties.getAsJsonArray("text_replacements"))
                        if (visible(rule.getAsJsonObject())) active.add(rule);
                    // The filtered array replaces the old one even if every rule passed, so any
                    // page with this key gets a new instance; three rules with one failing leave
                    // two.
                    properties.add("text_replacements", active);
                    changed = true;
                }
                if (changed) page = new ResearchPage(page.type(), page.text(), page.research(), page.image(),
                    page.aspects(), page.output(), page.recipe(), page.id(), page.component(), properties);
                // Read from the edited copy, so the next page with amendment_join_start sees
                // whether this kept page was an amendment.
                precedingAmendment = properties.has("amendment");
                result.add(page);
            }
        }
        return group(result);
    }

    // Collapses amendment pages that share a kind and provider into a single group page.
    private static List<ResearchPage> group(List<ResearchPage> pages) {
        // Insertion-ordered map from "kind:provider" to its pages in list order; a page with
        // amendment_provider must also carry amendment_kind, or getAsString fails on the missing
        // member.
        var counts = new LinkedHashMap<String, List<ResearchPage>>();
        for (var page : pages) {
            var p = page.properties();
            if (p.has("amendment_provider")) counts.computeIfAbsent(p.get("amendment_kind").getAsString() + ":"
                + p.get("amendment_provider").getAsString(), ignored -> new ArrayList<>()).add(page);
        }
        var result = new ArrayList<ResearchPage>();
        var emitted = new HashSet<String>();
        for (var page : pages) {
            var p = page.properties();
            if (!p.has("amendment_provider")) {
                result.add(page);
                continue;
            }
            String key = p.get("amendment_kind").getAsString() + ":" + p.get("amendment_provider").getAsString();
            var members = counts.get(key);
            // A provider with a single amendment keeps its page as it is.
            if (members.size() < 2) {
                result.add(page);
                continue;
            }
            // The group page takes the position of its first member; the later members are skipped
            // because their key was already emitted.
            if (!emitted.add(key)) continue;
            var content = new JsonObject();
            content.addProperty("amendment_group", true);
            content.add("provider", p.get("amendment_provider_name").deepCopy());
            // Only the kind "continuation" sets this flag, which selects the label and colour in
            // groupSummary.
            content.addProperty("continuation", p.get("amendment_kind").getAsString().equals("continuation"));
            var transport = new JsonArray();
            for (var member : members) transport.add(compact(member.component(), member.properties()));
            content.add("members", transport);
            // Copied so the source page's properties stay untouched; the amendment_group flag
            // makes expand return this page unchanged.
            p = p.deepCopy();
            p.addProperty("amendment_group", true);
            result.add(new ResearchPage(page.type(), page.text(), page.research(), page.image(), page.aspects(),
                page.output(), page.recipe(), page.id(), content, p));
        }
        return List.copyOf(result);
    }

    /**
     * Each member is decoded and scanned; the first part with a text hover adds that hover's
     * contents to details and ends that member's scan by returning a value.
     */
    public static MutableComponent groupSummary(JsonObject json) {
        var members = json.getAsJsonArray("members");
        var details = Component.m_237119_();
        int changes = 0;
        for (var member : members) {
            var component = BookComponents.decode(member);
            // A blank line goes before every member but the first, and after the loop changes
            // equals the member count, so three members show "(3)".
            if (changes++ > 0) details.m_130946_("\n\n");
            component.m_7451_((style, text) -> {
                var source = style.m_131186_();
                if (source == null || source.m_130820_() != HoverEvent.Action.f_130831_)
                    return Optional.empty();
                details.m_7220_(source.m_130823_(HoverEvent.Action.f_130831_));
                return Optional.of(true);
            }, Style.f_131099_);
        }
        boolean continuation = json.get("continuation").getAsBoolean();
        // Any locale beginning with "zh" selects the Chinese wording.
        boolean chinese = BookTypography.locale().startsWith("zh");
        String label = continuation ? (chinese ? "承续版修改" : "Continuation changes")
            : (chinese ? "来自 " : "Changes from ") + BookComponents.decode(json.get("provider")).getString()
                + (chinese ? " 的修改" : "");
        label += (chinese ? "（" : " (") + changes + (chinese ? " 项）" : ")");
        Font font = Minecraft.m_91087_().f_91062_;
        // Cut to fit 139 in the same way as summary.
        if (font.m_92895_(label) > 139)
            label = font.m_92834_(label, 139 - font.m_92895_("…")).stripTrailing() + "…";
        // Continuation groups use dark green and others blue; a newline follows the label.
        return Component.m_237113_(label).m_130938_(style -> style
            .m_131140_(continuation ? ChatFormatting.DARK_GREEN : ChatFormatting.BLUE)
            .m_131162_(true).m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, details)))
            .m_130946_("\n");
    }

    /**
     * A missing key yields an empty array, so callers can test isEmpty or iterate without a null
     * check.
     */
    private static JsonArray rules(ResearchPage page) {
        var properties = page.properties();
        return properties.has("text_replacements") ? properties.getAsJsonArray("text_replacements") : new JsonArray();
    }

    public static List<ResearchPage> expand(ResearchPage page, String entry) {
        return expand(page, entry, null);
    }

    /**
     * Legacy import pages are handed to BookLegacyImport; group pages, and pages with neither
     * rules nor a true amendment flag, come back unchanged; other pages have their rules applied
     * and, for amendments, become a compact summary label.
     */
    public static List<ResearchPage> expand(ResearchPage page, String entry, Set<String> linkedEntries) {
        if (page.properties().has("import_legacy") && page.properties().get("import_legacy").getAsBoolean())
            return BookLegacyImport.expand(page, entry, linkedEntries);
        var rules = rules(page);
        var props = page.properties();
        if (props.has("amendment_group")) return List.of(page);
        boolean amendment = props.has("amendment") && props.get("amendment").getAsBoolean();
        if (rules.isEmpty() && !amendment) return List.of(page);
        var component = rules.isEmpty() ? page.component() : revise(page.component(), rules);
        if (amendment) component = compact(component, props);
        return List.of(new ResearchPage(page.type(), page.text(), page.research(), page.image(), page.aspects(),
            page.output(), page.recipe(), page.id(), component, page.properties()));
    }

    /**
     * The root must be an object with an "extra" array, a "color" string and hoverEvent.contents,
     * or a get below fails; the result wraps a marked copy of the label followed by a newline.
     */
    private static JsonObject compact(JsonElement root, JsonObject properties) {
        var json = root.getAsJsonObject().deepCopy();
        // Drop a trailing newline from the label's children.
        var extra = json.getAsJsonArray("extra");
        // An empty extra gives -1 and skips the check.
        int last = extra.size() - 1;
        if (last >= 0 && extra.get(last).isJsonObject()) {
            var part = extra.get(last).getAsJsonObject();
            if (part.has("text") && part.get("text").getAsString().equals("\n")) extra.remove(last);
        }
        json.addProperty("amendment_summary", true);
        json.addProperty("underlined", true);
        if (properties.has("summary")) json.add("summary", properties.get("summary").deepCopy());
        var hover = json.getAsJsonObject("hoverEvent").getAsJsonObject("contents");
        // A dark_green label gets green hover contents; every other colour gets blue.
        hover.addProperty("color", json.get("color").getAsString().equals("dark_green") ? "green" : "blue");
        hover.addProperty("underlined", false);
        // Wrap the label followed by a newline.
        var wrapper = new JsonObject();
        wrapper.addProperty("text", "");
        var children = new JsonArray();
        children.add(json);
        var newline = new JsonObject();
        newline.addProperty("text", "\n");
        children.add(newline);
        wrapper.add("extra", children);
        return wrapper;
    }

    /**
     * Defaults to external text with no linked entries.
     */
    public static List<ResearchPage> legacy(ResearchPage source, List<ResearchPage> pages, String entry) {
        return legacy(source, pages, entry, true, null);
    }

    public static List<ResearchPage> legacy(ResearchPage source, List<ResearchPage> pages, String entry,
        boolean external, Set<String> linkedEntries) {
        var texts = new ArrayList<Component>();
        var indices = new ArrayList<Integer>();
        // Only TEXT pages are revised; indices maps each revised text back to its page, so pages
        // [TEXT, IMAGE, TEXT] give indices [0, 2] and the second result goes to page 2.
        for (int i = 0; i < pages.size(); ++i) if (pages.get(i).type() == ResearchPage.Type.TEXT) {
            indices.add(i);
            texts.add(BookComponents.decode(pages.get(i).component(), null, AspectTextColorMode.DARK));
        }
        // The source page's text is the key the rules are matched against, empty when absent.
        var revised = apply(texts, rules(source), source.text().orElse(""));
        var result = new ArrayList<>(pages);
        for (int i = 0; i < indices.size(); ++i) {
            int index = indices.get(i);
            var original = pages.get(index);
            var component = BookLegacyImport.prose(revised.get(i), entry, AspectTextColorMode.DARK, linkedEntries);
            // Only external text is normalized for the current locale.
            if (external) component = BookTypography.normalize(component, BookTypography.locale());
            result.set(index, new ResearchPage(original.type(), original.text(), original.research(), original.image(),
                original.aspects(), original.output(), original.recipe(), original.id(),
                Component.Serializer.m_130716_(component), original.properties()));
        }
        return List.copyOf(result);
    }

    /**
     * Rule warnings pass through warned, so each rule, locale and reason logs once; the legacy
     * text mode is read from client config on each call.
     */
    private static List<Component> apply(List<Component> originals, JsonArray rules, String key) {
        return BookTextAmendments.apply(originals, rules, key, BookTypography.locale(),
            text -> BookComponents.decode(text, null, AspectTextColorMode.DARK), (rule, reason) -> {
                if (warned.add(rule + ":" + BookTypography.locale() + ":" + reason))
                    LOGGER.warn("Book amendment {}: {}", rule, reason);
            }, TCConfig.CLIENT.legacyTextMode.get());
    }

    /**
     * Rebuilds a component tree, revising children, arguments and localized variants before the
     * node itself; arrays are revised element by element and primitives are copied.
     */
    private static JsonElement revise(JsonElement element, JsonArray rules) {
        if (element.isJsonArray()) {
            var result = new JsonArray();
            for (var child : element.getAsJsonArray()) result.add(revise(child, rules));
            return result;
        }
        if (!element.isJsonObject()) return element.deepCopy();
        var json = element.getAsJsonObject().deepCopy();
        // Revise nested children, arguments and localized variants first.
        for (String key : List.of("extra", "with")) if (json.has(key))
            json.add(key, revise(json.get(key), rules));
        if (json.has("localized")) for (Map.Entry<String, JsonElement> formats : json.getAsJsonObject("localized").entrySet())
            formats.setValue(revise(formats.getValue(), rules));
        // Only translatable nodes are matched, with the translation key as the rule key.
        if (!json.has("translate")) return json;
        String key = json.get("translate").getAsString();
        var source = json.deepCopy();
        // The node is revised without its children, which were already handled above, so rules
        // only see its own text.
        source.remove("extra");
        // The id is set aside and restored on the re-serialized component.
        var identity = source.remove("id");
        var component = BookComponents.decode(source, null, AspectTextColorMode.DARK);
        var revised = apply(List.of(component), rules, key).get(0);
        // An unchanged component is the same instance, so the node keeps its original JSON and no
        // re-serialization happens.
        if (revised == component) return json;
        var result = Component.Serializer.m_130716_(revised).getAsJsonObject();
        if (identity != null) result.add("id", identity);
        if (json.has("extra")) {
            if (!result.has("extra")) result.add("extra", new JsonArray());
            // Children revised above are appended after any children the re-serialized text
            // produced, in their original order.
            result.getAsJsonArray("extra").addAll(json.getAsJsonArray("extra"));
        }
        return result;
    }
}
