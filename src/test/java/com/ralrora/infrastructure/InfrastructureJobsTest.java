/*
 * Drives the infrastructure features end to end through the shared host harness: players join,
 * found towns, place blocks and issue /infra commands, and each test checks chat replies, the
 * saved data or the treasury. The helpers build a common layout: town() sets a town home at x, 64,
 * 0, road() lays one stone-brick block per chunk along z = -8, and bell() places and uses a bell
 * at z = -40, whose position key later serves as a city-state target. Each test works in its own x
 * range so blocks and routes from other tests in the same world stay apart, although public routes
 * from other tests can still show on shared screens.
 */
package com.ralrora.infrastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import com.ralrora.citystate.InfluenceOwner;
import com.ralrora.client.gui.infra.InfrastructureScreen;
import com.ralrora.economy.TreasuryManager;
import com.ralrora.economy.currency.CurrencyServices;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

class InfrastructureJobsTest extends HostTest {
    /**
     * Reads the saved data from the current level on every call, so lookups made after a "restart"
     * go through the level that is current then.
     */
    private static InfrastructureSavedData data() {
        return InfrastructureSavedData.get(level());
    }

    /**
     * Returns the first route owned by the given lower-case town id whose type label matches, or
     * null when there is none; with several routes of one type, whichever the stream lists first
     * is returned.
     */
    private static InfrastructureRoute route(String owner, String type) {
        return data().getRoutes().stream().filter(r -> r.getOwnerTownId().equals(owner)
                && r.getType().label().equals(type)).findFirst().orElse(null);
    }

    /** Each player founds a town with its home where it stands. */
    private static void town(String player, int x, String name) {
        run("join " + player, player + " tp " + x + " 64 0", player + " /town create " + name, player + " /town sethome");
    }

    /** A road block in each chunk of the row z = -8, which lies near both the homes and the bells. */
    private static void road(String player, int fromX, int toX) {
        // Stepping x by 16 puts one block in each chunk column up to the last step not past toX;
        // for 1000 to 1200 that gives blocks at 1000, 1016, … 1192, thirteen in all.
        for (int x = fromX; x <= toX; x += 16) run(player + " place minecraft:stone_bricks " + x + " 64 -8");
    }

    private static void bell(String player, int x) {
        // The bell is placed and then used; tests then address the city state at that spot by the
        // key dimension|x|64|-40.
        run(player + " place minecraft:bell " + x + " 64 -40", player + " use " + x + " 64 -40");
    }

    @Test
    void routesAreRegisteredToATownAndACityStateListedHiddenAndRemoved() {
        town("Carol", 1000, "Carolton");
        town("Dan", 1200, "Danton");
        bell("Carol", 1100);
        // This first attempt comes before any road is laid, so it is refused; the same command
        // succeeds once road() has filled the chunks between the homes.
        run("Carol /infra route register road town danton");
        assertEquals("A continuous road is required between the two anchors.", last("Carol"));
        road("Carol", 1000, 1200);
        // The third command repeats the first and is rejected as a duplicate, so the list shows
        // two road routes from Carolton: one to Danton and one, marked private, to the bell's city
        // state.
        run("Carol /infra route register road town danton",
                "Carol /infra route register road citystate \"minecraft:overworld|1100|64|-40\" private",
                "Carol /infra route register road town danton", "Carol /infra route list");
        assertGot("Carol", "A matching route already exists.");
        assertEquals(2, got("Carol").stream().filter(s -> s.startsWith("- Road Carolton -> ")).count());
        String id = route("carolton", "Road").getId();
        // Dan does not own the route, so his remove fails, as asserted at the end, while Carol's
        // visibility change and later removal both succeed.
        run("Dan /infra route remove " + id, "Carol /infra route visibility " + id + " town");
        assertEquals(InfrastructureVisibility.TOWN, data().getRoute(id).getVisibility());
        run("Carol /infra route remove " + id);
        assertNull(data().getRoute(id));
        assertGot("Dan", "Could not remove route: " + id);
    }

