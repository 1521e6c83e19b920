/*
 * Runs nation commands through the console host and checks the resulting nation records in
 * NationManager along with the chat each player receives. The tests cover founding, renaming and
 * describing a nation, operator-only creation, admin management and disbanding, towns joining and
 * leaving, alliances, nation chat, government type and ideology voting. Several tests issue
 * restart and then read the nation again to confirm that the change was saved.
 */
package com.ralrora.nations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import com.ralrora.data.GovernmentType;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.TeamManager;
import com.ralrora.policy.PolicyService;
import org.junit.jupiter.api.Test;

class NationJobsTest extends HostTest {
    /**
     * Looks the nation up from the current level on each call, so after a restart it returns the
     * reloaded record, and null once the nation is gone.
     */
    private static Nation nation(String id) {
        return NationManager.get(level()).getNation(id);
    }

    @Test
    void foundAndManageANationWhichKeepsItsDescriptionAcrossARestart() {
        // The id red-empire comes from the first name, lowercased with the space turned into a
        // hyphen; rename changes only the display name, so the same id still finds the nation
        // afterwards.
        run("join Alice", "Alice /town create Rivertown", "Alice /nation create Red Empire",
            "Alice /nation rename Crimson Empire", "Alice /nation setdesc A land of rivers", "Alice /nation info");
        assertGot("Alice", "Nation created: Red Empire [red-empire]");
        assertGot("Alice", "Nation: Crimson Empire | Members: 1");
        // The founding date is read before the restart to show that it is kept rather than set
        // anew.
        long founded = nation("red-empire").getFoundingDate();
        run("restart");
        Nation red = nation("red-empire");
        assertEquals("Crimson Empire", red.getDisplayName());
        assertEquals("A land of rivers", red.getDescription());
        assertEquals(founded, red.getFoundingDate());
    }

    @Test
    void createIdIsForOperatorsOnly() {
        // Without op the createid command creates nothing; after op, the given id blue is used as
        // typed.
        run("join Bob", "Bob /town create Hilltown", "Bob /nation createid blue Blue League");
        assertNull(nation("blue"));
        run("op Bob", "Bob /nation createid blue Blue League");
        assertGot("Bob", "Nation created: Blue League [blue]");
    }

    @Test
    void nationAdminCreatesSetsLeaderAndAdminAndDisbands() {
        // Oaktown founds Green Realm, and Pinetown is forced in and made leader, so Otto's rename
        // as mayor of the former leader town is refused; Pinetown cannot head a second nation
        // while it is in this one.
        run("join Nora", "op Nora", "join Otto", "Otto /town create Oaktown", "join Pia", "Pia /town create Pinetown",
            "Nora /nationadmin create \"Green Realm\" oaktown", "Nora /nationadmin forcejoin pinetown green-realm",
            "Nora /nationadmin setleader pinetown green-realm", "Nora /nationadmin setadmin green-realm yes",
            "Otto /nation rename Nope", "Nora /nationadmin createadmin Vault pinetown");
        Nation green = nation("green-realm");
        assertEquals("pinetown", green.getLeaderTeamId());
        assertTrue(green.isAdmin());
        assertGot("Otto", "Only the leader town can rename the nation.");
        assertGot("Nora", "[Diplomacy] Town already in a nation.");
        // Disbanding deletes the nation and clears the nation id on Oaktown, its founding member.
        run("Nora /nationadmin disband green-realm");
        assertNull(nation("green-realm"));
        assertNull(TeamManager.get(level()).getTeam("oaktown").getNationId());
    }

    @Test
    void townsJoinAndLeaveANation() {
        // The two member towns give the count of 2; after Dale leaves, its id is gone from Gold's
        // members.
        run("join Cara", "Cara /town create Capital", "Cara /nation create Gold",
            "join Dan", "Dan /town create Dale", "Dan /nation join gold", "Dan /nation info");
        assertGot("Dan", "Nation: Gold | Members: 2");
        run("Dan /nation leave", "Dan /nation info");
        assertEquals("Your town is not in a nation.", last("Dan"));
        assertFalse(nation("gold").getMemberTeams().contains("dale"));
        // Eli belongs to Dale but is not its mayor, so his join is refused; once Dan founds
        // Silver, Dale already has a nation and cannot join Gold.
        run("join Eli", "Dan /town invite Eli dale", "Eli /town join dale", "Eli /nation join gold",
            "Dan /nation create Silver", "Dan /nation join gold");
        assertGot("Eli", "Only the mayor can take the town into a nation.");
        assertEquals("Your town is already in a nation.", last("Dan"));
        assertFalse(nation("gold").getMemberTeams().contains("dale"));
    }

