// Stand-in of the host API (Minecraft 1.20.1): something reloaded with the data packs.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Runs the reload over the data packs found on the classpath. */
    void reload();
}
