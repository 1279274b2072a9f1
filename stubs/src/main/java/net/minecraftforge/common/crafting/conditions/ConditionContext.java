// Stand-in for Forge's ConditionContext (host): the context a datapack reload gives conditions, holding the tags that reload loaded.
package net.minecraftforge.common.crafting.conditions;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * Filled through with() rather than from the reload's tag manager, which Forge's takes in its
 * constructor.
 */
public class ConditionContext implements ICondition.IContext {
    private final Map<ResourceKey<?>, Map<ResourceLocation, Collection<Holder<?>>>> tags = new HashMap<>();

    /** Host side: adds one registry's tags as the reload loaded them, before they are bound to the registry. */
    public <V> ConditionContext with(ForgeRegistry<V> registry, Map<TagKey<V>, Set<V>> loaded) {
        Map<ResourceLocation, Collection<Holder<?>>> byId = new HashMap<>();
        loaded.forEach((tag, values) -> byId.put(tag.location(), List.copyOf(values.stream().map(value -> new Holder.Reference<>(registry, value)).toList())));
        tags.put(registry.key(), Map.copyOf(byId));
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public <T> Map<ResourceLocation, Collection<Holder<T>>> getAllTags(ResourceKey<? extends Registry<T>> registry) {
        return (Map) tags.getOrDefault(registry, Map.of());
    }
}
