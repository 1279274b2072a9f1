/*
 * Works out the aspect amounts of an item stack as a split of intrinsic and extra aspects, and
 * exposes them as totals, scan values, legacy identity keys and scan hashes. A lookup goes through
 * resolveSplit, which for server access memoises results per item or per stack key and otherwise
 * calls computeSplit. computeSplit takes filled container contents first, then
 * resolveSplitUncapped's chain of providers, editor overrides, NBT rules, wands, potions, legacy
 * identities and ordinary data, and finally applies override rules to the intrinsic part. The
 * equipment bonus resolver is shared static state, built by the Reload listener, cleared when the
 * server stops, and required by ordinarySplit before lookups reach ordinary data.
 */
package vellenix.aspect.item;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.AspectOverrides;
import vellenix.aspect.recipe.InferenceLimits;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.sync.ServerAspectData;
import vellenix.content.CastingWandItem;
import vellenix.content.EssentiaMirrorItem;
import vellenix.content.ItemMirrorItem;
import vellenix.content.SinisterStoneItem;
import vellenix.content.StoredAspectItem;

import thaumcraft.api.aspects.EnchantmentAspects;
import thaumcraft.api.aspects.ItemAspectProviders;

public class ItemStackAspects {
    /**
     * Resolver for the item_bonus_aspects data, replaced as a whole on each reload; null before
     * the first reload and after the server stops, which makes equipmentResolver and the ordinary
     * path throw IllegalStateException.
     */
    private static volatile ItemAspectResolver equipment;
    
    // Server-side memo of resolved splits. It is only valid for the session,
    // resolvers and overrides it was built from, and is replaced as a whole
    // when any of them changes.
    private record ServerSplitCache(ItemBaseAspectSession session,
                                    ItemAspectResolver direct,
                                    ItemAspectResolver equipment,
                                    AspectOverrides overrides,
                                    ConcurrentHashMap<Item, Optional<StackAspectBonuses.Split>> tagless,
                                    ConcurrentHashMap<CompoundTag, Optional<StackAspectBonuses.Split>> tagged) {}
    private static volatile ServerSplitCache serverCache;
    private static volatile int providerRecursionDepth;
    /**
     * Per-thread marker, 1 while this thread is computing a value for the server cache, so that
     * lookups nested inside that computation skip the cache and do not write partly built results
     * into it.
     */
    private static final ThreadLocal<Integer> IN_PROVIDER = ThreadLocal.withInitial(() -> 0);

    private ItemStackAspects() {
    }

    public static void addReloadListener(AddReloadListenerEvent event) {
        // Registers the data listener so the equipment rules are rebuilt on every resource reload.
        event.addListener(new Reload());
    }

    public static void stopped(ServerStoppedEvent event) {
        // Dropping both references keeps the next server from using rules or memoised splits built
        // from this server's data.
        equipment = null;
        serverCache = null;
    }

    public static void tagsUpdated() {
        // Reads the volatile field once so the null check and the call use the same resolver even
        // if a reload swaps it meanwhile.
        ItemAspectResolver current = equipment;
        if (current != null) {
            current.clearTagCache();
        }
        // Tag membership feeds both the rule matching and the memoised splits, so the whole split
        // cache is discarded rather than patched.
        serverCache = null;
    }

    public static Optional<AspectAmounts> resolve(ItemStack stack) {
        return resolve(stack, ItemAspectAccess.SERVER);
    }

    public static Optional<AspectAmounts> resolve(ItemStack stack, ItemAspectAccess access) {
        return resolve(stack, access, false);
    }

    public static Optional<AspectAmounts> resolveForScan(ItemStack stack) {
        return resolve(stack, ItemAspectAccess.SERVER, true);
    }

    public static Optional<StackAspectBonuses.Split> resolveSplit(ItemStack stack) {
        return resolveSplit(stack, ItemAspectAccess.SERVER);
    }

