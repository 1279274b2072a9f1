/*
 * Keeps a registry of factories that addons use to attach extra behaviour to devices, and gives
 * each device a Store that builds those extensions lazily and passes the device's lifecycle calls
 * on to them. A device owns one Store and forwards tick, unload, invalidate, revive, save and load
 * to it. On first use the Store asks every registered factory once and keeps the non-null results,
 * keyed by factory id. Factories therefore have to be registered before any device first touches
 * its Store, because a Store that is already built never asks a later factory.
 */
package thaumcraft.api.devices;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

import thaumcraft.api.util.ExtensionRegistry;

/**
 * Addon behaviour attached to the mod's devices. Each registered factory may give a device one
 * extension; the device's Store keeps them, saves them under "Extensions" and passes on its ticks,
 * chunk unloads and capability changes.
 */
public final class DeviceExtensions {
    /** A device that carries extensions. */
    public interface Host {
        Store extensions();
    }

    /** One addon's part in one device; each hook does nothing unless the addon needs it. */
    public interface Extension {
        default void tick() {}
        default void save(CompoundTag tag) {}
        default void load(CompoundTag tag) {}
        default void unload() {}
        default void invalidate() {}
        default void revive() {}
    }

    /**
     * Makes the extension for a device, or null when the addon has nothing for it. contentsKey
     * names the tag key the device saves its own contents under, or is null.
     */
    @FunctionalInterface
    public interface Factory {
        Extension create(Host host, String contentsKey);
    }

    /**
     * Shared by every Store, and read only when a Store builds its map, so it is the single list
     * all devices draw from.
     */
    private static final ExtensionRegistry<Factory> FACTORIES = new ExtensionRegistry<>();

    private DeviceExtensions() {}

    /**
     * A null factory fails here at registration rather than later, inside some device's first use
     * of its Store.
     */
    public static void register(String id, int priority, Factory factory) {
        FACTORIES.register(id, priority, Objects.requireNonNull(factory));
    }

    /** The extensions of one device, made the first time the device uses them. */
    public static final class Store {
        private final Host host;
        private final String contentsKey;
        /**
         * Null until first use. After that it holds one extension per factory that returned one,
         * in the order the registry gave the factories.
         */
        private Map<String, Extension> extensions;

        public Store(Host host) { this(host, null); }

        public Store(Host host, String contentsKey) {
            this.host = host;
            this.contentsKey = contentsKey;
        }

        private Map<String, Extension> extensions() {
            // The map is built once. A factory registered after this point is never asked for this
            // device, and a factory that returned null stays absent for good.
            if (extensions == null) {
                extensions = new LinkedHashMap<>();
                for (ExtensionRegistry.Entry<Factory> entry : FACTORIES.entries()) {
                    Extension extension = entry.value().create(host, contentsKey);
                    if (extension != null) extensions.put(entry.id(), extension);
                }
            }
            return extensions;
        }

        /**
         * The hooks run over a snapshot of the values, so the loops below never walk the live map.
         */
        private List<Extension> all() { return new ArrayList<>(extensions().values()); }

        public void tick() { all().forEach(Extension::tick); }
        public void unload() { all().forEach(Extension::unload); }
        public void invalidate() { all().forEach(Extension::invalidate); }
        public void revive() { all().forEach(Extension::revive); }

        /** Each extension gets its own compound, under its factory's id; none are written when there are none. */
        public void save(CompoundTag tag) {
            // Calling extensions() here also builds the map, so saving a device that never ticked
            // still asks the factories; with no extensions the tag gets no Extensions key at all.
            if (extensions().isEmpty()) return;
            CompoundTag saved = new CompoundTag();
            // Entries are keyed by factory id, so a factory's id must stay the same between saving
            // and loading for its data to reach it again in load.
            extensions().forEach((id, extension) -> {
                CompoundTag own = new CompoundTag();
                extension.save(own);
                saved.m_128365_(id, own);
            });
            tag.m_128365_("Extensions", saved);
        }

        /** An extension whose id is missing from the tag loads from an empty compound. */
        public void load(CompoundTag tag) {
            // Loading builds the map first if needed, so the extensions exist and receive their
            // saved compounds before the device's first tick.
            CompoundTag saved = tag.m_128469_("Extensions");
            extensions().forEach((id, extension) -> extension.load(saved.m_128469_(id)));
        }
    }
}
