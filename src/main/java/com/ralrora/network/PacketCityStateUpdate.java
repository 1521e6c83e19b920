/*
 * Carries one owner's view of a city state from server to client. from() reads the CityState, the
 * owner's influence record, the active mission and request, and the shipment and levy costs into
 * flat strings and ints. encode() and decode() write and read those values in one fixed order, and
 * handle() queues ClientCityStateData.apply on the receiving side. Missing data never travels as
 * null: a missing state or player becomes the empty() packet, and an absent mission or request
 * becomes blank strings and zeros behind the hasMission and hasRequest flags.
 */
package com.ralrora.network;

import com.ralrora.citystate.CityState;
import com.ralrora.citystate.CityStateUtil;
import com.ralrora.citystate.InfluenceOwner;
import com.ralrora.citystate.InfluenceRecord;
import com.ralrora.citystate.MissionInstance;
import com.ralrora.citystate.RequestInstance;
import com.ralrora.data.client.ClientCityStateData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketCityStateUpdate {
    /**
     * False marks a packet with no city state behind it, as built by empty(); the other fields
     * then hold only blanks, zeros and the "Neutral" status.
     */
    private final boolean exists;
    private final String name;
    private final String type;
    private final String size;
    private final String traitA;
    private final String traitB;
    /**
     * Influence and favour come from the owner's InfluenceRecord and are 0 when the state has no
     * record for that owner.
     */
    private final int influence;
    private final int favour;
    /**
     * Label from CityStateUtil.influenceStatus, derived from influence together with isSuzerain
     * rather than chosen separately.
     */
    private final String status;
    private final boolean isSuzerain;
    /**
     * Formatted name of the state's current suzerain, filled whether or not the receiving owner is
     * that suzerain.
     */
    private final String suzerainName;
    /**
     * Gates every mission field after it: when false, those fields are blank strings and zeros
     * rather than real data.
     */
    private final boolean hasMission;
    private final String missionType;
    private final String missionTag;
    private final int missionTarget;
    private final int missionProgress;
    private final int missionRewardInfluence;
    private final int missionRewardMoney;
    /**
     * Whole days until the mission expires, never below 0.
     */
    private final int missionDaysLeft;
    /**
     * Same gate as hasMission, for the request fields.
     */
    private final boolean hasRequest;
    private final String requestType;
    private final String requestTag;
    private final int requestTarget;
    private final int requestProgress;
    private final int requestRewardInfluence;
    private final int requestRewardFavour;
    private final int requestRewardMoney;
    private final int requestDaysLeft;
    /**
     * Formatted owner that the request targets, or blank when there is no request.
     */
    private final String requestTargetOwner;
    private final int shipmentInfluenceCost;
    private final int shipmentMoneyCost;
    private final int shipmentFavourCost;
    /**
     * Days of shipment cooldown still to run, computed by the state for the current day; the levy
     * cooldown below works the same way.
     */
    private final int shipmentCooldownDays;
    private final int levyInfluenceCost;
    private final int levyMoneyCost;
    private final int levyFavourCost;
    private final int levyCooldownDays;

    /**
     * Takes every field in the exact order that encode() writes them and decode() reads them, so
     * adding a field means changing all three in step.
     */
    public PacketCityStateUpdate(boolean exists, String name, String type, String size, String traitA, String traitB,
                                 int influence, int favour, String status, boolean isSuzerain, String suzerainName,
                                 boolean hasMission,
                                 String missionType, String missionTag, int missionTarget, int missionProgress,
                                 int missionRewardInfluence, int missionRewardMoney, int missionDaysLeft,
                                 boolean hasRequest,
                                 String requestType, String requestTag, int requestTarget, int requestProgress,
                                 int requestRewardInfluence, int requestRewardFavour, int requestRewardMoney,
                                 int requestDaysLeft, String requestTargetOwner,
                                 int shipmentInfluenceCost, int shipmentMoneyCost, int shipmentFavourCost,
                                 int shipmentCooldownDays,
                                 int levyInfluenceCost, int levyMoneyCost, int levyFavourCost, int levyCooldownDays) {
        this.exists = exists;
        this.name = name;
        this.type = type;
        this.size = size;
        this.traitA = traitA;
        this.traitB = traitB;
        this.influence = influence;
        this.favour = favour;
        this.status = status;
        this.isSuzerain = isSuzerain;
        this.suzerainName = suzerainName;
        this.hasMission = hasMission;
        this.missionType = missionType;
        this.missionTag = missionTag;
        this.missionTarget = missionTarget;
        this.missionProgress = missionProgress;
        this.missionRewardInfluence = missionRewardInfluence;
        this.missionRewardMoney = missionRewardMoney;
        this.missionDaysLeft = missionDaysLeft;
        this.hasRequest = hasRequest;
        this.requestType = requestType;
        this.requestTag = requestTag;
        this.requestTarget = requestTarget;
        this.requestProgress = requestProgress;
        this.requestRewardInfluence = requestRewardInfluence;
        this.requestRewardFavour = requestRewardFavour;
        this.requestRewardMoney = requestRewardMoney;
        this.requestDaysLeft = requestDaysLeft;
        this.requestTargetOwner = requestTargetOwner;
        this.shipmentInfluenceCost = shipmentInfluenceCost;
        this.shipmentMoneyCost = shipmentMoneyCost;
        this.shipmentFavourCost = shipmentFavourCost;
        this.shipmentCooldownDays = shipmentCooldownDays;
        this.levyInfluenceCost = levyInfluenceCost;
        this.levyMoneyCost = levyMoneyCost;
        this.levyFavourCost = levyFavourCost;
        this.levyCooldownDays = levyCooldownDays;
    }

    /**
     * Placeholder for no city state: exists is false, status is "Neutral" and every other string
     * and number is blank or 0, so every string is non-null.
     */
    public static PacketCityStateUpdate empty() {
        return new PacketCityStateUpdate(false,
            "",
            "",
            "",
            "",
            "",
            0,
            0,
            "Neutral",
            false,
            "",
            false,
            "",
            "",
            0,
            0,
            0,
            0,
            0,
            false,
            "",
            "",
            0,
            0,
            0,
            0,
            0,
            0,
            "",
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0);
    }

    /**
     * Builds the packet for one owner's standing in the state at the player's current day. It
     * returns empty() when state or player is null, but owner is passed on unchecked to the
     * record, suzerain and progress lookups.
     */
    public static PacketCityStateUpdate from(CityState state, ServerPlayer player, InfluenceOwner owner) {
        if (state == null || player == null) {
            return empty();
        }
        // Integer division by 24000, the ticks in one Minecraft day, turns the time value into a
        // day index; for example, 50000 becomes day 2. All days-left and cooldown values below
        // count from this day.
        long day = player.m_284548_().m_46468_() / 24000L;
        InfluenceRecord record = state.getRecord(owner);
        // With no record for this owner, influence and favour both fall back to 0, and that 0
        // still goes into influenceStatus below.
        int influence = record == null ? 0 : record.getInfluence();
        int favour = record == null ? 0 : record.getFavour();
        boolean isSuzerain = state.isSuzerain(owner);
        String status = CityStateUtil.influenceStatus(influence, isSuzerain);
        // The suzerain name comes from the state's suzerain, not from the owner argument.
        String suzerainName = CityStateUtil.formatOwner(player.m_284548_(), state.getSuzerain());
        MissionInstance mission = state.getActiveMission();
        boolean hasMission = mission != null;
        // Each mission value is read only when a mission is active, so no call is made on a null
        // mission.
        String missionType = hasMission ? mission.getType().name() : "";
        String missionTag = hasMission ? mission.getTargetTag().toString() : "";
        int missionTarget = hasMission ? mission.getTargetCount() : 0;
        int missionProgress = hasMission ? mission.getProgress(owner) : 0;
        int missionRewardInfluence = hasMission ? mission.getRewardInfluence() : 0;
        int missionRewardMoney = hasMission ? mission.getRewardMoney() : 0;
        // The difference of two days is clamped at 0 before narrowing to int: expiry day 10 at day
        // 12 gives max(0, -2) = 0, and at day 7 it gives 3.
        int missionDaysLeft = hasMission ? (int) Math.max(0, mission.getExpiryDay() - day) : 0;

        RequestInstance request = state.getActiveRequest();
        boolean hasRequest = request != null;
        String requestType = hasRequest ? request.getType().name() : "";
        // Unlike the other request values, the tag also checks for a null target tag and sends
        // blank in that case.
        String requestTag = hasRequest && request.getTargetTag() != null ? request.getTargetTag().toString() : "";
        int requestTarget = hasRequest ? request.getTargetCount() : 0;
        int requestProgress = hasRequest ? request.getProgress(owner) : 0;
        int requestRewardInfluence = hasRequest ? request.getRewardInfluence() : 0;
        int requestRewardFavour = hasRequest ? request.getRewardFavour() : 0;
        int requestRewardMoney = hasRequest ? request.getRewardMoney() : 0;
        int requestDaysLeft = hasRequest ? (int) Math.max(0, request.getExpiryDay() - day) : 0;
        String requestTargetOwner = hasRequest ? CityStateUtil.formatOwner(player.m_284548_(), request.getTargetOwner()) : "";

        int shipmentInfluenceCost = state.getShipmentInfluenceCost();
        int shipmentMoneyCost = state.getShipmentMoneyCost();
        int shipmentFavourCost = state.getShipmentFavourCost();
        // The state works out the remaining cooldown from today's day index, so the client
        // receives days left rather than a stored day.
        int shipmentCooldownDays = state.getShipmentCooldownRemaining(day);

        int levyInfluenceCost = state.getLevyInfluenceCost();
        int levyMoneyCost = state.getLevyMoneyCost();
        int levyFavourCost = state.getLevyFavourCost();
        int levyCooldownDays = state.getLevyCooldownRemaining(day);
        // Only the first two traits are read, into traitA and traitB, so the state needs at least
        // two traits here. Type, size and traits travel as their enum name() strings.
        return new PacketCityStateUpdate(true,
            state.getName(),
            state.getType().name(),
            state.getSize().name(),
            state.getTraits().get(0).name(),
            state.getTraits().get(1).name(),
            influence,
            favour,
            status,
            isSuzerain,
            suzerainName,
            hasMission,
            missionType,
            missionTag,
            missionTarget,
            missionProgress,
            missionRewardInfluence,
            missionRewardMoney,
            missionDaysLeft,
            hasRequest,
            requestType,
            requestTag,
            requestTarget,
            requestProgress,
            requestRewardInfluence,
            requestRewardFavour,
            requestRewardMoney,
            requestDaysLeft,
            requestTargetOwner,
            shipmentInfluenceCost,
            shipmentMoneyCost,
            shipmentFavourCost,
            shipmentCooldownDays,
            levyInfluenceCost,
            levyMoneyCost,
            levyFavourCost,
            levyCooldownDays);
    }

    /**
     * Writes the fields in constructor order: booleans as one byte, ints as four bytes and strings
     * through the buffer's string writer. decode() must read the same sequence of types, or every
     * later field is misread.
     */
    public static void encode(PacketCityStateUpdate msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.exists);
        buf.m_130070_(msg.name);
        buf.m_130070_(msg.type);
        buf.m_130070_(msg.size);
        buf.m_130070_(msg.traitA);
        buf.m_130070_(msg.traitB);
        buf.writeInt(msg.influence);
        buf.writeInt(msg.favour);
        buf.m_130070_(msg.status);
        buf.writeBoolean(msg.isSuzerain);
        buf.m_130070_(msg.suzerainName);
        buf.writeBoolean(msg.hasMission);
        buf.m_130070_(msg.missionType);
        buf.m_130070_(msg.missionTag);
        buf.writeInt(msg.missionTarget);
        buf.writeInt(msg.missionProgress);
        buf.writeInt(msg.missionRewardInfluence);
        buf.writeInt(msg.missionRewardMoney);
        buf.writeInt(msg.missionDaysLeft);
        buf.writeBoolean(msg.hasRequest);
        buf.m_130070_(msg.requestType);
        buf.m_130070_(msg.requestTag);
        buf.writeInt(msg.requestTarget);
        buf.writeInt(msg.requestProgress);
        buf.writeInt(msg.requestRewardInfluence);
        buf.writeInt(msg.requestRewardFavour);
        buf.writeInt(msg.requestRewardMoney);
        buf.writeInt(msg.requestDaysLeft);
        buf.m_130070_(msg.requestTargetOwner);
        buf.writeInt(msg.shipmentInfluenceCost);
        buf.writeInt(msg.shipmentMoneyCost);
        buf.writeInt(msg.shipmentFavourCost);
        buf.writeInt(msg.shipmentCooldownDays);
        buf.writeInt(msg.levyInfluenceCost);
        buf.writeInt(msg.levyMoneyCost);
        buf.writeInt(msg.levyFavourCost);
        buf.writeInt(msg.levyCooldownDays);
    }

    public static PacketCityStateUpdate decode(FriendlyByteBuf buf) {
        // Relies on Java evaluating arguments left to right, so each read lands in the parameter
        // at the same position as its write in encode().
        return new PacketCityStateUpdate(
            buf.readBoolean(),
            buf.m_130277_(),
            buf.m_130277_(),
            buf.m_130277_(),
            buf.m_130277_(),
            buf.m_130277_(),
            buf.readInt(),
            buf.readInt(),
            buf.m_130277_(),
            buf.readBoolean(),
            buf.m_130277_(),
            buf.readBoolean(),
            buf.m_130277_(),
            buf.m_130277_(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readBoolean(),
            buf.m_130277_(),
            buf.m_130277_(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.m_130277_(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt()
        );
    }

    /**
     * enqueueWork defers ClientCityStateData.apply to the main thread instead of running it on the
     * network thread, and the packet is marked handled as soon as that work is queued.
     */
    public static void handle(PacketCityStateUpdate msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientCityStateData.apply(msg));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Plain read-only accessors that return the values fixed at construction, without recomputing
     * anything.
     */
    public boolean exists() {
        return exists;
    }

    public String type() {
        return type;
    }

    public String name() {
        return name;
    }

    public String size() {
        return size;
    }

    public String traitA() {
        return traitA;
    }

    public String traitB() {
        return traitB;
    }

    public int influence() {
        return influence;
    }

    public int favour() {
        return favour;
    }

    public String status() {
        return status;
    }

    public boolean isSuzerain() {
        return isSuzerain;
    }

    public String suzerainName() {
        return suzerainName;
    }

    public boolean hasMission() {
        return hasMission;
    }

    public String missionType() {
        return missionType;
    }

    public String missionTag() {
        return missionTag;
    }

    public int missionTarget() {
        return missionTarget;
    }

    public int missionProgress() {
        return missionProgress;
    }

    public int missionRewardInfluence() {
        return missionRewardInfluence;
    }

    public int missionRewardMoney() {
        return missionRewardMoney;
    }

    public int missionDaysLeft() {
        return missionDaysLeft;
    }

    public boolean hasRequest() {
        return hasRequest;
    }

    public String requestType() {
        return requestType;
    }

    public String requestTag() {
        return requestTag;
    }

    public int requestTarget() {
        return requestTarget;
    }

    public int requestProgress() {
        return requestProgress;
    }

    public int requestRewardInfluence() {
        return requestRewardInfluence;
    }

    public int requestRewardFavour() {
        return requestRewardFavour;
    }

    public int requestRewardMoney() {
        return requestRewardMoney;
    }

    public int requestDaysLeft() {
        return requestDaysLeft;
    }

    public String requestTargetOwner() {
        return requestTargetOwner;
    }

    public int shipmentInfluenceCost() {
        return shipmentInfluenceCost;
    }

    public int shipmentMoneyCost() {
        return shipmentMoneyCost;
    }

    public int shipmentFavourCost() {
        return shipmentFavourCost;
    }

    public int shipmentCooldownDays() {
        return shipmentCooldownDays;
    }

    public int levyInfluenceCost() {
        return levyInfluenceCost;
    }

    public int levyMoneyCost() {
        return levyMoneyCost;
    }

    public int levyFavourCost() {
        return levyFavourCost;
    }

    public int levyCooldownDays() {
        return levyCooldownDays;
    }
}
