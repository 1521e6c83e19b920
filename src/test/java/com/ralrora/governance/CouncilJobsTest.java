/*
 * Exercises the nation council from the console host. A rostrum opens a session for a nation, and
 * motions are proposed by command or on screen. Votes count only from members with a role, inside
 * the chamber and near a desk. Motions end by timeout or by resolution and then take effect on
 * laws, war plans, leadership and ideology. The archive, notice board, roles screen and polling
 * station read the same results. Each test builds its own chamber with chamber() at a separate x,
 * so the tests do not share towns or nations.
 */
package com.ralrora.governance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.war.WarType;
import com.ralrora.policy.PolicyService;
import com.ralrora.technology.TechnologyService;
import org.junit.jupiter.api.Test;

/** The council: sessions, motions, votes at the desks, their ends, the archive, roles and the polling station. */
class CouncilJobsTest extends HostTest {
    /**
     * Nations are looked up by their lowercased id, as the commands store them.
     */
    private static Nation nation(String id) {
        return NationManager.get(level()).getNation(id);
    }

    /** A leader with a town and nation of their own at x, the town knowing Council Ordinance, a rostrum there and a desk beside it. */
    private static void chamber(String leader, String town, String nationName, int x) {
        // The leader is opped and moved to x before founding, so the town and nation sit where the
        // rostrum will be placed.
        run("join " + leader, "op " + leader, leader + " tp " + x + " 64 0", leader + " /town create " + town, leader + " /nation create " + nationName);
        // The town id is the lowercased town name, matching the ids the commands use.
        TechnologyService.grantTownTech(level(), town.toLowerCase(), TechnologyService.TECH_COUNCIL_ORDINANCE);
        // The desk goes two blocks east of the rostrum, inside the 3-block voting reach checked in
        // votesCastAtTheDesksShowInTheTally.
        run(leader + " place diplomacy:council_rostrum " + x + " 64 0", leader + " place diplomacy:council_desk " + (x + 2) + " 64 0");
    }

    @Test
    void theRostrumOpensASessionForTheTownLeaderAndShowsItsMotion() {
        // Ada's client is made the active one, so screen() shows what Ada opens.
        run("client Ada", "window 600 340");
        chamber("Ada", "Adaton", "Adaland", 1000);
        // Abe joins as a plain resident of Adaton, so his use of the rostrum is refused before
        // Ada's use opens the session.
        run("join Abe", "Ada /town invite Abe adaton", "Abe /town join adaton", "Abe use 1000 64 0");
        assertGot("Abe", "[Council] Only town leaders and nation ministers may start sessions.");
        run("Ada use 1000 64 0");
        assertTrue(screen().contains("Nation: Adaland") && screen().contains("No active motion."), screen());
        // The session is stored under the lowercased nation id.
        assertNotNull(CouncilSavedData.get(level()).getSession("adaland"));
        // The first word after the type becomes the title and the rest become notes. Refresh
        // redraws the screen with the new motion, which needs 50% as a law.
        run("Ada /council propose law Bridges Stone arches", "click Refresh");
        assertTrue(screen().contains("Active Motion: Law | Required: 50%") && screen().contains("Notes: Stone arches"), screen());
    }

    @Test
    void aWarDeclarationProposedAtTheRostrumNamesItsTargetAndRecordsTheWarPlan() {
        run("client Cleo", "window 600 340");
        chamber("Cleo", "Clayton", "Clayland", 2000);
        // Gil founds Gilmark 300 blocks away to be the target. On the Motions screen, the title
        // field takes the target nation id and the notes field takes the war type.
        run("join Gil", "op Gil", "Gil tp 2300 64 0", "Gil /town create Gilford", "Gil /nation create Gilmark",
                "Cleo use 2000 64 0", "click Motions Screen", "click Motion >", "click Law title", "type gilmark",
                "click Law notes", "type annexation", "click Propose");
        assertTrue(screen().contains("Subject: gilmark") && screen().contains("Notes: annexation"), screen());
        // With Cleo's yes vote, Resolve passes the motion at once. That records an approved war
        // plan against gilmark, with the type taken from the notes "annexation".
        run("click Vote YES", "click Resolve");
        assertGot("Cleo", "War approved against Gilmark. Use War Planning Table, then /nation war propose gilmark annexation");
        assertTrue(CouncilService.hasApprovedWarPlan(level(), "clayland", "gilmark"));
        assertEquals(WarType.ANNEXATION, CouncilService.getApprovedWarType(level(), "clayland"));
    }

