/*
 * Opens the stats screen as Alice after two players have joined and one town exists, and checks
 * that the reply to the screen's request shows those counts.
 */
package com.ralrora.network;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import com.ralrora.client.gui.StatsScreen;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

class RequestReplyTest extends HostTest {
    @Test
    void aScreensRequestGetsItsReplyHandledOnTheClient() {
        run("join Alice", "Alice /town create Rivertown", "join Bob", "client Alice");
        Minecraft.m_91087_().m_91152_(new StatsScreen());
        String shown = screen();
        assertTrue(shown.contains("Online: 2") && shown.contains("Towns: 1"), shown);
    }
}
