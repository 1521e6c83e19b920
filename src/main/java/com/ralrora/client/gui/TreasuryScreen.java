/*
 * Sends economy commands and shows the player's balances in two panels. Four right-panel buttons
 * build an /eco command from a fixed subcommand plus the amount box text at click time, e.g. Town
 * Deposit with the default 100 sends /eco town deposit 100. The left panel holds buttons for /eco
 * convert and /eco balance, which the header Refresh also sends, and below them the town, nation
 * and bank balances read from ClientEconomyData on every m_88315_ call.
 */
package com.ralrora.client.gui;

import com.ralrora.client.gui.components.UnifiedLayout;
import com.ralrora.client.util.ClientCommandUtil;
import com.ralrora.data.client.ClientEconomyData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class TreasuryScreen extends BaseDiplomacyScreen {
    /**
     * Created again each time m_7856_ runs, so any typed amount resets to 100 then.
     */
    private EditBox amountBox;

    public TreasuryScreen() {
        super(Component.m_237113_("Treasury"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        addHeaderAction("Refresh", 70, b -> sendChat("/eco balance"));

        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        int leftX = c.leftX();
        int rightX = c.rightX();
        int panelY = c.panelY();

        int fieldW = c.panelW() - 20;
        amountBox = new EditBox(f_96547_, rightX + 10, panelY + 28, fieldW, 18, Component.m_237113_("Amount"));
        amountBox.m_94144_("100");
        m_142416_(amountBox);

        // Action buttons stack 22 pixels apart, starting just below the amount box at panelY + 28
        // with height 18.
        int y = panelY + 52;
        m_142416_(Button.m_253074_(Component.m_237113_("Town Deposit"), b -> handleEconomy("town deposit"))
                .m_252794_(rightX + 10, y).m_253046_(fieldW, 18).m_253136_());
        y += 22;
        m_142416_(Button.m_253074_(Component.m_237113_("Town Withdraw"), b -> handleEconomy("town withdraw"))
                .m_252794_(rightX + 10, y).m_253046_(fieldW, 18).m_253136_());
        y += 22;
        m_142416_(Button.m_253074_(Component.m_237113_("Nation Deposit"), b -> handleEconomy("nation deposit"))
                .m_252794_(rightX + 10, y).m_253046_(fieldW, 18).m_253136_());
        y += 22;
        m_142416_(Button.m_253074_(Component.m_237113_("Nation Withdraw"), b -> handleEconomy("nation withdraw"))
                .m_252794_(rightX + 10, y).m_253046_(fieldW, 18).m_253136_());

        int leftY = panelY + 28;
        m_142416_(Button.m_253074_(Component.m_237113_("Convert Items"), b -> sendChat("/eco convert"))
                .m_252794_(leftX + 10, leftY).m_253046_(fieldW, 18).m_253136_());
        leftY += 22;
        m_142416_(Button.m_253074_(Component.m_237113_("Refresh Balances"), b -> sendChat("/eco balance"))
                .m_252794_(leftX + 10, leftY).m_253046_(fieldW, 18).m_253136_());
    }

    private void handleEconomy(String sub) {
        // The box text goes into the command unchanged; the "0" fallback applies only before
        // m_7856_ has created the box.
        String val = amountBox != null ? amountBox.m_94155_() : "0";
        ClientCommandUtil.sendCommand("/eco " + sub + " " + val);
    }

    private void sendChat(String cmd) {
        ClientCommandUtil.sendCommand(cmd);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        UnifiedLayout.drawTwoPanels(gfx, f_96547_, c, "Balances", "Treasury Actions");

        int textMax = c.textMax();
        int panelY = c.panelY();
        // Balances start at panelY + 88, below the two left-panel buttons, which end at panelY +
        // 68.
        int y = panelY + 88;

        UiTheme.drawClamped(gfx, f_96547_, "Town Balance: " + ClientEconomyData.getTeamBalance(), c.leftX() + 10, y, textMax, 0xFFB7F59A);
        y += 12;
        UiTheme.drawClamped(gfx, f_96547_, "Nation Balance: " + ClientEconomyData.getNationBalance(), c.leftX() + 10, y, textMax, 0xFF9AC2FF);
        y += 12;
        UiTheme.drawClamped(gfx, f_96547_, "Bank Balance: " + ClientEconomyData.getBankBalance(), c.leftX() + 10, y, textMax, 0xFF98F0FF);

        y += 16;
        UiTheme.drawClamped(gfx, f_96547_, "Convert items deposits into bank first.", c.leftX() + 10, y, textMax, 0xFF9AA4B2);
    }
}
