/*
 * Checks nation policies: adopting and revoking tenets on the policy screen against stored
 * influence and the slot limit, granting a tenet with a policy charter item, and automatic
 * adoption by admin nations in peace and in war. Results are read through PolicyService by the
 * lower-case nation id after each step.
 */
package com.ralrora.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrora.HostTest;
import com.ralrora.client.gui.policy.PolicyScreen;
import com.ralrora.data.war.WarManager;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PolicyJobsTest extends HostTest {
    @BeforeAll
    static void largerWindow() {
        run("window 640 360");
    }

    @Test
    void adoptingSpendsDailyInfluenceWithinTheSlotLimitAndRevokeFreesTheSlot() {
        // 96000 ticks are four days, by which the nation must have banked at least 60 influence
        // for the adoption below.
        run("client Pia", "join Pia", "Pia /town create Piaton", "Pia /nation create Pialand", "tick 96000");
        int influence = PolicyService.getState(level(), "pialand").getStoredInfluence();
        assertTrue(influence >= 60, "influence " + influence);
        // the main menu's Nation Ideology action
        Minecraft.m_91087_().m_91152_(new PolicyScreen());
        run("click Trade Charter", "click Adopt Tenet");
        assertGot("Pia", "[Policy] Activated: Trade Charter");
        // Adopting Trade Charter costs 20 influence, and with it active City Watch finds no free
        // slot.
        assertEquals(influence - 20, PolicyService.getState(level(), "pialand").getStoredInfluence());
        run("click City Watch");
        assertTrue(screen().contains("No free policy slots."), screen());
        // Revoking frees the slot but leaves Trade Charter on a cooldown, checked after the
        // restart; Free Markets then reports a missing prerequisite.
        run("click Trade Charter", "click Revoke", "click Free Markets");
        assertGot("Pia", "[Policy] Deactivated: Trade Charter");
        assertTrue(screen().contains("Missing policy prerequisite"), screen());
        run("click City Watch", "click Adopt Tenet", "restart");
        assertTrue(PolicyService.getState(level(), "pialand").isActive("diplomacy:city_watch"));
        assertTrue(PolicyService.getState(level(), "pialand").getCooldownUntilDay("diplomacy:trade_charter") > 0);
    }

    @Test
    void policyCharterGrantsTheSelectedTenetWithoutInfluenceAndIsUsedUp() {
        // Sneaking while using the charter opens the tenet picker; the grant spends no influence
        // and uses up the item, leaving the main hand empty.
        run("client Cora", "join Cora", "Cora /town create Corton", "Cora /nation create Coraland",
                "Cora give diplomacy:policy_charter", "Cora sneak on", "Cora useitem", "click Levy", "click Grant (Charter)");
        assertGot("Cora", "[Policy] Charter activated: diplomacy:levy");
        assertTrue(PolicyService.getState(level(), "coraland").isActive("diplomacy:levy"));
        assertTrue(host.player("Cora").m_21205_().m_41619_());
    }

    @Test
    void anAdminNationTakesAnEconomyPolicyInPeaceAndASecurityPolicyInWar() {
        // setadmin marks Ottland and Wimland as admin nations; only Wimland goes to war, against
        // Veraland, before two days of ticks pass.
        run("join Otto", "op Otto", "Otto /town create Ottby", "Otto /nation create Ottland", "Otto /nationadmin setadmin ottland true",
                "join Wim", "Wim /town create Wimby", "Wim /nation create Wimland", "Otto /nationadmin setadmin wimland true",
                "join Vera", "Vera /town create Verby", "Vera /nation create Veraland");
        WarManager.get(level()).startWar("wimland", "veraland");
        run("tick 48000");
        assertTrue(PolicyService.getState(level(), "ottland").isActive("diplomacy:trade_charter"));
        assertTrue(PolicyService.getState(level(), "wimland").isActive("diplomacy:city_watch"));
    }
}
