/*
 * Exercises the gazette workflow of drafting, editorial review, publishing, printing, reading and
 * alerts, both by /news commands and through the press desk, printing press, archive terminal and
 * news stand screens. pressTown() first unlocks the press techs through the free tech grant
 * screen, since drafting is refused without Press Foundation, and publish() chains draft, submit,
 * approve and publish to give later tests a ready issue. Tests check chat replies and the news
 * saved data, which is read from the level on each call so it stays usable across a restart.
 */
package com.ralrora.news;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import com.ralrora.lore.NewsDraft;
import com.ralrora.lore.NewsIssue;
import com.ralrora.lore.NewsSavedData;
import com.ralrora.registry.ModItems;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GazetteJobsTest extends HostTest {
    private static NewsSavedData news() {
        return NewsSavedData.get(level());
    }

    @BeforeAll
    static void largerWindow() {
        // Every test in this class runs in a 640 by 360 window, set once before any test starts.
        run("window 640 360");
    }

    /** NAME (the client's player) founds TOWN and grants it the press techs with the free tech grant charter;
     *  the tree keeps its scroll from the last screen, so it is scrolled back up first. */
    private static void pressTown(String name, String town, boolean newswire) {
        // The grant count is one item per tech clicked, three for the press line and a fourth when
        // Newswire Service is wanted; the scrolls bring each node into view in turn.
        run("client " + name, "join " + name, name + " /town create " + town,
                name + " give diplomacy:free_tech_grant " + (newswire ? 4 : 3), name + " useitem",
                "scroll 12 Tech Web", "click Press Foundation", "click Archive Bureau", "scroll -6 Tech Web", "click Mass Circulation");
        if (newswire) run("scroll -12 Tech Web", "click Newswire Service");
        run("close");
    }

    private static NewsDraft submitted(String title) {
        // Throws when no submitted draft has the title, so a failed submit shows up here rather
        // than as a null later.
        return news().getSubmittedDrafts().stream().filter(d -> d.getTitle().equals(title)).findFirst().orElseThrow();
    }

    /** Steps the open desk's issue selection to ISSUE. */
    private static void selectIssue(NewsIssue issue) {
        // Clicks Issue > at most eight times, stopping once the desk shows the number followed by
        // a space, so #1 does not also match #12.
        for (int i = 0; i < 8 && !screen().contains("Selected issue: #" + issue.getId() + " "); i++) run("click Issue >");
    }

    /** NAME writes, submits, approves and publishes TITLE by command; returns the new issue. */
    private static NewsIssue publish(String name, String title) {
        run(name + " /news draft " + title, name + " /news add First line of " + title, name + " /news submit");
        // The draft id is looked up by title only after submit, and the new issue is taken to be
        // the level's latest one.
        int draftId = submitted(title).getId();
        run(name + " /news approve " + draftId, name + " /news publish " + draftId);
        return news().latestIssue();
    }

    @Test
    void draftIsWrittenByCommandAndAtThePressDeskThroughTheEditor() {
        // Zed's town has no press tech, so his draft is refused.
        run("join Zed", "Zed /town create Zedton", "Zed /news draft Nothing");
        assertGot("Zed", "Requires town research: Press Foundation.");
        pressTown("Dana", "Danford", false);
        run("Dana /news draft Mill Opens", "Dana /news add The mill turns.", "Dana /news submit");
        assertGot("Dana", "Draft submitted for editorial review.");
        assertEquals(List.of("The mill turns."), submitted("Mill Opens").getLines());

        // The desk makes a second draft: Draft New takes the typed title, Add Line appends to the
        // player's active draft, and the editor adds a second line before Save+Submit.
        run("Dana place diplomacy:press_desk 10 65 10", "Dana use 10 65 10");
        assertTrue(screen().contains("Press Desk"), screen());
        run("click Title", "type Harbour Fair", "click Draft New", "click Line", "type Stalls by the quay.", "click Add Line");
        assertEquals(List.of("Stalls by the quay."), news().getActiveDraft(host.player("Dana").m_20148_()).getLines());
        run("click Open Editor", "click Line 2", "type - Fish and bread", "click Preview", "click Close", "click Save+Submit");
        assertGot("Dana", "Draft content updated (2 lines).");
        assertEquals(List.of("Stalls by the quay.", "- Fish and bread"), submitted("Harbour Fair").getLines());
    }

    @Test
    void reviewApprovesAndRejectsByCommandAndAtThePrintingPress() {
        pressTown("Ravi", "Ravton", false);
        run("Ravi /news draft Bridge Built", "Ravi /news add Stone at last.", "Ravi /news submit", "Ravi /news review");
        int draftId = submitted("Bridge Built").getId();
        assertGot("Ravi", "#" + draftId + " \"Bridge Built\" by Ravi");
        // The note is stored on the draft; adding a line and submitting again puts the same id
        // back for review, where it is approved.
        run("Ravi /news reject " + draftId + " too short");
        assertEquals("too short", news().getDraft(draftId).getReviewNote());
        run("Ravi /news add Opened by the mayor.", "Ravi /news submit", "Ravi /news approve " + draftId + " good");
        assertTrue(news().getDraft(draftId).isApproved());

        run("Ravi /news draft Toll Road", "Ravi /news add A penny a cart.", "Ravi /news submit",
                "Ravi place diplomacy:printing_press 20 65 10", "Ravi use 20 65 10");
        int tollId = submitted("Toll Road").getId();
        // At most eight Draft > clicks, stopping when the press shows the Toll Road id followed by
        // a space.
        for (int i = 0; i < 8 && !screen().contains("Selected draft: #" + tollId + " "); i++) run("click Draft >");
        run("click Approve");
        assertGot("Ravi", "Draft #" + tollId + " approved.");
        assertTrue(news().getDraft(tollId).isApproved());
        run("click Publish Draft");
        NewsIssue issue = news().latestIssue();
        assertGot("Ravi", "Published issue #" + issue.getId() + ".");
        assertEquals(List.of("A penny a cart."), issue.getLines());
    }

    @Test
    void publishMakesAnIssueAndTellsThePlayers() {
        pressTown("Pola", "Polton", false);
        run("join Quin");
        NewsIssue issue = publish("Pola", "Harvest In");
        assertEquals("Harvest In", issue.getTitle());
        assertEquals("Pola", issue.getAuthorName());
        assertFalse(issue.isAutoGenerated());
        assertGot("Quin", "Gazette: New issue #" + issue.getId() + " - Harvest In");
        // Passing the issue's id to publish again is refused with the not-found-or-not-approved
        // reply.
        run("Pola /news publish " + issue.getId());
        assertGot("Pola", "Draft not found or not approved: #" + issue.getId());
    }

    @Test
    void printAddsCopiesToTheStandStock() {
        pressTown("Finn", "Finnby", false);
        NewsIssue issue = publish("Finn", "Wool Prices");
        // Two prints of 8 and a printlatest of 3 add up to 8 + 8 + 3 = 19 stocked copies.
        run("Finn /news print " + issue.getId() + " 8", "Finn /news print " + issue.getId() + " 8");
        assertGot("Finn", "Printed 8 copy/copies of issue #" + issue.getId() + " for News Stand distribution.");
        run("Finn /news printlatest 3");
        assertGot("Finn", "Printed 3 copy/copies of latest issue #" + issue.getId() + " for News Stand distribution.");
        assertEquals(19, news().getPrintedCopies(issue.getId()));
    }

    @Test
    void readOpensTheIssueByCommandAndFromAPrintedCopy() {
        pressTown("Rita", "Ritby", false);
        NewsIssue issue = publish("Rita", "Lamps Lit");
        run("Rita /news read " + issue.getId());
        assertTrue(screen().contains("Gazette #" + issue.getId() + " - Lamps Lit") && screen().contains("First line of Lamps Lit"), screen());
        run("close", "Rita /news latest");
        assertTrue(screen().contains("Gazette #" + issue.getId() + " - Lamps Lit"), screen());
        // Printing, collecting a copy at the stand and using the held item shows that a printed
        // copy opens the same issue view.
        run("close", "Rita /news print " + issue.getId(), "Rita place diplomacy:news_stand 40 65 10", "Rita use 40 65 10",
                "click Obtain Latest", "close", "Rita useitem");
        assertTrue(screen().contains("Gazette #" + issue.getId() + " - Lamps Lit"), screen());
    }

    @Test
    void archiveTogglesAlertsAndTheStandHandsOutACopyAndAllOutlastsARestart() {
        pressTown("Arlo", "Arlton", false);
        NewsIssue issue = publish("Arlo", "Market Day");
        // Mute then subscribe leaves alerts on; Toggle Alerts at the archive mutes them again, and
        // that flag is what the restart must keep.
        run("Arlo /news mute");
        assertTrue(news().isMuted(host.player("Arlo").m_20148_()));
        run("Arlo /news subscribe", "Arlo place diplomacy:archive_terminal 30 65 10", "Arlo use 30 65 10");
        selectIssue(issue);
        run("click Read Selected");
        assertTrue(screen().contains("Gazette #" + issue.getId() + " - Market Day"), screen());
        run("click Close", "click Toggle Alerts");
        assertGot("Arlo", "Gazette alerts muted.");
        // Paper and dye are given before the press's Print +8 is clicked; the stand then hands one
        // copy to Arlo's main hand, leaving 8 − 1 = 7 in stock.
        run("close", "Arlo give minecraft:paper 8", "Arlo give minecraft:black_dye 1", "Arlo place diplomacy:printing_press 32 65 10",
                "Arlo use 32 65 10");
        selectIssue(issue);
        run("click Print +8", "close", "Arlo place diplomacy:news_stand 34 65 10", "Arlo use 34 65 10",
                "click Obtain Latest");
        assertGot("Arlo", "Collected Gazette #" + issue.getId() + ".");
        assertEquals(7, news().getPrintedCopies(issue.getId()));
        assertTrue(host.player("Arlo").m_21205_().m_150930_(ModItems.GAZETTE_ISSUE.get()));

        run("close", "restart");
        assertEquals(7, news().getPrintedCopies(issue.getId()));
        assertTrue(news().isMuted(host.player("Arlo").m_20148_()));
        assertEquals(List.of("First line of Market Day"), news().getIssue(issue.getId()).getLines());
    }

    @Test
    void aTownWithNewswireServiceHasEventsPublishedByThemselves() {
        pressTown("Nell", "Nellby", true);
        // Nell's town holds Newswire Service and Nell is muted, so Olaf founding a town publishes
        // an automatic Town Founded issue that alerts Olaf but not Nell.
        run("Nell /news mute", "join Olaf", "Olaf /town create Olafton");
        NewsIssue issue = news().latestIssue();
        assertEquals("Town Founded", issue.getTitle());
        assertTrue(issue.isAutoGenerated() && issue.getLines().contains("Olafton has been founded."));
        assertGot("Olaf", "Gazette: New issue #" + issue.getId() + " - Town Founded");
        assertFalse(got("Nell").stream().anyMatch(s -> s.contains("Town Founded")));
    }
}
