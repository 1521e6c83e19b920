/*
 * Gives test classes one static ConsoleHost plus helpers around it: run feeds it console lines,
 * and the readers return what a player received, a bank or town balance, the current screen's
 * description, or what the host printed. A subclass drives a scenario with run and then checks the
 * result with the readers. Because host is static, every test in a class works on the same world
 * and players, so state left by one test is still there in the next.
 */
package com.ralrora;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.economy.TreasuryManager;
import com.ralrora.economy.currency.CurrencyServices;
import consolehost.ConsoleHost;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.BeforeAll;

/** Starts the console host once for a test class (each class runs in its own JVM) and drives it with console lines. */
public abstract class HostTest {
    protected static ConsoleHost host;

    @BeforeAll
    static void startHost() throws Exception {
        // The host is built only while the field is still null, so a later call keeps the existing
        // host and everything done to it.
        if (host == null) host = new ConsoleHost(List.of());
    }

    protected static void run(String... lines) {
        for (String line : lines) host.run(line);
    }

    protected static List<String> got(String player) {
        return host.player(player).received;
    }

    protected static String last(String player) {
        List<String> got = got(player);
        // An empty history gives "" instead of an exception, so assertEquals callers get a plain
        // mismatch.
        return got.isEmpty() ? "" : got.get(got.size() - 1);
    }

    protected static void assertGot(String player, String part) {
        // Passes when any message in the player's whole history contains part as a substring, so
        // older messages count too; the failure text lists every message.
        assertTrue(got(player).stream().anyMatch(s -> s.contains(part)), player + " did not get \"" + part + "\" in " + got(player));
    }

    protected static ServerLevel level() {
        return host.server.m_129783_();
    }

    protected static int bank(String player) {
        return CurrencyServices.get().getBankBalance(host.player(player).m_20148_());
    }

    protected static int treasury(String town) {
        return TreasuryManager.get(level()).getTeamBalance(town);
    }

    protected static String screen() {
        return Minecraft.m_91087_().describeScreen();
    }

    /** Runs the lines and returns what the console host printed meanwhile (its own notes start with "*"). */
    protected static String hostNotes(String... lines) {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The second argument turns on autoflush, so println output reaches the byte buffer as it
        // is written.
        System.setOut(new PrintStream(out, true));
        try {
            run(lines);
        } finally {
            // The restore sits in finally, so a run that throws does not leave System.out captured
            // for later tests.
            System.setOut(console);
        }
        // toString decodes the captured bytes with the platform default charset.
        return out.toString();
    }
}
