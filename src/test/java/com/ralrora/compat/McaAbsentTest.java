/*
 * Checks that, with no mca mod loaded, opening the town screen for a town with a home and a
 * vanilla villager nearby reports mca as not installed.
 */
package com.ralrora.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import com.ralrora.client.gui.TownScreen;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

class McaAbsentTest extends HostTest {
    @Test
    void withoutMcaTheTownScreenSaysSo() {
        run("client Alice", "join Alice", "Alice /town create Rivertown", "Alice /town sethome", "spawn minecraft:villager 3 64 3");
        // The screen is opened straight on the client rather than through a menu click.
        Minecraft.m_91087_().m_91152_(new TownScreen());
        assertTrue(screen().contains("MCA: not installed"), screen());
    }
}