    public static Optional<StackAspectBonuses.Split> resolveSplit(ItemStack stack, ItemAspectAccess access) {
        // A stack for which m_41619_() is true never has aspects, and it is never cached.
        if (stack.m_41619_()) return Optional.empty();
        // Only server lookups are cached; nested lookups made while a value is
        // being computed bypass the cache and are computed directly.
        if (access == ItemAspectAccess.SERVER && IN_PROVIDER.get() == 0) {
            // An IllegalStateException anywhere in the cached path, such as the one ordinarySplit
            // throws while equipment data is missing, leaves the cache alone and falls through to
            // the direct computation at the end.
            try {
            ItemBaseAspectSession baseSession = access.baseSession();
            ItemAspectResolver directResolver = access.direct();
            ItemAspectResolver equipmentResolver = access.equipment();
            AspectOverrides overrides = access.overrides();
            ServerSplitCache cache = serverCache;
            // The cache is valid only while all four inputs are the same instances it was built
            // from; any new session, resolver or override set makes this check fail, and a fresh
            // empty cache replaces it.
            if (cache == null || cache.session() != baseSession || cache.direct() != directResolver
                    || cache.equipment() != equipmentResolver
                    || cache.overrides() != overrides) {
                // Double-checked creation: the second comparison under the class lock stops two
                // threads that both saw a stale cache from each installing their own, which would
                // lose entries written to the first.
                synchronized (ItemStackAspects.class) {
                    cache = serverCache;
                    if (cache == null || cache.session() != baseSession
                            || cache.direct() != directResolver
                            || cache.equipment() != equipmentResolver
                            || cache.overrides() != overrides) {
                        cache = new ServerSplitCache(baseSession, directResolver, equipmentResolver,
                                overrides,
                                new ConcurrentHashMap<>(4096), new ConcurrentHashMap<>(1024));
                        serverCache = cache;
                    }
                }
            }
            // Stacks without a tag (other than containers and wands) are keyed
            // by their item alone.
            Item direct = stack.m_41720_();
            // Containers and wands are excluded because their aspects depend on stack data beyond
            // the item, so one entry per item would give every stack of that item the same answer.
            if (!stack.m_41782_() && !(direct instanceof StoredAspectItem)
                    && !(direct instanceof CastingWandItem)) {
                Optional<StackAspectBonuses.Split> hit = cache.tagless().get(direct);
                // A null from get means no entry, while a stored Optional.empty() is a cached
                // result of no aspects and is returned as such.
                if (hit != null) return copySplit(hit);
                // Marking this thread before computing makes any nested resolveSplit call see a
                // nonzero value and bypass the cache.
                IN_PROVIDER.set(1);
                try {
                    Optional<StackAspectBonuses.Split> value = computeSplit(stack, access);
                    // putIfAbsent keeps the first value when two threads compute the same item
                    // concurrently; each caller still returns its own computed value.
                    cache.tagless().putIfAbsent(direct, value);
                    return copySplit(value);
                } finally {
                    // Reset in finally so an exception from computeSplit cannot leave the thread
                    // permanently bypassing the cache.
                    IN_PROVIDER.set(0);
                }
            }
            CompoundTag key = ItemAspectCache.key(stack, access);
            // Keys whose m_263179_() exceeds 65536 are never looked up or stored; such stacks go
            // straight to the direct computation below.
            if (key.m_263179_() <= 65536) {
                Optional<StackAspectBonuses.Split> hit = cache.tagged().get(key);
                if (hit != null) return copySplit(hit);
                IN_PROVIDER.set(1);
                try {
                    Optional<StackAspectBonuses.Split> computed = computeSplit(stack, access);
                    // The size check bounds the tagged map: once it holds 65536 entries, new keys
                    // are still computed and returned but no longer stored, and the map is only
                    // emptied when the whole cache is replaced.
                    if (cache.tagged().size() < 65536) cache.tagged().putIfAbsent(key, computed);
                    return copySplit(computed);
                } finally {
                    IN_PROVIDER.set(0);
                }
            }
            } catch (IllegalStateException ignored) {
            }
        }
        return computeSplit(stack, access);
    }

    private static Optional<StackAspectBonuses.Split> copySplit(
            Optional<StackAspectBonuses.Split> cached) {
        // Hands each caller a new Split record around the same intrinsic and extra values instead
        // of the record stored in the cache.
        return cached.map(s -> new StackAspectBonuses.Split(s.intrinsic(), s.extra()));
    }

