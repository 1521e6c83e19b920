// Stand-in of the host API (Minecraft 1.20.1): the profiler handed to reload listeners.
package net.minecraft.util.profiling;

public interface ProfilerFiller {}
