// Stand-in of the host API (Minecraft 1.20.1): the resources of the loaded packs.
package net.minecraft.server.packs.resources;

public interface ResourceManager {}
