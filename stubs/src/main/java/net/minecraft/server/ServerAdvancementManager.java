// Stand-in of the host API (Minecraft 1.20.1): the loaded advancements; the stand-in loads none, so every lookup is unknown.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    public Advancement m_136041_(ResourceLocation id) { return null; }
}
