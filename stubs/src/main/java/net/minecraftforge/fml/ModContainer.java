// Stand-in for Forge's ModContainer (host): one loaded mod, with the extension points registered for it.
package net.minecraftforge.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    ModContainer(IModInfo info) { this.info = info; }

    public IModInfo getModInfo() { return info; }

    /** A later registration for the same point replaces the earlier one, as in Forge. */
    public <T> void registerExtensionPoint(Class<? extends T> point, Supplier<T> extension) { extensionPoints.put(point, extension); }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(extensionPoints.get(point)).map(supplier -> (T) supplier.get());
    }
}
