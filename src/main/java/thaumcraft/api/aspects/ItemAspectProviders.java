/*
 * Keeps four registries of item-aspect extension points and runs them: stack providers that
 * resolve aspects for a Query, transforms applied to a JSON rule object, contributors that write
 * into a cache-key tag, and functions that name a stack for scanning. Registering only adds an
 * entry to an ExtensionRegistry, and each run walks entries() in the order it returns them.
 * resolve stops at the first provider whose Resolution is handled and otherwise falls back to
 * pass(). A per-thread set of active provider ids lets a provider call resolve again without
 * reaching itself.
 */
package thaumcraft.api.aspects;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.item.ItemAspectAccess;
import vellenix.aspect.item.StackAspectBonuses;

import thaumcraft.api.util.ExtensionRegistry;

public final class ItemAspectProviders {
    public record Query(ItemStack stack, ItemAspectAccess access, boolean scanning) {
        /**
         * The stack is passed through m_41777_ here and again on every stack() call; a null stack
         * throws NullPointerException at that call, and a null access fails requireNonNull.
         */
        public Query {
            stack = stack.m_41777_();
            Objects.requireNonNull(access);
        }

        @Override
        public ItemStack stack() {
            return stack.m_41777_();
        }
    }

    /**
     * {@code extra} is the non-intrinsic part of a Split; when present, {@link #split()}
     * pairs it with {@code aspects} as the intrinsic part.
     */
    public record Resolution(boolean handled, Optional<AspectAmounts> aspects,
                             Optional<AspectAmounts> extra) {
        public Resolution(boolean handled, Optional<AspectAmounts> aspects) {
            this(handled, aspects, Optional.empty());
        }

        public Resolution {
            // A null Optional for either component throws NullPointerException here; present
            // amounts go through AspectAmounts::copy, as they do again in both accessors below.
            aspects = aspects.map(AspectAmounts::copy);
            extra = extra.map(AspectAmounts::copy);
        }

        @Override
        public Optional<AspectAmounts> aspects() {
            return aspects.map(AspectAmounts::copy);
        }

        @Override
        public Optional<AspectAmounts> extra() {
            return extra.map(AspectAmounts::copy);
        }

        public boolean hasSplit() {
            return extra.isPresent();
        }

        /**
         * A result that is not handled never yields a Split. With extra present, a missing
         * intrinsic part becomes a new AspectAmounts; without extra, aspects becomes an
         * intrinsic-only Split, so handled(Optional.empty()) gives an empty Optional. A record
         * built directly with handled false and extra present reports hasSplit() true yet split()
         * empty.
         */
        public Optional<StackAspectBonuses.Split> split() {
            if (!handled) {
                return Optional.empty();
            }
            if (extra.isPresent()) {
                return Optional.of(new StackAspectBonuses.Split(
                        aspects.orElseGet(AspectAmounts::new), extra.get()));
            }
            return aspects.map(StackAspectBonuses.Split::ofIntrinsic);
        }

        /**
         * resolve moves past any result that is not handled, so returning pass() lets the next
         * provider try.
         */
        public static Resolution pass() { return new Resolution(false, Optional.empty(), Optional.empty()); }
        public static Resolution handled(Optional<AspectAmounts> aspects) { return new Resolution(true, aspects, Optional.empty()); }

        /**
         * Both components are always present in the result; a null component
         * becomes an empty amount.
         */
        public static Resolution handledSplit(AspectAmounts intrinsic, AspectAmounts extra) {
            return new Resolution(true, Optional.of(intrinsic == null ? new AspectAmounts() : intrinsic),
                    Optional.of(extra == null ? new AspectAmounts() : extra));
        }
    }

    @FunctionalInterface
    public interface Provider {
        Resolution resolve(Query query);
    }