    @Test
    void proposalsNeedASessionTheChamberAKnownTypeAndNoOtherMotion() {
        chamber("Pam", "Pinecrest", "Pineland", 9000);
        // With no session yet, the proposal is refused first.
        run("Pam /council propose law Roads");
        assertGot("Pam", "No active council session. Use the Council Rostrum first.");
        // The session is open, but 40 blocks east of the rostrum is outside the chamber.
        run("Pam use 9000 64 0", "Pam tp 9040 64 0", "Pam /council propose law Roads");
        assertGot("Pam", "You must stand inside the council chamber to propose.");
        // Back at the rostrum, "treaty" is rejected as a type, "Roads" is accepted, and "Rails" is
        // then refused because Roads is still active.
        run("Pam tp 9000 64 0", "Pam /council propose treaty Roads", "Pam /council propose law Roads", "Pam /council propose law Rails");
        assertGot("Pam", "Unknown motion type: treaty");
        assertEquals("Another motion is already active.", last("Pam"));
    }

    @Test
    void votesCastAtTheDesksShowInTheTally() {
        run("client Dora", "window 600 340");
        chamber("Dora", "Dunmore", "Dunland", 3000);
        // Finn founds a town 40 blocks south and joins Dunland, then tries to vote from outside
        // the chamber.
        run("join Finn", "Finn tp 3000 64 40", "Finn /town create Fenwick", "Finn /nation join dunland",
                "Dora use 3000 64 0", "Dora /council propose law Bridges", "Finn /council vote no");
        assertGot("Finn", "You must be inside the council chamber to vote.");
        // At z 10, Finn is inside the chamber but more than 3 blocks from the only desk at x 3002,
        // z 0.
        run("Finn tp 3000 64 10", "Finn /council vote no");
        assertGot("Finn", "You must be within 3 blocks of a council desk to vote.");
        // The speaker desk at z 12 brings Finn within reach, so the refusal moves on to his
        // missing council role.
        run("Dora place diplomacy:council_speaker_desk 3000 64 12", "Finn /council vote no");
        assertGot("Finn", "Citizens are not eligible council voters.");
        // Once Finn is a council member his NO counts. Dora's YES at the speaker desk makes the
        // tally one of each.
        run("Dora /council role assign Finn council_member", "Finn /council vote no", "Dora use 3000 64 12", "click Vote YES");
        assertGot("Finn", "Vote recorded: NO");
        assertTrue(screen().contains("Council Desk is vote-only.") && screen().contains("Votes Y/N/A: 1/1/0"), screen());
    }

    @Test
    void theCouncilDeskNeedsCouncilOrdinanceAndATownLeader() {
        // The straight desk is placed before the town has Council Ordinance, so the first use is
        // refused on tech.
        run("client Quin", "join Quin", "op Quin", "Quin tp 9500 64 0", "Quin /town create Quarry", "Quin /nation create Quarryland",
                "join Rex", "Quin /town invite Rex quarry", "Rex /town join quarry",
                "Quin place diplomacy:council_desk_straight 9502 64 0", "Quin use 9502 64 0");
        assertGot("Quin", "Council Desk requires leader town tech: Council Ordinance.");
        TechnologyService.grantTownTech(level(), "quarry", TechnologyService.TECH_COUNCIL_ORDINANCE);
        // With the tech granted, Rex, a resident, is still refused, while Quin as town leader
        // opens the screen.
        run("Rex use 9502 64 0", "Quin use 9502 64 0");
        assertGot("Rex", "Council Desk is for town leaders and nation ministers only.");
        assertGot("Quin", "Opened Council Desk screen");
    }

