/*
 * Checks that town claims, renames, city-state bells and unclaims keep the mapfrontiers global
 * frontiers in the default level in step. frontiers() flattens the manager's frontiers into sorted
 * strings so whole sets can be compared. The single test runs in order, and each step reads the
 * state the previous step left.
 */
package com.ralrora.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import consolehost.ConsoleHost;
import games.alejandrocoria.mapfrontiers.common.FrontierData;
import games.alejandrocoria.mapfrontiers.common.FrontiersManager;
import java.util.List;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MapFrontiersJobsTest {
    static ConsoleHost host;

    @BeforeAll
    static void startHost() throws Exception {
        host = new ConsoleHost(List.of("mapfrontiers"));
    }

    /** Each frontier as "name1|name2|outline size". */
    static List<String> frontiers() {
        // A frontier with no chunks reports its vertex count instead, so both kinds yield one
        // number. Sorting makes the list independent of the manager's order.
        return FrontiersManager.instance.getAllGlobalFrontiers(Level.f_46428_).stream()
                .map(f -> f.name1 + "|" + f.name2 + "|" + (f.chunks.isEmpty() ? f.vertices.size() : f.chunks.size()))
                .sorted().toList();
    }

    @Test
    void claimRenameCityStateAndUnclaimRedrawTheFrontiers() {
        for (String line : List.of("join Alice", "op Alice", "Alice /town create Rivertown",
                "Alice /eco admin add town rivertown 1000", "Alice /town claim")) host.run(line);
        // Claiming one chunk yields two frontiers: the town's, with size 16, and an unnamed claims
        // frontier holding one chunk.
        assertEquals(List.of("Rivertown|Diplomacy Town|16", "|Diplomacy Claims|1"), frontiers());

        host.run("Alice /town rename Riverside");
        assertEquals(List.of("Riverside|Diplomacy Town|16", "|Diplomacy Claims|1"), frontiers());

        for (String line : List.of("Alice place minecraft:bell 200 64 200", "Alice use 200 64 200")) host.run(line);
        FrontierData city = FrontiersManager.instance.getAllGlobalFrontiers(Level.f_46428_).stream()
                .filter(f -> f.name2.equals("Diplomacy CS")).findFirst().orElseThrow();
        // The mean x of the city-state ring's vertices must lie within 1 of 200.5, the middle of
        // the bell's block at x 200.
        assertEquals(200.5, city.vertices.stream().mapToInt(v -> v.m_123341_()).average().orElse(0), 1, "a ring round the bell");

        host.run("Alice /town unclaim");
        // After the unclaim only the city-state frontier is left, and its vertex count is the same
        // as before.
        assertEquals(List.of(city.name1 + "|Diplomacy CS|" + city.vertices.size()), frontiers());
    }
}
