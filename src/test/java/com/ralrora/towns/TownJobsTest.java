/*
 * Drives the console host through town commands, then checks the saved town state or the chat
 * lines each player got. Each test passes run a script of "join", "op", "tp", "tick", "restart"
 * and "<player> <command>" lines that execute in order, so later lines see what earlier ones did.
 * The helpers read the same level's managers once the script is done. Commands and lookups name a
 * town by the lower-cased name it was created with, so "Ashford" becomes "ashford".
 */
package com.ralrora.towns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import com.ralrora.claims.ClaimPlot;
import com.ralrora.claims.PlotAction;
import com.ralrora.claims.PlotGroup;
import com.ralrora.claims.PlotType;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.view.RegionKind;
import com.ralrora.team.TeamInviteManager;
import com.ralrora.town.TownTaxManager;
import java.util.List;
import java.util.UUID;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

/** Towns from the console host: founding, membership, identity, home, regions, tax, chat, and a restart. */
class TownJobsTest extends HostTest {
    /**
     * Looks the town up by id in the level's team manager. A disbanded town, or one never made,
     * gives null, and the disband checks rely on that.
     */
    private static Team town(String id) {
        return TeamManager.get(level()).getTeam(id);
    }

    private static UUID id(String player) {
        return host.player(player).m_20148_();
    }

    /**
     * Chunk coordinates are block coordinates divided by 16 and floored, so a player at x 1000, z
     * 1000 stands in chunk 62, 62.
     */
    private static ChunkPos chunkOf(String player) {
        return new ChunkPos(host.player(player).m_20183_());
    }

    @Test
    void townsAreFoundedAndDisbandedByPlayersAndAdmins() {
        // Anna is not op, yet she founds and disbands her own town; Otto needs op for /townadmin.
        // createadmin makes an admin town with Otto as mayor, and createserver takes an id
        // followed by a display name that may contain spaces.
        run("join Anna", "join Otto", "op Otto", "Anna /town create Ashford", "Anna /town disband ashford",
                "Otto /townadmin create Oakham", "Otto /town disband oakham", "Otto /townadmin createadmin Bastion",
                "Otto /townadmin createserver harbor Old Harbor");
        assertGot("Anna", "Disbanded town: ashford");
        assertNull(town("ashford"));
        assertNull(town("oakham"));
        assertTrue(town("bastion").isAdmin());
        assertEquals(Rank.MAYOR, town("bastion").getRank(id("Otto")));
        assertEquals("Old Harbor", town("harbor").getDisplayName());
        assertTrue(town("harbor").isAdmin());
    }

    @Test
    void membersJoinByInviteAndRanksChangeAlsoByAdmins() {
        // Ned's first join fails because Millbrook starts invited-only; once Ned is an assistant
        // he turns that off, and Ola then joins uninvited. Mia hands the mayor role to Ned and
        // leaves, and Pip's admin commands bring her back as mayor while Ned ends as assistant.
        // The admin switches accept "on" and "yes" as true.
        run("join Mia", "join Ned", "join Ola", "join Pip", "op Pip", "Mia /town create Millbrook", "Mia /town transfermayor Mia millbrook",
                "Ned /town join millbrook",
                "Mia /town invite Ned millbrook", "Ned /town join millbrook", "Mia /town setrank Ned ASSISTANT millbrook",
                "Ned /town invitedonly millbrook false", "Ola /town join millbrook", "Mia /town transfermayor Ned millbrook",
                "Mia /town leave", "Pip /townadmin invitedonly millbrook on", "Pip /townadmin forcejoin Mia millbrook",
                "Pip /townadmin transfermayor Mia millbrook", "Pip /townadmin setadmin millbrook yes");
        assertGot("Ned", "You are not invited to that town.");
        assertGot("Mia", "[Diplomacy] You are already the mayor of this town.");
        assertGot("Mia", "You left town: millbrook");
        Team t = town("millbrook");
        assertEquals(Rank.MAYOR, t.getRank(id("Mia")));
        assertEquals(Rank.ASSISTANT, t.getRank(id("Ned")));
        assertEquals(Rank.RESIDENT, t.getRank(id("Ola")));
        assertTrue(TeamInviteManager.get(level()).isInvitedOnly("millbrook"));
        assertTrue(t.isAdmin());
    }

    @Test
    void renameAndDescriptionShowInTheTownInfo() {
        // The rename changes only the shown name, and the town is still found as redfield
        // afterwards.
        run("join Rita", "Rita /town create Redfield", "Rita /town rename Red Field", "Rita /town setdesc Windmills and wheat",
                "Rita /town info");
        assertGot("Rita", "Town: Red Field | Members: 1");
        assertEquals("Windmills and wheat", town("redfield").getDescription());
    }

    @Test
    void homeTeleportsToTheHomeOrCapitalChunk() {
        // The home set at x 1000, z 1000 lies in chunk 62, 62. Setting the capital at x 1100, z
        // 900 (chunk 68, 56) then moves both the teleport target and the stored home chunk there.
        run("join Hugo", "Hugo /town create Harrow", "Hugo tp 1000 64 1000", "Hugo /town sethome", "Hugo tp 0 64 0", "Hugo /town home");
        assertEquals(new ChunkPos(62, 62), chunkOf("Hugo"));
        run("Hugo tp 1100 64 900", "Hugo /town setcapital", "Hugo tp 0 64 0", "Hugo /town home");
        assertEquals(new ChunkPos(68, 56), chunkOf("Hugo"));
        assertEquals(new ChunkPos(68, 56), town("harrow").getHomeChunk());
    }

