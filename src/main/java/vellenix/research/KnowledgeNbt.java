/*
 * Converts a player's knowledge to and from NBT. write stores every part in the knowledge's own
 * order. read starts from a fresh PlayerKnowledge and fills it field by field, with the helpers
 * present, compound, compounds, strings and nonNegative turning missing keys into empty or zero
 * values. Wrong types, bad rows and invalid values are collected as problem strings, not thrown.
 * Nothing from the catalog is written; read needs the catalog to resolve aspect tags back to
 * aspects.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import vellenix.aspect.AspectCatalog;

/**
 * One player's knowledge as NBT: {aspects: [{tag, amount}], research: [key], scans: {object: [..],
 * entity: [..], phenomenon: [..]}, warp: {permanent, temporary, sticky}, warp_counter,
 * guidance: [{target, condition}], preferences}. Lists keep the knowledge's order. Reading is
 * tolerant: a bad field or row is skipped (or read as its default) and reported as a problem, so
 * one broken entry never costs the rest.
 */
public final class KnowledgeNbt {
    // NBT type ids, as KnowledgeSavedData checks them.
    private static final int INT = 3, STRING = 8, LIST = 9, COMPOUND = 10;

    private KnowledgeNbt() {}

    public record ReadResult(PlayerKnowledge knowledge, List<String> problems) {
        /**
         * The list is copied, so problems added to the caller's list afterwards do not change the
         * result.
         */
        public ReadResult { problems = List.copyOf(problems); }
    }

    public static CompoundTag write(PlayerKnowledge knowledge) {
        CompoundTag root = new CompoundTag();
        ListTag aspects = new ListTag();
        knowledge.knownAspects().forEach((aspect, amount) -> {
            CompoundTag row = new CompoundTag();
            row.m_128359_("tag", aspect.tag());
            row.m_128405_("amount", amount);
            aspects.add(row);
        });
        root.m_128365_("aspects", aspects);
        root.m_128365_("research", strings(knowledge.researchMarkers()));
        CompoundTag scans = new CompoundTag();
        // Each scan kind gets its own string list under its lower-cased name.
        for (PlayerKnowledge.ScanKind kind : PlayerKnowledge.ScanKind.values())
            scans.m_128365_(name(kind), strings(knowledge.scannedKeys(kind)));
        root.m_128365_("scans", scans);
        CompoundTag warp = new CompoundTag();
        for (PlayerKnowledge.WarpKind kind : PlayerKnowledge.WarpKind.values()) warp.m_128405_(name(kind), knowledge.warp(kind));
        root.m_128365_("warp", warp);
        root.m_128405_("warp_counter", knowledge.warpCounter());
        ListTag guidance = new ListTag();
        knowledge.guidance().forEach((target, condition) -> {
            CompoundTag row = new CompoundTag();
            row.m_128359_("target", target);
            row.m_128359_("condition", condition);
            guidance.add(row);
        });
        root.m_128365_("guidance", guidance);
        // Preferences travel as one packed int, which read turns back through unpack.
        root.m_128405_("preferences", knowledge.researchPreferences().packed());
        return root;
    }

