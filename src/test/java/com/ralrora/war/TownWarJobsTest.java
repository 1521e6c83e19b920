package com.ralrora.war;

import com.ralrora.HostTest;
import org.junit.jupiter.api.Test;

/** Town wars from the console host: declare, score a kill, status across a restart, end by treaty or by the time limit. */
class TownWarJobsTest extends HostTest {
    @Test
    void aMayorDeclaresScoresAndEndsATownWar() {
        // A day passes before each declaration. Declaring on one's own town is refused, and the
        // kill then scores for Ash.
        run("join Ann", "join Ben", "Ann /town create Ash", "Ben /town create Beech", "tick 24000", "Ann /town war declare ash",
                "Ann /town war declare beech", "Ann kill Ben", "restart", "Ben /town war status");
        assertGot("Ann", "You cannot declare war on your own town.");
        assertGot("Ben", "[Town War] Ash declared war on your town.");
        // The score and the 18000 ticks remaining survive the restart.
        assertGot("Ben", "Town war active vs ash | Score ash:1 / beech:0 | Ends in 18000 ticks");
        // The treaty ends the first war. The second war is then left to run its full 18000 ticks
        // and ends by the time limit as a draw.
        run("Ben /town war end ash", "tick 24000", "Ben /town war declare ash", "tick 18000");
        assertGot("Ann", "[Town War] War ended (Treaty settlement) | Result: attacker_victory");
        assertGot("Ann", "[Town War] War ended (Time limit) | Result: draw");
    }
}
