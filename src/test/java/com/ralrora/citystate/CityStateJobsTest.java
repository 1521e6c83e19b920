/*
 * Drives city-state jobs with console lines, then checks the effects by reading CityStateSavedData
 * directly rather than only through chat. Each test places its bell at its own x and z and works
 * only there, so its records stay apart from those of other tests in the shared host. Money comes
 * from giving gold ingots and running /eco convert; the figures in ClientScreensTest (5 ingots to
 * a bank balance of 50) give 10 per ingot. Daily effects are triggered with tick 24000, which runs
 * one daily step.
 */
package com.ralrora.citystate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import com.ralrora.client.gui.CityStateScreen;
import com.ralrora.client.gui.directory.DirectoryScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import org.junit.jupiter.api.Test;

class CityStateJobsTest extends HostTest {
    /**
     * Tests pass only the bell's x and z; y stays 64 because every bell here is placed at y 64.
     */
    private static CityState city(int x, int z) {
        return CityStateSavedData.get(host.server.m_129783_()).getByBell(host.server.m_129783_(), new BlockPos(x, 64, z));
    }

    /**
     * Reads the record the city keeps for the named player as an individual owner; the tests treat
     * null as "no player-owned record".
     */
    private static InfluenceRecord record(int x, int z, String player) {
        return city(x, z).getRecord(InfluenceOwner.player(host.player(player).m_20148_()));
    }

    /**
     * Counts inventory items that match the item tag diplomacy:<tag>, using the same matcher the
     * server code uses.
     */
    private static int count(String player, String tag) {
        Inventory inventory = host.player(player).m_150109_();
        return CityStateUtil.countItemsMatching(inventory, CityStateTags.itemTag(new ResourceLocation("diplomacy", tag)));
    }

    @Test
    void aBellMakesACityStateThatPlayersMeetByUseOrByComingNearAndTheDirectoryLists() {
        run("join Alice", "join Bob", "Alice place minecraft:bell 10 64 10", "Alice use 10 64 10");
        CityState city = city(10, 10);
        assertEquals("Florence", city.getName());
        assertNotNull(record(10, 10, "Alice"));
        // Bob waits 100 ticks near the bell at 40,65,40 and then moves far away; the record he
        // gained by coming near must still be there afterwards.
        run("Bob tp 40 65 40", "tick 100", "Bob tp 400 65 400");
        assertNotNull(record(10, 10, "Bob"));
        run("client Bob");
        Minecraft.m_91087_().m_91152_(new DirectoryScreen());
        run("click City-States");
        // The type in brackets and the two traits come from the city that Alice's bell made.
        assertTrue(screen().contains("Florence [RELIGIOUS]"), screen());
        assertTrue(screen().contains("Traits: HOSPITABLE, ARTISTIC"), screen());
    }

    @Test
    void aNationMemberMeetsAndGiftsForTheNation() {
        // Kim owns a town and a nation before meeting the city; 10 ingots convert to 100 in the
        // bank, exactly the bank gift of 100.
        run("join Kim", "Kim /town create Kimtown", "Kim /nation create Kimland", "Kim place minecraft:bell 5000 64 0",
                "Kim use 5000 64 0", "Kim tp 5002 65 2", "Kim give minecraft:gold_ingot 10", "Kim /eco convert",
                "Kim /citystate gift bank 100");
        // As a nation member Kim gets no player record; the gift is credited to the record of
        // nation kimland, the lower-cased name of Kimland.
        assertNull(record(5000, 0, "Kim"));
        // A bank gift of 100 is worth 6 influence, the same +6 that Dora's gift of 100 reports
        // below.
        assertEquals(6, city(5000, 0).getRecord(InfluenceOwner.nation("kimland")).getInfluence());
    }

    @Test
    void infoAndTheScreenShowInfluenceFavourMissionAndRequest() {
        // Cleo is op so the admin setter is allowed, and the daily step from tick 24000 gives the
        // city the active mission read below.
        run("join Cleo", "op Cleo", "Cleo place minecraft:bell 0 64 1000", "Cleo use 0 64 1000", "Cleo tp 2 65 1002",
                "tick 24000", "Cleo /citystate admin set favour 7", "Cleo /citystate info");
        // The mission type is read from the saved city instead of being fixed in the test, and the
        // same value is expected in chat and on screen.
        String mission = city(0, 1000).getActiveMission().getType().name();
        // The info reply is one multi-line message, so last() holds favour, suzerain and mission
        // together; with no suzerain it reads Unknown.
        assertTrue(last("Cleo").contains("Favour: 7\nSuzerain: Unknown\nMission: " + mission + " ("), last("Cleo"));
        run("client Cleo");
        Minecraft.m_91087_().m_91152_(new CityStateScreen());
        String shown = screen();
        assertTrue(shown.contains("Name: " + city(0, 1000).getName()) && shown.contains("Favour: 7"), shown);
        // Progress 0/ shows that nobody has worked on the mission yet; the target after the slash
        // is not checked.
        assertTrue(shown.contains("Type: " + mission) && shown.contains("Progress: 0/"), shown);
        // At 500,65,500 Cleo is far from the bell at 0,64,1000, so the reopened screen shows its
        // no-city text.
        run("Cleo tp 500 65 500");
        Minecraft.m_91087_().m_91152_(new CityStateScreen());
        assertTrue(screen().contains("No City-State nearby."), screen());
    }

