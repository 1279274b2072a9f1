/*
 * Tracks one player's research progress: aspect pools, completed research markers, scan records
 * split by kind and mode, three warp counters, guidance conditions and research preferences. The
 * constructor and wipe both seed the six base primal tags at zero, and firstLogin builds on that
 * seed with rolled starting pools. copy and aspectView return separate snapshots. Pools never go
 * negative, because setPool clamps at zero and changePool refuses any change that would go below
 * it. Scan entries are keys built by ScanMode, and an ENHANCED record replaces the THAUMOMETER
 * record for the same identity.
 */
package vellenix.research;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntUnaryOperator;
import java.util.function.Predicate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

import thaumcraft.api.aspects.AspectSelection;

public class PlayerKnowledge {
    private final AspectCatalog catalog;
    public enum ScanKind { OBJECT, ENTITY, PHENOMENON }
    public enum ScanMode {
        /**
         * Each mode stores scans under its own one-character prefix, so one identity can hold one
         * entry per mode within a kind.
         */
        THAUMOMETER("@"), ENHANCED("#");
        private final String prefix;
        ScanMode(String prefix) { this.prefix = prefix; }
        public String key(String identity) { return prefix + identity; }
    }
    public enum WarpKind { PERMANENT, TEMPORARY, STICKY }
    private final LinkedHashMap<Aspect, Integer> known = new LinkedHashMap<>();
    private final LinkedHashSet<String> research = new LinkedHashSet<>();
    private final EnumMap<ScanKind, LinkedHashSet<String>> scans = new EnumMap<>(ScanKind.class);
    private final EnumMap<WarpKind, Integer> warp = new EnumMap<>(WarpKind.class);
    private final LinkedHashMap<String, String> guidance = new LinkedHashMap<>();
    private int warpCounter;

    public Map<String, String> guidance() { return Collections.unmodifiableMap(guidance); }

    public void rememberGuidance(String target, String condition) {
        guidance.put(Objects.requireNonNull(target), Objects.requireNonNull(condition));
    }

    public void forgetGuidance(String target) { guidance.remove(target); }

    private ResearchPreferences researchPreferences = ResearchPreferences.DEFAULT;

    public ResearchPreferences researchPreferences() { return researchPreferences; }
    public void researchPreferences(ResearchPreferences value) {
        researchPreferences = Objects.requireNonNull(value);
    }

    public PlayerKnowledge(AspectCatalog catalog) {
        this.catalog = catalog;
        // Every scan kind and warp kind gets an entry up front, so scans.get and warp(kind) never
        // meet a missing key.
        for (ScanKind kind : ScanKind.values()) scans.put(kind, new LinkedHashSet<>());
        for (WarpKind kind : WarpKind.values()) warp.put(kind, 0);
        for (String tag : List.of("aer", "ignis", "terra", "aqua", "ordo", "perditio")) {
            this.known.put(catalog.require(tag), 0);
        }
    }

    /**
     * Each selected primal starts with 15..19; the caller supplies the random draw below the given bound.
     */
    public static PlayerKnowledge firstLogin(AspectCatalog catalog, IntUnaryOperator randomBelowBound) {
        PlayerKnowledge knowledge = new PlayerKnowledge(catalog);
        for (Aspect primal : AspectSelection.select(catalog, "thaumcraft:initial_knowledge")) {
            // The caller is asked for a value below 5, and anything outside 0..4 is rejected, so
            // pools stay within 15..19; a roll of 3 gives 18.
            int roll = randomBelowBound.applyAsInt(5);
            if (roll < 0 || roll >= 5) throw new IllegalArgumentException("Invalid random result");
            knowledge.setPool(primal, (short) (15 + roll));
        }
        return knowledge;
    }

    public PlayerKnowledge copy() {
        PlayerKnowledge copy = new PlayerKnowledge(catalog);
        // The new instance has already seeded the base primals, so known is cleared first to hold
        // exactly this player's aspects; each scan set is copied element by element into the
        // copy's own set.
        copy.known.clear(); copy.known.putAll(known); copy.research.addAll(research);
        copy.guidance.putAll(guidance);
        scans.forEach((kind, entries) -> copy.scans.get(kind).addAll(entries));
        copy.warp.putAll(warp); copy.warpCounter = warpCounter;
        copy.researchPreferences = researchPreferences;
        return copy;
    }

    /** Copy that keeps only the aspects accepted by the predicate. */
    public PlayerKnowledge aspectView(Predicate<Aspect> visible) {
        PlayerKnowledge copy = copy();
        // Removing keys through the copy's keySet drops those aspects and their pools from the
        // copy only.
        copy.known.keySet().removeIf(aspect -> !visible.test(aspect));
        return copy;
    }

