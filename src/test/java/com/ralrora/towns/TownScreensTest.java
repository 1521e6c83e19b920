/*
 * Runs client screens against the console host and checks that commands the screens prepare, once
 * the player completes and sends them in chat, take effect on the server. The helpers act on
 * whichever screen mc currently shows, so each test opens a screen, or lets a click open one,
 * before using them.
 */
package com.ralrora.towns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.client.gui.TownScreen;
import com.ralrora.client.gui.claims.ClaimMapScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import org.junit.jupiter.api.Test;

/** The town's client-side slips: chat seeds, the claim map's prefilled commands, the cleared town after leaving. */
class TownScreensTest extends HostTest {
    private static final Minecraft mc = Minecraft.m_91087_();

    /**
     * Returns the first edit box among the current screen's widgets, and throws if there is none,
     * as when no chat screen is open.
     */
    private static EditBox chatBox() {
        return (EditBox) mc.f_91080_.m_6702_().stream().filter(c -> c instanceof EditBox).findFirst().orElseThrow();
    }

    private static void sendChatLine(String text) {
        chatBox().m_94144_(text);
        mc.f_91080_.m_7933_(257, 0, 0); // Enter
    }

    /** Presses a button from the keyboard (on the claim map, "Back" lies over "Assign Owner..." for the mouse). */
    private static void pressWithEnter(String label) {
        // Finds the button whose label matches exactly and sends it Enter as a key press; it
        // throws if no button has that label.
        mc.f_91080_.m_6702_().stream().filter(c -> c instanceof Button b && b.m_6035_().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow().m_7933_(257, 0, 0);
    }

    @Test
    void chatOpenedFromTheTownScreenIsTownChat() {
        run("client Gina", "join Gina", "join Hal", "Gina /town create Glenwood", "Gina /town invite Hal glenwood", "Hal /town join glenwood");
        mc.m_91152_(new TownScreen());
        // The chat that this button opens comes seeded with text, and appending the message to
        // that text sends it to the town.
        assertTrue(mc.click("Open Chat"));
        sendChatLine(chatBox().m_94155_() + "Harvest tonight");
        assertGot("Hal", "[Town] [Glenwood] Gina: Harvest tonight");
    }

    @Test
    void claimMapPrefilledCommandsAssignAndSellThePlot() {
        run("client Ivy", "join Ivy", "join Jon", "join Otto", "op Otto", "Ivy /town create Ivydale", "Ivy /town invite Jon ivydale",
                "Jon /town join ivydale", "Otto /eco admin add town ivydale 500", "Ivy tp 3000 64 0", "Ivy /claim chunk", "Ivy /claim chunk 188 0");
        mc.m_91152_(new ClaimMapScreen());
        run("tick 40");
        pressWithEnter("Assign Owner...");
        sendChatLine(chatBox().m_94155_().replace("<player>", "Jon"));
        assertGot("Ivy", "Plot assigned to Jon.");
        // At x 3020 Ivy is in chunk 188, 0, which is why the sell command comes prefilled with 188
        // 0 and only the price placeholder is replaced.
        run("Ivy tp 3020 64 0");
        mc.m_91152_(new ClaimMapScreen());
        run("tick 40");
        pressWithEnter("Sell Plot...");
        assertEquals("/town plot forsale <price> 188 0", chatBox().m_94155_());
        sendChatLine(chatBox().m_94155_().replace("<price>", "40"));
        assertGot("Ivy", "Plot listed for sale at 40.");
    }

    @Test
    void leavingOrDisbandingClearsTheTownOnTheScreens() {
        run("client Kim", "join Kim", "join Lou", "Lou /town create Larkspur", "Lou /town invite Kim larkspur", "Kim /town join larkspur");
        assertEquals("larkspur", ClientDataBridge.myTownId());
        // After leaving, both client town fields are null, and the screen shown after key O reads
        // "Not in a town.".
        run("Kim /town leave", "key O");
        assertNull(ClientDataBridge.myTownId());
        assertNull(ClientDataBridge.myTownRank());
        assertTrue(screen().contains("Not in a town."), screen());
        // Disbanding a town Kim founded clears the client town id, just as leaving does.
        run("Kim /town create Kestrel", "Kim /town disband kestrel");
        assertNull(ClientDataBridge.myTownId());
    }
}
