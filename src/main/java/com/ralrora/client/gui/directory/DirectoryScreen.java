/*
 * Shows a two-panel directory of towns, nations or discovered city-states taken from the
 * client-side caches, eleven entries per page, with details of the selected entry on the right.
 * The setup method asks the server for the city-state directory, adds mode, entry and paging
 * buttons, and clamps the page and selection. Its button handlers change the mode, page or
 * selection, and most of them re-run the setup. The drawing method reads the same shared state
 * (mode, page, the three selected ids) each frame to render the matching detail view. Helper
 * methods sort ids by display name, build labels and look up entries, and use the raw id wherever
 * a name is missing or blank.
 */
package com.ralrora.client.gui.directory;

import com.ralrora.client.gui.BaseDiplomacyScreen;
import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.gui.components.UnifiedLayout;
import com.ralrora.data.Nation;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.client.ClientCityStateData;
import com.ralrora.data.client.ClientNationData;
import com.ralrora.data.client.ClientTeamData;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketCityStateDirectoryRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

public class DirectoryScreen extends BaseDiplomacyScreen {
    /**
     * Entry buttons per page: page p covers list indexes p*11 through p*11+10.
     */
    private static final int PAGE_SIZE = 11;
    /**
     * Formats founding dates to day precision in the JVM default time zone; only formatDate uses
     * it.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Chooses which list fills the left panel and which detail view the drawing method renders.
     */
    private enum Mode { TOWNS, NATIONS, CITY_STATES }

    private Mode mode = Mode.TOWNS;
    private int page;
    /**
     * Each mode keeps its own selection, so switching away and back keeps the earlier pick as long
     * as it still exists in the cache.
     */
    private String selectedTownId;
    private String selectedNationId;
    private String selectedCityStateId;

