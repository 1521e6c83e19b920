/*
 * Covers the opposition faction, coups and civil wars in a nation. strain() sets legitimacy and
 * stability directly to reach the thresholds the commands check. A civil war can start in two
 * ways: a coup that fails while stability is low, or a legitimacy collapse after an opposition has
 * formed, which the next tick detects. It can end in two ways: a leader's death, or an explicit
 * resolve command. Several tests restart the host to show that the civil war state is kept.
 */
package com.ralrora.governance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ralrora.HostTest;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.policy.PolicyService;
import org.junit.jupiter.api.Test;

/** The opposition, coups and civil wars: started by a failed coup or by a collapse the tick sees, ended by leaders' deaths or by command. */
class OppositionJobsTest extends HostTest {
    /** The strain the nation's governance is under, as council votes, wars and coups leave it. */
    private static void strain(String nationId, int legitimacy, int stability) {
        // The values are set on the stored nation itself, so the council, wars and coups are
        // bypassed.
        Nation nation = NationManager.get(level()).getNation(nationId);
        nation.setLegitimacy(legitimacy);
        nation.setStability(stability);
        NationManager.get(level()).m_77762_();
    }

    /** A leader with a town and nation of their own at x, and a resident of that town. */
    private static void nation(String leader, String town, String nationName, String resident, int x) {
        // The resident is moved to x before the invite and join, so both start inside the town.
        run("join " + leader, "op " + leader, leader + " tp " + x + " 64 0", leader + " /town create " + town,
                leader + " /nation create " + nationName, "join " + resident, resident + " tp " + x + " 64 0",
                leader + " /town invite " + resident + " " + town.toLowerCase(), resident + " /town join " + town.toLowerCase());
    }

    @Test
    void theOppositionFormsUnderStrainOnlyAndTalksAmongItsMembers() {
        run("client Ann", "window 600 340");
        nation("Ann", "Annby", "Annland", "Ben", 1000);
        // Cy leads a second town inside Annland. Before any strain, Ben's attempt to form an
        // opposition is refused.
        run("join Cy", "Cy tp 1000 64 40", "Cy /town create Cyton", "Cy /nation join annland", "Ben /council opposition form");
        assertGot("Ben", "Opposition can only form during governance stress.");
        // Legitimacy 40 is low enough for the opposition to form.
        strain("annland", 40, 50);
        // Ben forms and Cy joins, so Ben's chat reaches Cy but not Ann, the leader. Cy then
        // leaves. Ann joins through the rostrum's Opposition screen, whose Status reports two
        // members, Ben and Ann, with momentum 12.
        run("Ben /council opposition form", "Ben /council opposition form", "Cy /council opposition join", "Ben /council opposition chat Meet at dawn",
                "Ann /council opposition chat Hello", "Cy /council opposition leave",
                "Ann place diplomacy:council_rostrum 1000 64 0", "Ann use 1000 64 0", "click Opposition Screen", "click Join", "click Status");
        assertGot("Cy", "[Opposition] Ben: Meet at dawn");
        assertFalse(got("Ann").stream().anyMatch(s -> s.contains("Meet at dawn")));
        assertGot("Ann", "You are not in the opposition faction.");
        assertEquals("[Council] Opposition members: 2 | Momentum: 12", last("Ann"));
    }

    @Test
    void aCoupNeedsLowLegitimacyAuthorityAndTwoArmedMembers() {
        nation("Ida", "Idaville", "Idaland", "Jon", 4000);
        // At full legitimacy even the leader is refused, because legitimacy must be below 30.
        run("Ida /council coup attempt");
        assertGot("Ida", "Coup requires legitimacy below 30.");
        // Legitimacy 20 meets that bar. Jon, a plain resident, lacks authority, and Ida has
        // authority but no two armed members nearby.
        strain("idaland", 20, 50);
        run("Jon /council coup attempt", "Ida /council coup attempt");
        assertGot("Jon", "Coup attempt requires ministerial or leadership authority.");
        assertGot("Ida", "At least 2 armed nation members must be nearby.");
    }

    @Test
    void aFailedCoupInAnUnstableNationStartsACivilWarThatTheLeadersDeathEnds() {
        nation("Dee", "Deeford", "Deeland", "Eli", 2000);
        // Fay gets the war minister role for authority. Fay and Eli are given swords, so two armed
        // members stand at the town.
        run("join Fay", "Fay tp 2000 64 40", "Fay /town create Fayton", "Fay /nation join deeland", "Fay tp 2000 64 0",
                "Dee /council role assign Fay minister_war", "Fay give minecraft:iron_sword", "Eli give minecraft:iron_sword");
        // Legitimacy 25 allows the coup, and with stability 22 its failure turns into civil war.
        strain("deeland", 25, 22);
        run("Fay /council coup attempt", "Dee /council civilwar status");
        assertGot("Fay", "Coup failed and escalated into civil war.");
        assertGot("Dee", "[Civil War] Nation has split into Government and Rebel states!");
        // Rebels 1 against Government 2, with one casualty; one leadership loss is needed to end
        // the war.
        assertGot("Dee", "| Rebels: 1 | Government: 2 | Casualties: 1 | Leadership losses: 0/1");
        // The first restart checks that the war survives. Killing Dee is the leadership loss. The
        // second restart checks that the outcome is kept: Fay's town leads, the ideology is
        // freedom, and the record says REBEL_VICTORY.
        run("restart", "Fay kill Dee", "restart", "Fay /council civilwar status");
        assertEquals("No active civil war.", last("Fay"));
        assertEquals("fayton", NationManager.get(level()).getNation("deeland").getLeaderTeamId());
        assertEquals("freedom", PolicyService.getActiveIdeology(level(), "deeland"));
        assertEquals("REBEL_VICTORY", CouncilSavedData.get(level()).getCivilWarRecords("deeland").get(0).getResult());
    }

    @Test
    void aCollapseSeenByTheTickStartsACivilWarThatIsResolvedByCommand() {
        nation("Gus", "Gusham", "Gusland", "Hal", 3000);
        strain("gusland", 40, 50);
        // The opposition has to exist while legitimacy is still 40, before the collapse to 5 is
        // set.
        run("Hal /council opposition form");
        strain("gusland", 5, 50);
        // A single tick is enough for the collapse to split the nation. "nobody" is refused as a
        // winner, and government then resolves it.
        run("tick", "Gus /council civilwar status", "Hal /council civilwar resolve nobody", "Gus /council civilwar resolve government",
                "Gus /council archive");
        assertGot("Gus", "[Civil War] Nation has split into Government and Rebel states!");
        assertGot("Gus", "| Rebels: 1 | Government: 1 |");
        assertGot("Hal", "Winner must be rebels or government.");
        assertGot("Gus", "Civil war resolved: GOVERNMENT_VICTORY");
        // The archive's civil war record shows the resolved result with no casualties and no
        // ideology shift.
        assertGot("Gus", "| Result: GOVERNMENT_VICTORY | Casualties: 0 | Ideology Shift: none");
    }
}