    @Test
    void aMotionEndsWhenItsTimeIsUpAndItsVoteSurvivesARestart() {
        chamber("Hana", "Harbor", "Harbormark", 4000);
        // The session moves to a second rostrum with the motion running, and the vote is cast there.
        run("Hana use 4000 64 0", "Hana /council propose law \"Clean Water\" Wells for all",
                "Hana place diplomacy:council_rostrum 4100 64 0", "Hana place diplomacy:council_desk 4102 64 0",
                "Hana tp 4100 64 0", "Hana use 4100 64 0", "Hana /council vote yes",
                "tick 100", "restart", "Hana /council status");
        // 100 ticks have run since the proposal, so 4700 remain. The running motion and the vote
        // cast at the second rostrum both come back after the restart.
        assertGot("Hana", "Active: Law | Subject: Clean Water | Ends in 4700 ticks");
        run("tick 4700");
        // Running the remaining 4700 ticks ends the motion by time. Hana's single yes vote is
        // tallied as YES=3, and the passed law is added to the nation's active laws.
        assertGot("Hana", "[Council] Motion Law PASSED | YES=3 NO=0 ABSTAIN=0");
        assertTrue(nation("harbormark").getActiveLaws().contains("Clean Water"));
    }

    @Test
    void theLeaderResolvesEmergencyLeadershipAndRegimeMotionsWhichTakeEffect() {
        chamber("Ivo", "Ivyton", "Ivyland", 5000);
        // Jade founds Jadeport, joins Ivyland, and moves to one block off the rostrum so as to
        // stand inside the chamber and near the desk.
        run("join Jade", "Jade tp 5000 64 40", "Jade /town create Jadeport", "Jade /nation join ivyland", "Jade tp 5001 64 1",
                "Ivo use 5000 64 0", "Ivo /council propose emergency_power Flood", "Ivo /council vote yes", "Jade /council resolve");
        // Jade belongs to the nation but holds neither the Speaker nor the Leader role, so she
        // cannot finalise.
        assertGot("Jade", "Only the Council Speaker or Leader can finalize votes.");
        // Passing leader_removal for jadeport hands leadership to Jade's town. Jade can then
        // propose and resolve the regime change herself.
        run("Ivo /council resolve", "Ivo /council propose leader_removal jadeport", "Ivo /council vote yes", "Ivo /council resolve",
                "Jade /council propose regime_change freedom", "Jade /council vote yes", "Jade /council resolve", "Jade /council status");
        // Only Ivo voted on the emergency motion; the tally is YES=3 and ABSTAIN=3.
        assertGot("Ivo", "[Council] Motion Emergency Powers PASSED | YES=3 NO=0 ABSTAIN=3");
        // The status line read last is Jade's, after the regime change resolved: there is no
        // motion, and the earlier emergency is still in force.
        assertTrue(last("Jade").startsWith("No active motion.") && last("Jade").endsWith("Emergency: ACTIVE"), last("Jade"));
        assertEquals("jadeport", nation("ivyland").getLeaderTeamId());
        assertEquals("freedom", PolicyService.getActiveIdeology(level(), "ivyland"));
    }

