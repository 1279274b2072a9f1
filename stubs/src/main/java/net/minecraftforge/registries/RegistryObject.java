// Stand-in for Forge's RegistryObject (host): the entry a DeferredRegister registers under one id, filled in when its registry event runs.
package net.minecraftforge.registries;

import java.util.NoSuchElementException;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;
    /** Set for an object made by create: the registry get() looks the id up in. */
    private IForgeRegistry<? super T> registry;

    RegistryObject(ResourceLocation id) { this.id = id; }

    /** An object for an entry registered elsewhere (Forge's own), looked up in the registry when first asked for. */
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation id, IForgeRegistry<T> registry) {
        RegistryObject<U> object = new RegistryObject<>(id);
        object.registry = registry;
        return object;
    }

    ResourceLocation id() { return id; }

    public ResourceLocation getId() { return id; }

    void bind(T registered) { value = registered; }

    /** Throws until the registry event has registered the entry, as Forge does. */
    @SuppressWarnings("unchecked")
    @Override public T get() {
        if (value == null && registry != null) value = (T) registry.getValue(id);
        // Forge throws NullPointerException with this message; this stub throws
        // NoSuchElementException.
        if (value == null) throw new NoSuchElementException("Registry object not present: " + id);
        return value;
    }
}
