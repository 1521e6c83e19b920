package com.ralrora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import consolehost.ConsoleHost;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {
    static ConsoleHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new ConsoleHost(List.of());
    }

    @Test
    void townCreateAndInfoReachThePlayerAndAnIncompleteCommandIsTold() {
        host.run("join Alice");
        host.run("Alice /town create Rivertown");
        host.run("Alice /town info");
        List<String> got = host.player("Alice").received;
        assertTrue(got.stream().anyMatch(s -> s.contains("Town: Rivertown")), got.toString());
        host.run("Alice /town create");
        assertEquals("Unknown or incomplete command, see below for error", got.get(got.size() - 2));
    }
}
