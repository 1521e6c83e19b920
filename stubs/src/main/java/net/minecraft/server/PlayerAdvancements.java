// Stand-in of the host API (Minecraft 1.20.1): a player's advancement progress.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;

public class PlayerAdvancements {
    /**
     * Always false and nothing is recorded, unlike the game, which grants the criterion.
     */
    public boolean m_135988_(Advancement advancement, String criterion) { return false; }
}
