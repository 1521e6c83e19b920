// Stand-in of the host API (Minecraft 1.20.1): a registry with a default entry.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {}