    @Test
    void aRoadRouteWithoutAHomePointsToTownSethomeAndSeaRoutesNeedSeaportsAtBothEnds() {
        // Ivy has no town home yet when registering, which yields the sethome hint before any
        // target or road check.
        run("join Ivy", "Ivy tp 5000 64 0", "Ivy /town create Ivyton", "Ivy /infra route register road town carolton");
        assertEquals("Set your town home with /town sethome to register road routes.", last("Ivy"));
        run("Ivy /town sethome");
        town("Jon", 5200, "Jonton");
        run("Ivy /infra route register sea town jonton");
        assertEquals("Your town needs matching infrastructure for a Sea route.", last("Ivy"));
        // Twelve oak planks in a row at z = 4 count as seaport blocks for Ivy's town; the error
        // then moves to the target, and the same row at Jonton lets the sea route register.
        for (int i = 0; i < 12; i++) run("Ivy place minecraft:oak_planks " + (5000 + i) + " 64 4");
        run("Ivy /infra route register sea town jonton");
        assertEquals("Target needs matching infrastructure for a Sea route.", last("Ivy"));
        for (int i = 0; i < 12; i++) run("Jon place minecraft:oak_planks " + (5200 + i) + " 64 4");
        run("Ivy /infra route register sea town jonton");
        assertTrue(last("Ivy").startsWith("Route registered (Sea, Public)."), last("Ivy"));
    }

    @Test
    void eachDayTheRoutesPayTheirTownsAndGiveCityStateInfluence() {
        town("Gus", 3000, "Gusford");
        town("Hal", 3200, "Halford");
        bell("Gus", 3100);
        road("Gus", 3000, 3200);
        run("Gus /infra route register road town halford",
                "Gus /infra route register road citystate \"minecraft:overworld|3100|64|-40\"", "tick 20000");
        TreasuryManager treasury = TreasuryManager.get(level());
        int gus = treasury.getTeamBalance("gusford");
        int hal = treasury.getTeamBalance("halford");
        run("tick 4000");
        // Road 13 chunks: 6 + 1 step; road 6 chunks to the city state: 6 + 4 city-state gold; 2 to the destination.
        assertEquals(gus + 7 + 10, treasury.getTeamBalance("gusford"));
        assertEquals(hal + 2, treasury.getTeamBalance("halford"));
        // Influence is read from the city state at the bell's key, for Gus as a player owner
        // rather than for his town.
        int influence = InfrastructureUtil.findCityStateByKey(level(), "minecraft:overworld|3100|64|-40")
                .getRecord(InfluenceOwner.player(host.player("Gus").m_20148_())).getInfluence();
        assertEquals(2, influence);
        assertEquals(1L, route("gusford", "Road").getLastPaidDay());
    }

    @Test
    void markersAreSetHiddenListedAndRemovedAndARoadMarkerBlockComesAndGoes() {
        town("Kim", 6000, "Kimton");
        // The second dock marker named Pier is refused as a duplicate; Pier is then set to nation
        // visibility and North Gate removed, so the list ends with Pier alone, shown as a Mooring.
        run("Kim /infra marker set dock Pier", "Kim /infra marker set dock Pier", "Kim /infra marker set road \"North Gate\" town",
                "Kim /infra marker visibility Pier nation", "Kim /infra marker remove \"North Gate\"", "Kim /infra marker list");
        assertGot("Kim", "Marker name already exists for your town.");
        assertEquals("- Mooring Pier (Nation)", last("Kim"));
        // A road marker block creates a marker named from its coordinates, and breaking the block
        // leaves no marker with that prefix.
        run("Kim place diplomacy:road_marker 6005 64 5");
        assertTrue(data().getMarkers().stream().anyMatch(m -> m.getName().equals("road-node-6005-64-5")));
        run("Kim break 6005 64 5");
        assertTrue(data().getMarkers().stream().noneMatch(m -> m.getName().startsWith("road-node-6005")));
    }

    @Test
    void aWarpIsSetListedPaidForAndReachedAndRemoved() {
        town("Lea", 7000, "Leaton");
        town("Max", 7200, "Maxton");
        // Lea sets a public 30g warp Gate at her spot (7003, 64, 3) and a free town-only warp
        // Hidden; the admin add and the withdraw move 100 into Max's own bank so he can pay.
        run("op Lea", "Lea tp 7003 64 3", "Lea /infra warp set Gate 30", "Lea /infra warp set Hidden 0 town",
                "Lea /eco admin add town maxton 100", "Max /eco town withdraw 100", "Max /infra warp list");
        assertGot("Max", "- leaton:gate (Leaton, 30g, Public)");
        int before = TreasuryManager.get(level()).getTeamBalance("leaton");
        // The warp is addressed as town:name in lower case, and the fare moves from Max's bank to
        // Leaton's treasury: 100 − 30 = 70 for him, before + 30 for the town.
        run("Max /infra warp tp \"leaton:gate\"");
        assertEquals("Teleported to Leaton:gate for 30g.", last("Max"));
        assertEquals(new BlockPos(7003, 64, 3), host.player("Max").m_20183_());
        assertEquals(70, CurrencyServices.get().getBankBalance(host.player("Max").m_20148_()));
        assertEquals(before + 30, TreasuryManager.get(level()).getTeamBalance("leaton"));
        // Both lookups fail the same way: Hidden is town-only and Max belongs to another town, and
        // gate is gone once removed; assertGot sees the first reply, last() the second.
        run("Max /infra warp tp hidden", "Lea /infra warp remove gate", "Max /infra warp tp gate");
        assertGot("Max", "Warp not found or not visible.");
        assertEquals("Warp not found or not visible.", last("Max"));
    }

