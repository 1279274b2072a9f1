/*
 * Answers whether the ids and tags named by aspect data exist in the live Forge registries, and
 * offers an item tag lookup over the same registry. Every check goes through registered, so null,
 * unparsable and unregistered ids all come out as false or empty rather than throwing.
 */
package vellenix.aspect.item;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

/** Checks aspect data targets against the live registries, so data naming absent content is skipped or refused. */
public final class AspectRegistryTargets {
    /** Reads the registry's currently bound tags on every call; resolvers cache and clear on tag changes themselves. */
    private static final ItemTagLookup ITEM_TAGS = new ItemTagLookup() {
        @Override
        public Iterable<String> tags(String item) {
            Item value = registered(ForgeRegistries.ITEMS, item);
            // An unregistered or unparsable item has no tags.
            return value == null ? List.of() : value.m_204114_().m_203616_().map(tag -> tag.f_203868_().toString()).toList();
        }

        @Override
        public boolean test(String item, String tag) {
            Item value = registered(ForgeRegistries.ITEMS, item);
            ResourceLocation name = ResourceLocation.m_135820_(tag);
            // An unparsable tag or an unknown item gives false rather than an error.
            return value != null && name != null && value.m_204114_().m_203656_(ItemTags.create(name));
        }
    };

    private AspectRegistryTargets() {}

    /**
     * Editor and override targets are "kind" plus an id. Tag targets only need a valid id, since
     * tags bind after the data that names them has loaded and may be empty.
     */
    public static boolean editor(String kind, String id) {
        return switch (kind) {
            case "item" -> item(id);
            case "block" -> block(id);
            case "entity" -> registered(ForgeRegistries.ENTITY_TYPES, id) != null;
            // Only the id's syntax is checked, so a tag that never binds still passes.
            case "item_tag", "block_tag", "entity_tag" -> ResourceLocation.m_135820_(id) != null;
            // Any other kind is refused.
            default -> false;
        };
    }

    /** Air is registered but is no item anything can hold, so it is never a target. */
    public static boolean item(String id) {
        Item item = registered(ForgeRegistries.ITEMS, id);
        // Air is recognised by identity with the registered air item.
        return item != null && item != Items.f_41852_;
    }

    public static boolean block(String id) {
        return registered(ForgeRegistries.BLOCKS, id) != null;
    }

    public static ItemTagLookup itemTags() {
        return ITEM_TAGS;
    }

    private static <T> T registered(IForgeRegistry<T> registry, String id) {
        // A null id and one that fails to parse both end as null, the same as an unregistered id.
        // containsKey is checked first, so getValue is asked only for names that are present.
        ResourceLocation name = id == null ? null : ResourceLocation.m_135820_(id);
        return name == null || !registry.containsKey(name) ? null : registry.getValue(name);
    }
}
