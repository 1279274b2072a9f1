// Stand-in for Forge's IModInfo (host): only the members this mod calls.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();
}
