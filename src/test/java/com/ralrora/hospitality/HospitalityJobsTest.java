/*
 * Runs hospitality from the console host: inns, hotels, rented rooms, the check-in desk, hotel
 * management, shop listings, hospitality tax and the daily payout step. Each test founds its own
 * town with plot() at its own x, 320 blocks apart, so the claimed chunk indexes do not collide.
 * guest() gives a renter 50 in the bank, and hospitality() grants the tech the client blocks need.
 * State is checked both by chat and by HospitalitySavedData, through chunk positions such as x
 * 1605 shifted right by 4 giving chunk 100.
 */
package com.ralrora.hospitality;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Hospitality from the console host: inns, hotels, the check-in desk, hotel management, shops, rented rooms, the daily step. */
class HospitalityJobsTest extends HostTest {
    /**
     * The saved data is fetched anew on each call, so reads after a restart see the reloaded
     * state.
     */
    private static HospitalitySavedData data() {
        return HospitalitySavedData.get(level());
    }

    /** A mayor founds a town, funds it and claims the chunk at X Z (block coordinates), typed as TYPE. */
    private static void plot(String mayor, String town, int x, int z, String type) {
        // The town is funded with 500 before the claim. The tp puts the mayor in the chunk
        // containing x z, so that chunk is claimed and typed.
        run("join " + mayor, "op " + mayor, mayor + " /town create " + town, mayor + " /eco admin add town " + town.toLowerCase() + " 500",
                mayor + " tp " + x + " 64 " + z, mayor + " /claim chunk", mayor + " /town plot type " + type);
    }

    /** The client plays the mayor, who grants the town Hospitality with the free tech grant charter. */
    private static void hospitality(String mayor) {
        // The charter item opens a screen on the mayor's client; clicking Hospitality grants that
        // tech, and close leaves the screen.
        run("client " + mayor, mayor + " give diplomacy:free_tech_grant", mayor + " useitem", "click Hospitality", "close");
    }

    /** A player joins with 5 gold ingots converted into 50 in the bank. */
    private static void guest(String name) {
        run("join " + name, name + " give minecraft:gold_ingot 5", name + " /eco convert");
    }

    @Test
    void innsAreSetWithALevelAndTheirRoomsRented() {
        plot("Ann", "Ashford", 1605, 5, "inn");
        guest("Ben");
        // The two corners, at 1602 64 2 and 1605 66 5, bound the inn area used for the room. Ann,
        // a member of the town, is refused as a renter. Ben renting r1 at 10 for 2 days takes 20
        // of his 50, leaving 30.
        run("Ann /town inn set \"Red Lion\" 3", "Ann /town inn info", "Ann /town inn list", "Ann tp 1602 64 2", "Ann /town inn pos1",
                "Ann tp 1605 66 5", "Ann /town inn pos2", "Ann /town inn room add r1 10", "Ann /town inn room rent r1",
                "Ben tp 1603 64 3", "Ben /town inn room rent r1 2", "Ann /town inn room list");
        // Block 1605, 5 lies in chunk 100, 0.
        assertGot("Ann", "Inn set: Red Lion (L3) at 100, 0");
        assertGot("Ann", "Inn: Red Lion | Level 3 | Daily +");
        assertGot("Ann", "- Red Lion @ 100,0 | L3");
        assertGot("Ann", "Town members cannot rent their own inn units.");
        assertGot("Ben", "Rented room r1 for 2 day(s).");
        assertEquals(30, bank("Ben"));
        assertEquals(host.player("Ben").m_20148_(), data().getUnit("inn", "ashford", "r1").getRenter());
        run("Ann /town inn room remove r1", "Ann /town inn remove");
        assertNull(data().getUnit("inn", "ashford", "r1"));
        // Removing the room and then the inn clears both from saved data.
        assertNull(data().getInn(new ChunkPos(100, 0)));
    }