    private static Optional<StackAspectBonuses.Split> computeSplit(ItemStack stack,
                                                                   ItemAspectAccess access) {
        // A filled container's essentia is its aspect value; it bypasses
        // providers and overrides entirely.
        StackAspectBonuses.Split filled = ContainerItemAspects.filled(stack);
        // Container contents skip the provider and override chain completely; only the limit of 10
        // is passed to limitTypes.
        if (filled != null) {
            return Optional.of(filled.limitTypes(access.catalog(), 10));
        }
        Optional<StackAspectBonuses.Split> raw = resolveSplitUncapped(stack, access);
        AspectOverrides overrides = access.overrides();
        // The identity check against the EMPTY instance skips item id lookup and rule matching
        // when no overrides are loaded.
        if (overrides == AspectOverrides.EMPTY) {
            return raw.map(split -> split.limitTypes(access.catalog(), 10));
        }
        String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        // Rules are matched against the item's registry id, its tag membership through the
        // predicate, and the stack's m_41783_() compound.
        List<AspectOverrides.Rule> rules = overrides.match("item", id,
                tag -> stack.m_204117_(ItemTags.create(ResourceLocation.parse(tag))), stack.m_41783_());
        if (rules.isEmpty()) {
            return raw.map(split -> split.limitTypes(access.catalog(), 10));
        }
        // Overrides act on the intrinsic part only, supplied lazily from the raw split; the extra
        // part is carried over unchanged.
        Optional<AspectAmounts> overriddenIntrinsic = AspectOverrides.apply(
                rules, () -> raw.map(StackAspectBonuses.Split::intrinsic), access.catalog());
        AspectAmounts extra = raw.map(StackAspectBonuses.Split::extra).orElseGet(AspectAmounts::new);
        // When overrides clear the intrinsic aspects and there are no extras, the stack is
        // reported as having no aspects rather than an empty split.
        if (overriddenIntrinsic.isEmpty() && extra.isEmpty()) return Optional.empty();
        return Optional.of(new StackAspectBonuses.Split(
                overriddenIntrinsic.orElseGet(AspectAmounts::new), extra)
                .limitTypes(access.catalog(), 10));
    }

    /**
     * Resolve the aspects of {@code stack}. With {@code scanning} only the
     * intrinsic part is returned; otherwise the total including extras.
     */
    public static Optional<AspectAmounts> resolve(ItemStack stack, ItemAspectAccess access,
                                                  boolean scanning) {
        Optional<StackAspectBonuses.Split> split = resolveSplit(stack, access);
        if (split.isEmpty()) return Optional.empty();
        // For example, a split of 4 intrinsic and 2 extra of one aspect yields 4 when scanning and
        // the total otherwise.
        return Optional.of(scanning ? split.get().intrinsic() : split.get().total());
    }

