/*
 * Drives town culture through its client screens: the stored culture that grows each upkeep, and
 * policies adopted and revoked. Policies gated by culture level and tech are also covered, as is
 * the policy charter item. Time is advanced with large tick counts, and state is read back through
 * CultureService and TownCulturePolicyService, including after a restart.
 */
package com.ralrora.culture;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import com.ralrora.client.gui.town.TownCulturePolicyScreen;
import com.ralrora.client.gui.town.TownCultureScreen;
import com.ralrora.technology.TechnologyService;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CultureJobsTest extends HostTest {
    @BeforeAll
    static void largerWindow() {
        // Runs once before every test in the class, so all their screens are laid out and
        // described at 640 by 360.
        run("window 640 360");
    }

    @Test
    void cultureGrowsEachUpkeepCycleOnTheScreen() {
        run("client Gus", "join Gus", "Gus /town create Gusby");
        // the main menu's Town Culture action
        Minecraft.m_91087_().m_91152_(new TownCultureScreen());
        // A new town starts with 0 stored culture and a gain of 3 per upkeep.
        assertTrue(screen().contains("Gain/Upkeep: +3") && screen().contains("Stored Culture: 0"), screen());
        // After 24000 ticks one gain of 3 is stored. Refresh is needed because the open screen
        // keeps its old text until then.
        run("tick 24000", "click Refresh");
        assertTrue(screen().contains("Stored Culture: 3"), screen());
    }

    @Test
    void aCulturePolicyIsAdoptedAndRevokedOnItsScreenAndKeptOverARestart() {
        // 816000 ticks are run first so that the town reaches culture level 1 before the policy
        // screen is opened.
        run("client Cleo", "join Cleo", "Cleo /town create Cleoton", "tick 816000");
        assertTrue(CultureService.getTownLevel(level(), "cleoton") >= 1);
        // the main menu's Town Policies action
        Minecraft.m_91087_().m_91152_(new TownCulturePolicyScreen());
        run("click Market Charter", "click Adopt Policy");
        assertGot("Cleo", "[Culture] Policy adopted: diplomacy:commerce_market_charter");
        run("click Revoke");
        assertGot("Cleo", "[Culture] Policy revoked: diplomacy:commerce_market_charter");
        assertFalse(TownCulturePolicyService.getState(level(), "cleoton").isActive("diplomacy:commerce_market_charter"));
        // Adopting again and then restarting checks that the adoption, and the culture level
        // below, are read back from saved state.
        run("click Adopt Policy", "restart");
        assertTrue(TownCulturePolicyService.getState(level(), "cleoton").isActive("diplomacy:commerce_market_charter"));
        assertTrue(CultureService.getTownLevel(level(), "cleoton") >= 1);
        // a classical policy once the town knows its classical tech (and culture level 2)
        TechnologyService.grantTownTech(level(), "cleoton", TechnologyService.TECH_COUNCIL_ORDINANCE);
        // The classical policy needs both the granted tech and culture level 2, so more ticks run
        // and the screen is reopened to show it.
        run("tick 1296000");
        Minecraft.m_91087_().m_91152_(new TownCulturePolicyScreen());
        run("click Public Arts...", "click Adopt Policy");
        assertGot("Cleo", "[Culture] Policy adopted: diplomacy:aesthetics_public_arts");
    }

    @Test
    void policyCharterAdoptsTheSelectedTownPolicyAtOnce() {
        // The charter is used from the hand, and the policy is picked and granted on the screen it
        // opens, with no adopt step.
        run("client Finn", "join Finn", "Finn /town create Finnby", "Finn give diplomacy:policy_charter", "Finn useitem",
                "click Market Charter", "click Grant (Charter)");
        assertGot("Finn", "[Culture] Charter policy adopted: diplomacy:commerce_market_charter");
        assertTrue(host.player("Finn").m_21205_().m_41619_());
    }
}
