/*
 * Runs a console host loaded with the mca mod and checks which villagers the town screen lists
 * near a town's home. Two mca villagers are spawned, one 5 blocks from the home and one at x 500,
 * along with a vanilla villager. The screen text is then searched.
 */
package com.ralrora.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.client.gui.TownScreen;
import consolehost.ConsoleHost;
import java.util.List;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class McaJobsTest {
    static ConsoleHost host;

    @BeforeAll
    static void startHost() throws Exception {
        host = new ConsoleHost(List.of("mca"));
    }

    @Test
    void villagersNearTheCapitalAreListedInTheTownScreen() {
        for (String line : List.of("client Alice", "join Alice", "Alice /town create Rivertown", "Alice /town sethome",
                "spawn mca:villager 5 64 0", "spawn mca:villager 500 64 0", "spawn minecraft:villager 3 64 3")) host.run(line);
        Minecraft.m_91087_().m_91152_(new TownScreen());
        String shown = Minecraft.m_91087_().describeScreen();
        // The text must show the near mca villager as "Ada (farmer, 5m)". It must contain neither
        // "Bram" nor any "villager," entry, so neither the mca villager at x 500 nor the vanilla
        // one may appear.
        assertTrue(shown.contains("- Ada (farmer, 5m)") && !shown.contains("Bram") && !shown.contains("villager,"), shown);
    }
}