    private static Optional<StackAspectBonuses.Split> resolveSplitUncapped(ItemStack stack,
                                                                           ItemAspectAccess access) {
        // Collects enchantment and bonus contributions into each split built below; the branches
        // run in order and the first that applies returns.
        StackAspectBonuses bonuses = new StackAspectBonuses(access.catalog());
        // An extension that handles the stack decides completely: an absent
        // result suppresses inference instead of falling through to it.
        ItemAspectProviders.Resolution extension = ItemAspectProviders.resolve(
                new ItemAspectProviders.Query(stack, access, false));
        // A handled resolution is final: an empty split from the extension yields no aspects, and
        // only enchantment contributions are added to a present one.
        if (extension.handled()) {
            return extension.split().map(split ->
                    bonuses.withEnchantments(split, enchantments(stack)));
        }
        // Editor overrides and NBT-keyed rules are checked before any
        // identity-based lookup.
        if (!stack.m_41619_()) {
            String editorId = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
            Optional<AspectAmounts> edited = access.direct().editorOverride(editorId,
                    tag -> stack.m_204117_(ItemTags.create(new ResourceLocation(tag))),
                    stack.m_41783_());
            // An editor override replaces the base aspects but stored container contents and
            // enchantments are still added.
            if (edited.isPresent()) {
                AspectAmounts contained = stack.m_41720_() instanceof StoredAspectItem container
                        ? container.storedAspects(stack) : null;
                return Optional.of(bonuses.split(edited.get(), contained, null,
                        enchantments(stack)));
            }
        }
        // With NBT-keyed rules for this id, both direct and equipment rules are evaluated against
        // the stack compound; a missing direct result becomes an empty base rather than ending the
        // lookup.
        if (!stack.m_41619_() && access.direct().hasNbtRules(ForgeRegistries.ITEMS.getKey(
                stack.m_41720_()).toString())) {
            String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
            Predicate<String> tags = tag -> stack.m_204117_(ItemTags.create(new ResourceLocation(tag)));
            AspectAmounts base = access.direct().resolve(id, tags, stack.m_41783_()).orElseGet(AspectAmounts::new);
            AspectAmounts contained = stack.m_41720_() instanceof StoredAspectItem container
                    ? container.storedAspects(stack) : null;
            AspectAmounts bonus = access.equipment()
                    .resolve(id, tags, stack.m_41783_()).orElse(null);
            return Optional.of(bonuses.split(base, contained, bonus, enchantments(stack)));
        }
        // Wand base aspects come from the legacy WandCasting recipe key for the wand's metadata,
        // copied so merging below does not alter the session's stored amounts.
        if (stack.m_41720_() instanceof CastingWandItem wand) {
            String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
            // Rod and cap costs add praecantatio and instrumentum, each capped at 64.
            AspectAmounts base = access.baseSession()
                    .base(id, new RecipeAspectData.Key("Thaumcraft:WandCasting",
                            wand.legacyMetadata(stack)))
                    .orElseGet(AspectAmounts::new).copy();
            // Each amount is capped at 64 after integer division; rod 10 plus cap 5 gives 15, so
            // praecantatio 7 and instrumentum 5, while a sum of 200 gives 100 and 66, both capped
            // to 64.
            int value = wand.rod(stack).craftCost + wand.cap(stack).craftCost;
            base.merge(access.catalog().require("praecantatio"), Math.min(64, value / 2));
            base.merge(access.catalog().require("instrumentum"), Math.min(64, value / 3));
            return Optional.of(bonuses.split(base, null, null, enchantments(stack)));
        }
        if (PotionAspects.isModernPotionItem(stack)) {
            Optional<RecipeAspectData.Key> legacyKey = access.potionKey(stack);
            // A potion that maps to a legacy key uses that recipe object's aspects; otherwise its
            // aspects are worked out from the modern potion data.
            if (legacyKey.isPresent()) {
                return Optional.of(bonuses.split(
                        access.recipeObject(legacyKey.get()), null, null,
                        enchantments(stack)));
            }
            return Optional.of(bonuses.split(
                    PotionAspects.resolveModern(stack, access.catalog()), null, null,
                    enchantments(stack)));
        }
        // Filled maps, spawn eggs, mirrors and the sinister stone try their
        // legacy identity first; everything else uses the ordinary pipeline.
        if (!stack.m_150930_(Items.f_42573_) && !(stack.m_41720_() instanceof SpawnEggItem)
                && !(stack.m_41720_() instanceof EssentiaMirrorItem)
                && !(stack.m_41720_() instanceof ItemMirrorItem)
                && !(stack.m_41720_() instanceof SinisterStoneItem)) {
            return ordinarySplit(stack, access);
        }
        String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        Optional<RecipeAspectData.Key> legacy = identity(stack, access);
        // A legacy key with no base entry passes null as the base, so only enchantments
        // contribute.
        if (legacy.isPresent()) {
            return Optional.of(bonuses.split(
                    access.baseSession().base(id, legacy.get()).orElse(null), null, null, enchantments(stack)));
        }
        // Without a legacy key these items fall back to the ordinary path like any other item.
        return ordinarySplit(stack, access);
    }

    public static Optional<RecipeAspectData.Key> identity(ItemStack stack) {
        return identity(stack, ItemAspectAccess.SERVER);
    }

    public static Optional<RecipeAspectData.Key> identity(ItemStack stack,
                                                          ItemAspectAccess access) {
        // The checks run in order and the first matching item type decides the key; each special
        // item uses a fixed legacy name with metadata taken from the stack.
        if (stack.m_41619_()) return Optional.empty();
        if (stack.m_41720_() instanceof SinisterStoneItem) {
            return Optional.of(new RecipeAspectData.Key(
                    "Thaumcraft:ItemCompassStone", SinisterStoneItem.legacyMetadata(stack)));
        }
        if (stack.m_41720_() instanceof ItemMirrorItem) {
            return Optional.of(new RecipeAspectData.Key(
                    "Thaumcraft:blockMirror", ItemMirrorItem.legacyMetadata(stack)));
        }
        if (stack.m_41720_() instanceof EssentiaMirrorItem) {
            return Optional.of(new RecipeAspectData.Key(
                    "Thaumcraft:blockMirror", EssentiaMirrorItem.legacyMetadata(stack)));
        }
        if (stack.m_41720_() instanceof CastingWandItem wand) {
            return Optional.of(new RecipeAspectData.Key(
                    "Thaumcraft:WandCasting", wand.legacyMetadata(stack)));
        }
        // Potions use their legacy potion key.
        if (stack.m_150930_(Items.f_42589_) || stack.m_150930_(Items.f_42736_)) {
            // Items.f_42589_ and Items.f_42736_ take their key from the access's potion mapping,
            // which may be empty.
            return access.potionKey(stack);
        }

        // Filled maps add their map id to the stack key.
        String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        // Only Items.f_42573_ passes a map id from MapItem.m_151131_; every other item passes
        // null, and a null stack key becomes an empty result.
        return Optional.ofNullable(access.identity().stackKey(id,
                stack.m_150930_(Items.f_42573_) ? MapItem.m_151131_(stack) : null,
                access.spawnEggs()));
    }

