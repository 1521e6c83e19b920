/*
 * Exercises the client screens through the console host. Keys, clicks, scrolling, typing and the
 * window size are sent as console lines, and each result is checked against the screen's text
 * description. Most tests first create a town or nation, reach a screen with menuPage, and check
 * either the figures synced from the server or, after pressing a button, the chat line the command
 * produced. Every test here shares one host, so players from earlier tests may still exist.
 */
package com.ralrora.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

class ClientScreensTest extends HostTest {

    /** Closes screens the way Escape does until none is open, so keys reach the key mappings. */
    private static void closeAll() {
        // At most five closes are tried, so a screen that never closes cannot loop forever;
        // f_91080_ is the value checked for null.
        for (int i = 0; i < 5 && Minecraft.m_91087_().f_91080_ != null; i++) run("close");
    }

    private static void assertScreen(String part) {
        String screen = screen();
        // The failure message prints the whole screen description, so it shows what was there
        // instead.
        assertTrue(screen.contains(part), "no \"" + part + "\" in\n" + screen);
    }

    /** Opens the main menu with the menu key and goes to the page of the tab icon (through the guide page first). */
    private static void menuPage(String tab) {
        closeAll();
        // a window tall enough to show all six page tabs of the menu
        run("window 427 320", "key G", "click help", "click " + tab);
    }

    @Test
    void menuKeyOpensTheMainMenuWhosePageActionsOpenTheirScreens() {
        run("join Ada", "client Ada", "Ada /town create Adatown", "Ada /nation create Adaland");
        // Each row holds a page tab, a button label and text expected on the opened screen; rows
        // of one page sit together in the page's button order, which the row counter below relies
        // on.
        String[][] actions = {
            {"town", "Town Overview", "== Town Overview =="}, {"town", "Town Settings", "== Town Settings =="},
            {"town", "Nation & Town Directory", "== Directory =="}, {"town", "Town Members", "== Town Invites =="},
            {"town", "Local Claims", "== Claim Map =="}, {"town", "Town Technology", "== Town Tech Tree =="},
            {"town", "Town Policies", "== Town Culture Policies =="}, {"town", "Town Culture", "== Town Culture =="},
            {"nation", "Nation Overview", "== Nation Overview =="}, {"nation", "Nation Settings", "== Nation Settings =="},
            {"nation", "Nation & Town Directory", "== Directory =="}, {"nation", "Nation Technology", "== Nation Tech Tree =="},
            {"nation", "Nation Ideology", "== Nation Ideology =="},
            {"war", "War Management", "== War Management =="}, {"war", "Town Claims", "== Claim Map =="},
            {"war", "City-States", "== City-State =="}, {"war", "Stats", "== Realm Stats =="},
            {"infrastructure", "Infrastructure", "== Infrastructure =="}, {"infrastructure", "Route Map", "== Infrastructure Map =="},
            {"treasury", "Treasury", "== Treasury =="}, {"treasury", "Stats", "== Realm Stats =="},
            {"help", "Open Guide", "== Diplomacy Guide =="}, {"help", "Guide Index", "== Diplomacy Guide =="},
            {"help", "Commands & Systems", "== Diplomacy Guide =="}, {"help", "City-States Help", "== Diplomacy Guide =="},
            {"help", "War Help", "War - Proposals"},
        };
        String page = "";
        int row = 0;
        for (String[] action : actions) {
            // row is the button's position on its page: it resets to 0 when the page changes and
            // otherwise grows by one, so Nation & Town Directory, the third town row, gets row 2
            // and sends "scroll -2 >".
            row = action[0].equals(page) ? row + 1 : 0;
            page = action[0];
            // The menu is reopened for every row, so each button is clicked from a fresh page.
            menuPage(page);
            run("scroll -" + row + " >", "click " + action[1]);
            assertScreen(action[2]);
        }
        menuPage("town");
        assertScreen("Town management, members and local progression");
        // Back from a page's screen returns to the main menu heading.
        run("click Town Overview", "click Back");
        assertScreen("== Diplomacy ==");
    }