    @Test
    void outpostAndCityRegionsAreSetAndRemovedWhereThePlayerStands() {
        // The outpost goes in chunk 125, 0 (x 2000) and the city region in chunk 131, 0 (x 2100).
        // Removing an outpost while standing in the city's chunk therefore finds none, and both
        // regions stay.
        run("join Olga", "Olga /town create Outfield", "Olga tp 2000 64 0", "Olga /town outpost set West Post", "Olga tp 2100 64 0",
                "Olga /town city set", "Olga /town outpost remove");
        assertGot("Olga", "No Outpost found here.");
        assertEquals(2, town("outfield").getRegions().size());
        run("Olga tp 2000 64 0", "Olga /town outpost remove");
        assertEquals(1, town("outfield").getRegions().size());
        assertEquals(RegionKind.CITY, town("outfield").getRegions().get(0).getKind());
    }

    @Test
    void residentsPayTheTownTaxWhenADayPasses() {
        // Umo funds the treasury with 100 and Tess, the mayor, withdraws 50. The admin tax of 12
        // replaces her 9, and 24000 ticks make one day, after which Tess pays 12 as a resident.
        run("join Tess", "join Umo", "op Umo", "Tess /town create Taxley", "Umo /eco admin add town taxley 100",
                "Tess /eco town withdraw 50", "Tess /town settax taxley 9", "Umo /townadmin settax taxley 12",
                "Tess /town taxinfo taxley", "tick 24000");
        assertGot("Tess", "Town tax for taxley is 12 per resident per day.");
        assertGot("Tess", "Daily tax paid: 12");
    }

    @Test
    void townChatReachesTheTownsMembersOnly() {
        // Ezra has a town of his own, so any town message that reached him would show the chat's
        // reach is wrong. /tc is the short form of /town chat, and a bare toggle switches the
        // input mode used for plain chat, here to nation.
        run("join Cleo", "join Dino", "join Ezra", "Cleo /town create Chatham", "Cleo /town invite Dino chatham",
                "Dino /town join chatham", "Ezra /town create Elmwood", "Cleo /town chat Meeting at noon", "Dino /tc On my way",
                "Cleo /town chat toggle");
        assertGot("Dino", "[Town] [Chatham] Cleo: Meeting at noon");
        assertGot("Cleo", "[Town] [Chatham] Dino: On my way");
        assertFalse(got("Ezra").stream().anyMatch(s -> s.contains("[Chatham]")));
        assertGot("Cleo", "Chat input mode: nation.");
    }

    @Test
    void plainChatGoesWhereTheChatInputModeSays() {
        // Kit's plain chat first goes to the town, after one toggle to the nation, and after a
        // second to everyone. Nia is in no town or nation, so she sees only the public lines. The
        // indexes into Lou's and Max's received lines skip the earlier messages the script sent
        // them.
        run("join Kit", "join Lou", "join Max", "join Nia", "Kit /town create Kelso", "Kit /town invite Lou kelso",
                "Lou /town join kelso", "Kit /nation create Keep", "Max /town create Mora", "Max /nation join keep",
                "Kit chat to town", "Kit /tc toggle", "Kit chat to nation", "Kit /tc toggle", "Kit chat to all", "Nia chat hi");
        assertEquals("[Town] [Kelso] Kit: to town", got("Lou").get(1));
        assertEquals("[Nation] [Keep] Kit: to nation", got("Max").get(2));
        assertEquals(List.of("<Kit> to all", "<Nia> hi"), got("Nia"));
    }

    @Test
    void whatTheJobsChangedIsStillThereAfterARestart() {
        // Home is set in chunk 250, 0 (x 4000) and the outpost East in chunk 251, 0 (x 4020), the
        // same chunks as the two claims. The rank change comes after the first restart, so the
        // second restart checks that a change made after a reload is saved again. Invited-only is
        // never set here, yet it holds after the restarts, because new towns start invited-only.
        run("join Sam", "join Val", "join Wes", "op Wes", "Sam /town create Stonebridge", "Sam /town invite Val stonebridge",
                "Val /town join stonebridge", "Sam /town setdesc Old bridge",
                "Sam /town settax stonebridge 7", "Sam tp 4000 64 0", "Sam /town sethome", "Sam tp 4020 64 0",
                "Sam /town outpost set East", "Wes /eco admin add town stonebridge 1000", "Sam /claim chunk 250 0",
                "Sam /claim chunk 251 0", "Sam /town plot type farm 251 0", "Sam /town plot perm set outsider switch true 251 0",
                "Sam /town plot assign Val 251 0", "Sam /town plot forsale 25 250 0", "restart",
                "Sam /town setrank Val ASSISTANT stonebridge", "restart");
        Team t = town("stonebridge");
        assertEquals(Rank.ASSISTANT, t.getRank(id("Val")));
        assertEquals("Old bridge", t.getDescription());
        assertEquals(new ChunkPos(250, 0), t.getHomeChunk());
        assertTrue(t.getRegions().stream().anyMatch(r -> r.getKind() == RegionKind.OUTPOST && r.getName().equals("East")));
        assertEquals(7, TownTaxManager.get(level()).getTax("stonebridge"));
        assertTrue(TeamInviteManager.get(level()).isInvitedOnly("stonebridge"));
        ClaimManager cm = ClaimManager.get(level());
        assertEquals(2, cm.getTeamClaimCount("stonebridge"));
        ClaimPlot plot = cm.getPlot(new ChunkPos(251, 0));
        assertEquals(PlotType.FARM, plot.getType());
        assertEquals(id("Val"), plot.getAssignedPlayer());
        assertTrue(plot.getEffectivePermissions().isAllowed(PlotGroup.OUTSIDER, PlotAction.SWITCH));
        assertEquals(25, cm.getPlot(new ChunkPos(250, 0)).getSalePrice());
    }
}
