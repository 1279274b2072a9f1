/*
 * Applies JSON replacement rules to the components of one book entry, chosen by key and locale.
 * Each component is flattened into Run lists of text and style, and their joined text supplies the
 * character offsets that every edit uses. For each matching rule, apply finds every literal
 * occurrence of "find" across all components, checks the total against the expected count and
 * against spans already claimed by earlier rules, and records Edit spans. Only after all rules are
 * checked does replace rebuild each edited component. The legacy text mode decides whether old
 * text stays struck through (ALL), appears in a hover (HIGHLIGHT), or is dropped with only a
 * marker insertion (HIDDEN).
 */
package vellenix.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.StringDecomposer;

import vellenix.config.TCConfig;
import vellenix.research.ResearchAmendments;

/**
 * Applies auditable literal translation-key replacements while preserving text formatting outside the replaced span.
 */
public final class BookTextAmendments {
    /**
     * Insertion value stamped on replacement text; runs that carry it are not matched by later
     * rules.
     */
    public static final String CORRECTION = "thaumcraft:book_correction";

    private BookTextAmendments() {
    }

    /**
     * Uses LegacyTextMode.ALL.
     */
    public static List<Component> apply(List<Component> input, JsonArray rules, String key, String locale, Function<JsonElement, Component> decode, BiConsumer<String, String> warning) {
        return apply(input, rules, key, locale, decode, warning, TCConfig.LegacyTextMode.ALL);
    }