    @Test
    void nationHudShowsTheSyncedRealmAndTheHudKeyHidesAndShowsIt() {
        run("join Hugo", "client Hugo", "Hugo /town create Hugotown", "Hugo /nation create Hugoland",
                "Hugo give minecraft:gold_ingot 5", "Hugo /eco convert");
        closeAll();
        Minecraft mc = Minecraft.m_91087_();
        String hud = mc.renderHud();
        assertTrue(hud.contains("Town: Hugotown | Nation: Hugoland"), hud);
        // 5 ingots convert to 50, which appears as the first figure in Gold P/T/N: 50/0/0.
        assertTrue(hud.contains("Gold P/T/N: 50/0/0") && hud.contains("Science: +") && hud.contains("Culture: Lv0"), hud);
        run("tick 40");
        String later = mc.renderHud();
        // After 40 ticks the text from "Next" onward must differ, which shows the upkeep timer was
        // synced again.
        assertNotEquals(hud.substring(hud.indexOf("Next")), later.substring(later.indexOf("Next")), "the upkeep timer was not synced again");
        run("key H");
        for (int i = 0; i < 6; i++) hud = mc.renderHud();
        assertEquals("", hud);
        run("key H");
        // A second press of H brings the HUD back.
        assertTrue(mc.renderHud().contains("Town: Hugotown"));
    }

    @Test
    void townAndNationScreensShowTheSyncedTownAndNationAndSendTheirCommands() {
        // Ulla's nation Ulland exists so that Tom has another nation to ally with.
        run("join Ulla", "Ulla /town create Ullatown", "Ulla /nation create Ulland");
        run("join Tom", "client Tom", "Tom /town create Tomtown", "Tom /nation create Tomland");
        menuPage("town");
        run("click Town Overview");
        assertScreen("Name: Tomtown");
        assertScreen("- Tom (MAYOR)");
        run("click Set Home");
        assertGot("Tom", "Town capital set");
        menuPage("nation");
        run("click Nation Overview");
        // The nation screen shows the lower-case id tomland, with the town id tomtown as LEADER.
        assertScreen("Nation: tomland");
        assertScreen("- tomtown (LEADER)");
        // The typed nation id fills the screen's text field before Add Ally sends the command.
        run("type ulland", "click Add Ally");
        assertGot("Tom", "Alliance formed between Tomland and Ulland");
    }

    @Test
    void directoryTabsListTheTownsNationsAndCityStatesOfTheServer() {
        run("join Ed", "Ed /town create Edtown", "Ed /nation create Edland");
        // Ed has no client and only creates a town and nation, so the directory must also list
        // another player's realm; Dora's bell gives the City-States tab an entry.
        run("join Dora", "client Dora", "Dora /town create Doratown", "Dora /nation create Doraland",
                "Dora place minecraft:bell 300 65 300", "Dora use 300 65 300");
        menuPage("nation");
        run("scroll -2 >", "click Nation & Town Directory");
        assertScreen("[button] Doratown (doratown)");
        assertScreen("[button] Edtown (edtown)");
        run("click Nations", "click Edland (edland)");
        assertScreen("Name: Edland");
        assertScreen("- Edtown (edtown)");
        run("click City-States");
        assertScreen("City-State List");
        // Dora has just met her city, so the list shows influence 0.
        assertScreen("Influence: 0");
    }

    @Test
    void statsScreenShowsTheRealmFigures() {
        run("join Stan", "client Stan", "Stan /town create Stantown");
        menuPage("treasury");
        // Stats is the second treasury row, hence the scroll of -1.
        run("scroll -1 >", "click Stats");
        assertScreen("== Realm Stats ==");
        assertScreen("- Stantown (");
        assertScreen("- Stan (");
    }

