/*
 * Plays out nation wars through the console host, using chat commands, clicks on client screens
 * and direct calls into the war manager, then checks war state, treasuries, chat and screen text.
 * The helpers build on one another: nations sets up both sides, claimsAndGold meets the claim and
 * treasury needs, plan passes the council motion, and declare adds the proposal and both votes.
 * atWar runs all four in that order. Wars keep time by the wall clock, so aged rewrites a war's
 * start time instead of running ticks, and the War it returns replaces the one held in the
 * manager.
 */
package com.ralrora.war;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import com.ralrora.client.war.ClientWarChat;
import com.ralrora.data.NationManager;
import com.ralrora.data.client.ClientWarData;
import com.ralrora.data.war.War;
import com.ralrora.data.war.WarManager;
import com.ralrora.data.war.WarOffer;
import com.ralrora.data.war.WarType;
import com.ralrora.economy.TreasuryManager;
import com.ralrora.server.war.WarTermsService;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Nation wars from the console host: proposal, vote, war screen and desk, score, captures, end and outcome. */
class WarJobsTest extends HostTest {
    private static WarManager wars() {
        return WarManager.get(level());
    }

    /**
     * Returns null when the nation has no active war, which the end-of-war checks rely on.
     */
    private static War war(String nationId) {
        return wars().getActiveWarFor(nationId).orElse(null);
    }

    private static int gold(String nationId) {
        return TreasuryManager.get(level()).getNationBalance(nationId);
    }