    public static OptionalInt scanHash(ItemStack stack) {
        return scanHash(stack, ItemAspectAccess.SERVER);
    }

    /**
     * Stacks get the same hash exactly when they should share scan results, so the hash is built
     * from whatever data decides their aspects.
     */
    public static OptionalInt scanHash(ItemStack stack, ItemAspectAccess access) {
        // NBT-keyed rules and NBT overrides give the stack its own hash.
        if (!stack.m_41619_()) {
            String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
            Predicate<String> tags = tag -> stack.m_204117_(
                    ItemTags.create(new ResourceLocation(tag)));
            String base = access.direct().nbtIdentity(id, tags, stack.m_41783_());
            String bonus = access.equipment().nbtIdentity(id, tags, stack.m_41783_());
            // Only override rules that carry NBT conditions distinguish stacks; their canonical
            // forms are deduplicated and sorted so match order does not change the hash.
            List<String> variant = access.overrides()
                    .match("item", id, tags, stack.m_41783_()).stream()
                    .filter(rule -> !rule.nbt().isEmpty())
                    .map(rule -> rule.nbt().canonical())
                    .distinct().sorted().toList();
            if (!variant.isEmpty()) {
                // For example, id a:b with NBT identity x, empty bonus identity and one override
                // form y hashes the string a:b:nbt:x:bonus::override:[y].
                return OptionalInt.of((id + ":nbt:" + base + ":bonus:" + bonus
                        + ":override:" + variant).hashCode());
            }
            // With no NBT override, a nonempty direct or equipment identity still separates this
            // stack from plain stacks of the same item.
            if (!base.isEmpty() || !bonus.isEmpty()) {
                return OptionalInt.of((id + ":nbt:" + base + ":bonus:" + bonus)
                        .hashCode());
            }
        }
        // Without a legacy identity, only items with direct aspects or
        // enchantments get an item-level hash.
        Optional<RecipeAspectData.Key> key = identity(stack, access);
        // A legacy identity delegates hashing to the identity table, so stacks sharing a legacy
        // key share a hash.
        if (key.isPresent()) return OptionalInt.of(access.identity().scanHash(key.get()));
        if (stack.m_41619_()) return OptionalInt.empty();
        String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        // Items with no legacy key, no direct entry and no enchantments have nothing to scan and
        // get no hash.
        if (!access.direct().contains(id) && enchantments(stack).isEmpty()) return OptionalInt.empty();
        // The fixed -1 suffix makes every stack of such an item hash alike, whatever its other
        // data.
        return OptionalInt.of((id + ":-1").hashCode());
    }

    /**
     * The total aspects of a stack from its filled contents or its ordinary
     * item data, without providers, editor overrides or NBT-keyed rules.
     */
    public static Optional<AspectAmounts> ordinary(ItemStack stack) {
        return ordinary(stack, ItemAspectAccess.SERVER);
    }

    public static Optional<AspectAmounts> ordinary(ItemStack stack,
                                                   ItemAspectAccess access) {
        StackAspectBonuses.Split filled = ContainerItemAspects.filled(stack);
        // Filled containers use their contents; anything else uses the ordinary split, and either
        // way the result is limited with 10 and then totalled.
        return (filled == null ? ordinarySplit(stack, access) : Optional.of(filled))
                .map(split -> split.limitTypes(access.catalog(), 10).total());
    }

