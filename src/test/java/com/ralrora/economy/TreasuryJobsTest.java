/*
 * Runs bank and treasury commands through the console host and checks player bank, town and nation
 * balances. It covers refusals for short funds and for players who are not mayors, item conversion
 * rates, operator adjustments, and that balances reach the client view and survive a restart.
 * Results are read from chat and from TreasuryManager, which is fetched from the server's level on
 * each call.
 */
package com.ralrora.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrora.HostTest;
import com.ralrora.data.client.ClientEconomyData;
import org.junit.jupiter.api.Test;

class TreasuryJobsTest extends HostTest {
    private static TreasuryManager treasury() {
        return TreasuryManager.get(host.server.m_129783_());
    }

    @Test
    void moneyMovesBetweenTheBankAndTheTreasuriesAndReachesTheClient() {
        // Three gold ingots convert to 30; after the moves the bank holds 30-20-5+4+2 = 11, the
        // town 20-8+3-4 = 11 and the nation 5+8-3-2 = 8.
        run("join Alice", "client Alice", "Alice /town create Rivertown", "Alice /nation create Red",
            "Alice give minecraft:gold_ingot 3", "Alice /eco convert",
            "Alice /eco town deposit 20", "Alice /eco nation deposit 5", "Alice /eco transfer towntonation 8",
            "Alice /eco transfer nationtotown 3", "Alice /eco town withdraw 4", "Alice /eco nation withdraw 2",
            "Alice /eco balance");
        assertGot("Alice", "Bank Balance: 11\nTown Balance: 11\nNation Balance: 8");
        // The client-side figures equal the server's, showing that the balances were sent to
        // Alice's client.
        assertEquals(11, ClientEconomyData.getBankBalance());
        assertEquals(8, ClientEconomyData.getNationBalance());
        // After the restart the same three figures are read back from the reloaded server state.
        run("restart");
        assertEquals(11, bank("Alice"));
        assertEquals(11, treasury().getTeamBalance("rivertown"));
        assertEquals(8, treasury().getNationBalance("red"));
    }

    @Test
    void movesBeyondTheMoneyAtHandAreRefused() {
        // Bob starts with no bank money and empty treasuries, so every move fails; the nation
        // refusal is the last message he receives.
        run("join Bob", "Bob /town create Hilltown", "Bob /nation create Blue",
            "Bob /eco town deposit 5", "Bob /eco town withdraw 1", "Bob /eco transfer nationtotown 1");
        assertGot("Bob", "You do not have enough money to deposit.");
        assertGot("Bob", "Your team treasury does not have enough funds.");
        assertEquals("Nation treasury does not have enough funds.", last("Bob"));
    }

    @Test
    void onlyTheMayorsMoveTreasuryMoney() {
        // Hal is a member of Glen but not its mayor, and Ivy is the mayor of Ivydale, which
        // belongs to Green but is not its leader town.
        run("join Gil", "join Hal", "join Ivy", "op Gil", "Gil /town create Glen", "Gil /nation create Green",
            "Gil /town invite Hal glen", "Hal /town join glen", "Ivy /town create Ivydale", "Ivy /nation join green",
            "Gil /eco admin add town glen 50", "Gil /eco admin add nation green 50", "Hal /eco town withdraw 5",
            "Hal /eco transfer towntonation 5", "Hal /eco nation withdraw 5", "Ivy /eco transfer nationtotown 5");
        assertGot("Hal", "Only the town mayor can withdraw from the town treasury.");
        assertGot("Hal", "Only the town mayor can transfer town funds.");
        assertGot("Hal", "Only the leader town's mayor can withdraw from the nation treasury.");
        assertGot("Ivy", "Only the leader town's mayor can transfer nation funds.");
        // Every attempt is refused, so both treasuries keep the 50 they were given and Hal's bank
        // stays at 0.
        assertEquals(50, treasury().getTeamBalance("glen"));
        assertEquals(50, treasury().getNationBalance("green"));
        assertEquals(0, bank("Hal"));
    }

    @Test
    void convertTakesOnlyItemsThatHaveARate() {
        // Dirt has no rate, so convert finds nothing; gold then converts at 10 per ingot.
        run("join Cara", "Cara give minecraft:dirt 5", "Cara /eco convert");
        assertEquals("No convertible items found in your inventory.", last("Cara"));
        run("Cara give minecraft:gold_ingot 2", "Cara /eco convert");
        assertEquals("Converted 2 items into 20 currency.", last("Cara"));
        // The stack of 5 in slot 0 matches the dirt given earlier, so conversion leaves items
        // without a rate in place.
        assertEquals(5, host.player("Cara").m_150109_().m_8020_(0).m_41613_());
        assertEquals(20, bank("Cara"));
    }

    @Test
    void operatorsSetAndAddTreasuryBalances() {
        // Set replaces the balance, so town dale goes 7, then 100, then 101; Eve is not an
        // operator, so her add leaves it at 101.
        run("join Dan", "op Dan", "Dan /town create Dale", "Dan /nation create Dune",
            "Dan /eco admin add town dale 7", "Dan /eco admin set town dale 100", "Dan /eco admin add town dale 1",
            "Dan /eco admin add nation dune 7", "Dan /eco admin set nation dune 50",
            "join Eve", "Eve /eco admin add town dale 1");
        assertEquals(101, treasury().getTeamBalance("dale"));
        assertEquals(50, treasury().getNationBalance("dune"));
    }
}
