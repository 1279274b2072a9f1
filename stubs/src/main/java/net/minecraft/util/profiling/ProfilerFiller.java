// Stand-in for Minecraft's ProfilerFiller (host): the stand-in profiles nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