    @Test
    void alliancesAreMutualAndOnlyTheLeaderTownMakesThem() {
        // Gusby joins East but is not its leader town; Eve's add alone makes East appear in Finn's
        // list for West, so the alliance is recorded on both sides.
        run("join Eve", "Eve /town create Eastby", "Eve /nation create East",
            "join Finn", "Finn /town create Westby", "Finn /nation create West",
            "join Gus", "Gus /town create Gusby", "Gus /nation join east", "Gus /nation ally add west",
            "Eve /nation ally add west", "Finn /nation ally list");
        assertGot("Gus", "Only the leader town can add allies.");
        assertGot("Finn", "- East (east)");
        run("restart");
        // The alliance is read back from East after a restart.
        assertTrue(nation("east").getAllies().contains("west"));
        // Removing the alliance from one side also clears it from Finn's list.
        run("Eve /nation ally remove west", "Finn /nation ally list");
        assertEquals("- None", last("Finn"));
    }

    @Test
    void nationChatReachesTheNationsMembersOnly() {
        // Jon founds Jonby but joins no nation, so he is the outsider who must receive no nation
        // chat; /nc posts in the same format as /nation chat.
        run("join Hana", "Hana /town create Harbor", "Hana /nation create Sea",
            "join Ivo", "Ivo /town create Isle", "Ivo /nation join sea", "join Jon", "Jon /town create Jonby",
            "Hana /nation chat ahoy", "Ivo /nc aye", "Hana /nation chat toggle");
        assertGot("Ivo", "[Nation] [Sea] Hana: ahoy");
        assertGot("Hana", "[Nation] [Sea] Ivo: aye");
        assertTrue(got("Jon").stream().noneMatch(s -> s.contains("[Nation]")));
        // Toggle switches Hana's plain chat input to the nation channel.
        assertEquals("Chat input mode: nation.", last("Hana"));
    }

    @Test
    void onlyTheLeaderTownsMayorSetsTheGovernment() {
        // The status line shows the default government, CHIEFDOM, being replaced; Lou's town is a
        // member of Sky, not its leader.
        run("join Kim", "Kim /town create Kimby", "Kim /nation create Sky",
            "join Lou", "Lou /town create Louby", "Lou /nation join sky", "Lou /nation government set monarchy",
            "Kim /nation government set republic", "Kim /nation government status");
        assertGot("Lou", "Only the leader town can change government type.");
        assertGot("Kim", "Government changed: CHIEFDOM -> REPUBLIC");
        run("restart");
        assertEquals(GovernmentType.REPUBLIC, nation("sky").getGovernmentType());
    }

    @Test
    void mayorsVoteAnIdeologyAndAnOperatorResolvesIt() {
        // Ola belongs to Miaby without being its mayor, so only Mia's vote counts, one vote of the
        // two member towns.
        run("join Mia", "op Mia", "Mia /town create Miaby", "Mia /nation create Sun",
            "join Ned", "Ned /town create Nedby", "Ned /nation join sun", "join Ola", "Mia /town invite Ola miaby",
            "Ola /town join miaby", "Ola /nation ideology vote freedom",
            "Mia /nation ideology vote autocracy", "Mia /nation ideology status");
        assertGot("Ola", "Only the mayor can cast the town ideology vote.");
        assertGot("Mia", "- Votes cast: 1/2");
        assertGot("Mia", "- Vote period active: 3 day(s) remaining");
        // An operator forces the vote to resolve early, and the chosen ideology is read from
        // PolicyService and from Ned's status after a restart.
        run("Mia /nation ideology resolve", "restart", "Ned /nation ideology status");
        assertGot("Mia", "Forced ideology vote resolution for nation sun.");
        assertEquals("autocracy", PolicyService.getSelectedIdeology(level(), "sun"));
        assertGot("Ned", "Nation ideology status: AUTOCRACY");
    }
}
