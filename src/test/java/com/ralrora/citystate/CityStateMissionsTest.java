/*
 * Tests that city-state missions and requests advance from player actions and clear once they are
 * done. Mia's setup means every test starts with cities that already have work. A test visits a
 * bell position, completes the work with items, money, kills or block placement, and then checks
 * that the mission or request is null and how much influence the visitor gained. The helpers read
 * CityStateSavedData directly, and influence reads the visitor's own player record.
 */
package com.ralrora.citystate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralrora.HostTest;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Bells placed on day 0; the daily step of day 1 offers each its mission and, for some, a request. */
class CityStateMissionsTest extends HostTest {
    @BeforeAll
    static void bellsAndTheFirstDay() {
        run("join Mia");
        // Each position here is a city the tests below visit; y is 64, the height city() looks up.
        for (String at : new String[] {"4000 64 0", "1600 64 400", "3200 64 600", "5800 64 0", "3000 64 400", "5200 64 0", "1400 64 0"}) {
            run("Mia place minecraft:bell " + at, "Mia use " + at);
        }
        run("tick 24000");
    }

    private static CityState city(int x, int z) {
        return CityStateSavedData.get(host.server.m_129783_()).getByBell(host.server.m_129783_(), new BlockPos(x, 64, z));
    }

    private static int influence(String player, int x, int z) {
        return city(x, z).getRecord(InfluenceOwner.player(host.player(player).m_20148_())).getInfluence();
    }

    @Test
    void deliveriesAndTributeTakeMatchingItemsOrMoney() {
        run("join Noor", "Noor tp 4002 65 2", "Noor /citystate info");
        // The mission at 4000,0 asks for 24 items matching diplomacy:food_basic.
        assertGot("Noor", "Mission: DELIVERY (diplomacy:food_basic) 0/24");
        run("Noor give minecraft:paper 30", "Noor /citystate mission deliver 24");
        // Paper does not match food_basic, so holding 30 paper still leaves the 24 unmet.
        assertEquals("Not enough items to deliver (24 required).", last("Noor"));
        run("Noor give minecraft:bread 30", "Noor /citystate mission deliver 30");
        // Asked to deliver 30, only the 24 still required are taken.
        assertEquals("Delivered 24 items.", last("Noor"));
        assertNull(city(4000, 0).getActiveMission());
        // Finishing the delivery mission is worth 10 influence.
        assertEquals(10, influence("Noor", 4000, 0));

        run("Noor tp 1602 65 402", "Noor give minecraft:apple 55", "Noor /citystate request deliver 60");
        // Asked for 60 with only 55 in hand, all 55 are taken and the request ends, so 55 is
        // enough to fulfil it.
        assertEquals("Delivered 55 items.", last("Noor"));
        assertNull(city(1600, 400).getActiveRequest());

        run("Noor tp 3202 65 602", "Noor give minecraft:gold_ingot 47", "Noor /eco convert", "Noor /citystate request pay 500");
        // 47 ingots convert to 470; paying up to 500 takes only 461, and the request ends.
        assertEquals("Paid 461 in tribute.", last("Noor"));
        assertNull(city(3200, 600).getActiveRequest());
    }

    @Test
    void killsOfMatchingMobsCountForBountiesAndDefencePactsAndVillagersBringAGrievance() {
        run("join Omar", "Omar tp 5802 65 2");
        for (int i = 0; i < 6; i++) run("Omar kill minecraft:zombie");
        assertNull(city(5800, 0).getActiveMission());
        // Six zombie kills complete the mission at 5800,0 and leave Omar with 19 influence.
        assertEquals(19, influence("Omar", 5800, 0));
        run("Omar kill minecraft:villager");
        // Killing a villager costs 8: influence drops from 19 to 11.
        assertEquals(11, influence("Omar", 5800, 0));

        run("Omar tp 3002 65 402", "Omar kill minecraft:creeper");
        for (int i = 0; i < 14; i++) run("Omar kill minecraft:husk");
        assertNull(city(3000, 400).getActiveRequest());
        // The creeper and the 14 husks end the request at 3000,400, while the mission there shows
        // 0 progress for Omar.
        assertEquals(0, city(3000, 400).getActiveMission().getProgress(InfluenceOwner.player(host.player("Omar").m_20148_())));
    }

    @Test
    void matchingBlocksPlacedInTheRadiusCountForBuildsAndPublicWorks() {
        run("join Pia", "Pia tp 5202 65 2", "Pia place minecraft:chest 5300 64 0", "Pia place minecraft:stone 5201 64 1");
        // The chest at 5300,0 is outside the radius and the stone does not match, so progress
        // stays 0.
        assertEquals(0, city(5200, 0).getActiveMission().getProgress(InfluenceOwner.player(host.player("Pia").m_20148_())));
        // Chests at x 5211 to 5235, z 10 (25 of them) complete the build mission, for 11
        // influence.
        for (int i = 1; i <= 25; i++) run("Pia place minecraft:chest " + (5210 + i) + " 64 10");
        assertNull(city(5200, 0).getActiveMission());
        assertEquals(11, influence("Pia", 5200, 0));

        run("Pia tp 1402 65 2");
        // Furnaces at x 1411 to 1440 (30 of them) end the request at 1400,0, and Pia's influence
        // there reaches 35.
        for (int i = 1; i <= 30; i++) run("Pia place minecraft:furnace " + (1410 + i) + " 64 10");
        assertNull(city(1400, 0).getActiveRequest());
        assertEquals(35, influence("Pia", 1400, 0));
    }
}
