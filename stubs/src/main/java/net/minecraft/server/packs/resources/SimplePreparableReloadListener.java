// Stand-in for Minecraft's SimplePreparableReloadListener (host): prepare, then apply. The mod overrides apply under its SRG or its official name; either is reached.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    private static final ProfilerFiller PROFILER = new ProfilerFiller() {};

    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler); // prepare

    /**
     * Not abstract here, unlike the game; it forwards to apply, whose body is empty.
     */
    protected void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler) { apply(prepared, manager, profiler); } // apply

    protected void apply(T prepared, ResourceManager manager, ProfilerFiller profiler) {}

    @Override public void reload(ResourceManager manager) { m_5787_(m_5944_(manager, PROFILER), manager, PROFILER); }
}
