/*
 * Runs a console host loaded with the lightmanscurrency mod through a script of player commands.
 * It then checks the two players' bank balances through MoneyAPI and the last chat message Carol
 * received. The host is built once for the class, and every line goes through host.run in order.
 */
package com.ralrora.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import consolehost.ConsoleHost;
import io.github.lightman314.lightmanscurrency.api.money.MoneyAPI;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LightmansCurrencyJobsTest {
    static ConsoleHost host;

    @BeforeAll
    static void startHost() throws Exception {
        host = new ConsoleHost(List.of("lightmanscurrency"));
    }

    @Test
    void ecoTransfersAndARentMoveMoneyThroughItsBank() {
        // Carol gets 100 into Oakvale, withdraws all 100 and deposits 10 back, which leaves 90 in
        // her bank. Renting r1 at 20 for 2 days costs 40, leaving 50, and Alice receives those 40.
        for (String line : List.of("join Alice", "join Carol", "op Alice", "Alice /town create Rivertown", "Carol /town create Oakvale",
                "Alice /eco admin add town oakvale 100", "Carol /eco town withdraw 100", "Carol /eco town deposit 10",
                "Alice /eco admin add town rivertown 100", "Alice tp 20 64 0", "Alice /town claim", "Alice /town plot type inn",
                "Alice /town inn pos1", "Alice tp 26 70 6", "Alice /town inn pos2", "Alice /town inn set Riverinn",
                "Alice /town inn room add r1 20", "Carol tp 22 64 2", "Carol /town inn room rent r1 2", "Carol /eco balance")) host.run(line);
        assertEquals(50, MoneyAPI.getBankBalance(host.player("Carol").m_20148_()));
        assertEquals(40, MoneyAPI.getBankBalance(host.player("Alice").m_20148_()));
        List<String> got = host.player("Carol").received;
        // The balance reply may span several lines, so only its first line is compared. An empty
        // reply compares as an empty string.
        assertEquals("Bank Balance: 50", got.get(got.size() - 1).lines().findFirst().orElse(""));
    }
}
