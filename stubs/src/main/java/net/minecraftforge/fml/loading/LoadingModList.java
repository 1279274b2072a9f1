// Stand-in for Forge's LoadingModList (host): the mods the loader found, readable before any is constructed (mixin plugins read it); here the same mods ModList holds.
package net.minecraftforge.fml.loading;

import java.util.List;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

public class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    public static LoadingModList get() { return INSTANCE; }

    public List<IModInfo> getMods() { return ModList.get().getMods(); }
}
