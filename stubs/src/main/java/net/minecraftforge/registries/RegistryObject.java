// Stand-in for Forge's RegistryObject (host): the entry a DeferredRegister registers under one id, filled in when its registry event runs.
package net.minecraftforge.registries;

import java.util.NoSuchElementException;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    ResourceLocation id() { return id; }

    void bind(T registered) { value = registered; }

    /** Throws until the registry event has registered the entry, as Forge does. */
    @Override public T get() {
        if (value == null) throw new NoSuchElementException("Registry object not present: " + id);
        return value;
    }
}