    @Test
    void giftsFromTheCommandAndTheScreenRaiseInfluenceUpToTheDailyCap() {
        // 64 ingots convert to 640, enough money for all the bank gifts below.
        run("join Dora", "Dora place minecraft:bell 1000 64 0", "Dora use 1000 64 0", "Dora tp 1002 65 2",
                "Dora give minecraft:gold_ingot 64", "Dora /eco convert", "Dora /citystate gift bank 100");
        assertEquals("Gift delivered. Influence +6.", last("Dora"));
        run("client Dora");
        Minecraft.m_91087_().m_91152_(new CityStateScreen());
        // The screen's Gift (Bank) button gives the same +6 as the command, which makes 12 so far
        // today.
        run("click Gift (Bank)");
        assertEquals("Gift delivered. Influence +6.", last("Dora"));
        run("Dora /citystate gift physical 400");
        // The cap: after 6 + 6, the physical gift of 400 adds only 8, for a day's total of 20, the
        // influence asserted at the end.
        assertEquals("Influence capped for today. Some of the gift was less effective. Influence +8.", last("Dora"));
        run("Dora /citystate gift bank 100");
        // Once the day's total is reached, a further bank gift is refused outright instead of
        // being reduced.
        assertEquals("This City-State has reached its daily influence cap from money gifts.", last("Dora"));
        assertEquals(20, record(1000, 0, "Dora").getInfluence());
    }

    @Test
    void onlyTheSuzerainGetsALevyAndAShipmentThatArrivesWithTheDailyStep() {
        run("join Emil", "join Finn", "op Emil", "Emil place minecraft:bell 2000 64 0", "Emil use 2000 64 0",
                "Emil tp 2002 65 2", "Finn tp 2004 65 4", "Finn /citystate suzerain levy");
        // Finn is near the city but has not been set up as suzerain, so his levy fails.
        assertEquals("Unable to levy supplies.", last("Finn"));
        // The admin setters give Emil influence 100 and favour 10 with the city before he requests
        // a shipment and a levy.
        run("Emil give minecraft:gold_ingot 50", "Emil /eco convert", "Emil /citystate admin set influence 100",
                "Emil /citystate admin set favour 10", "Emil /citystate suzerain shipment", "Emil /citystate suzerain levy");
        // assertGot rather than last, because the levy's reply came after the shipment's.
        assertGot("Emil", "Shipment requested.");
        assertEquals("Supplies levied.", last("Emil"));
        // The levy delivers at once: one item each matching weapons_basic and armor_basic.
        assertEquals(1, count("Emil", "weapons_basic"));
        assertEquals(1, count("Emil", "armor_basic"));
        // Belgrade is CULTURAL: its shipments come from art_goods.
        assertEquals(0, count("Emil", "art_goods"));
        run("tick 24000");
        // The shipment arrives only with the next daily step and brings at least 12 matching
        // items.
        assertTrue(count("Emil", "art_goods") >= 12);
    }

    @Test
    void adminSetsPlayerAndNationValuesForOperatorsOnly() {
        run("join Gwen", "join Hugo", "Gwen place minecraft:bell 3000 64 0", "Gwen use 3000 64 0", "Gwen tp 3002 65 2",
                "Hugo tp 3004 65 4", "Gwen /citystate admin set influence 50");
        // Gwen is not op yet, so the admin command is rejected; the rejection is second to last
        // because another line follows it.
        assertEquals("Incorrect argument for command", got("Gwen").get(got("Gwen").size() - 2));
        // Without a player name the setter changes the caller's record, and with one it changes
        // that player's; the nation setters take the id north, although no nation of that name is
        // created in this test.
        run("op Gwen", "Gwen /citystate admin set influence 50", "Gwen /citystate admin set favour 30 Hugo",
                "Gwen /citystate admin set nationInfluence north 60", "Gwen /citystate admin set nationFavour north 15");
        assertEquals("Set nation favour to 15 for north", last("Gwen"));
        assertEquals(50, record(3000, 0, "Gwen").getInfluence());
        assertEquals(30, record(3000, 0, "Hugo").getFavour());
        InfluenceRecord nation = city(3000, 0).getRecord(InfluenceOwner.nation("north"));
        assertEquals(60, nation.getInfluence());
        assertEquals(15, nation.getFavour());
    }

    @Test
    void influenceDecaysAsTheDailyStepRuns() {
        // Milan (XENOPHOBIC, DEVOUT) loses 2 a day.
        run("join Ivan", "op Ivan", "Ivan place minecraft:bell 1200 64 0", "Ivan use 1200 64 0", "Ivan tp 1202 65 2",
                "Ivan /citystate admin set influence 50", "tick 24000");
        // One daily step takes 50 to 48, and a second one takes it to 46.
        assertEquals(48, record(1200, 0, "Ivan").getInfluence());
        run("tick 24000");
        assertEquals(46, record(1200, 0, "Ivan").getInfluence());
    }

    @Test
    void whatTheJobsChangedIsStillThereAfterARestart() {
        run("join Jade", "op Jade", "Jade place minecraft:bell 4000 64 0", "Jade use 4000 64 0", "Jade tp 4002 65 2",
                "Jade give minecraft:gold_ingot 30", "Jade /eco convert", "Jade /citystate admin set influence 100",
                "Jade /citystate admin set favour 25", "Jade /citystate suzerain shipment", "restart");
        // The shipment request cost 10 influence (100 to 90), and that value, like the favour of
        // 25, was saved through the restart.
        assertEquals(90, record(4000, 0, "Jade").getInfluence());
        assertEquals(25, record(4000, 0, "Jade").getFavour());
        run("Jade /citystate suzerain shipment");
        // The refusal shows that the pending shipment itself was kept through the restart.
        assertEquals("Unable to request shipment.", last("Jade"));
        // Zurich is INDUSTRIAL: its shipment (raw_materials) is still pending and arrives with the daily step.
        run("tick 24000");
        assertTrue(count("Jade", "raw_materials") >= 12);
    }
}