    @Test
    void hotelsAreSetAndTheirRoomsRented() {
        plot("Cid", "Cedarby", 1925, 5, "hotel");
        guest("Dee");
        // "Grand Palace" needs no quotes here, and 1925 shifted right by 4 gives chunk 120. Dee
        // renting h1 at 15 for 3 days costs 45 of her 50; her second rent fails because the room
        // is taken.
        run("Cid /nation hotel set Grand Palace", "Cid /nation hotel info", "Cid /nation hotel list", "Cid tp 1922 64 2",
                "Cid /nation hotel pos1", "Cid tp 1925 66 5", "Cid /nation hotel pos2", "Cid /nation hotel room add h1 15",
                "Dee tp 1923 64 3", "Dee /nation hotel room rent h1 3", "Dee /nation hotel room rent h1", "Cid /nation hotel room list");
        assertGot("Cid", "Hotel set: Grand Palace at 120, 0");
        assertGot("Cid", "Hotel: Grand Palace | Daily +");
        assertGot("Cid", "- h1 | 15g/day | " + host.player("Dee").m_20148_() + " until day");
        assertGot("Dee", "Rent failed (already rented or insufficient funds).");
        // Dee keeps 5, and the 45 goes to Cid's bank.
        assertEquals(5, bank("Dee"));
        assertEquals(45, bank("Cid"));
        run("Cid /nation hotel room remove h1", "Cid /nation hotel remove");
        assertNull(data().getHotel(new ChunkPos(120, 0)));
    }

    @Test
    void theCheckInDeskListsTheRoomsAndRentsOneForTheChosenDays() {
        plot("Hal", "Hollow", 2245, 5, "inn");
        // The check-in desk is placed before hospitality is granted, three blocks past the room
        // corner.
        run("Hal /town inn set Lodge", "Hal tp 2242 64 2", "Hal /town inn pos1", "Hal tp 2245 66 5", "Hal /town inn pos2",
                "Hal /town inn room add d1 20", "Hal place diplomacy:check_in_desk 2248 64 8");
        hospitality("Hal");
        run("client Gil", "join Gil", "Gil tp 2247 64 7", "Gil use 2248 64 8");
        assertTrue(screen().contains("INN: Lodge") && screen().contains("d1  |  20g/day  |  vacant"), screen());
        // Backspace clears the Days field before 2 is typed. Gil has no money yet, so 2 days at 20
        // fails.
        run("click d1", "click Days", "key backspace", "type 2", "click Rent/Extend");
        assertGot("Gil", "Rent failed (already rented or insufficient funds).");
        // Converting 5 gold gives 50. Renting costs 40, leaving 10 for Gil, and Hal receives the
        // 40.
        run("Gil give minecraft:gold_ingot 5", "Gil /eco convert", "click Rent/Extend");
        assertGot("Gil", "Rented room d1 for 2 day(s).");
        assertTrue(screen().contains("d1  |  20g/day  |  you (2d)"), screen());
        assertEquals(10, bank("Gil"));
        assertEquals(40, bank("Hal"));
    }

    @Test
    void hotelManagementCreatesARoomByTwoClicksAndEvicts() {
        plot("Ivy", "Ivymoor", 2565, 5, "hotel");
        guest("Jon");
        run("Ivy /nation hotel set Ivy House", "Ivy place diplomacy:hospitality_management_table 2568 64 8");
        hospitality("Ivy");
        // The mayor assigns himself the plot, gets a book and uses the table, which turns the book
        // into the management book that useitem then opens.
        run("Ivy /town plot assign Ivy", "Ivy give minecraft:book", "Ivy use 2568 64 8", "Ivy useitem");
        assertGot("Ivy", "Created Hotel Management Book.");
        assertTrue(screen().contains("Hotel: Ivy House"), screen());
        // Six backspaces empty the Room ID field before m1 is typed. The two uses are the corners
        // of the room, and x 2540 lies outside the hotel's chunk 160.
        run("click Room ID", "key backspace", "key backspace", "key backspace", "key backspace", "key backspace", "key backspace",
                "type m1", "click Create Room", "Ivy use 2540 64 1", "Ivy use 2563 66 3");
        assertGot("Ivy", "[Diplomacy] Room creation failed: both corners must be inside your connected INN hotel area.");
        // With both corners between x 2561 and 2563, inside chunk 160, the room is created at the
        // 10 a day default.
        run("Ivy use 2561 64 1", "Ivy use 2563 66 3");
        assertGot("Ivy", "Room created: m1 at 10g/day.");
        run("Jon tp 2562 64 2", "Jon /nation hotel room rent m1 2", "Ivy useitem");
        assertTrue(screen().contains("- m1 | 10g/day | Jon (2d)"), screen());
        // Eviction clears the renter, so the room shows vacant again.
        run("click Room ID to evict", "type m1", "click Evict");
        assertGot("Ivy", "Evicted occupants from room m1.");
        assertTrue(screen().contains("- m1 | 10g/day | vacant"), screen());
        assertNull(data().getUnit("hotel", "ivymoor", "m1").getRenter());
    }

