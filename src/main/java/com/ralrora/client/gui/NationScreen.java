/*
 * Shows the player's nation across two panels. The left panel shows the nation id, government and
 * member towns; the right panel shows nation and bank balances, active wars and the war score.
 * When widgets are built and the player has a nation, the right panel also gets an ally-id field
 * and buttons that send /nation commands, open chat, cycle the chat mode, or open
 * NationSettingsScreen. The header Refresh action sends /nation info, and every m_88315_ call
 * redraws from ClientDataBridge, ClientNationData, ClientEconomyData and ClientWarData.
 */
package com.ralrora.client.gui;

import com.ralrora.client.chat.ClientChatMode;
import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.client.gui.components.UnifiedLayout;
import com.ralrora.client.gui.nation.NationSettingsScreen;
import com.ralrora.client.util.ClientCommandUtil;
import com.ralrora.data.Nation;
import com.ralrora.data.client.ClientEconomyData;
import com.ralrora.data.client.ClientNationData;
import com.ralrora.data.client.ClientWarData;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;

public class NationScreen extends BaseDiplomacyScreen {
    private EditBox allyNationBox;

    public NationScreen() {
        super(Component.m_237113_("Nation Overview"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        addHeaderAction("Refresh", 70, b -> ClientCommandUtil.sendCommand("/nation info"));

        // With no nation only the header action exists. The check runs only when m_7856_ runs, so
        // joining a nation while the screen is open adds no buttons until m_7856_ runs again.
        if (ClientDataBridge.myNationId() == null) {
            return;
        }

        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);

        int btnW = c.panelW() - 20;
        int x = c.rightX() + 10;
        // The widget stack starts 98 pixels above the panel bottom. The field takes 22 pixels,
        // each of the next three buttons advances 24, and the step before Leave Nation is 26.
        int y = c.panelY() + c.panelH() - 98;
        allyNationBox = new EditBox(this.f_96547_, x, y, btnW, 18, Component.m_237113_("Ally nation ID"));
        m_142416_(allyNationBox);
        y += 22;
        m_142416_(Button.m_253074_(Component.m_237113_("Add Ally"), b -> {
                    // A missing box or blank text gives an empty id. The player gets a chat hint
                    // instead of a command being sent.
                    String nationId = allyNationBox == null ? "" : allyNationBox.m_94155_().trim();
                    if (nationId.isEmpty()) {
                        if (f_96541_ != null && f_96541_.f_91074_ != null) {
                            f_96541_.f_91074_.m_5661_(Component.m_237113_("[Diplomacy] Enter an ally nation ID."), false);
                        }
                        return;
                    }
                    ClientCommandUtil.sendCommand("/nation ally add " + nationId);
                }).m_252794_(x, y).m_253046_(btnW, 20).m_253136_());
        y += 24;
        m_142416_(Button.m_253074_(Component.m_237113_("Open Chat"), b -> {
                    if (f_96541_ != null) f_96541_.m_91152_(new ChatScreen(ClientChatMode.composeSeed()));
                }).m_252794_(x, y).m_253046_(btnW, 20).m_253136_());
        y += 24;
        m_142416_(Button.m_253074_(Component.m_237113_("Cycle Chat Mode"), b -> {
                    // cycle() returns the new mode, and its lower-cased name is echoed to the
                    // player in chat.
                    ClientChatMode.Mode next = ClientChatMode.cycle();
                    if (f_96541_ != null && f_96541_.f_91074_ != null) {
                        f_96541_.f_91074_.m_5661_(Component.m_237113_("[Diplomacy] Chat input mode: " + next.name().toLowerCase(Locale.ROOT)), false);
                    }
                }).m_252794_(x, y).m_253046_(btnW, 20).m_253136_());
        y += 24;
        m_142416_(Button.m_253074_(Component.m_237113_("Nation Settings"), b -> f_96541_.m_91152_(new NationSettingsScreen()))
                .m_252794_(x, y).m_253046_(btnW, 20).m_253136_());
        y += 26;
        m_142416_(Button.m_253074_(Component.m_237113_("Leave Nation"), b -> ClientCommandUtil.sendCommand("/nation leave"))
                .m_252794_(x, y).m_253046_(btnW, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);

        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        UnifiedLayout.drawTwoPanels(g, this.f_96547_, c, "Nation", "War & Treasury");

        String nationId = ClientDataBridge.myNationId();
        // The no-nation message is centred on the whole GUI width rather than inside a panel, and
        // nothing else is drawn.
        if (nationId == null) {
            g.m_280137_(this.f_96547_, "Not in a nation.", leftPos + guiWidth / 2, topPos + 60, 0xFF9AA4B2);
            g.m_280137_(this.f_96547_, "Join or create a nation with /nation.", leftPos + guiWidth / 2, topPos + 74, 0xFF6B7280);
            return;
        }

        int x = c.leftX() + 10;
        int textMax = c.textMax();
        int y = c.panelY() + 22;
        UiTheme.drawClamped(g, this.f_96547_, "Nation: " + nationId, x, y, textMax, 0xFFE2E8F0);
        y += 14;
        Nation nation = ClientNationData.get(nationId);
        // Shows CHIEFDOM when ClientNationData has no entry for this id.
        String government = nation == null ? "CHIEFDOM" : nation.getGovernmentType().name();
        UiTheme.drawClamped(g, this.f_96547_, "Government: " + government, x, y, textMax, 0xFFBFD9F7);
        y += 14;
        UiTheme.drawClamped(g, this.f_96547_, "Member Towns:", x, y, textMax, 0xFF93C5FD);
        y += 12;
        List<String> towns = ClientDataBridge.myNationMembers();
        for (String town : towns) {
            UiTheme.drawClamped(g, this.f_96547_, "- " + town, x + 5, y, textMax - 5, 0xFFCBD5E1);
            y += 10;
            // The check comes after each line is drawn, so listing stops once y passes 16 pixels
            // above the panel bottom and later towns are not shown.
            if (y > c.panelY() + c.panelH() - 16) break;
        }

        int rightY = c.panelY() + 22;
        UiTheme.drawClamped(g, this.f_96547_, "Nation Balance: " + ClientEconomyData.getNationBalance(), c.rightX() + 10, rightY, textMax, 0xFFB7F59A);
        rightY += 12;
        UiTheme.drawClamped(g, this.f_96547_, "Bank Balance: " + ClientEconomyData.getBankBalance(), c.rightX() + 10, rightY, textMax, 0xFF98F0FF);
        rightY += 18;
        UiTheme.drawClamped(g, this.f_96547_, "Active Wars:", c.rightX() + 10, rightY, textMax, 0xFFF87171);
        rightY += 12;
        List<String> wars = ClientDataBridge.activeWars();
        // An empty war list draws "None" and returns, so the score line below appears only when at
        // least one war is listed.
        if (wars.isEmpty()) {
            UiTheme.drawClamped(g, this.f_96547_, "None", c.rightX() + 10, rightY, textMax, 0xFF9AA4B2);
            return;
        }
        for (String war : wars) {
            UiTheme.drawClamped(g, this.f_96547_, "- " + war, c.rightX() + 10, rightY, textMax, 0xFFFCA5A5);
            rightY += 10;
            // Uses the same bottom cut-off as the town list, checked after each war line.
            if (rightY > c.panelY() + c.panelH() - 16) break;
        }

        // The score is placed 6 pixels below the last war line drawn.
        if (ClientWarData.isActive()) {
            rightY += 6;
            UiTheme.drawClamped(g, this.f_96547_, "Score: " + ClientWarData.getWarScore(), c.rightX() + 10, rightY, textMax, 0xFFE2E8F0);
        }
    }
}