    /**
     * Returns an unmodifiable list the same size as input, in which unedited components are the
     * input objects themselves. An empty find or a count below 1 throws IllegalArgumentException
     * and aborts the whole call. A count mismatch or overlap only reports the rule id through
     * warning and skips that rule.
     */
    public static List<Component> apply(List<Component> input, JsonArray rules, String key, String locale, Function<JsonElement, Component> decode, BiConsumer<String, String> warning, TCConfig.LegacyTextMode legacyTextMode) {
        var flattened = input.stream().map(BookTextAmendments::runs).toList();
        var edits = new ArrayList<List<Edit>>();
        for (int i = 0; i < input.size(); i++) edits.add(new ArrayList<>());

        for (var element : rules) {
            var rule = element.getAsJsonObject();
            // Rules whose keys do not list this key, or that lack this locale, are skipped without
            // warning.
            if (!rule.getAsJsonArray("keys").contains(new JsonPrimitive(key))) {
                continue;
            }
            var translations = rule.getAsJsonObject("translations");
            if (!translations.has(locale)) {
                continue;
            }
            var translation = translations.getAsJsonObject(locale);
            String find = translation.get("find").getAsString();
            int expected = translation.has("count") ? translation.get("count").getAsInt() : 1;
            if (find.isEmpty() || expected < 1) {
                throw new IllegalArgumentException("Invalid replacement: " + rule.get("id"));
            }

            int count = 0;
            var matches = new ArrayList<List<Integer>>();
            for (var runs : flattened) {
                var positions = new ArrayList<Integer>();
                String original = text(runs);
                // After each hit the search resumes at its end, so hits of one rule never overlap:
                // "aa" in "aaaa" matches at 0 and 2, not at 1.
                for (int at = 0; (at = original.indexOf(find, at)) >= 0; at += find.length()) {
                    // Skip matches touching text already struck out or marked as a correction.
                    if (!amended(runs, at, at + find.length())) positions.add(at);
                }
                matches.add(positions);
                count += positions.size();
            }
            // The count is summed over all components, so a rule with count 2 is satisfied by one
            // hit in each of two components. A rule with no hits is ignored silently.
            if (count == 0) continue;
            if (count != expected) {
                warning.accept(rule.get("id").getAsString(), "Expected " + expected + " matches in " + key + ", found " + count);
                continue;
            }

            // Overlap is checked only against edits from earlier rules, so the first rule to claim
            // a span keeps it.
            boolean overlap = false;
            for (int i = 0; i < matches.size(); i++) {
                for (int start : matches.get(i)) {
                    for (var edit : edits.get(i)) {
                        if (start < edit.end() && start + find.length() > edit.start()) {
                            overlap = true;
                        }
                    }
                }
            }
            if (overlap) {
                warning.accept(rule.get("id").getAsString(), "Overlapping replacement in " + key);
                continue;
            }

            var replacement = translation.get("replace");
            var decorated = decode.apply(replacement);
            // HIDDEN keeps the decoded replacement's own styles and only adds the marker. The
            // other modes decode the rule's styled replacement from ResearchAmendments.styled and
            // force its style onto every run.
            if (legacyTextMode == TCConfig.LegacyTextMode.HIDDEN) {
                decorated = markCorrection(decorated);
            } else {
                var replacementComponent = decode.apply(ResearchAmendments.styled(rule, replacement));
                var replacingStyle = replacementComponent.m_7383_();
                if (legacyTextMode == TCConfig.LegacyTextMode.HIGHLIGHT) {
                    // HIGHLIGHT copies the hover value of the f_130831_ action via m_6881_,
                    // appends a newline and the old-text translation with find as its argument,
                    // and stores the result back as the hover.
                    var hoverComponent = replacingStyle.m_131186_()
                            .m_130823_(HoverEvent.Action.f_130831_)
                            .m_6881_()
                            .m_130946_("\n")
                            .m_7220_(Component.m_237110_("thaumcraft.book.old_text", find));
                    replacingStyle = replacingStyle.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, hoverComponent));
                }
                decorated = forceStyle(replacementComponent, replacingStyle);
            }
            // Every edit of this rule shares one decorated component; replace copies it via
            // m_6881_ before appending.
            for (int i = 0; i < matches.size(); i++) {
                for (int start : matches.get(i)) {
                    int end = start + find.length();
                    edits.get(i).add(new Edit(start, end, decorated));
                }
            }
        }

        var result = new ArrayList<Component>();
        for (int i = 0; i < input.size(); i++) {
            result.add(edits.get(i).isEmpty() ? input.get(i) : replace(flattened.get(i), edits.get(i), legacyTextMode));
        }
        return List.copyOf(result);
    }

    /**
     * Runs are half-open spans, so with runs "ab" and "cd" a match on [1, 3) touches both.
     */
    private static boolean amended(List<Run> runs, int start, int end) {
        int at = 0;
        for (var run : runs) {
            int next = at + run.text().length();
            if (at < end && next > start && (run.style().m_131168_() || CORRECTION.equals(run.style().m_131189_()))) {
                return true;
            }
            at = next;
        }
        return false;
    }

    /**
     * Within each visited part, a new run starts whenever the per-code-point style differs from
     * the current one. Runs from different parts may therefore share a style. The one-element
     * array lets the lambda update the current style. Run text is built by code point, so offsets
     * into the joined text match indexOf on it.
     */
    private static List<Run> runs(Component source) {
        var result = new ArrayList<Run>();
        source.m_7451_((style, text) -> {
            var buffer = new StringBuilder();
            Style[] current = {style};
            StringDecomposer.m_14346_(text, style, (offset, s, code) -> {
                if (!s.equals(current[0])) {
                    if (!buffer.isEmpty()) {
                        result.add(new Run(buffer.toString(), current[0]));
                    }
                    buffer.setLength(0);
                    current[0] = s;
                }
                buffer.appendCodePoint(code);
                return true;
            });
            if (!buffer.isEmpty()) {
                result.add(new Run(buffer.toString(), current[0]));
            }
            return Optional.empty();
        }, Style.f_131099_);
        return result;
    }

    private static String text(List<Run> runs) {
        var builder = new StringBuilder();
        for (var run : runs) builder.append(run.text());
        return builder.toString();
    }

    /**
     * Each run of source keeps its own style, but takes the provenance values read by m_131135_
     * and m_131186_, has its m_178522_ flag set to false, and gets CORRECTION as its insertion.
     */
    private static Component forceStyle(Component source, Style provenance) {
        var result = Component.m_237119_();
        for (var run : runs(source)) {
            result.m_7220_(Component.m_237113_(run.text()).m_130948_(run.style().m_131148_(provenance.m_131135_())
                    .m_131144_(provenance.m_131186_()).m_178522_(false).m_131138_(CORRECTION)));
        }
        return result;
    }

    /**
     * Adds CORRECTION only to runs with no insertion; runs that already have one keep it
     * unchanged.
     */
    private static Component markCorrection(Component source) {
        var result = Component.m_237119_();
        for (var run : runs(source)) {
            var style = run.style().m_131189_() == null ? run.style().m_131138_(CORRECTION) : run.style();
            result.m_7220_(Component.m_237113_(run.text()).m_130948_(style));
        }
        return result;
    }

    /**
     * Walks the edits in order of start, sorting the list in place, and copies the original text
     * between them with its styles. apply has already rejected overlapping edits.
     */
    private static Component replace(List<Run> runs, List<Edit> edits, TCConfig.LegacyTextMode legacyTextMode) {
        var original = text(runs);
        var result = Component.m_237119_();
        int cursor = 0;
        edits.sort(Comparator.comparingInt(Edit::start));
        for (var edit : edits) {
            slice(result, runs, cursor, edit.start(), false);
            if (legacyTextMode == TCConfig.LegacyTextMode.ALL) {
                slice(result, runs, edit.start(), edit.end(), true);
            }
            var replacement = edit.replacement().m_6881_();
            if (legacyTextMode != TCConfig.LegacyTextMode.ALL) {
                // The replacement takes the style shared by the whole replaced range, if there is one.
                Style common = null;
                int offset = 0;
                for (var run : runs) {
                    int end = offset + run.text().length();
                    if (end > edit.start() && offset < edit.end()) {
                        if (common == null) common = run.style();
                        else if (!common.equals(run.style())) { common = null; break; }
                    }
                    // Runs past the edit's end cannot intersect it, so the scan stops at the run
                    // reaching it. Example: with "Hello " plain and "world" bold, an edit on [6,
                    // 11) finds only the bold run and takes bold. An edit on [4, 8) spans both
                    // runs and keeps the replacement's own style.
                    if (end >= edit.end()) break;
                    offset = end;
                }
                if (common != null) replacement.m_130948_(common);
            }
            result.m_7220_(replacement);
            cursor = edit.end();
        }
        // Copies the tail after the last edit.
        slice(result, runs, cursor, original.length(), false);
        return result;
    }

    /**
     * Appends the text of the runs within [from, to), split at run edges, with each piece keeping
     * its run's style, and with the m_178522_ flag set to true when strike is set. Example: runs
     * "ab" and "cde" with from 1 and to 4 give "b" then "cd". An empty range appends nothing.
     */
    private static void slice(MutableComponent result, List<Run> runs, int from, int to, boolean strike) {
        int offset = 0;
        for (var run : runs) {
            int start = Math.max(0, from - offset);
            int end = Math.min(run.text().length(), to - offset);
            if (end > start) {
                result.m_7220_(Component.m_237113_(run.text().substring(start, end))
                        .m_130948_(strike ? run.style().m_178522_(true) : run.style()));
            }
            offset += run.text().length();
            if (offset >= to) break;
        }
    }

    private record Run(String text, Style style) {
    }

    /**
     * start and end are char offsets into the joined text of a component's runs, end exclusive.
     */
    private record Edit(int start, int end, Component replacement) {
    }
}