    @Test
    void theArchiveTheNoticeBoardAndTheLawReaderShowTheEnactedLaw() {
        run("client Kai", "window 600 340");
        chamber("Kai", "Kestrel", "Kestland", 6000);
        // Resolving before the timeout is what the archive later shows as "resolved early".
        run("Kai use 6000 64 0", "Kai /council propose law Lanterns", "Kai /council vote yes", "Kai /council resolve",
                "Kai place diplomacy:council_archive 6004 64 0", "Kai use 6004 64 0");
        assertTrue(screen().contains("Nation Council Archive - Kestland") && screen().contains("Selected: Lanterns"), screen());
        run("click Read Law");
        // Read Law replaces the archive screen with the law reader for the selected law.
        assertTrue(screen().startsWith("== Law Reader ==") && screen().contains("- Vote: Law - Lanterns (resolved early) PASSED"), screen());
        // Timeline switches the notice board to the vote history, where the tally Y:3 N:0 A:0
        // appears.
        run("Kai place diplomacy:council_notice_board 6006 64 0", "Kai use 6006 64 0", "click Timeline");
        assertTrue(screen().contains("Public Notice Board - Kestland") && screen().contains("Vote: Law - Lanterns (resolved early) PASSED (Y:3 N:0 A:0)"), screen());
        run("Kai /council archive", "Kai /council status");
        // The command form of the archive lists the same passed law. Status also reports a
        // legitimacy of 100.
        assertGot("Kai", "- LAW PASSED (Y:3 N:0 A:0)");
        assertTrue(last("Kai").startsWith("No active motion. Legitimacy: 100"), last("Kai"));
    }

    @Test
    void rolesAreAssignedOnTheRolesScreenListedAndClearedByCommand() {
        run("client Lia", "window 600 340");
        chamber("Lia", "Linford", "Linmark", 7000);
        // Mo joins Linmark from a town of his own. On the Roles screen, "Member >" and "Role >"
        // each step once, which here selects Mo and Council Speaker.
        run("join Mo", "Mo tp 7000 64 40", "Mo /town create Moorby", "Mo /nation join linmark",
                "Lia use 7000 64 0", "click Roles Screen", "click Member >", "click Role >", "click Assign Role");
        assertGot("Lia", "[Council] Assigned Council Speaker to Mo.");
        assertTrue(screen().contains("Current assignments: Mo: Council Speaker"), screen());
        // A Speaker cannot name a Leader, and the role list shows Mo's authority of 85.
        run("Mo /council role assign Lia leader", "Lia /council role list");
        assertGot("Mo", "Only Leader can appoint a new Leader.");
        assertGot("Lia", "- Mo: Council Speaker (authority 85)");
        // Clearing removes Mo's only role, so his own list shows none.
        run("Lia /council role clear Mo", "Mo /council role list");
        assertEquals("- None assigned", last("Mo"));
    }

    @Test
    void thePollingStationVotesOnTheIdeologyAndOnTheNationsWarProposal() {
        run("client Nia", "window 600 340");
        chamber("Nia", "Northby", "Northmark", 8000);
        // Besides Council Ordinance from chamber(), Northby is granted Civic Participation.
        TechnologyService.grantTownTech(level(), "northby", TechnologyService.TECH_CIVIC_PARTICIPATION);
        // Ozland, 300 blocks away, is the target. The war declaration passes in council and three
        // chunks are claimed 16 blocks apart. The nation is funded with 100 before the war is
        // proposed. Nia leaves and rejoins before the polling station is placed and used.
        run("join Oz", "op Oz", "Oz tp 8300 64 0", "Oz /town create Ozton", "Oz /nation create Ozland",
                "Nia use 8000 64 0", "Nia /council propose war_declaration ozland", "Nia /council vote yes", "Nia /council resolve",
                "Nia /town claim", "Nia tp 8016 64 0", "Nia /town claim", "Nia tp 8032 64 0", "Nia /town claim",
                "Nia /eco admin add nation northmark 100", "Nia /nation war propose ozland",
                "leave Nia", "join Nia", "Nia place diplomacy:pollingstation 8004 64 4", "Nia use 8004 64 4");
        assertTrue(screen().contains("War vote active for your nation."), screen());
        // One click votes the town's ideology and another votes on the war. As Nia is the only
        // voter, the war vote is unanimous and the war is declared.
        run("click Vote Order", "click Vote War: Yes");
        assertGot("Nia", "Your town voted for ORDER.");
        assertGot("Nia", "[War] Northmark has declared war on Ozland after a unanimous vote!");
    }
}
