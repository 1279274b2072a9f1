// Stand-in for Forge's ICondition (host): a data condition, tested against the reload's context.
package net.minecraftforge.common.crafting.conditions;

import java.util.Collection;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface ICondition {
    /**
     * Forge's also asks each condition for its id and gives contexts a getTag shortcut; neither
     * exists here.
     */
    boolean test(IContext context);

    /** What a condition may look at: the loaded mods and registries (read directly), and the tags the reload loaded. */
    interface IContext {
        /** Knows no tags. */
        IContext EMPTY = new IContext() {
            @Override public <T> Map<ResourceLocation, Collection<Holder<T>>> getAllTags(ResourceKey<? extends Registry<T>> registry) { return Map.of(); }
        };
        /** Handed out where tags are not bound yet; asking it for tags is an error. */
        IContext TAGS_INVALID = new IContext() {
            @Override public <T> Map<ResourceLocation, Collection<Holder<T>>> getAllTags(ResourceKey<? extends Registry<T>> registry) {
                throw new UnsupportedOperationException("Usage of tag-based conditions is not permitted in this context!");
            }
        };

        /** Every tag of the registry, by id, with its entries. */
        <T> Map<ResourceLocation, Collection<Holder<T>>> getAllTags(ResourceKey<? extends Registry<T>> registry);
    }
}
