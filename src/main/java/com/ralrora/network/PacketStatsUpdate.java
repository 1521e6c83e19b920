/*
 * Gathers server-wide statistics for a level, sends them to the client and stores them there as a
 * snapshot. `build` reads the team, nation, claim and treasury managers. It fills five
 * leaderboards capped at the top five: richest players, richest towns, richest nations, and towns
 * and nations with the most claims. It also records totals and the nation with the most players
 * counted as online. `encode` and `decode` share one fixed field order, and each list is written
 * as a count followed by name/value pairs. `handle` converts the lists and applies the snapshot on
 * the main thread.
 */
package com.ralrora.network;

import com.ralrora.data.ClaimManager;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.client.ClientStatsData;
import com.ralrora.economy.TreasuryManager;
import com.ralrora.economy.currency.CurrencyServices;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketStatsUpdate {
    /**
     * Maximum length of every leaderboard after `topByValue`.
     */
    private static final int TOP_COUNT = 5;

    /**
     * A leaderboard row. The value is a bank balance, a treasury balance or a claim count,
     * depending on the list it sits in.
     */
    public record Entry(String name, int value) {
    }

    private final int onlinePlayers;
    private final int townCount;
    private final int nationCount;
    private final String mostOnlineNation;
    private final int mostOnlineCount;
    private final List<Entry> richestPlayers;
    private final List<Entry> richestTowns;
    private final List<Entry> richestNations;
    private final List<Entry> biggestTowns;
    private final List<Entry> biggestNations;

    /**
     * Null lists are replaced with empty immutable lists. The nation name is kept as given, and
     * `encode` writes a null name as an empty string.
     */
    public PacketStatsUpdate(int onlinePlayers,
                             int townCount,
                             int nationCount,
                             String mostOnlineNation,
                             int mostOnlineCount,
                             List<Entry> richestPlayers,
                             List<Entry> richestTowns,
                             List<Entry> richestNations,
                             List<Entry> biggestTowns,
                             List<Entry> biggestNations) {
        this.onlinePlayers = onlinePlayers;
        this.townCount = townCount;
        this.nationCount = nationCount;
        this.mostOnlineNation = mostOnlineNation;
        this.mostOnlineCount = mostOnlineCount;
        this.richestPlayers = richestPlayers == null ? List.of() : richestPlayers;
        this.richestTowns = richestTowns == null ? List.of() : richestTowns;
        this.richestNations = richestNations == null ? List.of() : richestNations;
        this.biggestTowns = biggestTowns == null ? List.of() : biggestTowns;
        this.biggestNations = biggestNations == null ? List.of() : biggestNations;
    }

    public static PacketStatsUpdate build(ServerLevel level) {
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);
        ClaimManager cm = ClaimManager.get(level);
        TreasuryManager treasury = TreasuryManager.get(level);
        MinecraftServer server = level.m_7654_();

        // Without a server the online count is 0, and both player-based sections below are
        // skipped.
        int onlinePlayers = server == null ? 0 : server.m_6846_().m_11309_();
        int townCount = tm.getAllTeams().size();
        int nationCount = nm.getAllNations().size();

        List<Entry> richestPlayers = new ArrayList<>();
        if (server != null) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                // Each listed player adds one entry, valued by the bank balance that
                // `CurrencyServices` reports.
                int bal = CurrencyServices.get().getBankBalance(player.m_20148_());
                richestPlayers.add(new Entry(player.m_36316_().getName(), bal));
            }
        }
        richestPlayers = topByValue(richestPlayers);

        List<Entry> richestTowns = new ArrayList<>();
        List<Entry> biggestTowns = new ArrayList<>();
        for (Team team : tm.getAllTeams()) {
            // `label` falls back to the team id when the display name is blank, so unnamed towns
            // still show up. The same label is used in both town lists.
            String name = label(team.getDisplayName(), team.getId());
            richestTowns.add(new Entry(name, treasury.getTeamBalance(team.getId())));
            biggestTowns.add(new Entry(name, cm.getTeamClaimCount(team.getId())));
        }
        richestTowns = topByValue(richestTowns);
        biggestTowns = topByValue(biggestTowns);

        List<Entry> richestNations = new ArrayList<>();
        List<Entry> biggestNations = new ArrayList<>();
        for (Nation nation : nm.getAllNations()) {
            String name = label(nation.getDisplayName(), nation.getId());
            richestNations.add(new Entry(name, treasury.getNationBalance(nation.getId())));
            // Unlike the team count, the nation claim count needs the level.
            biggestNations.add(new Entry(name, cm.getNationClaimCount(nation.getId(), level)));
        }
        richestNations = topByValue(richestNations);
        biggestNations = topByValue(biggestNations);

        // Stays as an empty name with count 0 when there is no server or no counted player belongs
        // to a nation.
        String mostOnlineNation = "";
        int mostOnlineCount = 0;
        if (server != null) {
            Map<String, Integer> onlineByNation = new HashMap<>();
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                Team team = tm.getTeamOf(player.m_20148_());
                // Players with no team, or whose team has a null or blank nation id, do not count
                // toward any nation.
                if (team == null || team.getNationId() == null || team.getNationId().isBlank()) continue;
                // Lowercasing merges ids that differ only in case, so "North" and "north" count
                // together. The lowercased id is also the key used for `getNation`.
                String id = team.getNationId().toLowerCase(Locale.ROOT);
                onlineByNation.put(id, onlineByNation.getOrDefault(id, 0) + 1);
            }
            for (Map.Entry<String, Integer> entry : onlineByNation.entrySet()) {
                // Strict greater-than keeps the first leader on a tie, and "first" follows HashMap
                // iteration order. With two nations at 3 players each, either one may be reported.
                if (entry.getValue() > mostOnlineCount) {
                    Nation nation = nm.getNation(entry.getKey());
                    // If the lookup finds no nation, the lowercased id is shown as the name.
                    mostOnlineNation = nation == null ? entry.getKey() : label(nation.getDisplayName(), nation.getId());
                    mostOnlineCount = entry.getValue();
                }
            }
        }

        return new PacketStatsUpdate(onlinePlayers, townCount, nationCount, mostOnlineNation, mostOnlineCount,
                richestPlayers, richestTowns, richestNations, biggestTowns, biggestNations);
    }

    public static void encode(PacketStatsUpdate msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.onlinePlayers);
        buf.writeInt(msg.townCount);
        buf.writeInt(msg.nationCount);
        buf.m_130070_(msg.mostOnlineNation == null ? "" : msg.mostOnlineNation);
        buf.writeInt(msg.mostOnlineCount);
        // The five lists go out in this order, and `decode` must read them back in the same order.
        writeList(buf, msg.richestPlayers);
        writeList(buf, msg.richestTowns);
        writeList(buf, msg.richestNations);
        writeList(buf, msg.biggestTowns);
        writeList(buf, msg.biggestNations);
    }

    public static PacketStatsUpdate decode(FriendlyByteBuf buf) {
        int onlinePlayers = buf.readInt();
        int townCount = buf.readInt();
        int nationCount = buf.readInt();
        String mostOnlineNation = buf.m_130277_();
        int mostOnlineCount = buf.readInt();
        List<Entry> richestPlayers = readList(buf);
        List<Entry> richestTowns = readList(buf);
        List<Entry> richestNations = readList(buf);
        List<Entry> biggestTowns = readList(buf);
        List<Entry> biggestNations = readList(buf);
        return new PacketStatsUpdate(onlinePlayers, townCount, nationCount, mostOnlineNation, mostOnlineCount,
                richestPlayers, richestTowns, richestNations, biggestTowns, biggestNations);
    }

    /**
     * Runs on the main thread and replaces the client's stored statistics as a whole, converting
     * each wire list into `ClientStatsData` entries.
     */
    public static void handle(PacketStatsUpdate msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientStatsData.Entry mostOnline = new ClientStatsData.Entry(
                    msg.mostOnlineNation, msg.mostOnlineCount);
            ClientStatsData.apply(ClientStatsData.Snapshot.of(
                    msg.onlinePlayers, msg.townCount, msg.nationCount,
                    mostOnline,
                    convert(msg.richestPlayers),
                    convert(msg.richestTowns),
                    convert(msg.richestNations),
                    convert(msg.biggestTowns),
                    convert(msg.biggestNations)));
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * A null list is written as count 0, and a null name as an empty string, so `readList` can
     * always read the same shape.
     */
    private static void writeList(FriendlyByteBuf buf, List<Entry> list) {
        if (list == null) {
            buf.writeInt(0);
            return;
        }
        buf.writeInt(list.size());
        for (Entry entry : list) {
            buf.m_130070_(entry.name == null ? "" : entry.name);
            buf.writeInt(entry.value);
        }
    }

    private static List<Entry> readList(FriendlyByteBuf buf) {
        int size = buf.readInt();
        // A zero or negative count returns an immutable empty list without reading further.
        if (size <= 0) return List.of();
        List<Entry> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(new Entry(buf.m_130277_(), buf.readInt()));
        }
        return list;
    }

    /**
     * Sorts the given list in place by descending value, so the caller's list is reordered. Lists
     * longer than five are cut to a copy of the first five; values 10, 50, 30, 80, 20, 60, 40
     * become 80, 60, 50, 40, 30.
     */
    private static List<Entry> topByValue(List<Entry> list) {
        // Null or empty input gives an immutable empty list, not the input itself.
        if (list == null || list.isEmpty()) return List.of();
        list.sort(Comparator.comparingInt(Entry::value).reversed());
        if (list.size() > TOP_COUNT) {
            return new ArrayList<>(list.subList(0, TOP_COUNT));
        }
        return list;
    }

    private static List<ClientStatsData.Entry> convert(List<Entry> list) {
        if (list == null || list.isEmpty()) return List.of();
        List<ClientStatsData.Entry> out = new ArrayList<>();
        for (Entry entry : list) {
            out.add(new ClientStatsData.Entry(entry.name, entry.value));
        }
        return out;
    }

    /**
     * Returns the name unless it is null or blank, then the fallback, or an empty string when the
     * fallback is null too.
     */
    private static String label(String name, String fallback) {
        if (name == null || name.isBlank()) {
            return fallback == null ? "" : fallback;
        }
        return name;
    }
}