    /**
     * STACKS holds the providers consulted by resolve; the other three registries back
     * prepareRules, contributeCacheKey and scanIdentity.
     */
    private static final ExtensionRegistry<Provider> STACKS = new ExtensionRegistry<>();
    private static final ExtensionRegistry<UnaryOperator<JsonObject>> RULES = new ExtensionRegistry<>();
    private static final ExtensionRegistry<BiConsumer<ItemStack, CompoundTag>> CACHE_KEYS = new ExtensionRegistry<>();
    private static final ExtensionRegistry<Function<ItemStack, Optional<String>>> SCAN_IDENTITIES = new ExtensionRegistry<>();

    /** Provider ids resolving on this thread, so a provider that re-enters resolve skips itself. */
    private static final ThreadLocal<Set<String>> ACTIVE = ThreadLocal.withInitial(HashSet::new);

    private ItemAspectProviders() {}

    public static void register(String id, int priority, Provider provider) {
        STACKS.register(id, priority, provider);
    }

    public static void registerRuleTransform(String id, int priority, UnaryOperator<JsonObject> transform) {
        RULES.register(id, priority, transform);
    }

    public static void registerCacheKey(String id, int priority,
                                        BiConsumer<ItemStack, CompoundTag> contributor) {
        CACHE_KEYS.register(id, priority, contributor);
    }

    public static void registerScanIdentity(String id, int priority,
                                            Function<ItemStack, Optional<String>> provider) {
        SCAN_IDENTITIES.register(id, priority, provider);
    }

    /**
     * Each transform receives a deep copy of the running result, and its return value is
     * deep-copied again, so neither the caller's source nor any object a transform keeps can
     * change what later transforms or the caller see. With no transforms the result is a deep copy
     * of source; a transform returning null throws NullPointerException.
     */
    public static JsonObject prepareRules(JsonObject source) {
        JsonObject result = source.deepCopy();
        for (ExtensionRegistry.Entry<UnaryOperator<JsonObject>> entry : RULES.entries()) {
            result = Objects.requireNonNull(entry.value().apply(result.deepCopy())).deepCopy();
        }
        return result;
    }

    /**
     * All contributors write into the same key tag in registry order, so a later contributor sees
     * what earlier ones put there; nothing is returned.
     */
    public static void contributeCacheKey(ItemStack stack, CompoundTag key) {
        for (ExtensionRegistry.Entry<BiConsumer<ItemStack, CompoundTag>> entry : CACHE_KEYS.entries()) {
            entry.value().accept(stack, key);
        }
    }

    /**
     * The first function returning a present Optional wins and later ones are not called; a null
     * return is treated like Optional.empty().
     */
    public static Optional<String> scanIdentity(ItemStack stack) {
        for (ExtensionRegistry.Entry<Function<ItemStack, Optional<String>>> entry : SCAN_IDENTITIES.entries()) {
            Optional<String> id = entry.value().apply(stack);
            if (id != null && id.isPresent()) {
                return id;
            }
        }
        return Optional.empty();
    }

    public static Resolution resolve(Query query) {
        Set<String> active = ACTIVE.get();
        try {
            for (ExtensionRegistry.Entry<Provider> entry : STACKS.entries()) {
                // Example: provider A's resolve calls resolve again; in the nested loop A's id is
                // already in the set, so add returns false and A is skipped while B and later
                // providers still run.
                if (!active.add(entry.id())) {
                    continue;
                }
                try {
                    // A null Resolution throws here; the finally below still removes the id, so
                    // the set is not left holding it.
                    Resolution result = Objects.requireNonNull(entry.value().resolve(query));
                    if (result.handled()) {
                        return result;
                    }
                } finally {
                    active.remove(entry.id());
                }
            }
            return Resolution.pass();
        } finally {
            // Only the outermost call on a thread sees an empty set here, because a nested call
            // from a provider runs while that provider's id is still present; removing the
            // ThreadLocal drops the set, and the next get() creates a fresh one.
            if (active.isEmpty()) {
                ACTIVE.remove();
            }
        }
    }
}
