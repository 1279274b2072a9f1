// Stand-in for Forge's DeferredRegister (host): only the members this mod calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<Registry<T>> registryKey;
    private boolean makesRegistry;

    private DeferredRegister(ResourceKey<Registry<T>> registryKey) { this.registryKey = registryKey; }

    public static <B> DeferredRegister<B> create(ResourceLocation registryName, String modid) { return new DeferredRegister<>(ResourceKey.m_135788_(registryName)); }

    /** The registry is made when this register joins the mod bus; until then the supplier gives null. */
    public <E extends T> Supplier<IForgeRegistry<T>> makeRegistry(Supplier<RegistryBuilder<E>> builder) {
        makesRegistry = true;
        return () -> ForgeRegistry.get(registryKey);
    }

    public void register(IEventBus bus) {
        if (makesRegistry) ForgeRegistry.create(registryKey);
    }

    public ResourceKey<Registry<T>> getRegistryKey() { return registryKey; }
}
