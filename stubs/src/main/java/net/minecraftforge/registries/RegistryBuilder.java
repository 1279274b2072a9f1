// Stand-in for Forge's RegistryBuilder (host): the mod sets no options on its registries.
package net.minecraftforge.registries;

public class RegistryBuilder<T> {
}
