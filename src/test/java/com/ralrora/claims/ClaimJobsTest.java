/*
 * Drives the console host through scripted player commands and checks town chunk claims against
 * ClaimManager and the chat each player receives. Each test feeds commands to run, then reads
 * results from chat with assertGot or directly from the claim manager. The tests cover claim costs
 * and limits, plot types and permissions, plot ownership and sales, block protection, border
 * messages and daily upkeep.
 */
package com.ralrora.claims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import com.ralrora.data.ClaimManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Claims and plots from the console host: claiming, plot types and permissions, ownership and sale, protection, borders, upkeep. */
class ClaimJobsTest extends HostTest {
    /**
     * Fetches the manager from the current level on each call, so a test reads whatever claim
     * state the host holds at that moment.
     */
    private static ClaimManager claims() {
        return ClaimManager.get(level());
    }

    @Test
    void claimingCostsTheTreasuryAndTheLimitHolds() {
        run("join Abe", "join Zed", "op Zed", "Abe /town create Alder", "Abe /claim chunk");
        // With an empty treasury the first claim is refused, and the message quotes the cost of a
        // first chunk, 50.
        assertGot("Abe", "Your town treasury needs 50 to claim this chunk. (Current: 0)");
        // Block x 20 lies in chunk 1 (20 / 16 = 1), so /town claim takes chunk 1,0 beside the
        // first claim; only two claims in this run are charged, and chunk 5,5 is refused as
        // unconnected.
        run("Zed /eco admin add town alder 1000", "Abe /claim chunk", "Abe tp 20 64 5", "Abe /town claim", "Abe /claim chunk 1 0",
                "Abe /claim chunk 5 5");
        assertGot("Abe", "Claims must connect to your town.");
        // Two successful claims are charged 50 and then 55, leaving 895 of the 1000.
        assertEquals(1000 - 50 - 55, treasury("alder"));
        // The first area runs from x 0 to 101, which is 102 chunks across, so it is rejected
        // whole; the second covers 4 by 3 = 12 chunks, of which 8 succeed.
        run("Abe /claim area 0 1 101 1", "Abe /claim area 0 1 3 3");
        assertGot("Abe", "That area is too large: at most 101 chunks on each side.");
        assertGot("Abe", "Area claim complete: 8/12 chunks claimed (4 failed).");
        // The 2 earlier claims plus the 8 from the area make 10, which is the limit quoted by the
        // next refusal.
        assertEquals(10, claims().getTeamClaimCount("alder"));
        run("Abe /claim chunk 2 0");
        assertGot("Abe", "Your town has reached its claim limit (10/10).");
        // Unclaiming one chunk, the three-chunk row 0..2 at z 2, and the chunk under Abe at 1,0
        // removes 5 of the 10 claims, leaving the asserted 5.
        run("Abe /claim unclaim 3 2", "Abe /claim unclaimarea 0 2 2 2", "Abe /town unclaim", "Abe /claim map");
        assertGot("Abe", "Chunk unclaimed. Refunded");
        assertEquals(5, claims().getTeamClaimCount("alder"));
        assertNull(claims().getOwnerTeamId(new ChunkPos(1, 0)));
        // An operator claims for a server town through townadmin without funding it first; the
        // spawn plot at 41,40 keeps its type after its neighbour 40,40 is unclaimed.
        run("Zed /townadmin createserver depot", "Zed /townadmin claim depot 40 40", "Zed /townadmin claimspawn depot 41 40",
                "Zed /townadmin unclaim depot 40 40");
        assertEquals(PlotType.SPAWN, claims().getPlotType(new ChunkPos(41, 40)));
        assertNull(claims().getOwnerTeamId(new ChunkPos(40, 40)));
    }

    @Test
    void plotTypesAndPermissionsAreSetByStaffAndAdmins() {
        // Cal joins Birch as a plain member, so only Bea counts as staff here; once outsiders are
        // given build, perm info lists it alongside switch and itemuse.
        run("join Bea", "join Cal", "join Zoe", "op Zoe", "Bea /town create Birch", "Bea /town invite Cal birch", "Cal /town join birch",
                "Zoe /eco admin add town birch 500", "Bea /claim chunk 100 0", "Bea /claim chunk 101 0",
                "Bea /town plot type shop 100 0", "Cal /town plot type farm 101 0", "Bea /town plot perm set outsider build true 100 0",
                "Bea /town plot perm info 100 0");
        assertGot("Cal", "Only staff may change plot types.");
        assertGot("Bea", "[Diplomacy] outsider: build, switch, itemuse");
        // Reset takes outsider build back off, while the admin command sets the plot type that Cal
        // was refused.
        run("Bea /town plot perm reset 100 0", "Zoe /townadmin plot birch inn 101 0");
        assertFalse(claims().isActionAllowed(new ChunkPos(100, 0), PlotGroup.OUTSIDER, PlotAction.BUILD));
        assertEquals(PlotType.SHOP, claims().getPlotType(new ChunkPos(100, 0)));
        assertEquals(PlotType.INN, claims().getPlotType(new ChunkPos(101, 0)));
    }