    @Test
    void placingAndBreakingInfrastructureBlocksKeepsTheChunkCounts() {
        // All five blocks lie in chunk (500, 0), since 8001 to 8005 divided by 16 give 500 and z =
        // 1 gives 0.
        run("join Ned", "Ned place minecraft:oak_planks 8001 64 1", "Ned place minecraft:oak_planks 8002 64 1",
                "Ned place minecraft:stone_bricks 8003 64 1", "Ned place minecraft:gray_concrete 8004 64 1",
                "Ned place minecraft:dirt 8005 64 1", "Ned break 8002 64 1");
        ChunkPos chunk = new ChunkPos(new BlockPos(8001, 64, 1));
        // Oak planks count as seaport, stone bricks and gray concrete as road and dirt as neither;
        // breaking the plank at 8002 takes the seaport count from 2 to 1.
        assertEquals(1, data().countBlocksInChunk(chunk, InfrastructureBlockType.SEAPORT));
        assertEquals(2, data().countBlocksInChunk(chunk, InfrastructureBlockType.ROAD));
        assertEquals(0, data().countBlocksInChunk(chunk, InfrastructureBlockType.AIRPORT));
    }

    @Test
    void theScreensShowTheSyncedRoutesAndThePlannerRegistersARouteToACityState() {
        town("Ola", 9000, "Olaton");
        bell("Ola", 9100);
        road("Ola", 9000, 9100);
        // The city-state list reply shows the bell's key, which the planner below takes as typed
        // text.
        run("Ola /infra marker set dock Quay", "Ola /infra citystate list", "client Ola");
        assertGot("Ola", "(minecraft:overworld|9100|64|-40)");
        Minecraft.m_91087_().m_91152_(new InfrastructureScreen());
        // Clicking the Target: Town button switches the planner off a town target, so the typed
        // key names the city state.
        run("click Register Route", "click Target: Town", "type minecraft:overworld|9100|64|-40", "click Register");
        assertTrue(last("Ola").startsWith("Route registered (Road, Public)."), last("Ola"));
        // Other tests' public routes may come first; four routes go on a page.
        for (int page = 0; page < 5 && !screen().contains("Road: Olaton -> "); page++) run("click Next");
        assertTrue(screen().contains("Road: Olaton -> "), screen());
        // The Teleports tab's button makes a public warp named town_hub for Ola's town.
        run("click Teleports", "tick 1", "click Set Public Warp Marker");
        assertTrue(data().getWarps().stream().anyMatch(w -> w.getOwnerTownId().equals("olaton") && w.getName().equals("town_hub")));
        // The logistics map lists the dock marker Quay set earlier.
        run("click Trading", "tick 1", "click Open Logistics Map");
        assertTrue(screen().contains("Quay"), screen());
    }

    @Test
    void routesMarkersWarpsAndCountsOutlastARestart() {
        town("Pat", 10000, "Patton");
        town("Quin", 10200, "Quinton");
        road("Pat", 10000, 10200);
        // One of each kind of saved state is made before the restart: a route, a dock marker, a 5g
        // warp and a seaport block.
        run("Pat /infra route register road town quinton", "Pat /infra marker set dock Wharf", "Pat /infra warp set Plaza 5",
                "Pat place minecraft:oak_planks 10001 64 1", "restart");
        assertNotNull(route("patton", "Road"));
        assertTrue(data().getMarkers().stream().anyMatch(m -> m.getName().equals("Wharf")));
        assertTrue(data().getWarps().stream().anyMatch(w -> w.getName().equals("plaza") && w.getPrice() == 5));
        // 10001 >> 4 = 625 and 1 >> 4 = 0, so this is the chunk holding the plank at 10001, 64, 1.
        assertEquals(1, data().countBlocksInChunk(new ChunkPos(625, 0), InfrastructureBlockType.SEAPORT));
        run("Pat /infra route list");
        // The list line shows the route still active after the restart, with its length and daily
        // income.
        assertEquals("- Road Patton -> Quinton (Active, 12 chunks, +7g/day)", last("Pat"));
    }
}