    @Test
    void treasuryScreenShowsTheBalancesAndItsButtonsRunTheEcoCommands() {
        run("join Tess", "client Tess", "Tess /town create Tesstown", "Tess give minecraft:gold_ingot 5");
        menuPage("treasury");
        run("click Treasury", "click Convert Items");
        assertScreen("Bank Balance: 50");
        // Three backspaces edit the Amount field before 30 is typed; depositing 30 then takes the
        // bank from 50 to 20 and the town from 0 to 30.
        run("click Amount", "key backspace", "key backspace", "key backspace", "type 30", "click Town Deposit");
        assertScreen("Town Balance: 30");
        assertScreen("Bank Balance: 20");
        run("click Town Withdraw");
        // Withdrawing the same 30 returns the bank to 50.
        assertScreen("Bank Balance: 50");
        run("click Nation Deposit");
        // Tess has no nation, so the nation deposit is refused in chat.
        assertGot("Tess", "not in a nation");
        run("click Refresh Balances");
        // assertGot searches the whole history, so any balance report sent so far that contains
        // Town Balance: 0 passes.
        assertGot("Tess", "Town Balance: 0");
    }

    @Test
    void claimMapShowsTheClaimsAndPlotsAroundThePlayerAndItsButtonsSetThem() {
        // Cleo is op for the eco admin command that adds 500 to the town before she moves to
        // 1000,64,1000.
        run("join Cleo", "op Cleo", "client Cleo", "Cleo /town create Cleotown", "Cleo /eco admin add town cleotown 500",
                "Cleo tp 1000 64 1000");
        menuPage("war");
        run("scroll -1 >", "click Town Claims");
        // At block 1000,1000 the selected chunk is [62, 62], since 1000 / 16 = 62.5 rounds down to
        // 62.
        assertScreen("Selected: [62, 62]");
        assertScreen("Plot: none");
        assertScreen("[button] Unclaim Here (inactive)");
        run("click Claim Here");
        assertScreen("Plot: DEFAULT");
        // Once claimed, Unclaim Here is active, so its line ends right after the label without
        // "(inactive)".
        assertScreen("[button] Unclaim Here\n");
        run("click P", "click Type: DEFAULT", "click Apply Type");
        // The P, Type and Apply Type clicks change the plot from DEFAULT to SHOP.
        assertScreen("Plot: SHOP");
        run("click A", "click Unclaim Here");
        // After the A click, Unclaim Here removes the claim and the plot reads none again.
        assertScreen("Plot: none");
    }

    @Test
    void guidePagesPageThrough() {
        run("join Gus", "client Gus");
        closeAll();
        // Opens the guide by its key mapping name instead of by a letter key.
        run("key key.diplomacy.open_help");
        assertScreen("Press G to open");
        run("click Nations - Basics");
        assertScreen("- /nation create");
        run("click Towns - Basics");
        assertScreen("- /town create");
        run("click Back");
        assertScreen("== Diplomacy ==");
    }

    @Test
    void keysOIAndPOpenTheManagementScreensWhoseButtonsSwitchBetweenThem() {
        run("join Otto", "client Otto", "Otto /town create Ottotown", "Otto /nation create Ottoland",
                "Otto give minecraft:gold_ingot 2", "Otto /eco convert", "Otto /eco town deposit 7");
        closeAll();
        run("key O");
        assertScreen("== Town Management ==");
        assertScreen("Town: ottotown");
        // Opening with O also sends a chat line to the player.
        assertGot("Otto", "[Diplomacy] Opened Team screen");
        run("click Nation");
        assertScreen("Nation: ottoland");
        run("click Treasury");
        assertScreen("== Treasury ==");
        run("click Team");
        assertScreen("== Town Management ==");
        closeAll();
        run("key I");
        assertScreen("== Nation Management ==");
        closeAll();
        run("key P");
        // P shows the team balance of 7 deposited at setup, taken from the 20 that 2 ingots
        // converted into.
        assertScreen("Team Balance: 7");
    }
}