    @Test
    void plotsAreAssignedRequestedBoughtAndSold() {
        // Dunmore's three claims cost 50, 55 and 60; Fay founds a separate town whose 100 she
        // later withdraws into her bank.
        run("join Dan", "join Eve", "join Fay", "join Zak", "op Zak", "Dan /town create Dunmore", "Dan /town invite Eve dunmore",
                "Eve /town join dunmore", "Fay /town create Fernhill", "Zak /eco admin add town dunmore 500",
                "Zak /eco admin add town fernhill 100", "Dan /claim chunk 200 0", "Dan /claim chunk 201 0", "Dan /claim chunk 202 0",
                "Eve /town plot requestowner 200 0", "Dan /town plot assign Eve 200 0");
        // The mayor sees Eve's request before assigning her the plot.
        assertGot("Dan", "Ownership request from Eve for chunk 200, 0.");
        assertEquals(host.player("Eve").m_20148_(), claims().getPlotAssignedPlayer(new ChunkPos(200, 0)));
        // The sale on 200 is cancelled before anyone buys; five gold ingots convert at 10 each
        // (the rate the treasury tests show) to 50, and buying plot 201 at 40 leaves Eve 10.
        run("Dan /town plot clearowner 200 0", "Dan /town plot forsale 30 200 0", "Dan /town plot cancelsale 200 0",
                "Dan /town plot forsale 40 201 0", "Eve give minecraft:gold_ingot 5", "Eve /eco convert", "Eve /town plot buy 201 0");
        assertFalse(claims().getPlot(new ChunkPos(200, 0)).isForSale());
        assertEquals(host.player("Eve").m_20148_(), claims().getPlotAssignedPlayer(new ChunkPos(201, 0)));
        assertEquals(10, bank("Eve"));
        // Fay, from another town, buys shop plot 202 for 70 out of the 100 she withdrew, leaving
        // 30.
        run("Dan /town plot type shop 202 0", "Fay /eco town withdraw 100", "Dan /town plot sell Fay 70 202 0");
        assertEquals(30, bank("Fay"));
        assertEquals(host.player("Fay").m_20148_(), claims().getPlotAssignedPlayer(new ChunkPos(202, 0)));
        // Both sale prices, 40 and 70, go into the Dunmore treasury after the three claim costs
        // are taken out.
        assertEquals(500 - 50 - 55 - 60 + 40 + 70, treasury("dunmore"));
    }

    @Test
    void playersOfOtherTownsCannotBreakPlaceOrUseInTheClaim() {
        // Chunk 20,20 spans blocks 320 to 335 on x and z, so every block placed or used in this
        // test lies inside Gable's claim.
        run("join Gus", "join Ivo", "join Zia", "op Zia", "Gus /town create Gable", "Ivo /town create Ivyford",
                "Zia /eco admin add town gable 100", "Gus /claim chunk 20 20", "Gus place minecraft:stone 323 64 323",
                "Gus place minecraft:oak_door 325 64 325");
        // hostNotes returns the host's report of the three actions; only the refused use is
        // checked through it, while the break and the place are checked on the blocks themselves.
        String notes = hostNotes("Ivo break 323 64 323", "Ivo place minecraft:stone 324 64 324", "Ivo use 325 64 325");
        assertTrue(notes.contains("the use is refused"), notes);
        BlockPos stone = new BlockPos(323, 64, 323);
        assertFalse(level().m_8055_(stone).m_60713_(Blocks.AIR));
        assertTrue(level().m_8055_(new BlockPos(324, 64, 324)).m_60713_(Blocks.AIR));
        // Once Ivo's town joins Gablia and nation members are granted destroy on that plot, the
        // same break goes through.
        run("Gus /nation create Gablia", "Ivo /nation join gablia", "Gus /town plot perm set nation destroy true 20 20",
                "Ivo break 323 64 323");
        assertTrue(level().m_8055_(stone).m_60713_(Blocks.AIR));
    }

    @Test
    void enteringAndLeavingAClaimTellsThePlayer() {
        // Chunk 300 spans x 4800 to 4815, so x 4810 lies in its default plot, 4825 in farm chunk
        // 301 and 4900 in unclaimed chunk 306; a tick follows each move before the next.
        run("join Kay", "join Lex", "join Zac", "op Zac", "Kay /town create Kingsley", "Zac /eco admin add town kingsley 200",
                "Kay /claim chunk 300 0", "Kay /claim chunk 301 0", "Kay /town plot type farm 301 0", "Lex tp 4810 64 5", "tick",
                "Lex tp 4825 64 5", "tick", "Lex tp 4900 64 5", "tick");
        assertGot("Lex", "Entering Kingsley - Default");
        assertGot("Lex", "Entering Kingsley - Farm");
        assertGot("Lex", "Leaving Kingsley");
    }

    @Test
    void upkeepIsPaidDailyAndATownThatCannotPayLosesAClaim() {
        // Marsh's 165 pays exactly for three chunks at 50, 55 and 60 and leaves nothing, while
        // Northby keeps 95 after two claims; tick 24000 advances one in-game day.
        run("join Max", "join Ned", "join Zob", "op Zob", "Max /town create Marsh", "Ned /town create Northby",
                "Zob /eco admin add town marsh 165", "Zob /eco admin add town northby 200", "Max /claim area 400 0 402 0",
                "Ned /claim area 500 0 501 0", "tick 24000");
        assertEquals(2, claims().getTeamClaimCount("marsh"));
        assertGot("Max", "One of your team claims was lost due to unpaid upkeep.");
        assertEquals(2, claims().getTeamClaimCount("northby"));
        // Northby pays 10 of upkeep from its 95 and keeps both chunks, while Marsh, with nothing
        // left, drops from three claims to two.
        assertEquals(200 - 50 - 55 - 10, treasury("northby"));
    }
}