    /**
     * Ids in commands are the lower-cased names, so the nation of "Alice" is looked up as
     * "aliceland".
     */
    private static String id(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /**
     * Runs once before any test in the class, so every screen in these tests is laid out in a 640
     * by 360 window.
     */
    @BeforeAll
    static void largerWindow() {
        run("window 640 360");
    }

    /** The leader's nation (the leader's town at x and the mayor's town) and the enemy's nation (its town at x, 320). */
    private static void nations(String leader, String mayor, String enemy, int x) {
        // The leader is made op, which the later /nationadmin and /eco admin lines need, and
        // founds a town and a nation at x. The mayor's town joins that nation. The enemy's town is
        // placed at z 320 and made the capital of a new nation by the leader's admin command. With
        // x 1600 the two towns are in chunks 100, 0 and 100, 20.
        run("join " + leader, "op " + leader, leader + " tp " + x + " 64 0", leader + " /town create " + leader + "ton",
            leader + " /nation create " + leader + "land", "join " + mayor, mayor + " /town create " + mayor + "ton",
            mayor + " /nation join " + id(leader) + "land", "join " + enemy, enemy + " tp " + x + " 64 320",
            enemy + " /town create " + enemy + "ton", leader + " /nationadmin create " + enemy + "land " + id(enemy) + "ton");
    }

    /** Three claims for the leader's town and 50 gold in its nation's treasury. */
    private static void claimsAndGold(String leader, int x) {
        // The first claim is the chunk the leader stands in, x / 16, and the other two are the
        // next chunks east; for x 1600 these are 100, 101 and 102 on row 0. The town is funded
        // before claiming, and the 50 in the nation treasury covers the 10 gold a proposal costs.
        run(leader + " /eco admin add town " + id(leader) + "ton 1000", leader + " /claim chunk",
            leader + " /claim chunk " + (x / 16 + 1) + " 0", leader + " /claim chunk " + (x / 16 + 2) + " 0",
            leader + " /eco admin add nation " + id(leader) + "land 50");
    }

    /** The leader's council passes a war declaration motion against the target nation. */
    private static void plan(String leader, String target, String type, int x) {
        // The rostrum and desk are placed next to x, 0, and the rostrum is used before the motion
        // is proposed. The single yes vote and the resolve pass the motion, which a later war
        // proposal requires.
        run(leader + " place diplomacy:council_rostrum " + (x + 2) + " 64 2", leader + " place diplomacy:council_desk " + (x + 1) + " 64 1",
            leader + " use " + (x + 2) + " 64 2", leader + " /council propose war_declaration " + target + " " + type,
            leader + " /council vote yes", leader + " /council resolve");
    }

    /** The proposal and both mayors' votes: the leader's nation attacks the enemy's. */
    private static void declare(String leader, String mayor, String enemy, String type, int x) {
        plan(leader, id(enemy) + "land", type, x);
        // Both towns of the leader's nation vote yes, and a unanimous vote starts the war.
        run(leader + " /nation war propose " + id(enemy) + "land", mayor + " /nation war vote true", leader + " /nation war vote true");
    }

    private static void atWar(String leader, String mayor, String enemy, String type, int x) {
        nations(leader, mayor, enemy, x);
        claimsAndGold(leader, x);
        declare(leader, mayor, enemy, type, x);
    }

    /** Wars measure their time by the wall clock: the war as if it had begun that many seconds ago. */
    private static War aged(War war, long seconds) {
        // The start time in the saved form is moved back by seconds * 1000 milliseconds, and a new
        // War is read from it. The active list's entry is then swapped for that copy, so a War
        // fetched before this call no longer tracks the live war and callers must use the returned
        // one. If the war is not in the list, indexOf gives -1 and set throws.
        CompoundTag tag = war.toNBT();
        tag.m_128356_("startTime", System.currentTimeMillis() - seconds * 1000L);
        War aged = War.fromNBT(tag);
        List<War> active = wars().getActiveWars();
        active.set(active.indexOf(war), aged);
        return aged;
    }

    private static void openWarScreen() {
        run("key G", "click war", "click War Management");
    }

    private static String hud() {
        return Minecraft.m_91087_().renderHud();
    }

    @Test
    void aWarIsProposedByTheLeaderTownWithAnApprovedPlanClaimsAndGoldOrFromTheDesk() {
        nations("Alice", "Cara", "Bob", 1600);
        // Each failing proposal reports the next missing requirement in turn: the leader town,
        // then the council motion, then three claims, then 10 gold in the treasury.
        run("Alice /nation war declare bobland", "Cara /nation war propose bobland", "Alice /nation war propose bobland");
        assertGot("Alice", "Direct declaration is disabled. Use /nation war propose <nationId> instead.");
        assertGot("Cara", "Only the leader town can propose war.");
        assertEquals("Council approval required. Pass a WAR_DECLARATION motion at the Council Rostrum first.", last("Alice"));
        plan("Alice", "bobland", "skirmish", 1600);
        run("Alice /nation war propose bobland");
        assertEquals("Your nation needs at least 3 claims to declare war.", last("Alice"));
        run("Alice /eco admin add town aliceton 1000", "Alice /claim chunk", "Alice /claim chunk 101 0", "Alice /claim chunk 102 0",
            "Alice /nation war propose bobland");
        assertEquals("Nation treasury needs 10 gold to declare war.", last("Alice"));
        run("Alice /eco admin add nation aliceland 50", "Alice /nation war propose bobland");
        assertGot("Cara", "[War] Your nation leader has proposed war against Bobland! Use /nation war vote <true|false> to vote.");
        assertEquals("bobland", wars().getProposalFor("aliceland").get().getTargetNationId());
        // the war desk's Declare (PacketWarDeclare) proposes for the other nation
        run("Alice /eco admin add town bobton 1000", "Bob /claim chunk", "Bob /claim chunk 101 20",
            "Bob /claim chunk 102 20", "Alice /eco admin add nation bobland 10", "client Bob");
        // Bob's three claims and the 10 gold added to Bobland let the desk's proposal pass the
        // same checks.
        openWarScreen();
        run("click Open War Desk", "type Aliceland", "click Declare");
        assertGot("Bob", " war proposed against Aliceland.");
        assertEquals("aliceland", wars().getProposalFor("bobland").get().getTargetNationId());
    }

    @Test
    void mayorsVoteAtThePollingStationAndOnTheWarScreenAndAUnanimousVoteStartsTheWar() {
        nations("Dan", "Eve", "Finn", 3200);
        claimsAndGold("Dan", 3200);
        plan("Dan", "finnland", "skirmish", 3200);
        // Eve unlocks a technology with a free grant before placing the polling station. Her No at
        // the station is later replaced by the YES she gives on the war screen, and her town's
        // vote then reads true.
        run("client Eve", "Dan /nation war propose finnland", "Eve give diplomacy:free_tech_grant", "Eve useitem",
            "scroll -6 Tech Web", "click Civic Particip...", "Eve place diplomacy:pollingstation 5 64 5", "Eve use 5 64 5",
            "click Vote War: No", "close");
        assertEquals("Vote recorded: §cNo", last("Eve"));
        openWarScreen();
        run("click Refresh", "close", "click Vote YES", "close");
        assertTrue(wars().getProposalFor("danland").get().getTownVotes().get("eveton"));
        assertTrue(screen().contains("Totals: 1 yes / 1 no"), screen());
        run("Dan /nation war vote true");
        assertGot("Finn", "[War] Danland has declared war on Finnland after a unanimous vote!");
        assertTrue(wars().getWarBetween("danland", "finnland").isPresent());
        // Declaring takes 10 gold from the 50 in Danland's treasury.
        assertEquals(40, gold("danland"));
        // Eve's client is told at once (PacketWarUpdate)
        assertTrue(ClientWarData.isActive() && ClientWarData.getDefenderName().equals("finnland"));
    }

    @Test
    void theWarTableShowsThePlanAndTheWarScreenOpensTheDesk() {
        nations("Gina", "Hal", "Ivan", 4800);
        claimsAndGold("Gina", 4800);
        plan("Gina", "ivanland", "tribute", 4800);
        run("client Gina", "Gina /infra marker set road \"North Gate\" town");
        // A 3 by 3 block of tables is placed around 4806, 6, and that centre block is then used;
        // the marker set just before counts as one nearby road marker.
        for (int dx = 5; dx <= 7; dx++) {
            for (int dz = 5; dz <= 7; dz++) {
                run("Gina place diplomacy:war_planning_table " + (4800 + dx) + " 64 " + dz);
            }
        }
        run("Gina use 4806 64 6");
        assertGot("Gina", "- Approved target: ivanland");
        assertGot("Gina", "- Approved war type: tribute");
        assertGot("Gina", "- Nearby road markers: 1");
        assertTrue(screen().contains("== War Management =="), screen());
        run("Gina /nation war propose ivanland", "click Refresh");
        assertTrue(screen().contains("== War Terms =="), screen());
        run("close");
        assertTrue(screen().contains("Target: ivanland"), screen());
    }

    @Test
    void theDeskOffersRejectsEscalatesAndChatsWithBothSidesAndOffersExpire() {
        atWar("Jack", "Kate", "Liam", "skirmish", 6400);
        run("client Jack");
        openWarScreen();
        // Pressing Offer > twice before Offer selects tribute terms, as the screen text then
        // shows.
        run("click Open War Desk", "type Hold the line", "key enter", "click Offer >", "click Offer >", "click Offer");
        WarTermsService.handleWarChat(host.player("Liam"), "Never");
        List<String> chat = ClientWarChat.getLines().stream().map(c -> c.getString()).toList();
        assertTrue(chat.contains("[War] Jack: Hold the line") && chat.contains("[War] Liam: Never"), chat.toString());
        assertTrue(screen().contains("Offer: tribute from Jackland"), screen());
        run("client Liam");
        openWarScreen();
        run("click Open War Desk", "click Reject");
        War war = war("jackland");
        assertNull(war.getCurrentOffer());
        assertTrue(war.getWarLog().contains("[War] Offer rejected by Liamland."), war.getWarLog().toString());
        // Liam's vote after Escalate completes it, and the war type becomes NUCLEAR.
        run("click Escalate", "Liam /nation war vote true");
        assertEquals(WarType.NUCLEAR, war.getWarType());
        long now = System.currentTimeMillis();
        // The offer's two times both lie in the past, 130 and 10 seconds ago, so the next ticks
        // drop it and log it as expired.
        war.setCurrentOffer(new WarOffer(WarType.PUPPET, "jackland", now - 130_000L, now - 10_000L));
        run("tick 20");
        assertNull(war.getCurrentOffer());
        assertTrue(war.getWarLog().contains("[War] Offer expired."), war.getWarLog().toString());
    }

    @Test
    void killingAnEnemyScoresAndAddsExhaustionAndTheHudShowsTheWar() {
        atWar("Mia", "Ned", "Omar", "skirmish", 8000);
        // Killing Ned, a member of Mia's own nation, adds nothing. The one enemy kill gives a
        // score of 1 and a defender exhaustion of 2.
        run("client Omar", "Mia kill Omar", "Mia kill Ned", "tick 40");
        War war = war("mialand");
        assertEquals(1, war.getAttackerScore());
        assertEquals(2, war.getDefenderExhaustion());
        assertGot("Mia", "§6[War] +1 Score for killing an enemy!");
        String hud = hud();
        // The HUD is drawn on Omar's client, so it names Mialand as the opponent and shows the
        // score as 0 - 1. The war is still in its 10-minute preparation.
        assertTrue(hud.contains("Opponent: Mialand") && hud.contains("Score: 0 - 1") && hud.contains("Prep: 10:00"), hud);
    }

    @Test
    void playersInEnemyTownsCaptureThemInFourMinutes() {
        atWar("Paul", "Quin", "Rosa", "skirmish", 9600);
        // Aged by 700 seconds, the war is past the 600 seconds of preparation that the HUD shows
        // as 10:00.
        aged(war("paulland"), 700);
        // Rosa leaves her town for z 900, while Paul stands at 9605, 325, inside Rosaton's chunk
        // 600, 20. The 2400 ticks are 120 seconds of capture progress.
        run("Paul /eco admin add town rosaton 100", "Rosa /claim chunk", "Rosa tp 9600 64 900", "Paul tp 9605 64 325", "client Rosa",
            "tick 2400");
        War war = war("paulland");
        assertEquals(120, war.getAttackerCapture().getProgressSeconds());
        String hud = hud();
        // the HUD goes out every 40 ticks, before that tick's capture step
        assertTrue(hud.contains("Enemy: Main Land Rosaton 1:5") && hud.contains("Capital: Vulnerable: Main Land Rosaton"), hud);
        // Another 120 seconds reach the four minutes a capture takes, which secures the town and
        // raises the attacker's score from 0 to 3.
        run("tick 2400");
        assertEquals(1, war.getAttackerSecured().size());
        assertEquals(3, war.getAttackerScore());
        assertTrue(war.getWarLog().contains("[War] Attacker captured Main Land Rosaton."), war.getWarLog().toString());
        openWarScreen();
        run("click Open War Desk");
        assertTrue(screen().contains("Captured: 1"), screen());
    }

    @Test
    void acceptedTermsEndTheWarWithItsOutcomeAndTheScreensThenShowNoWar() {
        atWar("Sam", "Tina", "Uma", "skirmish", 11200);
        // Umaland gets 30 gold to pay the tribute, and Uma's death gives Samland a score.
        run("Sam /eco admin add nation umaland 30", "Sam kill Uma", "client Sam");
        openWarScreen();
        run("click Open War Desk", "click Offer >", "click Offer >", "click Offer", "client Uma");
        openWarScreen();
        run("click Open War Desk", "click Accept");
        assertTrue(screen().contains("== War Outcome ==") && screen().contains("Outcome: Defeat"), screen());
        assertGot("Uma", "[War] War ended (Offer accepted). Winner: samland");
        assertNull(war("samland"));
        // Accepting tribute moves 10 gold: Umaland goes from 30 to 20, and Samland goes from the
        // 40 left after declaring back to 50.
        assertEquals(20, gold("umaland"));
        assertEquals(50, gold("samland"));
        run("click War Menu");
        assertTrue(screen().contains("STANDBY"), screen());
        assertFalse(ClientWarData.isActive());
    }

    @Test
    void aWarPastItsTimeEndsOnceByExhaustionOrElseByScore() {
        atWar("Vera", "Walt", "Xena", "tribute", 12800);
        run("Vera /eco admin add nation xenaland 30");
        // Aged past the time limit and given 100 defender exhaustion, the war ends by exhaustion.
        // The count of 1 checks that the end message goes out once across the 20 ticks.
        aged(war("veraland"), 1900).addDefenderExhaustion(100);
        run("tick 20");
        assertEquals(1, got("Xena").stream().filter(s -> s.startsWith("[War] War ended (Exhaustion)")).count(), got("Xena").toString());
        assertEquals(20, gold("xenaland"));
        // A second war between the same nations goes through the council and the vote again. This
        // time only Xena scores, so at the time limit Xenaland wins and its treasury goes from 20
        // to 30.
        declare("Vera", "Walt", "Xena", "tribute", 12800);
        run("Xena kill Vera");
        aged(war("veraland"), 1900);
        run("tick 20");
        assertGot("Vera", "[War] War ended (Time limit). Winner: xenaland");
        assertEquals(30, gold("xenaland"));
    }

    @Test
    void proposalsWarsAndOutcomesOutliveARestart() {
        nations("Yuri", "Zoe", "Abel", 14400);
        claimsAndGold("Yuri", 14400);
        plan("Yuri", "abelland", "skirmish", 14400);
        // Zoe votes before the restart and Yuri after it, so the proposal and its recorded votes
        // must be saved.
        run("Yuri /nation war propose abelland", "Zoe /nation war vote true", "restart");
        assertTrue(wars().getProposalFor("yuriland").get().getTownVotes().get("zoeton"));
        run("Yuri /nation war vote true", "Yuri kill Abel", "client Yuri");
        openWarScreen();
        // < Offer selects puppet terms, and the restart must keep them as the current offer.
        run("click Open War Desk", "click < Offer", "click Offer", "restart");
        War war = war("yuriland");
        assertEquals(1, war.getAttackerScore());
        assertEquals(2, war.getDefenderExhaustion());
        assertEquals(WarType.PUPPET, war.getCurrentOffer().getType());
        assertTrue(war.getWarLog().contains("[War] Yuriland offered puppet terms."), war.getWarLog().toString());
        run("client Abel");
        openWarScreen();
        run("click Open War Desk", "click Accept", "restart");
        assertNull(war("yuriland"));
        // Accepting puppet terms makes Yuriland the overlord of Abelland, and that survives the
        // restart.
        assertEquals("yuriland", NationManager.get(level()).getNation("abelland").getOverlordId());
        run("Abel /nation info");
        assertEquals("Nation: Abelland | Members: 1 | Allies: 0 | Enemies: 0", last("Abel"));
    }

    @Test
    void aPuppetThatWinsItsFreedomWarIsFreed() {
        nations("Bea", "Cal", "Dex", 16000);
        // Bealand is made Dexland's puppet for an hour of wall-clock time before the freedom war
        // begins.
        NationManager.get(level()).getNation("bealand").setOverlordId("dexland");
        NationManager.get(level()).getNation("bealand").setPuppetUntil(System.currentTimeMillis() + 3_600_000L);
        claimsAndGold("Bea", 16000);
        declare("Bea", "Cal", "Dex", "freedom", 16000);
        run("Bea kill Dex");
        // Bea's kill gives Bealand the only score, so at the time limit it wins and is no longer a
        // puppet.
        aged(war("bealand"), 1900);
        run("tick 20");
        assertGot("Bea", "[War] War ended (Time limit). Winner: bealand");
        assertFalse(NationManager.get(level()).getNation("bealand").isPuppet());
    }
}
