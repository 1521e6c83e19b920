/*
 * Shows the player's own town: name, rank, founding date, description, residents and nearby MCA
 * NPCs on the left, balances and town action buttons on the right. Town fields come from
 * ClientDataBridge and balances from ClientEconomyData, both read again on every m_88315_ call.
 * The MCA NPC list is refreshed by sending PacketMcaTownNpcRequest when m_7856_ runs, from the
 * header Refresh action, and once every 100 m_86600_ calls. Which buttons exist is decided only
 * when m_7856_ runs, from the town id and rank at that moment; most of them send /town commands
 * through ClientCommandUtil.
 */
package com.ralrora.client.gui;

import com.ralrora.client.chat.ClientChatMode;
import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.client.gui.components.UnifiedLayout;
import com.ralrora.client.gui.town.TownSettingsScreen;
import com.ralrora.client.util.ClientCommandUtil;
import com.ralrora.data.client.ClientEconomyData;
import com.ralrora.data.client.ClientMcaTownData;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketMcaTownNpcRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;

public class TownScreen extends BaseDiplomacyScreen {
    /**
     * One shared formatter; the pattern has no time part, so only the calendar day in the JVM
     * default time zone is shown.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Starts at 0 so the first m_86600_ call sends a request, on top of the one m_7856_ sends.
     */
    private int mcaRefreshTicks = 0;