    /**
     * Aspects the catalog lacks (an addon that was removed) are dropped with a problem; negative
     * pools, warp and counters read as 0. The base primals are always known, as in any knowledge.
     */
    public static ReadResult read(CompoundTag root, AspectCatalog catalog) {
        // A fresh knowledge from the catalog, so anything the saved data lacks keeps its default.
        PlayerKnowledge knowledge = new PlayerKnowledge(catalog);
        List<String> problems = new ArrayList<>();
        for (CompoundTag row : compounds(root, "aspects", problems)) {
            // This check also rejects a tag or amount stored with the wrong type.
            if (!row.m_128425_("tag", STRING) || !row.m_128425_("amount", INT)) {
                problems.add("aspect row without tag or amount: " + row);
                continue;
            }
            String tag = row.m_128461_("tag");
            int amount = row.m_128451_("amount");
            // Checking with find first means require is only called for a tag the catalog has.
            if (catalog.find(tag).isEmpty()) problems.add("unknown aspect " + tag);
            else {
                // The problem is recorded, and the amount still goes to setPool as read.
                if (amount < 0) problems.add("negative pool " + amount + " for " + tag);
                knowledge.setPool(catalog.require(tag), amount);
            }
        }
        strings(root, "research", problems).forEach(knowledge::rememberResearch);
        // A missing scans compound reads as empty, so each kind then yields an empty list with no
        // further problems.
        CompoundTag scans = compound(root, "scans", problems);
        for (PlayerKnowledge.ScanKind kind : PlayerKnowledge.ScanKind.values()) {
            for (String entry : strings(scans, name(kind), problems)) {
                // Entries carry their scan mode's prefix; anything else cannot be matched later.
                if (entry.startsWith("@") || entry.startsWith("#")) knowledge.rememberScan(kind, entry);
                else problems.add("scan entry without mode prefix: " + entry);
            }
        }
        CompoundTag warp = compound(root, "warp", problems);
        for (PlayerKnowledge.WarpKind kind : PlayerKnowledge.WarpKind.values())
            knowledge.setWarp(kind, nonNegative(warp, name(kind), "warp " + name(kind), problems));
        knowledge.setWarpCounter(nonNegative(root, "warp_counter", "warp counter", problems));
        for (CompoundTag row : compounds(root, "guidance", problems)) {
            if (row.m_128425_("target", STRING) && row.m_128425_("condition", STRING))
                knowledge.rememberGuidance(row.m_128461_("target"), row.m_128461_("condition"));
            else problems.add("guidance row without target or condition: " + row);
        }
        // An absent key leaves the fresh knowledge's preferences in place.
        if (root.m_128441_("preferences")) {
            try {
                knowledge.researchPreferences(ResearchPreferences.unpack(root.m_128451_("preferences")));
            } catch (IllegalArgumentException invalid) {
                // An unpack failure is kept as a problem message, and the defaults stay.
                problems.add(invalid.getMessage());
            }
        }
        return new ReadResult(knowledge, problems);
    }

    /**
     * Locale.ROOT keeps lower-casing the same under any default locale, for example a Turkish one,
     * so keys written and read always match.
     */
    private static String name(Enum<?> kind) { return kind.name().toLowerCase(Locale.ROOT); }

    private static ListTag strings(Iterable<String> values) {
        ListTag list = new ListTag();
        values.forEach(value -> list.add(StringTag.m_129297_(value)));
        return list;
    }

    /** A missing key is an empty part of the knowledge; a key of the wrong type is a problem. */
    private static boolean present(CompoundTag tag, String key, int type, List<String> problems) {
        // Absent is not a problem; present with the wrong type is, and both return false.
        if (!tag.m_128441_(key)) return false;
        if (tag.m_128425_(key, type)) return true;
        problems.add(key + " has the wrong type");
        return false;
    }

    private static CompoundTag compound(CompoundTag tag, String key, List<String> problems) {
        return present(tag, key, COMPOUND, problems) ? tag.m_128469_(key) : new CompoundTag();
    }

    private static List<CompoundTag> compounds(CompoundTag tag, String key, List<String> problems) {
        List<CompoundTag> rows = new ArrayList<>();
        if (!present(tag, key, LIST, problems)) return rows;
        // The cast holds because present has just confirmed the key holds a list.
        for (Tag value : (ListTag) tag.m_128423_(key)) {
            if (value instanceof CompoundTag row) rows.add(row);
            else problems.add(key + " holds a non-compound row");
        }
        return rows;
    }

    private static List<String> strings(CompoundTag tag, String key, List<String> problems) {
        List<String> values = new ArrayList<>();
        if (!present(tag, key, LIST, problems)) return values;
        for (Tag value : (ListTag) tag.m_128423_(key)) {
            if (value instanceof StringTag text) values.add(text.m_7916_());
            else problems.add(key + " holds a non-string entry");
        }
        return values;
    }

    private static int nonNegative(CompoundTag tag, String key, String what, List<String> problems) {
        // A missing or mistyped key reads as 0.
        if (!present(tag, key, INT, problems)) return 0;
        int value = tag.m_128451_(key);
        if (value >= 0) return value;
        problems.add("negative " + what + " " + value);
        return 0;
    }
}
