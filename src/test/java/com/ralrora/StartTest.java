/*
 * Checks that a joined player can create a town and see its info, and that /town create with no
 * name is answered with the incomplete-command message.
 */
package com.ralrora;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

class StartTest extends HostTest {
    @Test
    void townCreateAndInfoReachThePlayerAndAnIncompleteCommandIsTold() {
        run("join Alice", "Alice /town create Rivertown", "Alice /town info");
        assertGot("Alice", "Town: Rivertown");
        run("Alice /town create");
        List<String> got = got("Alice");
        // That message is second to last because another line follows it.
        assertEquals("Unknown or incomplete command, see below for error", got.get(got.size() - 2));
    }
}
