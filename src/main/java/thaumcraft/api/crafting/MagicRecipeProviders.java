/*
 * Looks up crucible and infusion recipes by asking registered provider functions in turn and
 * returning the first candidate that also matches the caller's real input. Crucible providers
 * carry two functions: a match function used for exact lookup, and a preview function used when
 * listing candidates that are not yet ready. Each provider works on a fresh input object, and its
 * candidate is then checked with m_5818_ against the caller's own input before it is accepted.
 */
package thaumcraft.api.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.world.level.Level;

import vellenix.content.CrucibleRecipe;
import vellenix.content.InfusionRecipe;

import thaumcraft.api.util.ExtensionRegistry;

/**
 * Extension points for crucible and infusion recipe lookup. Candidates returned
 * by providers are validated against the caller's inputs.
 */
public final class MagicRecipeProviders {
    /**
     * The match function serves exact lookups and ready-only listings; the preview function serves
     * listings with readyOnly false.
     */
    private record CrucibleProvider(
            BiFunction<Level, CrucibleRecipe.Input, Optional<CrucibleRecipe>> match,
            BiFunction<Level, CrucibleRecipe.Input, Optional<CrucibleRecipe>> preview) {}
    private static final ExtensionRegistry<CrucibleProvider> CRUCIBLE =
            new ExtensionRegistry<>();
    private static final ExtensionRegistry<BiFunction<Level, InfusionRecipe.Input, Optional<InfusionRecipe>>>
            INFUSION = new ExtensionRegistry<>();
    private MagicRecipeProviders() {}
    /**
     * This overload registers the same function as both match and preview, so previews behave
     * exactly like matches.
     */
    public static void registerCrucible(String id, int priority,
            BiFunction<Level, CrucibleRecipe.Input, Optional<CrucibleRecipe>> provider) {
        registerCrucible(id, priority, provider, provider);
    }
    public static void registerCrucible(String id, int priority,
            BiFunction<Level, CrucibleRecipe.Input, Optional<CrucibleRecipe>> provider,
            BiFunction<Level, CrucibleRecipe.Input, Optional<CrucibleRecipe>> preview) {
        CRUCIBLE.register(id, priority, new CrucibleProvider(Objects.requireNonNull(provider),
                Objects.requireNonNull(preview)));
    }
    public static void registerInfusion(String id, int priority,
            BiFunction<Level, InfusionRecipe.Input, Optional<InfusionRecipe>> provider) {
        INFUSION.register(id, priority, provider);
    }
    /**
     * Returns the first candidate that passes m_5818_ against the original input, visiting entries
     * in the order the registry returns them. A provider that returns null instead of an empty
     * Optional throws NullPointerException and ends the whole lookup.
     */
    public static Optional<CrucibleRecipe> crucible(Level level, CrucibleRecipe.Input input) {
        for (var entry : CRUCIBLE.entries()) {
            // A new Input is built for each provider, from the slot-0 stack passed through
            // m_41777_, the same aspects and the researchKnown method reference.
            var copy = new CrucibleRecipe.Input(input.m_8020_(0).m_41777_(),
                    input.aspects(), input::researchKnown);
            Optional<CrucibleRecipe> candidate =
                    Objects.requireNonNull(entry.value().match().apply(level, copy));
            if (candidate.isPresent() && candidate.get().m_5818_(input, level))
                return candidate;
        }
        return Optional.empty();
    }
    /**
     * Collects at most one recipe per provider. Every candidate must pass catalystMatches on the
     * caller's slot-0 stack, and only readyOnly listings also require m_5818_. A null return here
     * fails at the filter call.
     */
    public static List<CrucibleRecipe> crucibleCandidates(Level level,
            CrucibleRecipe.Input input, boolean readyOnly) {
        var result = new ArrayList<CrucibleRecipe>();
        for (var entry : CRUCIBLE.entries()) {
            var copy = new CrucibleRecipe.Input(input.m_8020_(0).m_41777_(),
                    input.aspects(), input::researchKnown);
            var resolver = readyOnly
                    ? entry.value().match()
                    : entry.value().preview();
            resolver.apply(level, copy)
                    .filter(r -> r.catalystMatches(input.m_8020_(0))
                            && (!readyOnly || r.m_5818_(input, level)))
                    .ifPresent(result::add);
        }
        return result;
    }
    /**
     * Same first-match rule as the crucible lookup, except that providers receive input.snapshot()
     * rather than a rebuilt Input.
     */
    public static Optional<InfusionRecipe> infusion(Level level, InfusionRecipe.Input input) {
        for (var entry : INFUSION.entries()) {
            // Providers search on a snapshot of the input; the result is then
            // matched against the caller's input before it is returned.
            Optional<InfusionRecipe> candidate =
                    Objects.requireNonNull(entry.value().apply(level, input.snapshot()));
            if (candidate.isPresent() && candidate.get().m_5818_(input, level)) return candidate;
        }
        return Optional.empty();
    }
}
