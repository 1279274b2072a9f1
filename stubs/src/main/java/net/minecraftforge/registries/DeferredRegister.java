// Stand-in for Forge's DeferredRegister (host): only the members this mod calls.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<Registry<T>> registryKey;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean makesRegistry;

    private DeferredRegister(ResourceKey<Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(ResourceLocation registryName, String modid) { return new DeferredRegister<>(ResourceKey.m_135788_(registryName), modid); }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) { return new DeferredRegister<>(registry.getRegistryKey(), modid); }

    /** A register for one of the game's registries named by its key; the stand-in makes that registry on first use, as the game has it from the start. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        ForgeRegistry.create((ResourceKey) key);
        return new DeferredRegister<>((ResourceKey<Registry<B>>) key, modid);
    }

    /** The supplier runs when the registry event for this register's registry is posted. */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        if (entries.putIfAbsent(object, supplier) != null) throw new IllegalArgumentException("Duplicate registration " + name);
        return object;
    }

    /** The registry is made when this register joins the mod bus; until then the supplier gives null. */
    public <E extends T> Supplier<IForgeRegistry<T>> makeRegistry(Supplier<RegistryBuilder<E>> builder) {
        // The builder is never called. Forge builds the new registry from it during
        // NewRegistryEvent, while this stub makes a bare registry under the key.
        makesRegistry = true;
        return () -> ForgeRegistry.get(registryKey);
    }

    public void register(IEventBus bus) {
        if (makesRegistry) ForgeRegistry.create(registryKey);
        bus.addListener(this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) return;
        entries.forEach((object, supplier) -> {
            T value = supplier.get();
            // Forge fills each RegistryObject afterwards by looking its id up in the registry.
            // This stub binds the supplied value directly.
            event.register(registryKey, object.id(), () -> value);
            ((RegistryObject<T>) object).bind(value);
        });
    }

    public ResourceKey<Registry<T>> getRegistryKey() { return registryKey; }
}
