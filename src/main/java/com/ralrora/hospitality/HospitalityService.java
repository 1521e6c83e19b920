/*
 * Runs inns and hotels on top of team claims. It pays daily income to town treasuries, lets staff
 * create hotel rooms, rents units for bank currency, and decides who may use blocks inside rented
 * units. processDaily pays each inn and hotel that still has a team and a matching claim, prunes
 * the others, then clears lapsed rentals. Selection corners, pending room requests and shop slot
 * context are kept per player in static in-memory maps. Room creation starts with
 * beginPendingHotelRoomCreation, then takes two clicks through handlePendingRoomSelectionClick,
 * which calls attemptFinalizePendingRoomCreation.
 */
package com.ralrora.hospitality;

import com.ralrora.claims.PlotType;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.economy.TreasuryManager;
import com.ralrora.economy.currency.CurrencyServices;
import com.ralrora.server.SyncUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public final class HospitalityService {

    /**
     * Result of evaluateAccess. PASS means no active rental unit covers the position, so the
     * decision is left to other checks. ALLOW and DENY are final answers from the unit that covers
     * it.
     */
    public enum AccessDecision {
        PASS,
        ALLOW,
        DENY
    }

    /**
     * Per-player state kept only in memory, in static maps keyed by the player's UUID. The first
     * corner of a selection, the second corner, a pending hotel room request and the shop slot
     * context are tracked separately, so clearing one leaves the others in place.
     */
    private static final Map<UUID, BlockPos> SELECTION_POS1 = new HashMap<>();
    private static final Map<UUID, BlockPos> SELECTION_POS2 = new HashMap<>();
    private static final Map<UUID, PendingRoomCreation> PENDING_ROOM_CREATION = new HashMap<>();
    private static final Map<UUID, Integer> SHOP_SLOT_CONTEXT = new HashMap<>();

    private HospitalityService() {}

    /**
     * Describes who hosts a position: hostType is "inn" or "hotel", ownerId is the team id.
     * keeperUuid is kept as a raw string, and rentUnit parses it when paying the keeper.
     */
    public record HostContext(String hostType, String ownerId, String name, String keeperUuid) {}

    /**
     * Room request captured by beginPendingHotelRoomCreation. The id is already trimmed and
     * lower-cased, and the price is already at least 1.
     */
    private record PendingRoomCreation(String roomId, int pricePerDay) {}

    /**
     * Clamps to the configured range. If the configured max is below the min, the max is raised to
     * the min. Example: min 1, max 5, level 9 gives 5; min 3, max 2, level 1 gives 3.
     */
    public static int clampInnLevel(int level) {
        int min = HospitalityConfig.INN_MIN_LEVEL.get();
        int max = Math.max(min, HospitalityConfig.INN_MAX_LEVEL.get());
        return Math.max(min, Math.min(max, level));
    }

    /**
     * Base gold plus a per-level amount, with the level floored at 1. Example: base 10, per level
     * 5, level 0 gives 10 + 1*5 = 15. A null inn yields 0.
     */
    public static int innGoldPerDay(InnRecord inn) {
        if (inn == null) {
            return 0;
        }
        return HospitalityConfig.INN_BASE_GOLD_PER_DAY.get()
                + (Math.max(1, inn.getLevel()) * HospitalityConfig.INN_GOLD_PER_LEVEL.get());
    }

    /**
     * Hotels earn a flat configured amount that does not depend on any hotel field. A null hotel
     * yields 0.
     */
    public static int hotelGoldPerDay(HotelRecord hotel) {
        if (hotel == null) {
            return 0;
        }
        return HospitalityConfig.HOTEL_BASE_GOLD_PER_DAY.get();
    }

    /**
     * Looks up the configured cap for rooms or shops. Any unit type other than ROOM uses the shop
     * cap. An unknown host type, or a null argument, gives 0.
     */
    public static int maxUnitsForHost(String hostType, RentalUnitType unitType) {
        if (unitType == null || hostType == null) {
            return 0;
        }

        // The host type is normalised here, so " Inn " matches. countUnitsForHost passes its
        // hostType straight to the data lookup without this normalisation.
        String host = hostType.trim().toLowerCase();
        if ("inn".equals(host)) {
            return unitType == RentalUnitType.ROOM
                    ? HospitalityConfig.INN_MAX_ROOMS.get()
                    : HospitalityConfig.INN_MAX_SHOPS.get();
        }

        if ("hotel".equals(host)) {
            return unitType == RentalUnitType.ROOM
                    ? HospitalityConfig.HOTEL_MAX_ROOMS.get()
                    : HospitalityConfig.HOTEL_MAX_SHOPS.get();
        }

        return 0;
    }

    /**
     * Counts only the host's units of the requested type. Any null argument gives 0 rather than
     * throwing.
     */
    public static int countUnitsForHost(HospitalitySavedData data, String hostType, String hostOwnerId, RentalUnitType unitType) {
        if (data == null || hostType == null || hostOwnerId == null || unitType == null) {
            return 0;
        }

        int count = 0;
        for (RentalUnitRecord unit : data.unitsForHost(hostType, hostOwnerId)) {
            if (unit.getUnitType() == unitType) {
                count++;
            }
        }
        return count;
    }

    /**
     * Settles one game day: pays treasuries, drops hosts that lost their team or claim, and
     * expires rentals. Online players are then resynced, and an optional announcement is sent.
     */
    public static void processDaily(ServerLevel level, long day) {
        HospitalitySavedData data = HospitalitySavedData.get(level);
        // The day is recorded before any work is done, so a second call with the same day number
        // returns here. Only a call with the same number as the last one is skipped, not an
        // earlier day.
        if (data.getLastProcessedDay() == day) {
            return;
        }
        data.setLastProcessedDay(day);

        TeamManager tm = TeamManager.get(level);
        TreasuryManager treasury = TreasuryManager.get(level);
        ClaimManager claims = ClaimManager.get(level);

        int totalInnGold = 0;
        int totalHotelGold = 0;

        // Chunks to delete are collected during the loops and removed afterwards, so no record is
        // removed while data.inns() or data.hotels() is being iterated.
        List<ChunkPos> removeInns = new ArrayList<>();
        List<ChunkPos> removeHotels = new ArrayList<>();

        for (InnRecord inn : data.inns()) {
            Team team = tm.getTeam(inn.getTeamId());
            if (team == null) {
                removeInns.add(new ChunkPos(inn.getChunkX(), inn.getChunkZ()));
                continue;
            }

            ChunkPos pos = new ChunkPos(inn.getChunkX(), inn.getChunkZ());
            String owner = claims.getOwnerTeamId(pos);
            // An inn is pruned when its chunk is unclaimed or now belongs to a different team. The
            // team id comparison ignores case.
            if (owner == null || !owner.equalsIgnoreCase(team.getId())) {
                removeInns.add(pos);
                continue;
            }

            int payout = innGoldPerDay(inn);
            treasury.depositTeam(team.getId(), payout);
            totalInnGold += payout;
        }

        for (HotelRecord hotel : data.hotels()) {
            Team team = tm.getTeam(hotel.getTeamId());
            if (team == null) {
                removeHotels.add(new ChunkPos(hotel.getChunkX(), hotel.getChunkZ()));
                continue;
            }

            ChunkPos pos = new ChunkPos(hotel.getChunkX(), hotel.getChunkZ());
            String ownerTeamId = claims.getOwnerTeamId(pos);
            if (ownerTeamId == null || !ownerTeamId.equalsIgnoreCase(team.getId())) {
                removeHotels.add(pos);
                continue;
            }

            int payout = hotelGoldPerDay(hotel);
            treasury.depositTeam(team.getId(), payout);
            totalHotelGold += payout;
        }

        // Removal happens before the payout totals are announced, but pruned hosts were already
        // skipped and earned nothing this day.
        for (ChunkPos pos : removeInns) {
            data.removeInn(pos);
        }
        for (ChunkPos pos : removeHotels) {
            data.removeHotel(pos);
        }

        // A rental stays through its last paid day. A unit rented until day 15 keeps its renter on
        // day 15 and is cleared when processDaily runs for day 16.
        for (RentalUnitRecord unit : data.units()) {
            if (unit.getRenter() != null && unit.getRentedUntilDay() < day) {
                unit.clearRental();
            }
        }

        data.m_77762_();

        // Both the economy resync and the broadcast are guarded on m_7654_ returning non-null.
        // Without a value there, the data is still updated but no player is told.
        if (level.m_7654_() != null) {
            for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                SyncUtil.sendEconomyTo(player);
            }
        }

        // The announcement is sent only when it is enabled and at least one payout was positive.
        // It reports the summed inn and hotel gold for this run.
        if (HospitalityConfig.ANNOUNCE_DAILY_PAYOUTS.get() && (totalInnGold > 0 || totalHotelGold > 0) && level.m_7654_() != null) {
            String line = "[Diplomacy] Hospitality payouts: Inns +" + totalInnGold + "g, Hotels +" + totalHotelGold + "g.";
            level.m_7654_().m_6846_().m_240416_(Component.m_237113_(line), false);
        }
    }

    /**
     * Replaces any earlier first corner for this player. The position passed in goes through
     * m_7949_ before it is stored.
     */
    public static void setSelectionPos1(ServerPlayer player, BlockPos pos) {
        if (player == null || pos == null) {
            return;
        }
        SELECTION_POS1.put(player.m_20148_(), pos.m_7949_());
    }

    public static void setSelectionPos2(ServerPlayer player, BlockPos pos) {
        if (player == null || pos == null) {
            return;
        }
        SELECTION_POS2.put(player.m_20148_(), pos.m_7949_());
    }

    /**
     * Returns null both for a null player and for a player with no stored corner.
     */
    public static BlockPos getSelectionPos1(ServerPlayer player) {
        return player == null ? null : SELECTION_POS1.get(player.m_20148_());
    }

    public static BlockPos getSelectionPos2(ServerPlayer player) {
        return player == null ? null : SELECTION_POS2.get(player.m_20148_());
    }

    public static void clearSelectionPos2(ServerPlayer player) {
        if (player == null) {
            return;
        }
        SELECTION_POS2.remove(player.m_20148_());
    }

    /**
     * Alternates between the two corners. Example: click A sets pos1=A; click B sets pos2=B and
     * tries to finish the room; click C starts over with pos1=C and clears pos2.
     */
    public static void handlePendingRoomSelectionClick(ServerPlayer player, BlockPos pos) {
        if (player == null || pos == null) {
            return;
        }

        BlockPos pos1 = getSelectionPos1(player);
        BlockPos pos2 = getSelectionPos2(player);
        // With no first corner, or with both corners already set, this click starts a fresh
        // selection. pos2 is cleared so a stale second corner cannot pair with the new first one.
        if (pos1 == null || pos2 != null) {
            setSelectionPos1(player, pos);
            clearSelectionPos2(player);
            player.m_213846_(Component.m_237113_("[Diplomacy] Room selection pos1 set: " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()));
            return;
        }

        setSelectionPos2(player, pos);
        player.m_213846_(Component.m_237113_("[Diplomacy] Room selection pos2 set: " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()));
        attemptFinalizePendingRoomCreation(player);
    }

    /**
     * Blank ids are ignored. The id is trimmed and lower-cased, and the price is raised to at
     * least 1, so a request for 0 is stored as 1g/day. A second call replaces the player's earlier
     * request.
     */
    public static void beginPendingHotelRoomCreation(ServerPlayer player, String roomId, int pricePerDay) {
        if (player == null || roomId == null || roomId.isBlank()) {
            return;
        }

        int price = Math.max(1, pricePerDay);
        String id = roomId.trim().toLowerCase();
        PENDING_ROOM_CREATION.put(player.m_20148_(), new PendingRoomCreation(id, price));
        player.m_213846_(Component.m_237113_("[Diplomacy] Room creation started for '" + id + "' at " + price + "g/day."));
        player.m_213846_(Component.m_237113_("[Diplomacy] Right-click first corner (pos1), then right-click second corner (pos2) with Room Planner or Management Book."));
    }

    public static boolean hasPendingHotelRoomCreation(ServerPlayer player) {
        return player != null && PENDING_ROOM_CREATION.containsKey(player.m_20148_());
    }

    /**
     * Turns a pending request into a stored ROOM unit once both corners exist. The player must
     * belong to a team, hold a staff rank, and have both corners inside that team's
     * INN/HOTEL-claimed hotel area.
     */
    public static void attemptFinalizePendingRoomCreation(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // Returns silently when nothing is pending or a corner is missing, so normal clicks
        // outside room creation produce no messages.
        PendingRoomCreation pending = PENDING_ROOM_CREATION.get(player.m_20148_());
        if (pending == null) {
            return;
        }

        BlockPos p1 = getSelectionPos1(player);
        BlockPos p2 = getSelectionPos2(player);
        if (p1 == null || p2 == null) {
            return;
        }

        ServerLevel level = player.m_284548_();
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Room creation failed: you are not in a town."));
            return;
        }

        Rank rank = team.getRank(player.m_20148_());
        if (rank == null || !rank.isStaff()) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Room creation failed: only town staff can create hotel rooms."));
            return;
        }

        // Both corners are checked against the hotel area.
        HotelRecord hotel = findHotelAtInnClaims(level, p2);
        HotelRecord firstHotel = findHotelAtInnClaims(level, p1);
        if (hotel == null || !hotel.getTeamId().equalsIgnoreCase(team.getId())
                || firstHotel == null || !firstHotel.getTeamId().equalsIgnoreCase(team.getId())) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Room creation failed: both corners must be inside your connected INN hotel area."));
            return;
        }

        // The unit's corners come from the same stored selection that was validated above. The
        // unit is saved under host type "hotel" with the player's team as owner.
        RentalUnitRecord unit = createUnitFromSelection(player, "hotel", team.getId(), pending.roomId(), RentalUnitType.ROOM, pending.pricePerDay());
        if (unit == null) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Room creation failed: set both room corners first."));
            return;
        }
        HospitalitySavedData.get(level).setUnit(unit);
        // The pending request is cleared only after success. On any failure above it stays, and
        // the next pair of clicks retries with the same id and price.
        PENDING_ROOM_CREATION.remove(player.m_20148_());
        player.m_213846_(Component.m_237113_("[Diplomacy] Room created: " + pending.roomId() + " at " + pending.pricePerDay() + "g/day."));
    }

    /**
     * Builds an unsaved unit spanning the player's two corners as given, in the player's current
     * dimension. The unit starts with no renter, a rented-until day of 0 and a price of at least
     * 1. It returns null if the id is blank or either corner is missing.
     */
    public static RentalUnitRecord createUnitFromSelection(ServerPlayer player,
                                                            String hostType,
                                                            String hostOwnerId,
                                                            String unitId,
                                                            RentalUnitType type,
                                                            int pricePerDay) {
        if (player == null || unitId == null || unitId.isBlank()) {
            return null;
        }

        BlockPos p1 = getSelectionPos1(player);
        BlockPos p2 = getSelectionPos2(player);
        if (p1 == null || p2 == null) {
            return null;
        }

        // The dimension is stored as a string. findHostAt, evaluateAccess and findUnitAt build the
        // same kind of string from the level and compare it with RentalUnitRecord.contains.
        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        return new RentalUnitRecord(
                unitId,
                hostType,
                hostOwnerId,
                dim,
                type,
                p1.m_123341_(), p1.m_123342_(), p1.m_123343_(),
                p2.m_123341_(), p2.m_123342_(), p2.m_123343_(),
                Math.max(1, pricePerDay),
                null,
                0L
        );
    }

    /**
     * Returns false on unclaimed chunks. A plot assigned to a player decides alone, so staff of
     * the owning team are refused on someone else's assigned plot. Unassigned plots need
     * membership in the owning team plus a staff rank.
     */
    public static boolean canUseOwnedPlotOrStaff(ServerLevel level, ServerPlayer player, BlockPos pos) {
        if (level == null || player == null || pos == null) {
            return false;
        }
        ClaimManager claims = ClaimManager.get(level);
        ChunkPos chunkPos = new ChunkPos(pos);
        String ownerTeamId = claims.getOwnerTeamId(chunkPos);
        if (ownerTeamId == null || ownerTeamId.isBlank()) {
            return false;
        }

        // The assignment check runs before the team check, which is why an assigned plot ignores
        // rank entirely.
        UUID assigned = claims.getPlotAssignedPlayer(chunkPos);
        if (assigned != null) {
            return assigned.equals(player.m_20148_());
        }

        Team ownerTeam = TeamManager.get(level).getTeam(ownerTeamId);
        if (ownerTeam == null) {
            return false;
        }
        if (!TeamManager.get(level).playerIsInTeam(player.m_20148_(), ownerTeamId)) {
            return false;
        }
        Rank rank = ownerTeam.getRank(player.m_20148_());
        return rank != null && rank.isStaff();
    }

    /**
     * Allows only the player assigned to the chunk's plot. Unassigned or unclaimed chunks give
     * false.
     */
    public static boolean canUseAssignedPlotOwner(ServerLevel level, ServerPlayer player, BlockPos pos) {
        if (level == null || player == null || pos == null) {
            return false;
        }
        ClaimManager claims = ClaimManager.get(level);
        UUID assigned = claims.getPlotAssignedPlayer(new ChunkPos(pos));
        return assigned != null && assigned.equals(player.m_20148_());
    }

    /**
     * Negative slots are stored as 0, and getShopSlotContext also returns 0 for players with no
     * stored slot.
     */
    public static void setShopSlotContext(ServerPlayer player, int slot) {
        if (player == null) {
            return;
        }
        SHOP_SLOT_CONTEXT.put(player.m_20148_(), Math.max(0, slot));
    }

    public static int getShopSlotContext(ServerPlayer player) {
        if (player == null) {
            return 0;
        }
        return Math.max(0, SHOP_SLOT_CONTEXT.getOrDefault(player.m_20148_(), 0));
    }

    /**
     * Charges the renter's bank account, splits the amount between the keeper and the host team's
     * treasury by the town's hospitality tax, and extends or starts the rental. It returns false
     * without changes when days is not positive, the unit is held by someone else, or the
     * withdrawal fails.
     */
    public static boolean rentUnit(ServerLevel level, ServerPlayer renter, RentalUnitRecord unit, String keeperUuidRaw, int days) {
        if (level == null || renter == null || unit == null || days <= 0) {
            return false;
        }

        // The day number is the value from m_46468_ divided by 24000. The same formula is used in
        // evaluateAccess and findUnitAt.
        long day = level.m_46468_() / 24000L;
        // A unit actively rented by another player cannot be taken. The current renter may extend,
        // and anyone may rent an inactive unit.
        if (unit.isActiveAtDay(day) && (unit.getRenter() == null || !unit.getRenter().equals(renter.m_20148_()))) {
            return false;
        }

        // The price is floored at 1 per day before multiplying. Example: price 30 for 3 days gives
        // 90.
        int total = Math.max(1, unit.getPricePerDay()) * days;
        if (!CurrencyServices.get().withdrawBank(renter.m_20148_(), total)) {
            return false;
        }

        HospitalitySavedData data = HospitalitySavedData.get(level);
        int taxPercent = data.getTownHospitalityTaxPercent(unit.getHostOwnerId());
        // Tax is rounded down and clamped to the range 0 to total. Example: total 90 at 15% gives
        // floor(13.5) = 13 tax and 77 for the keeper.
        int taxAmount = Math.max(0, Math.min(total, (int) Math.floor(total * (taxPercent / 100.0))));
        int keeperAmount = Math.max(0, total - taxAmount);

        // A malformed keeper id throws IllegalArgumentException, which is caught so the rental
        // still goes ahead. In that case no keeper deposit is made.
        try {
            UUID keeper = keeperUuidRaw == null || keeperUuidRaw.isBlank() ? null : UUID.fromString(keeperUuidRaw);
            if (keeper != null && keeperAmount > 0) {
                CurrencyServices.get().depositBank(keeper, keeperAmount);
            }
        } catch (IllegalArgumentException ignored) {
        }

        if (taxAmount > 0 && unit.getHostOwnerId() != null && !unit.getHostOwnerId().isBlank()) {
            TreasuryManager.get(level).depositTeam(unit.getHostOwnerId(), taxAmount);
        }

        // An extension stacks on the later of today and the current end day. Example: today 10,
        // paid until 12, 3 more days gives 15. A new renter counts from today, so 10 + 3 = 13.
        long baseUntil = unit.getRenter() != null && unit.getRenter().equals(renter.m_20148_())
                ? Math.max(day, unit.getRentedUntilDay())
                : day;
        unit.setRental(renter.m_20148_(), baseUntil + days);
        HospitalitySavedData.get(level).m_77762_();
        return true;
    }

    /**
     * Resolves which host a position belongs to, trying each step in order. First an inn record on
     * this chunk, then a hotel record on it. Next, the owners of rental units containing the
     * position, matched to that owner's nearest inn or nearest claim-connected hotel. Last, a
     * hotel connected to the chunk's claim owner.
     */
    public static HostContext findHostAt(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return null;
        }

        HospitalitySavedData data = HospitalitySavedData.get(level);
        ClaimManager claims = ClaimManager.get(level);
        String dim = level.m_46472_().m_135782_().toString();

        // Chunk records must also match the level's dimension, since a chunk position alone does
        // not tell dimensions apart.
        ChunkPos chunk = new ChunkPos(pos);
        InnRecord chunkInn = data.getInn(chunk);
        if (chunkInn != null && dim.equals(chunkInn.getDimension())) {
            return new HostContext("inn", chunkInn.getTeamId(), chunkInn.getName(), chunkInn.getKeeperUuid());
        }

        HotelRecord chunkHotel = data.getHotel(chunk);
        if (chunkHotel != null && dim.equals(chunkHotel.getDimension())) {
            return new HostContext("hotel", chunkHotel.getTeamId(), chunkHotel.getName(), chunkHotel.getKeeperUuid());
        }

        // Only the first inn-hosted and the first hotel-hosted unit containing the position count.
        // Later overlapping units are ignored.
        String innOwner = null;
        String hotelOwner = null;
        for (RentalUnitRecord unit : data.units()) {
            if (!unit.contains(dim, pos)) {
                continue;
            }
            if ("inn".equals(unit.getHostType()) && innOwner == null) {
                innOwner = unit.getHostOwnerId();
            } else if ("hotel".equals(unit.getHostType()) && hotelOwner == null) {
                hotelOwner = unit.getHostOwnerId();
            }
        }

        // The inn match uses plain nearest distance with no claim connectivity check, unlike the
        // hotel steps below.
        if (innOwner != null) {
            InnRecord inn = nearestInn(data, dim, innOwner, chunk);
            if (inn != null) {
                return new HostContext("inn", inn.getTeamId(), inn.getName(), inn.getKeeperUuid());
            }
        }

        if (hotelOwner != null) {
            HotelRecord hotel = nearestConnectedHotel(level, data, dim, hotelOwner, chunk, false);
            if (hotel != null) {
                return new HostContext("hotel", hotel.getTeamId(), hotel.getName(), hotel.getKeeperUuid());
            }
        }

        // This fallback lets any chunk of the claim-owning team reach its hotel through connected
        // claims, even without a rental unit there.
        String owner = claims.getOwnerTeamId(chunk);
        if (owner != null) {
            HotelRecord connectedHotel = nearestConnectedHotel(level, data, dim, owner, chunk, false);
            if (connectedHotel != null) {
                return new HostContext("hotel", connectedHotel.getTeamId(), connectedHotel.getName(), connectedHotel.getKeeperUuid());
            }
        }

        return null;
    }

    /**
     * Returns the hotel on this chunk if there is one in the same dimension. Otherwise it returns
     * the nearest hotel of the chunk's owner reachable through that owner's claims, with any plot
     * type allowed.
     */
    public static HotelRecord findHotelAt(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return null;
        }

        HospitalitySavedData data = HospitalitySavedData.get(level);
        ClaimManager claims = ClaimManager.get(level);
        ChunkPos chunk = new ChunkPos(pos);
        String dim = level.m_46472_().m_135782_().toString();

        HotelRecord hotel = data.getHotel(chunk);
        if (hotel != null && dim.equals(hotel.getDimension())) {
            return hotel;
        }

        // An unclaimed chunk has no owner to search from, so there is no hotel.
        String owner = claims.getOwnerTeamId(chunk);
        if (owner == null) {
            return null;
        }

        return nearestConnectedHotel(level, data, dim, owner, chunk, false);
    }

    /**
     * Stricter form of findHotelAt. The chunk must be an INN or HOTEL plot of its owner, the hotel
     * on it must belong to that owner, and the connecting search may only pass through INN or
     * HOTEL plots.
     */
    public static HotelRecord findHotelAtInnClaims(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return null;
        }

        HospitalitySavedData data = HospitalitySavedData.get(level);
        ClaimManager claims = ClaimManager.get(level);
        ChunkPos chunk = new ChunkPos(pos);
        String owner = claims.getOwnerTeamId(chunk);
        // A null owner also fails here, so unclaimed chunks return null before the dimension or
        // records are read.
        if (!isHospitalityClaimOfOwner(claims, chunk, owner)) {
            return null;
        }

        String dim = level.m_46472_().m_135782_().toString();
        HotelRecord hotel = data.getHotel(chunk);
        if (hotel != null && dim.equals(hotel.getDimension()) && hotel.getTeamId().equalsIgnoreCase(owner)) {
            return hotel;
        }

        return nearestConnectedHotel(level, data, dim, owner, chunk, true);
    }

    /**
     * Picks by squared chunk distance, and ties keep the inn found first. Example: from chunk
     * (0,0), an inn at (3,4) scores 25 and beats one at (5,1), which scores 26.
     */
    private static InnRecord nearestInn(HospitalitySavedData data, String dim, String teamId, ChunkPos from) {
        InnRecord best = null;
        int bestDist = Integer.MAX_VALUE;
        for (InnRecord inn : data.inns()) {
            if (!inn.getTeamId().equalsIgnoreCase(teamId) || !dim.equals(inn.getDimension())) {
                continue;
            }
            int dx = inn.getChunkX() - from.f_45578_;
            int dz = inn.getChunkZ() - from.f_45579_;
            int dist = (dx * dx) + (dz * dz);
            if (dist < bestDist) {
                bestDist = dist;
                best = inn;
            }
        }
        return best;
    }

    private static HotelRecord nearestHotel(HospitalitySavedData data, String dim, String ownerId, ChunkPos from) {
        HotelRecord best = null;
        int bestDist = Integer.MAX_VALUE;
        for (HotelRecord hotel : data.hotels()) {
            if (!hotel.getTeamId().equalsIgnoreCase(ownerId) || !dim.equals(hotel.getDimension())) {
                continue;
            }
            int dx = hotel.getChunkX() - from.f_45578_;
            int dz = hotel.getChunkZ() - from.f_45579_;
            int dist = (dx * dx) + (dz * dz);
            if (dist < bestDist) {
                bestDist = dist;
                best = hotel;
            }
        }
        return best;
    }

    /**
     * Like a nearest search, but skips hotels that cannot be reached from the start chunk through
     * the owner's claims. The connectivity search is capped at 8192 visited chunks per hotel, and
     * it runs once per candidate hotel.
     */
    private static HotelRecord nearestConnectedHotel(ServerLevel level,
                                                      HospitalitySavedData data,
                                                      String dim,
                                                      String ownerId,
                                                      ChunkPos from,
                                                      boolean requireInnClaims) {
        HotelRecord best = null;
        int bestDist = Integer.MAX_VALUE;
        for (HotelRecord hotel : data.hotels()) {
            if (!hotel.getTeamId().equalsIgnoreCase(ownerId) || !dim.equals(hotel.getDimension())) {
                continue;
            }

            ChunkPos hotelChunk = new ChunkPos(hotel.getChunkX(), hotel.getChunkZ());
            // Connectivity is checked before distance, so a close but disconnected hotel never
            // wins over a farther connected one.
            if (!areConnectedClaimChunks(level, ownerId, from, hotelChunk, 8192, requireInnClaims)) {
                continue;
            }

            int dx = hotel.getChunkX() - from.f_45578_;
            int dz = hotel.getChunkZ() - from.f_45579_;
            int dist = (dx * dx) + (dz * dz);
            if (dist < bestDist) {
                bestDist = dist;
                best = hotel;
            }
        }
        return best;
    }

    /**
     * Returns true when start and target are both owned by ownerTeamId and joined by a path of
     * edge-adjacent chunks with the same owner. With requireInnClaims, every chunk on the path
     * must also be an INN or HOTEL plot. Once more than maxVisited chunks are visited, the search
     * stops and returns false.
     */
    private static boolean areConnectedClaimChunks(ServerLevel level,
                                                    String ownerTeamId,
                                                    ChunkPos start,
                                                    ChunkPos target,
                                                    int maxVisited,
                                                    boolean requireInnClaims) {
        if (ownerTeamId == null || ownerTeamId.isBlank() || start == null || target == null) {
            return false;
        }

        ClaimManager claims = ClaimManager.get(level);
        String startOwner = claims.getOwnerTeamId(start);
        String targetOwner = claims.getOwnerTeamId(target);
        // Both ends must belong to the given owner before any search. Owner ids are compared
        // without case throughout.
        if (startOwner == null || targetOwner == null
                || !ownerTeamId.equalsIgnoreCase(startOwner)
                || !ownerTeamId.equalsIgnoreCase(targetOwner)) {
            return false;
        }

        if (requireInnClaims) {
            if (!isHospitalityClaimOfOwner(claims, start, ownerTeamId)
                    || !isHospitalityClaimOfOwner(claims, target, ownerTeamId)) {
                return false;
            }
        }

        // A single chunk is trivially connected, so no search is needed when the hotel sits on the
        // starting chunk.
        if (start.equals(target)) {
            return true;
        }

        // Breadth-first search over orthogonally adjacent chunks claimed by the same owner
        Set<Long> visited = new HashSet<>();
        ArrayDeque<ChunkPos> queue = new ArrayDeque<>();
        queue.add(start);
        visited.add(ChunkPos.m_45589_(start.f_45578_, start.f_45579_));

        // The visited set doubles as the cap. A large claim with the target beyond 8192 reachable
        // chunks is reported as not connected.
        while (!queue.isEmpty() && visited.size() <= maxVisited) {
            ChunkPos cur = queue.removeFirst();
            if (cur.equals(target)) {
                return true;
            }

            // Only the four edge neighbours are explored, so chunks touching just at a corner do
            // not connect.
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                ChunkPos next = new ChunkPos(cur.f_45578_ + d[0], cur.f_45579_ + d[1]);
                long key = ChunkPos.m_45589_(next.f_45578_, next.f_45579_);
                if (visited.contains(key)) {
                    continue;
                }

                String owner = claims.getOwnerTeamId(next);
                if (owner == null || !ownerTeamId.equalsIgnoreCase(owner)) {
                    continue;
                }
                if (requireInnClaims && !isHospitalityClaimOfOwner(claims, next, ownerTeamId)) {
                    continue;
                }

                visited.add(key);
                queue.addLast(next);
            }
        }

        return false;
    }

    /**
     * True only when the chunk is owned by ownerTeamId, ignoring case, and its plot type is INN or
     * HOTEL.
     */
    private static boolean isHospitalityClaimOfOwner(ClaimManager claims, ChunkPos chunk, String ownerTeamId) {
        if (claims == null || chunk == null || ownerTeamId == null || ownerTeamId.isBlank()) {
            return false;
        }

        String owner = claims.getOwnerTeamId(chunk);
        if (owner == null || !ownerTeamId.equalsIgnoreCase(owner)) {
            return false;
        }

        PlotType type = claims.getPlotType(chunk);
        return type == PlotType.INN || type == PlotType.HOTEL;
    }

    /**
     * The first unit that contains the position and is active today decides. Staff of the host
     * team are allowed. The renter is allowed only when interaction is true and denied otherwise.
     * Everyone else is denied. With no active unit at the position, the result is PASS.
     */
    public static AccessDecision evaluateAccess(ServerLevel level, ServerPlayer player, BlockPos pos, boolean interaction) {
        if (level == null || player == null || pos == null) {
            return AccessDecision.PASS;
        }

        String dim = level.m_46472_().m_135782_().toString();
        long day = level.m_46468_() / 24000L;
        HospitalitySavedData data = HospitalitySavedData.get(level);
        for (RentalUnitRecord unit : data.units()) {
            // Inactive units are skipped, so an expired room falls back to PASS and ordinary claim
            // rules.
            if (!unit.contains(dim, pos) || !unit.isActiveAtDay(day)) {
                continue;
            }

            if (canManageHost(level, player, unit)) {
                return AccessDecision.ALLOW;
            }

            // The renter gets interaction but not other kinds of access. A call with
            // interaction=false from the renter returns DENY.
            if (unit.getRenter() != null && unit.getRenter().equals(player.m_20148_())) {
                return interaction ? AccessDecision.ALLOW : AccessDecision.DENY;
            }

            return AccessDecision.DENY;
        }
        return AccessDecision.PASS;
    }

    /**
     * Returns the first unit containing the position, in iteration order. With requireActiveRental
     * it skips units that are not rented for the current day.
     */
    public static RentalUnitRecord findUnitAt(ServerLevel level, BlockPos pos, boolean requireActiveRental) {
        if (level == null || pos == null) {
            return null;
        }

        String dim = level.m_46472_().m_135782_().toString();
        long day = level.m_46468_() / 24000L;
        HospitalitySavedData data = HospitalitySavedData.get(level);
        for (RentalUnitRecord unit : data.units()) {
            if (!unit.contains(dim, pos)) {
                continue;
            }
            if (requireActiveRental && !unit.isActiveAtDay(day)) {
                continue;
            }
            return unit;
        }
        return null;
    }

    /**
     * A player manages a unit when they are in the team that hosts it and hold a staff rank there.
     * Inn and hotel units apply the same test, and any other host type gives false.
     */
    private static boolean canManageHost(ServerLevel level, ServerPlayer player, RentalUnitRecord unit) {
        if (level == null || player == null || unit == null) {
            return false;
        }

        TeamManager tm = TeamManager.get(level);
        Team playerTeam = tm.getTeamOf(player.m_20148_());

        if (unit.getHostType().equals("inn")) {
            Team hostTeam = tm.getTeam(unit.getHostOwnerId());
            if (hostTeam == null || playerTeam == null || !hostTeam.getId().equalsIgnoreCase(playerTeam.getId())) {
                return false;
            }
            Rank rank = hostTeam.getRank(player.m_20148_());
            return rank != null && rank.isStaff();
        }

        if (unit.getHostType().equals("hotel")) {
            Team hostTeam = tm.getTeam(unit.getHostOwnerId());
            if (hostTeam == null || playerTeam == null || !hostTeam.getId().equalsIgnoreCase(playerTeam.getId())) {
                return false;
            }
            Rank rank = hostTeam.getRank(player.m_20148_());
            return rank != null && rank.isStaff();
        }

        return false;
    }

}
