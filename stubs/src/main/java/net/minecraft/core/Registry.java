// Stand-in for Minecraft's Registry (host): the type used in registry keys, and its entries by id and key.
package net.minecraft.core;

public interface Registry<T> {
    HolderGetter<T> m_255303_(); // asLookup
    boolean m_7804_(net.minecraft.resources.ResourceLocation id); // containsKey
    Holder.Reference<T> m_246971_(net.minecraft.resources.ResourceKey<T> key); // getHolderOrThrow
    default Holder.Reference<T> getHolderOrThrow(net.minecraft.resources.ResourceKey<T> key) { return m_246971_(key); }
}