    private static Optional<StackAspectBonuses.Split> ordinarySplit(
            ItemStack stack, ItemAspectAccess access) {
        if (stack.m_41619_()) return Optional.empty();
        ItemAspectResolver current = access.equipment();
        // Equipment data is required even for items without equipment rules, so ordinary lookups
        // fail before the first reload completes.
        if (current == null) throw new IllegalStateException("Equipment aspect data has not loaded");
        String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        ItemBaseAspectSession session = access.baseSession();
        List<StackAspectBonuses.EnchantmentContribution> enchantments = enchantments(stack);
        AspectAmounts contained = stack.m_41720_() instanceof StoredAspectItem container
                ? container.storedAspects(stack) : null;
        boolean hasContained = contained != null && !contained.isEmpty();
        // An item produces aspects only if at least one source knows it: a recipe key, a crafting
        // entry, a direct or equipment rule, enchantments, or stored contents that are not empty.
        boolean anyEquipment = session.identity().recipeKey(id) != null
                || session.hasCraftingItem(id) || access.direct().contains(id)
                || current.contains(id) || !enchantments.isEmpty() || hasContained;
        if (!anyEquipment) return Optional.empty();
        // The base session supplies the base, stored contents come next, equipment rules enter as
        // the bonus argument and enchantments last; a missing base or bonus is passed as null.
        return Optional.of(new StackAspectBonuses(access.catalog())
                .split(session.base(id).orElse(null),
                        contained,
                        // Equipment rules enter as bonus aspects.
                        current.resolve(id, tag -> stack.m_204117_(
                                        ItemTags.create(new ResourceLocation(tag))), stack.m_41783_())
                                .orElse(null),
                        enchantments));
    }

    public static ItemAspectResolver equipmentResolver() {
        ItemAspectResolver current = equipment;
        // Throws rather than returning null so callers cannot silently run without equipment
        // rules.
        if (current == null) throw new IllegalStateException("Equipment aspect data has not loaded");
        return current;
    }

    private static List<StackAspectBonuses.EnchantmentContribution> enchantments(ItemStack stack) {
        ArrayList<StackAspectBonuses.EnchantmentContribution> levels = new ArrayList<>();
        if (stack.m_41782_()) {
            // Items.f_42690_ keeps its enchantments under StoredEnchantments; every other item
            // reads Enchantments.
            String label = stack.m_150930_(Items.f_42690_) ? "StoredEnchantments" : "Enchantments";
            // 10 is the compound tag type
            ListTag entries = stack.m_41783_().m_128437_(label, 10);
            for (int i = 0; i < entries.size(); i++) {
                CompoundTag entry = entries.m_128728_(i);
                ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
                short level = entry.m_128448_("lvl");
                // Entries are skipped when the id does not give a ResourceLocation, the level is
                // zero or negative, or the enchantment is not registered.
                if (id != null && level > 0 && ForgeRegistries.ENCHANTMENTS.containsKey(id)) {
                    levels.add(new StackAspectBonuses.EnchantmentContribution(
                            EnchantmentAspects.special(id.toString()), level));
                }
            }
        }
        // The returned list cannot be modified, so splits built from it do not share a mutable
        // list.
        return List.copyOf(levels);
    }

    /**
     * Reads every JSON file under item_bonus_aspects on each resource reload and swaps in a new
     * equipment resolver built from them.
     */
    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() {
            super(new Gson(), "item_bonus_aspects");
        }

        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                             ProfilerFiller profiler) {
            ArrayList<ItemAspectRule> rules = new ArrayList<>();
            // Files are processed in sorted location order so the rule list has the same order on
            // every reload, regardless of map iteration order.
            files.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry ->
                    rules.addAll(ItemAspectJson.decodeKnown(
                            entry.getValue(), TCAspects.catalog(), AspectRegistryTargets::item)));
            // Assigning a new resolver instance makes the identity comparison in resolveSplit
            // fail, so the next server lookup starts a fresh split cache.
            equipment = new ItemAspectResolver(rules,
                    TCAspects.catalog(), true, InferenceLimits.server(),
                    AspectRegistryTargets.itemTags());
            // The raw files are recorded under the same name, for ServerAspectData.
            ServerAspectData.capture("item_bonus_aspects", files);
            VelleNix.LOGGER.info("Loaded {} legacy equipment aspect bonus rules",
                    equipment.ruleCount());
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                               ProfilerFiller profiler) {
            // The listener's reload hook only forwards to apply, so all loading logic sits in one
            // method.
            apply(files, manager, profiler);
        }
    }
}