    public DirectoryScreen() {
        super(Component.m_237113_("Directory"));
        this.desiredGuiWidth = 760;
        this.desiredGuiHeight = 400;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Refresh re-runs the whole setup, which also sends the directory request again.
        addHeaderAction("Refresh", 70, b -> this.m_7856_());
        // Sent on every setup run, including each mode or page change; the list below is built
        // from whatever is cached at this moment.
        ModNetwork.CHANNEL.sendToServer(new PacketCityStateDirectoryRequest());

        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        int leftX = c.leftX() + 10;
        int rightX = c.rightX() + 10;
        int inputW = c.panelW() - 20;
        int y = c.panelY() + 24;

        // Subtracting 3 leaves a 6-pixel gap between paired buttons: with inputW 200, each button
        // is 97 wide, at leftX and leftX+103.
        int half = (inputW / 2) - 3;
        // Page resets to 0 because each mode has its own entry count and page range.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Towns"), b -> {
            this.mode = Mode.TOWNS;
            this.page = 0;
            this.m_7856_();
        }).m_252794_(leftX, y).m_253046_(half, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Nations"), b -> {
            this.mode = Mode.NATIONS;
            this.page = 0;
            this.m_7856_();
        }).m_252794_(leftX + half + 6, y).m_253046_(half, 18).m_253136_());
        y += 24;
        this.m_142416_(Button.m_253074_(Component.m_237113_("City-States"), b -> {
            this.mode = Mode.CITY_STATES;
            this.page = 0;
            this.m_7856_();
        }).m_252794_(leftX, y).m_253046_(inputW, 18).m_253136_());
        y += 24;

        List<String> ids = switch (mode) {
            case TOWNS -> sortedTownIds();
            case NATIONS -> sortedNationIds();
            case CITY_STATES -> sortedCityStateIds();
        };
        // Index of the last page: 23 entries give 22/11 = 2 (pages 0..2), 22 entries give 21/11 =
        // 1, and an empty list gives page 0.
        int maxPage = Math.max(0, (ids.size() - 1) / PAGE_SIZE);
        // Clamps the page when the list has shrunk since the last run, for example after a
        // refresh.
        if (page > maxPage) {
            page = maxPage;
        }
        int start = page * PAGE_SIZE;
        // The last page may be partial: with 23 entries, page 2 runs from index 22 to 23.
        int end = Math.min(ids.size(), start + PAGE_SIZE);
        for (int i = start; i < end; i++) {
            String id = ids.get(i);
            String label = switch (mode) {
                case TOWNS -> townLabel(id);
                case NATIONS -> nationLabel(id);
                case CITY_STATES -> cityStateLabel(id);
            };
            // Rows sit 20 pixels apart and each button is 18 pixels tall, which leaves a 2-pixel
            // gap.
            int buttonY = y + (i - start) * 20;
            // The label is trimmed to 16 pixels less than the button width. The handler only
            // records the captured id and does not rebuild; the detail panel shows the new pick on
            // the next frame.
            this.m_142416_(Button.m_253074_(Component.m_237113_(UiTheme.trimToWidth(this.f_96547_, label, inputW - 16)), b -> {
                if (mode == Mode.TOWNS) {
                    selectedTownId = id;
                } else if (mode == Mode.NATIONS) {
                    selectedNationId = id;
                } else {
                    selectedCityStateId = id;
                }
            }).m_252794_(leftX, buttonY).m_253046_(inputW, 18).m_253136_());
        }

        // Prev/Next sit 24 pixels above the panel bottom, below the page label.
        int navY = c.panelY() + c.panelH() - 24;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Prev"), b -> {
            this.page = Math.max(0, this.page - 1);
            this.m_7856_();
        }).m_252794_(leftX, navY).m_253046_(half, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Next"), b -> {
            // Uses the maxPage computed in this run; each press rebuilds, so the bound is
            // recomputed every time.
            this.page = Math.min(maxPage, this.page + 1);
            this.m_7856_();
        }).m_252794_(leftX + half + 6, navY).m_253046_(half, 18).m_253136_());

        // Fall back to the first entry when the current selection is missing or no longer exists
        if (mode == Mode.TOWNS) {
            if (selectedTownId == null || ClientTeamData.get(selectedTownId) == null) {
                selectedTownId = ids.isEmpty() ? null : ids.get(0);
            }
        } else if (mode == Mode.NATIONS) {
            if (selectedNationId == null || ClientNationData.get(selectedNationId) == null) {
                selectedNationId = ids.isEmpty() ? null : ids.get(0);
            }
        } else {
            // City-states are checked with a case-insensitive scan of the directory, while towns
            // and nations use a direct cache lookup.
            if (selectedCityStateId == null || cityStateById(selectedCityStateId) == null) {
                selectedCityStateId = ids.isEmpty() ? null : ids.get(0);
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        // Recomputed each frame from the same inputs as setup so the panels line up with the
        // buttons.
        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        UnifiedLayout.drawTwoPanels(
                gfx,
                this.f_96547_,
                c,
                mode == Mode.TOWNS ? "Town List" : (mode == Mode.NATIONS ? "Nation List" : "City-State List"),
                mode == Mode.TOWNS ? "Town Info" : (mode == Mode.NATIONS ? "Nation Info" : "City-State Info"));

        // The label sits 12 pixels above the Prev/Next row and shows only the current page number,
        // not a total.
        int leftInfoY = c.panelY() + c.panelH() - 36;
        String pageLabel = "Page " + (page + 1);
        UiTheme.drawClamped(gfx, this.f_96547_, pageLabel, c.leftX() + 10, leftInfoY, c.textMax(), -6642510);

        int x = c.rightX() + 10;
        int textMax = c.textMax();
        int y = c.panelY() + 22;
        if (mode == Mode.TOWNS) {
            // Looked up again every frame, so a town that leaves the cache falls back to the
            // prompt before the next rebuild.
            Team team = selectedTownId == null ? null : ClientTeamData.get(selectedTownId);
            if (team == null) {
                UiTheme.drawClamped(gfx, this.f_96547_, "Select a town from the list.", x, y, textMax, -6642510);
                return;
            }

            UiTheme.drawClamped(gfx, this.f_96547_, "Name: " + safe(team.getDisplayName()), x, y, textMax, -1906448);
            y += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "ID: " + team.getId(), x, y, textMax, -4603184);
            y += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "Nation: " + safe(team.getNationId()), x, y, textMax, -4204041);
            y += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "Founded: " + formatDate(team.getFoundingDate()), x, y, textMax, -6642510);
            y += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "Members (rank): " + team.getMembers().size(), x, y, textMax, -7092739);
            y += 12;

            // Copied into a list so it can be sorted by rank order, then by player name ignoring
            // case.
            List<Map.Entry<UUID, Rank>> members = new ArrayList<>(team.getMembers().entrySet());
            members.sort(Comparator
                    .comparing((Map.Entry<UUID, Rank> e) -> rankOrder(e.getValue()))
                    .thenComparing(e -> resolveName(e.getKey()).toLowerCase(java.util.Locale.ROOT)));

            // Rows stop 14 pixels above the panel bottom; a row may still start exactly at maxY,
            // and members past that are silently left out.
            int maxY = c.panelY() + c.panelH() - 14;
            if (members.isEmpty()) {
                UiTheme.drawClamped(gfx, this.f_96547_, "- None", x + 4, y, textMax - 4, -6642510);
                return;
            }
            for (Map.Entry<UUID, Rank> entry : members) {
                if (y > maxY) {
                    return;
                }
                // Shows the rank as its enum constant name.
                String line = "- " + resolveName(entry.getKey()) + " (" + entry.getValue().name() + ")";
                UiTheme.drawClamped(gfx, this.f_96547_, line, x + 4, y, textMax - 4, -3418655);
                y += 10;
            }
            return;
        }

        if (mode == Mode.CITY_STATES) {
            // A missing selection here means the directory list was empty when setup ran, hence
            // the "not discovered" text.
            ClientCityStateData.CityStateEntry entry = selectedCityStateId == null ? null : cityStateById(selectedCityStateId);
            if (entry == null) {
                UiTheme.drawClamped(gfx, this.f_96547_, "No discovered city-states yet.", x, y, textMax, -6642510);
                UiTheme.drawClamped(gfx, this.f_96547_, "Explore city-state territory to reveal them.", x, y + 12, textMax, -9735552);
                return;
            }

            UiTheme.drawClamped(gfx, this.f_96547_, "Name: " + safe(entry.name()), x, y, textMax, -1906448);
            y += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "Type: " + safe(entry.type()) + " (" + safe(entry.size()) + ")", x, y, textMax, -4204041);
            y += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "Traits: " + safe(entry.traitA()) + ", " + safe(entry.traitB()), x, y, textMax, -4603184);
            y += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "Influence: " + entry.influence() + " | Favour: " + entry.favour(), x, y, textMax, -4721254);
            y += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "Status: " + safe(entry.status()), x, y, textMax, -3024410);
            y += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "Suzerain: " + safe(entry.suzerainName()), x, y, textMax, -3557889);
            return;
        }

        // Nation details are the fall-through case, reached only in NATIONS mode.
        Nation nation = selectedNationId == null ? null : ClientNationData.get(selectedNationId);
        if (nation == null) {
            UiTheme.drawClamped(gfx, this.f_96547_, "Select a nation from the list.", x, y, textMax, -6642510);
            return;
        }

        UiTheme.drawClamped(gfx, this.f_96547_, "Name: " + safe(nation.getDisplayName()), x, y, textMax, -1906448);
        y += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "ID: " + nation.getId(), x, y, textMax, -4603184);
        y += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Leader Town: " + safe(nation.getLeaderTeamId()), x, y, textMax, -4204041);
        y += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Towns: " + nation.getMemberTeams().size(), x, y, textMax, -7092739);
        y += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Allies: " + nation.getAllies().size() + " | Enemies: " + nation.getEnemies().size(), x, y, textMax, -6642510);
        // Two extra pixels separate the summary lines from the member list.
        y += 14;

        UiTheme.drawClamped(gfx, this.f_96547_, "Member Towns:", x, y, textMax, -7092739);
        y += 12;
        // Sorted by raw town id ignoring case, not by display name as the left list is.
        List<String> memberTowns = new ArrayList<>(nation.getMemberTeams());
        memberTowns.sort(String.CASE_INSENSITIVE_ORDER);
        int maxY = c.panelY() + c.panelH() - 14;
        if (memberTowns.isEmpty()) {
            UiTheme.drawClamped(gfx, this.f_96547_, "- None", x + 4, y, textMax - 4, -6642510);
            return;
        }
        for (String townId : memberTowns) {
            if (y > maxY) {
                return;
            }
            Team town = ClientTeamData.get(townId);
            // Same label form as townLabel: "Name (id)", or the bare id when there is no usable
            // name.
            String label = town == null || town.getDisplayName() == null || town.getDisplayName().isBlank()
                    ? townId
                    : town.getDisplayName() + " (" + townId + ")";
            UiTheme.drawClamped(gfx, this.f_96547_, "- " + label, x + 4, y, textMax - 4, -3418655);
            y += 10;
        }
    }

    /**
     * The key is the lowercased display name, or the id when the team is missing or unnamed;
     * List.sort is stable, so ties keep the cache key set's order.
     */
    private List<String> sortedTownIds() {
        List<String> ids = new ArrayList<>(ClientTeamData.getAll().keySet());
        ids.sort(Comparator.comparing(id -> {
            Team t = ClientTeamData.get(id);
            String display = t == null ? id : t.getDisplayName();
            if (display == null || display.isBlank()) {
                display = id;
            }
            return display.toLowerCase(java.util.Locale.ROOT);
        }));
        return ids;
    }

    /**
     * Same ordering rule as sortedTownIds, applied to the nation cache.
     */
    private List<String> sortedNationIds() {
        List<String> ids = new ArrayList<>(ClientNationData.getAll().keySet());
        ids.sort(Comparator.comparing(id -> {
            Nation n = ClientNationData.get(id);
            String display = n == null ? id : n.getDisplayName();
            if (display == null || display.isBlank()) {
                display = id;
            }
            return display.toLowerCase(java.util.Locale.ROOT);
        }));
        return ids;
    }

    private String townLabel(String id) {
        Team t = ClientTeamData.get(id);
        if (t == null || t.getDisplayName() == null || t.getDisplayName().isBlank()) {
            return id;
        }
        return t.getDisplayName() + " (" + id + ")";
    }

    private String nationLabel(String id) {
        Nation n = ClientNationData.get(id);
        if (n == null || n.getDisplayName() == null || n.getDisplayName().isBlank()) {
            return id;
        }
        return n.getDisplayName() + " (" + id + ")";
    }

    /**
     * Entries with a null or blank id are skipped, but duplicate ids are kept and would show as
     * separate rows.
     */
    private List<String> sortedCityStateIds() {
        List<String> ids = new ArrayList<>();
        for (ClientCityStateData.CityStateEntry e : ClientCityStateData.directory()) {
            if (e == null || e.id() == null || e.id().isBlank()) {
                continue;
            }
            ids.add(e.id());
        }
        ids.sort(Comparator.comparing(id -> {
            // Each comparison runs a linear cityStateById scan, so sorting n entries costs about n
            // log n directory scans.
            ClientCityStateData.CityStateEntry e = cityStateById(id);
            String display = e == null ? id : e.name();
            if (display == null || display.isBlank()) {
                display = id;
            }
            return display.toLowerCase(java.util.Locale.ROOT);
        }));
        return ids;
    }

    /**
     * Unlike town and nation labels, this shows the type in brackets rather than the id.
     */
    private String cityStateLabel(String id) {
        ClientCityStateData.CityStateEntry e = cityStateById(id);
        if (e == null || e.name() == null || e.name().isBlank()) {
            return id;
        }
        return e.name() + " [" + e.type() + "]";
    }

    /**
     * Linear scan that ignores case and returns the first match; null or blank ids return null
     * without scanning.
     */
    private ClientCityStateData.CityStateEntry cityStateById(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        for (ClientCityStateData.CityStateEntry e : ClientCityStateData.directory()) {
            if (e == null) {
                continue;
            }
            if (id.equalsIgnoreCase(e.id())) {
                return e;
            }
        }
        return null;
    }

    /**
     * Lower values sort first; a null rank gets 99 so it lands after every defined rank.
     */
    private static int rankOrder(Rank rank) {
        if (rank == null) {
            return 99;
        }
        return switch (rank) {
            case MAYOR -> 0;
            case ASSISTANT -> 1;
            case RESIDENT, PLAYER -> 2;
        };
    }

    /**
     * Uses the player-list entry from the current connection when one exists with a non-blank
     * name; otherwise, for example for offline members, it returns the first 8 characters of the
     * UUID string, such as "123e4567".
     */
    private static String resolveName(UUID uuid) {
        if (uuid == null) {
            return "Unknown";
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.m_91403_() != null) {
            PlayerInfo info = mc.m_91403_().m_104949_(uuid);
            if (info != null && info.m_105312_() != null) {
                String name = info.m_105312_().getName();
                if (name != null && !name.isBlank()) {
                    return name;
                }
            }
        }
        String raw = uuid.toString();
        return raw.length() > 8 ? raw.substring(0, 8) : raw;
    }

    private static String formatDate(long epochMillis) {
        // Zero or negative timestamps are treated as unset and show "--".
        if (epochMillis <= 0L) {
            return "--";
        }
        return DATE_FORMAT.format(new Date(epochMillis));
    }

    private static String safe(String text) {
        // Null or blank text becomes "--" so the detail lines never show "null" or an empty value.
        return text == null || text.isBlank() ? "--" : text;
    }
}