    @Test
    void aShopListsTheHeldItemSellsToACustomerAndIsRestockedAndCleared() {
        plot("Kim", "Kingsbay", 2885, 5, "shop");
        // The held 10 diamonds become listing slot 0 through the counter, and its price is set to
        // 5 each.
        run("client Kim", "Kim place diplomacy:shop_inventory_shelf 2883 64 3", "Kim place diplomacy:shop_management_counter 2886 64 6",
                "Kim place diplomacy:shop_sales_terminal 2887 64 7", "Kim give minecraft:diamond 10", "Kim use 2886 64 6",
                "click Create/Replace Listing", "click Price", "key backspace", "type 5", "click Set Price", "close");
        assertGot("Kim", "Listing slot 0 price set to 5 per item.");
        guest("Leo");
        // Leo buys 1 and then 8, 45 in all, leaving 5 of 50. Kim receives the 45. The shelf shows
        // 1 diamond left of 10, and Leo holds 9.
        run("client Leo", "Leo tp 2886 64 7", "Leo use 2887 64 7", "click Buy 1", "click Buy 8");
        assertGot("Leo", "Purchased 8 item(s) for 40.");
        assertTrue(screen().contains("diamond - 5c (1)"), screen());
        assertEquals(5, bank("Leo"));
        assertEquals(45, bank("Kim"));
        assertEquals(9, host.player("Leo").m_150109_().f_35974_.stream().mapToInt(ItemStack::m_41613_).sum());
        // After the plot is assigned to Kim, restocking 4 diamonds at the shelf raises the stock
        // from 1 to 5 in chunk 180, from 2885 shifted by 4.
        run("close", "client Kim", "Kim /town plot assign Kim", "Kim give minecraft:diamond 4", "Kim use 2883 64 3",
                "click Restock From Hand");
        assertEquals(5, data().getShopListing(new ChunkPos(180, 0), 0).getStock());
        run("click Clear Listing");
        assertGot("Kim", "Listing cleared.");
        assertNull(data().getShopListing(new ChunkPos(180, 0), 0));
    }

    @Test
    void onlyTheRenterUsesARentedRoomAndEnteringItTells() {
        plot("Max", "Millbrook", 3205, 5, "inn");
        guest("Ned");
        run("join Oli", "Max /town inn set Mill", "Max tp 3202 64 2", "Max /town inn pos1", "Max tp 3205 66 5",
                "Max /town inn pos2", "Max /town inn room add o1 10", "Max place minecraft:oak_door 3204 64 4",
                "Max place minecraft:stone 3203 65 3", "Ned tp 3203 64 3", "Ned /town inn room rent o1 2");
        // hostNotes returns what the host reported while running the given lines, so refusals can
        // be seen.
        String ned = hostNotes("Ned use 3204 64 4");
        // Oli is not the renter, so both his door use and his break are refused, and the stone
        // stays.
        String oli = hostNotes("Oli use 3204 64 4", "Oli break 3203 65 3");
        assertFalse(ned.contains("the use is refused"), ned);
        assertTrue(oli.contains("the use is refused"), oli);
        assertFalse(level().m_8055_(new BlockPos(3203, 65, 3)).m_60713_(Blocks.AIR));
        // The owner, Max, can break the stone. The ticks let the room area notices reach Ned,
        // first inside and then 40 blocks away.
        run("Max break 3203 65 3", "tick 20", "Ned tp 3240 64 40", "tick 20");
        assertTrue(level().m_8055_(new BlockPos(3203, 65, 3)).m_60713_(Blocks.AIR));
        assertGot("Ned", "Entered room o1 (your rental)");
        assertGot("Ned", "You left the room area.");
    }