    public Map<Aspect, Integer> knownAspects() { return Collections.unmodifiableMap(known); }
    public boolean knows(Aspect aspect) { return known.containsKey(aspect); }
    /**
     * Clamps large pools into a short, so a pool of 40000 reads as 32767; pools are never
     * negative, so no lower clamp is needed.
     */
    public short pool(Aspect aspect) { return (short) Math.min(Short.MAX_VALUE, poolAmount(aspect)); }
    public int poolAmount(Aspect aspect) { return known.getOrDefault(aspect, 0); }

    public boolean knowsParents(Aspect aspect) {
        // A null aspect gives false, and an aspect with no components gives true, because allMatch
        // over an empty stream succeeds.
        return aspect != null && aspect.components().stream().allMatch(tag -> knows(catalog.require(tag)));
    }

    public boolean discover(Aspect aspect) { return known.putIfAbsent(Objects.requireNonNull(aspect), 0) == null; }
    public void setPool(Aspect aspect, short amount) { setPool(aspect, (int)amount); }
    public void setPool(Aspect aspect, int amount) { known.put(Objects.requireNonNull(aspect), Math.max(0, amount)); }
    public boolean changePool(Aspect aspect, short delta) { return changePool(aspect, (int)delta); }
    /**
     * Fails and leaves the pool as it was for a null aspect, a zero delta, a result below zero (10
     * with delta -15 fails rather than dropping to 0), or a raise on a full pool. The sum is done
     * in long and capped, so MAX_VALUE-2 plus 5 stores MAX_VALUE. An unknown aspect counts as 0,
     * so a positive delta also adds it to known.
     */
    public boolean changePool(Aspect aspect, int delta) {
        if (aspect == null || delta == 0) return false;
        int current = poolAmount(aspect);
        long next = (long)current + (long)delta;
        if (next < 0 || next == current || current == Integer.MAX_VALUE && delta > 0) return false;
        known.put(aspect, (int)Math.min((long)Integer.MAX_VALUE, next));
        return true;
    }
    public Set<String> researchMarkers() { return Collections.unmodifiableSet(research); }
    public boolean rememberResearch(String key) { return research.add(Objects.requireNonNull(key)); }
    public boolean forgetResearch(String key) { return research.remove(key); }
    public Set<String> scannedKeys(ScanKind kind) { return Collections.unmodifiableSet(scans.get(kind)); }
    public int clearScans() {
        // Counts the entries across all kinds before clearing, so the caller learns how many were
        // removed.
        int count = scans.values().stream().mapToInt(Set::size).sum();
        scans.values().forEach(Set::clear);
        return count;
    }

    /** True when the identity was scanned in either mode. */
    public boolean scanned(ScanKind kind, String identity) {
        return scans.get(kind).contains(ScanMode.THAUMOMETER.key(identity))
            || scans.get(kind).contains(ScanMode.ENHANCED.key(identity));
    }
    /**
     * Once the ENHANCED key exists, no mode may scan the identity again; before that, ENHANCED is
     * always allowed and THAUMOMETER only until its own key is recorded.
     */
    public boolean canScan(ScanKind kind, String identity, ScanMode mode) {
        if (scans.get(kind).contains(ScanMode.ENHANCED.key(identity))) return false;
        return mode == ScanMode.ENHANCED || !scans.get(kind).contains(mode.key(identity));
    }
    public void rememberScan(ScanKind kind, String prefixedIdentity) {
        LinkedHashSet<String> entries = scans.get(kind);
        // Adding an ENHANCED key drops the THAUMOMETER key for the same identity, which upholds
        // the rule in canScan; these literals match the ScanMode prefixes.
        if (entries.add(prefixedIdentity) && prefixedIdentity.startsWith("#")) {
            entries.remove("@" + prefixedIdentity.substring(1));
        }
    }
    public int warp(WarpKind kind) { return warp.get(kind); }
    public int totalWarp() { return (int)Math.min(Integer.MAX_VALUE, warp.values().stream().mapToLong(Integer::longValue).sum()); }
    public int warpCounter() { return warpCounter; }
    public void setWarpCounter(int amount) { warpCounter = amount; }
    public void setWarp(WarpKind kind, int amount) { warp.put(kind, Math.max(0, amount)); }
    public void changeWarp(WarpKind kind, int amount) {
        // Widens before adding and clamps to 0..Integer.MAX_VALUE, so warp 5 changed by -8 ends at
        // 0.
        setWarp(kind, (int)Math.max(0, Math.min(Integer.MAX_VALUE, (long)warp(kind) + amount)));
    }

    /** Discards all progression and resets the base primals to an empty pool. */
    public void wipe() {
        // Research preferences are left unchanged; everything else returns to the constructor
        // state.
        known.clear();
        for (String tag : List.of("aer", "ignis", "terra", "aqua", "ordo", "perditio")) known.put(catalog.require(tag), 0);
        research.clear(); guidance.clear(); scans.values().forEach(Set::clear);
        warp.replaceAll((kind, value) -> 0); warpCounter = 0;
    }
}
