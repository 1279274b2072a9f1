/*
 * Memoizes resolved item aspects per stack, keyed by a CompoundTag that keeps only the parts of a
 * stack that can change its aspects. resolve(stack) first builds that key with key(stack, data).
 * On a miss it calls ItemStackAspects.resolveSplit and ScanIdentity.item and stores the intrinsic
 * and extra split as a Result. The map has no eviction, so an entry stays until remove is called
 * with its key.
 */
package vellenix.aspect.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.content.CastingWandItem;
import vellenix.content.EssentiaMirrorItem;
import vellenix.content.ItemMirrorItem;
import vellenix.content.SinisterStoneItem;
import vellenix.content.StoredAspectItem;
import vellenix.research.BrowserQueryStacks;
import vellenix.research.ScanIdentity;

import thaumcraft.api.aspects.ItemAspectProviders;

public class ItemAspectCache {
    /**
     * Splits a stack's aspects into intrinsic amounts and extra bonus amounts; amounts() merges
     * the two when a caller needs the total.
     */
    public record Result(String identity, AspectAmounts intrinsic, AspectAmounts extra) {
        public Result(String identity, AspectAmounts amounts) {
            this(identity, amounts, new AspectAmounts());
        }

        /**
         * Null inputs become empty amounts, and each input is stored through copy(); the accessors
         * below return copy() again, so callers never receive the record's own instances.
         */
        public Result {
            intrinsic = intrinsic == null ? new AspectAmounts() : intrinsic.copy();
            extra = extra == null ? new AspectAmounts() : extra.copy();
        }

        public AspectAmounts intrinsic() {
            return intrinsic.copy();
        }

        public AspectAmounts extra() {
            return extra.copy();
        }

        /**
         * Extra entries with an amount of zero or less are skipped. An empty extra returns just a
         * copy of intrinsic.
         */
        public AspectAmounts amounts() {
            if (extra.isEmpty()) return intrinsic.copy();
            var combined = intrinsic.copy();
            extra.view().forEach((a, n) -> {
                if (n > 0) combined.add(a, n);
            });
            return combined;
        }
    }

    /**
     * CompoundTag equality compares contents, so two stacks whose differing NBT is left out of the
     * key share one entry.
     */
    private final Map<CompoundTag, Result> values = new HashMap<>();
    private final ItemAspectAccess data;

    public ItemAspectCache(ItemAspectAccess data) {
        this.data = data;
    }

    public int size() {
        return values.size();
    }

    public void remove(CompoundTag key) {
        values.remove(key);
    }

    public Result resolve(ItemStack stack) {
        return resolve(stack, key(stack, data));
    }

    public Result resolve(ItemStack stack, CompoundTag key) {
        // The lambda ignores its key and resolves from stack, so the key must be derived from this
        // same stack; a mismatched key stores this stack's result under the other key.
        var value = values.computeIfAbsent(key, ignored -> {
            var split = ItemStackAspects.resolveSplit(stack, data).orElse(StackAspectBonuses.Split.EMPTY);
            return new Result(ScanIdentity.item(stack, data), split.intrinsic(), split.extra());
        });
        // Rebuilding a Result copies the cached amounts again, so the stored entry cannot be
        // modified through the returned value.
        return new Result(value.identity(), value.intrinsic(), value.extra());
    }

    public static CompoundTag key(ItemStack stack) {
        return key(stack, null);
    }

    /**
     * Starts from the item id plus provider contributions, and returns at that point when the
     * stack has no tag. Otherwise it adds only the NBT that overrides, the NBT rules of the direct
     * and equipment resolvers, or the per-item cases below can read. When data is null the
     * override and rule projections are skipped, so such keys can merge stacks that those rules
     * would treat differently.
     */
    public static CompoundTag key(ItemStack stack, ItemAspectAccess data) {
        // Aspect containers and wand subclasses are keyed like browser queries
        if (stack.m_41720_() instanceof StoredAspectItem || stack.m_41720_() instanceof CastingWandItem && stack.m_41720_().getClass() != CastingWandItem.class) {
            // && binds tighter than ||, so a plain CastingWandItem does not come here and is keyed
            // below by rod, cap and tc4_metadata.
            return BrowserQueryStacks.key(stack);
        }
        var key = new CompoundTag();
        key.m_128359_("id", ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString());
        ItemAspectProviders.contributeCacheKey(stack, key);
        var tag = stack.m_41783_();
        if (tag == null) return key;
        if (data != null) {
            var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
            var projected = data.overrides().projectedNbt(id, tag);
            // Empty projections are left out, so the key gains an entry only when some rule
            // actually reads this stack's NBT.
            if (!projected.m_128456_()) key.m_128365_("aspect_override_nbt", projected);
            if (data.direct().hasNbtRules(id)) {
                var selected = data.direct().nbtCacheKey(id, tag);
                if (!selected.m_128456_()) key.m_128365_("aspect_nbt", selected);
            }
            if (data.equipment().hasNbtRules(id)) {
                var selected = data.equipment().nbtCacheKey(id, tag);
                if (!selected.m_128456_()) key.m_128365_("aspect_bonus_nbt", selected);
            }
        }
        // One specific item keeps its enchantments under StoredEnchantments, so that name is
        // copied for it and Enchantments for every other item.
        copy(tag, key, stack.m_150930_(Items.f_42690_) ? "StoredEnchantments" : "Enchantments");
        if (stack.m_150930_(Items.f_42589_) || stack.m_150930_(Items.f_42736_) || stack.m_150930_(Items.f_42739_) || stack.m_150930_(Items.f_42738_)) {
            copy(tag, key, "Potion");
            copy(tag, key, "CustomPotionEffects");
            copy(tag, key, "tc4_legacy_potion_metadata");
        }
        if (stack.m_150930_(Items.f_42573_)) copy(tag, key, "map");
        if (stack.m_41720_() instanceof CastingWandItem) {
            copy(tag, key, "rod");
            copy(tag, key, "cap");
            copy(tag, key, "tc4_metadata");
        }
        // These items contribute a computed integer rather than copied NBT; all three write the
        // same metadata field.
        if (stack.m_41720_() instanceof ItemMirrorItem) key.m_128405_("metadata", ItemMirrorItem.legacyMetadata(stack));
        if (stack.m_41720_() instanceof EssentiaMirrorItem) key.m_128405_("metadata", EssentiaMirrorItem.legacyMetadata(stack));
        if (stack.m_41720_() instanceof SinisterStoneItem) key.m_128405_("metadata", SinisterStoneItem.legacyMetadata(stack));
        return key;
    }

    /**
     * Names absent from the source tag leave the key unchanged.
     */
    private static void copy(CompoundTag from, CompoundTag to, String name) {
        var value = from.m_128423_(name);
        if (value != null) to.m_128365_(name, value.m_6426_());
    }
}
