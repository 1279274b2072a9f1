// Stand-in for Forge's AddPackFindersEvent (host): posted on the mod bus while a pack repository of one type is built; mods add their pack sources.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraftforge.eventbus.api.Event;

public class AddPackFindersEvent extends Event {
    private final PackType packType;
    private final List<RepositorySource> sources = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) { this.packType = packType; }

    public PackType getPackType() { return packType; }

    /**
     * Sources only pile up in this unread list; Forge passes each to the repository.
     */
    public void addRepositorySource(RepositorySource source) { sources.add(source); }
}