    @Test
    void rentsRunOutAndInnsPayTheTreasuryAsDaysPass() {
        plot("Pam", "Pinecrest", 3525, 5, "inn");
        guest("Quin");
        // Quin pays 20 for 2 days at 10. With hospitality tax at 20%, 4 of that is taken, so Pam's
        // bank holds 16. A second chunk at x 3541 becomes a hotel, giving the day step one inn and
        // one hotel to pay.
        run("Pam /town inn set Pine 2", "Pam tp 3522 64 2", "Pam /town inn pos1", "Pam tp 3525 66 5", "Pam /town inn pos2",
                "Pam /town inn room add p1 10", "Pam /town plot hospitalitytax set 20", "Pam /town plot hospitalitytax info",
                "Quin tp 3523 64 3", "Quin /town inn room rent p1 2", "Pam tp 3541 64 5", "Pam /claim chunk",
                "Pam /town plot type hotel", "Pam /nation hotel set Pine Hotel");
        assertGot("Pam", "Hospitality tax for Pinecrest: 20%");
        assertEquals(16, bank("Pam"));
        int before = treasury("pinecrest");
        run("tick 24000");
        assertGot("Pam", "Hospitality payouts: Inns +");
        // The inn is in chunk 220 and the hotel in 221, from 3525 and 3541 shifted by 4.
        int payouts = HospitalityService.innGoldPerDay(data().getInn(new ChunkPos(220, 0)))
                + HospitalityService.hotelGoldPerDay(data().getHotel(new ChunkPos(221, 0)));
        // One day's step pays the treasury both daily amounts, less 10.
        assertEquals(before + payouts - 10, treasury("pinecrest"));
        // Three more days run, so Quin's 2-day rent has ended and the renter is cleared.
        run("tick 72000");
        assertNull(data().getUnit("inn", "pinecrest", "p1").getRenter());
    }

    @Test
    void innsHotelsRoomsShopsAndTaxSurviveARestart() {
        plot("Rae", "Rosedale", 3845, 5, "inn");
        guest("Sam");
        // One of each kind is set up before a single restart: an inn room rented for 3 days, a 15%
        // tax, a hotel in chunk 241, and a shop listing of 6 emeralds on a shelf in that hotel
        // chunk.
        run("Rae /eco admin add town rosedale 100", "Rae /town inn set \"Rose Inn\"", "Rae tp 3842 64 2", "Rae /town inn pos1",
                "Rae tp 3845 66 5", "Rae /town inn pos2", "Rae /town inn room add s1 10", "Rae /town plot hospitalitytax set 15",
                "Sam tp 3843 64 3", "Sam /town inn room rent s1 3", "Rae tp 3861 64 5", "Rae /claim chunk",
                "Rae /town plot type hotel", "Rae /nation hotel set Rose Hotel", "Rae place diplomacy:shop_inventory_shelf 3862 64 3",
                "Rae give minecraft:emerald 6", "client Rae", "Rae place diplomacy:shop_management_counter 3863 64 3",
                "Rae use 3863 64 3", "click Create/Replace Listing", "close", "restart");
        HospitalitySavedData data = data();
        // Each value is read from data reloaded after the restart: the inn in chunk 240 and the
        // hotel in 241.
        assertEquals("Rose Inn", data.getInn(new ChunkPos(240, 0)).getName());
        assertEquals("Rose Hotel", data.getHotel(new ChunkPos(241, 0)).getName());
        assertEquals(host.player("Sam").m_20148_(), data.getUnit("inn", "rosedale", "s1").getRenter());
        assertEquals(15, data.getTownHospitalityTaxPercent("rosedale"));
        assertEquals(6, data.getShopListing(new ChunkPos(241, 0), 0).getStock());
    }
}