    public TownScreen() {
        super(Component.m_237113_("Town Overview"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Refresh both re-runs /town info through the command path and asks the server again for
        // the MCA NPC list.
        addHeaderAction("Refresh", 70, b -> {
            ClientCommandUtil.sendCommand("/town info");
            requestMcaSync();
        });

        // Buttons start at panelY + 86, below the balance lines and hint that m_88315_ draws from
        // panelY + 22 to panelY + 62, and each sits 25 pixels below the previous one.
        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        int btnW = c.panelW() - 20;
        int x = c.rightX() + 10;
        int y = c.panelY() + 86;

        // Buttons are added only for town members; a player who joins a town while the screen is
        // open gets none until m_7856_ runs again.
        if (ClientDataBridge.myTownId() != null) {
             m_142416_(Button.m_253074_(Component.m_237113_("Settings"), b -> {
                 f_96541_.m_91152_(new TownSettingsScreen());
             }).m_252794_(x, y).m_253046_(btnW, 20).m_253136_());
             y += 25;

             String rank = ClientDataBridge.myTownRank();
             // Rank is compared as exact uppercase strings; a null rank counts as not staff.
             boolean isStaff = "MAYOR".equals(rank) || "ASSISTANT".equals(rank);

             // Claim and Unclaim appear only for MAYOR or ASSISTANT, and push the later buttons 50
             // pixels lower.
             if (isStaff) {
                 m_142416_(Button.m_253074_(Component.m_237113_("Claim"), b -> {
                     ClientCommandUtil.sendCommand("/town claim");
                 }).m_252794_(x, y).m_253046_(btnW, 20).m_253136_());
                 y += 25;

                 m_142416_(Button.m_253074_(Component.m_237113_("Unclaim"), b -> {
                     ClientCommandUtil.sendCommand("/town unclaim");
                 }).m_252794_(x, y).m_253046_(btnW, 20).m_253136_());
                 y += 25;
             }

             m_142416_(Button.m_253074_(Component.m_237113_("Set Home"), b -> {
                 ClientCommandUtil.sendCommand("/town sethome");
             }).m_252794_(x, y).m_253046_(btnW, 20).m_253136_());
             y += 25;

             m_142416_(Button.m_253074_(Component.m_237113_("Open Chat"), b -> {
                 if (f_96541_ != null) {
                     // Opens the chat prefilled with the text ClientChatMode.composeSeed()
                     // returns.
                     f_96541_.m_91152_(new ChatScreen(ClientChatMode.composeSeed()));
                 }
             }).m_252794_(x, y).m_253046_(btnW, 20).m_253136_());
             y += 25;

             m_142416_(Button.m_253074_(Component.m_237113_("Cycle Chat Mode"), b -> {
                 // The mode advances first; the lower-case mode name is then reported to the
                 // player, and only that message is skipped when f_91074_ is null.
                 ClientChatMode.Mode next = ClientChatMode.cycle();
                 if (f_96541_ != null && f_96541_.f_91074_ != null) {
                     f_96541_.f_91074_.m_5661_(
                             Component.m_237113_("[Diplomacy] Chat input mode: " + next.name().toLowerCase(Locale.ROOT)),
                             false
                     );
                 }
             }).m_252794_(x, y).m_253046_(btnW, 20).m_253136_());
        }

        // Sent whether or not the player is in a town.
        requestMcaSync();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (--mcaRefreshTicks <= 0) {
            requestMcaSync();
            mcaRefreshTicks = 100;
        }
    }

    private void requestMcaSync() {
        ModNetwork.CHANNEL.sendToServer(new PacketMcaTownNpcRequest());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        UnifiedLayout.drawTwoPanels(gfx, f_96547_, c, "Town Info", "Economy & Actions");

        // Without a town id only the empty panels and a hint are drawn; returning here also leaves
        // out the economy panel.
        String townId = ClientDataBridge.myTownId();
        if (townId == null) {
            gfx.m_280137_(f_96547_, "Not in a town.", leftPos + guiWidth / 2, topPos + 60, 0xFF9AA4B2);
            gfx.m_280137_(f_96547_, "Use /town create <name> to start.", leftPos + guiWidth / 2, topPos + 74, 0xFF6B7280);
            return;
        }

        // Town Info (Left)
        int x = c.leftX() + 10;
        int textMax = c.textMax();
        int y = c.panelY() + 22;

        String townName = ClientDataBridge.myTownName();
        // A null or blank name falls back to the id, and the id is appended in brackets only when
        // it differs from the label ignoring case, e.g. name Oakvale with id oakvale shows
        // Oakvale, while id t42 gives Oakvale (t42).
        String townLabel = (townName == null || townName.isBlank()) ? townId : townName;
        if (!townLabel.equalsIgnoreCase(townId)) {
            townLabel = townLabel + " (" + townId + ")";
        }

        UiTheme.drawClamped(gfx, f_96547_, "Name: " + townLabel, x, y, textMax, 0xFFE2E8F0);
        y += 12;
        UiTheme.drawClamped(gfx, f_96547_, "Rank: " + ClientDataBridge.myTownRank(), x, y, textMax, 0xFFB9C2D0);
        y += 12;

        long founding = ClientDataBridge.myTownFoundingDate();
        // A founding value of 0 or less is treated as unknown and the line is left out.
        if (founding > 0) {
            UiTheme.drawClamped(gfx, f_96547_, "Founded: " + DATE_FORMAT.format(new Date(founding)), x, y, textMax, 0xFF9AA4B2);
            y += 12;
        }

        String desc = ClientDataBridge.myTownDescription();
        // A description line takes 15 pixels; without one the residents header still moves down 5
        // pixels, keeping a gap either way.
        if (desc != null && !desc.isEmpty()) {
            UiTheme.drawClamped(gfx, f_96547_, "Desc: " + desc, x, y, textMax, 0xFFD1D5DB);
            y += 15;
        } else {
            y += 5;
        }

        // Members
        UiTheme.drawClamped(gfx, f_96547_, "Residents:", x, y, textMax, 0xFF93C5FD);
        y += 12;

        List<String> members = ClientDataBridge.myTeamMembers();
        for (String member : members) {
            int color = 0xFFCBD5E1;
            // Colour is picked by searching each entry for the substrings (MAYOR) and (ASSISTANT);
            // entries are not parsed otherwise.
            if (member.contains("(MAYOR)")) color = 0xFFFBBF24;
            else if (member.contains("(ASSISTANT)")) color = 0xFF60A5FA;

            UiTheme.drawClamped(gfx, f_96547_, "- " + member, x + 5, y, textMax - 5, color);
            y += 10;
            // The check runs after the cursor moves on, so every later row starts no lower than 16
            // pixels above the panel bottom.
            if (y > c.panelY() + c.panelH() - 16) break;
        }

        // MCA Town NPCs (optional integration)
        y += 8;
        boolean mcaLoaded = ClientMcaTownData.enabled();
        if (!mcaLoaded) {
            UiTheme.drawClamped(gfx, f_96547_, "MCA: not installed (optional integration).", x, y, textMax, 0xFF9AA4B2);
        } else {
            UiTheme.drawClamped(gfx, f_96547_, "MCA Town NPCs:", x, y, textMax, 0xFF93C5FD);
            y += 12;
            List<ClientMcaTownData.NpcEntry> npcs = ClientMcaTownData.npcs();
            if (npcs.isEmpty()) {
                UiTheme.drawClamped(gfx, f_96547_, "- No nearby MCA NPCs in town radius", x, y, textMax, 0xFF9AA4B2);
            } else {
                int shown = 0;
                for (ClientMcaTownData.NpcEntry npc : npcs) {
                    String line = "- " + npc.name() + " (" + npc.role() + ", " + npc.distanceBlocks() + "m)";
                    UiTheme.drawClamped(gfx, f_96547_, line, x + 5, y, textMax - 5, 0xFFCBD5E1);
                    y += 10;
                    shown++;
                    // At most five NPCs are listed, fewer when the panel runs out of room.
                    if (shown >= 5 || y > c.panelY() + c.panelH() - 16) break;
                }
            }
        }

        // Economy (Right)
        int econY = c.panelY() + 22;
        UiTheme.drawClamped(gfx, f_96547_, "Town Balance: " + ClientEconomyData.getTeamBalance(), c.rightX() + 10, econY, textMax, 0xFFB7F59A);
        econY += 12;
        UiTheme.drawClamped(gfx, f_96547_, "Nation Balance: " + ClientEconomyData.getNationBalance(), c.rightX() + 10, econY, textMax, 0xFF9AC2FF);
        econY += 12;
        UiTheme.drawClamped(gfx, f_96547_, "Bank Balance: " + ClientEconomyData.getBankBalance(), c.rightX() + 10, econY, textMax, 0xFF98F0FF);

        econY += 16;
        UiTheme.drawClamped(gfx, f_96547_, "Quick actions are on this panel.", c.rightX() + 10, econY, textMax, 0xFF9AA4B2);
    }
}
