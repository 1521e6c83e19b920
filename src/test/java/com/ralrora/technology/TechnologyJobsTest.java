/*
 * Tests nation and town research: choosing research on the technology screens, completing it over
 * upkeep ticks, granting techs by command or with the free tech grant item, and taking away items
 * tied to a tech the town lacks. State is checked through TechnologyService and chat replies, and
 * the grant test repeats its checks after a restart.
 */
package com.ralrora.technology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import com.ralrora.client.gui.tech.TechnologyScreen;
import com.ralrora.client.gui.town.TownTechnologyScreen;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

class TechnologyJobsTest extends HostTest {
    @Test
    void nationResearchIsChosenOnTheScreenAndCompletesOverUpkeepCycles() {
        run("client Nora", "join Nora", "op Nora", "Nora /town create Nortown", "Nora /nation create Norland",
                "Nora /nation tech list");
        assertGot("Nora", "None available. Adopt a nation ideology first.");
        // Research is offered only once the nation has voted an ideology, and Bureaucracy is
        // refused while its prerequisites are unknown.
        run("Nora /nation ideology vote order", "Nora /nation tech choose diplomacy:bureaucracy");
        assertGot("Nora", "Prerequisites are not met for Bureaucracy.");
        // the main menu's Nation Technology action
        Minecraft.m_91087_().m_91152_(new TechnologyScreen());
        assertTrue(screen().contains("Ideology: ORDER") && screen().contains("Bureaucracy"), screen());
        run("click Writing");
        assertGot("Nora", "Research set to diplomacy:writing");
        // 72000 ticks, three days, complete Writing; currency is then granted by command, after
        // which choosing Bureaucracy is accepted.
        run("tick 72000", "Nora /nation tech grant norland diplomacy:currency", "Nora /nation tech choose diplomacy:bureaucracy");
        assertGot("Nora", "Norland researched Writing (Ancient).");
        assertGot("Nora", "Granted diplomacy:currency to nation norland");
        assertGot("Nora", "Research selected: Bureaucracy (diplomacy:bureaucracy)");
        assertTrue(TechnologyService.hasTech(level(), "norland", "diplomacy:currency"));
    }

    @Test
    void townResearchOpensThePollingStationGate() {
        run("client Tess", "join Tess", "Tess /town create Tessby", "Tess /nation create Tessland",
                "Tess place diplomacy:pollingstation 40 64 40", "Tess use 40 64 40");
        assertGot("Tess", "Polling Station requires Town Tech: Civic Participation.");
        // Civic Participation is medieval: it opens once the town knows a classical tech
        TechnologyService.grantTownTech(level(), "tessby", TechnologyService.TECH_COUNCIL_ORDINANCE);
        Minecraft.m_91087_().m_91152_(new TownTechnologyScreen());
        // The node's label is cut short on the screen, so the click uses the shortened text.
        run("scroll -6 Tech Web", "click Civic Particip...");
        assertGot("Tess", "Town research set to diplomacy:civic_participation");
        // Four days of ticks complete the research, after which using the station opens its
        // screen.
        run("close", "tick 96000", "Tess use 40 64 40");
        assertGot("Tess", "Tessby researched Civic Participation (Medieval).");
        assertGot("Tess", "Opened Polling Station screen");
    }

    @Test
    void freeTechGrantGrantsTheClickedTechAtOnceAndIsUsedUp() {
        // Each charter use consumes one item: the town grant leaves 1 of 2, and the sneaking use
        // for Bureaucracy empties the hand.
        run("client Carl", "join Carl", "Carl /town create Carlton", "Carl give diplomacy:free_tech_grant 2", "Carl useitem",
                "scroll 12 Tech Web", "click Council Ordinance");
        assertGot("Carl", "Charter granted town technology: diplomacy:council_ordinance");
        assertEquals(1, host.player("Carl").m_21205_().m_41613_());
        run("Carl /nation create Carland", "Carl /nation ideology vote freedom", "Carl sneak on", "Carl useitem", "click Bureaucracy");
        assertGot("Carl", "Charter granted nation technology: diplomacy:bureaucracy");
        assertTrue(host.player("Carl").m_21205_().m_41619_());
        run("restart");
        assertTrue(TechnologyService.hasTownTech(level(), "carlton", TechnologyService.TECH_COUNCIL_ORDINANCE));
        assertTrue(TechnologyService.hasTech(level(), "carland", "diplomacy:bureaucracy"));
    }

    @Test
    void aLockedItemIsTakenAndItsTooltipSaysSoUntilTheTownKnowsTheTech() {
        // For a town without Hospitality the bell is a locked item: its tooltip says so, and
        // within 20 ticks it is removed from the inventory.
        run("client Lena", "join Lena", "Lena /town create Lenton", "Lena give minecraft:bell");
        assertTrue(Minecraft.m_91087_().tooltip().contains("Tech not unlocked yet."));
        run("tick 20");
        assertGot("Lena", "Removed locked technology items from your inventory.");
        assertTrue(host.player("Lena").m_21205_().m_41619_());
        TechnologyService.grantTownTech(level(), "lenton", TechnologyService.TECH_HOSPITALITY);
        // Once Hospitality is granted, a new bell survives the same 20 ticks and loses the locked
        // tooltip line.
        run("Lena give minecraft:bell", "tick 20");
        assertEquals(1, host.player("Lena").m_21205_().m_41613_());
        assertTrue(!Minecraft.m_91087_().tooltip().contains("Tech not unlocked yet."));
    }
}
