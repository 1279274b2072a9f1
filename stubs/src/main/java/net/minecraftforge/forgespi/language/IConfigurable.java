// Stand-in for Forge's IConfigurable (host): a mod's entry in its mods.toml, read by key.
package net.minecraftforge.forgespi.language;

import java.util.Optional;

public interface IConfigurable {
    /** The value under the dotted key path, empty when absent. */
    <T> Optional<T> getConfigElement(String... key);
}
